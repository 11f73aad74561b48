/*
 * Adapts MeetingInfo records to a list of meeting rows, each with a cover image, a start time and
 * a status label. The label's text, colours and trailing icon depend on whether the meeting is
 * over and whether it is the first row. Rows are reused through a holder, and covers load through
 * ImageLoaderSub with the failure drawable as stub.
 */
package cn.obtenex.mc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtenex.mc.R;
import cn.obtenex.mc.db.model.MeetingInfo;
import cn.obtenex.mc.util.ImageLoaderAbs;
import cn.obtenex.mc.util.ImageLoaderSub;

import java.util.List;

public class MeetAdapter extends BaseAdapter {
	private Context context;
	private List<MeetingInfo> meetList;
	private ImageLoaderAbs imageLoader;
	
	public MeetAdapter(Context context, List<MeetingInfo> meetList) {
		this.context = context;
		this.meetList = meetList;
		imageLoader = new ImageLoaderSub();
		imageLoader.setShowStubImage(R.drawable.ic_meet_image_failure, R.drawable.ic_meet_image_failure);
		
	}
	@Override
	public int getCount() {
		return meetList.size();
	}

	@Override
	public Object getItem(int position) {
		return meetList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_meeting, null);
			mHolder.coverMeetIv = (ImageView) convertView.findViewById(R.id.ivCover);
			mHolder.timeTv = (TextView) convertView.findViewById(R.id.tvTime);
			mHolder.statusTv = (TextView) convertView.findViewById(R.id.tvStatus); 
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		MeetingInfo meetMsg = meetList.get(position);
		Drawable drawable = null;
		 // is_start "2" marks an ended meeting; the constant is compared first, so a null is_start
		 // falls to the else branch.
		 if("2".equals(meetMsg.getIs_start())){
			 drawable = context.getResources().getDrawable(R.drawable.ic_over_go);
			 mHolder.statusTv.setText(context.getResources().getString(R.string.meet_over_video));
			 mHolder.timeTv.setTextColor(context.getResources().getColor(R.color.cn_color_meet_7d));
			 mHolder.statusTv.setTextColor(context.getResources().getColor(R.color.cn_color_meet_video));
		 }else{
			 mHolder.statusTv.setText(context.getResources().getString(R.string.meet_start_video));
			 // Among meetings not yet over, only position 0 gets the first-style icon and colour;
			 // every other row uses the cn_color_meet_7d style.
			 if(position==0){
				 drawable = context.getResources().getDrawable(R.drawable.ic_start_first_go);
				 mHolder.timeTv.setTextColor(context.getResources().getColor(R.color.cn_color_meet_first));
				 mHolder.statusTv.setTextColor(context.getResources().getColor(R.color.cn_color_meet_first));
			 }else{
				 drawable = context.getResources().getDrawable(R.drawable.ic_start_go);
				 mHolder.timeTv.setTextColor(context.getResources().getColor(R.color.cn_color_meet_7d));
				 mHolder.statusTv.setTextColor(context.getResources().getColor(R.color.cn_color_meet_7d));
			 }
		 }
		 // Every branch above assigns drawable, so it is non-null here. Bounds must be set because
		 // setCompoundDrawables draws at the drawable's own bounds, here its minimum size.
		 drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
		 mHolder.statusTv.setCompoundDrawables(null, null, drawable, null);
		 imageLoader.displayImage(meetMsg.getCover(), mHolder.coverMeetIv);
		 // The start time is shown as stored, without formatting.
		 mHolder.timeTv.setText(meetMsg.getStart_time());
		return convertView;
	}
	
	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		private ImageView coverMeetIv;
		private TextView timeTv;
		private TextView statusTv;
	}


}
