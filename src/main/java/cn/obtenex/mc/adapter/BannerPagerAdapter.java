/*
 * Supplies banner pages to a pager, reusing each page's view through a holder and binding a
 * BannerBean's cover, title and click action to it. With the infinite loop flag on, the pager sees
 * Integer.MAX_VALUE pages, and getPosition folds each page index back into the list with a modulo
 * against the cached size. upDatas swaps in a new list, refreshes that size and redraws the pager.
 */
package cn.obtenex.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtenex.mc.R;
import cn.obtenex.mc.activity.WebActivity;
import cn.obtenex.mc.bean.BannerBean;
import cn.obtenex.mc.util.ImageLoaderAbs;
import cn.obtenex.mc.util.ImageLoaderSub;
import cn.obtenex.mc.util.Mylog;
import cn.obtenex.mc.util.UmengWrapper;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.jakewharton.salvage.util.ListUtils;

import java.util.List;

public class BannerPagerAdapter extends RecyclingPagerAdapter {
	private boolean isInfiniteLoop;
	private ImageLoaderAbs imageLoader;
	private List<BannerBean> bannerList;
	private Context context;
	/**
	 * Item count used by getPosition; the constructor and upDatas keep it in step with the list.
	 */
	private int size;
	public BannerPagerAdapter(Context context, List<BannerBean> bannerList) {
		this.context = context;
		this.bannerList = bannerList;
		this.size = ListUtils.getSize(bannerList);
		isInfiniteLoop = false;
		imageLoader = new ImageLoaderSub();
		// Both stub slots use the same failure drawable for every banner image.
		imageLoader.setShowStubImage(R.drawable.ic_meet_image_failure, R.drawable.ic_meet_image_failure);
	}
	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			Mylog.d("=====Testnews---进来adapter");
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_banner, null);
			holder.imageView = (ImageView) view.findViewById(R.id.ivPage);
			holder.tvpageTitle = (TextView) view.findViewById(R.id.tvPageTitle);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Maps the pager index to a list index first: with the loop on and three banners, page 7
		// reads banner 1.
		final BannerBean banner = bannerList.get(getPosition(position));
		imageLoader.displayImage(banner.getCover(), holder.imageView);
		holder.tvpageTitle.setText(banner.getTitle());
		// A new listener is set on every bind, so a tap always opens the banner now shown and not
		// one from an earlier use of this recycled view.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengWrapper.onEvent(context, "click_banner");
				Mylog.d("------descshujuBanner" + banner.getUrl());
				context.startActivity(WebActivity.getIntent(context, banner.getTitle(), banner.getUrl()));
			}
		});
		return view;
	}
	
	@Override
	public int getCount() {
		// With the loop off, the count is read from the list directly rather than from the cached
		// size.
		return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(bannerList);
	}
	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		return isInfiniteLoop ? position % size : position;
	}
	
	private static class ViewHolder {
		ImageView imageView;
		TextView tvpageTitle;
	}
	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}
	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public BannerPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		// Returns the adapter itself so the flag can be set in the same expression that creates
		// it.
		return this;
	}
	public void upDatas(List<BannerBean> infomationList) {
		this.bannerList = infomationList;
		this.size = ListUtils.getSize(infomationList);
		this.notifyDataSetChanged();
	}
	
}
