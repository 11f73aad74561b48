/*
 * Adapts a list of CateBean categories to a ListView. Rows are reused through a holder and show
 * each category's name and formatted count, with the divider line hidden under the final row.
 */
package cn.obtenex.mc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtenex.mc.R;
import cn.obtenex.mc.bean.CateBean;

import java.util.List;

/**
 * 分类列表中listview的数据适配器
 */
public class CategoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<CateBean> cateBeanList;
	
	public CategoryAdapter(Context mContext, List<CateBean> cateBeanList) {
		this.cateBeanList = cateBeanList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return cateBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return cateBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_category, null);
			mHolder.mCateNameTv = (TextView) convertView.findViewById(R.id.tvCateName);
			mHolder.mCateNumsTv = (TextView) convertView.findViewById(R.id.tvCateNums);
			mHolder.viewLine = convertView.findViewById(R.id.view_cate_Line);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches are needed because a recycled row may come from the last position; setting
		// VISIBLE here restores a divider that an earlier bind hid.
		if (position == (cateBeanList.size() - 1)) {
			mHolder.viewLine.setVisibility(View.GONE);
		} else {
			mHolder.viewLine.setVisibility(View.VISIBLE);
		}

		CateBean cateBean = cateBeanList.get(position);
		mHolder.mCateNameTv.setText(cateBean.getName());
		// The count is passed as a format argument to the video_cate_num string resource, so the
		// wording around it comes from resources.
		mHolder.mCateNumsTv.setText(mContext.getResources().getString(R.string.video_cate_num, cateBean.getNums()));

		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		private TextView mCateNameTv, mCateNumsTv;
		private View viewLine;
	}

}
