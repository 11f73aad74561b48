/*
 * Adapts a list of BannerBean news items to ListView rows showing a cover, a title and a
 * description, reusing rows through NewsViewHolder. upDatas replaces the list and redraws. The
 * adapter also carries a separate banner list that callers set and read.
 */
package cn.obtenex.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtenex.mc.R;
import cn.obtenex.mc.bean.BannerBean;
import cn.obtenex.mc.util.ImageLoaderAbs;
import cn.obtenex.mc.util.ImageLoaderSub;
import cn.obtenex.mc.util.Textutil;

import java.util.List;

public class NewsAdapter extends BaseAdapter {
	private List<BannerBean> infomationList ;
	private List<BannerBean> bannerList ;
	private Context mContext;
	private LayoutInflater inflater;
	private ImageLoaderAbs imageLoader;
	@Override
	public int getCount() {
		// The list must be non-null from construction on, since the count is read straight from
		// it.
		return infomationList.size();
	}
	
	public NewsAdapter(Context context, List<BannerBean> infomationList) {
		this.infomationList = infomationList;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		imageLoader = new ImageLoaderSub();
		// The same loading drawable stands in for both stub slots.
		imageLoader.setShowStubImage(R.drawable.ic_video_pic_load,R.drawable.ic_video_pic_load);
	}

	@Override
	public Object getItem(int position) {
		return infomationList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder contentViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_listview_information, null);
			contentViewHolder = new NewsViewHolder();
			contentViewHolder.coverInfomationIv = (ImageView) convertView.findViewById(R.id.ivInformation);
			contentViewHolder.titleInfomationTv = (TextView) convertView.findViewById(R.id.tvItemTitle);
			contentViewHolder.contentInfomationTv = (TextView) convertView.findViewById(R.id.tvItemContent);
			convertView.setTag(contentViewHolder);
		} else {
			contentViewHolder = (NewsViewHolder) convertView.getTag();
		}
		
		BannerBean infomation = infomationList.get(position);
		imageLoader.displayImage(infomation.getCover() , contentViewHolder.coverInfomationIv);
		contentViewHolder.titleInfomationTv.setText(infomation.getTitle());
		// When checkNullText rejects the description, the text is cleared explicitly so a recycled
		// row does not keep the previous item's description.
		if(Textutil.checkNullText(infomation.getDesc())){
			contentViewHolder.contentInfomationTv.setText(infomation.getDesc());
		} else {
			contentViewHolder.contentInfomationTv.setText("");
		}
		return convertView;
	}
	
	/**
	 * Replaces the list reference rather than copying into it, so the adapter reads the caller's
	 * list from then on.
	 */
	public void upDatas(List<BannerBean> infomationList){
		this.infomationList = infomationList;
		this.notifyDataSetChanged();
	}
	public List<BannerBean> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<BannerBean> bannerList) {
		this.bannerList = bannerList;
	}
	
	/**
	 * Static holder kept on each row's tag so views are looked up only once per inflation.
	 */
	public static class NewsViewHolder {
		ImageView coverInfomationIv;
		TextView titleInfomationTv;
		TextView contentInfomationTv;
	}
	
}
