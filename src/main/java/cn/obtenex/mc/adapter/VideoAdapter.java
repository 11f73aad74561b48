/*
 * ListView adapter that draws VideoInfo rows with cover, title, speaker, time and play count. Row
 * views are reused through a ViewHolder stored in each row's tag. The hideSpeaker flag, fixed at
 * construction, hides the speaker line on every row. The list is kept by reference, so changes the
 * caller makes to it appear after notifyDataSetChanged.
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
import cn.obtenex.mc.db.model.VideoInfo;
import cn.obtenex.mc.util.ImageLoaderAbs;
import cn.obtenex.mc.util.ImageLoaderSub;

import java.util.List;

/**
 * 视频列表：封面、标题、主讲人、时间、播放次数
 */
public class VideoAdapter extends BaseAdapter {
	private Context mContext;
	private List<VideoInfo> videos;
	private boolean hideSpeaker;// 同一主讲人的列表不显示主讲人
	private LayoutInflater inflater;
	private ImageLoaderAbs imageLoader;

	public VideoAdapter(Context context, List<VideoInfo> videos, boolean hideSpeaker) {
		this.mContext = context;
		this.videos = videos;
		this.hideSpeaker = hideSpeaker;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoaderSub.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before any data arrives.
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and searched for their views; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wiget_video_item, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.item_video_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_video_title);
			holder.speaker = (TextView) convertView.findViewById(R.id.item_video_person);
			holder.time = (TextView) convertView.findViewById(R.id.item_video_time);
			holder.times = (TextView) convertView.findViewById(R.id.item_video_times);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoInfo video = videos.get(position);
		// Covers are center-cropped through the shared ImageLoaderSub instance, which all adapters
		// use.
		imageLoader.displayImageCenterCrop(video.getCover(), holder.cover);
		holder.title.setText(video.getTitle());
		if (hideSpeaker) {
			holder.speaker.setVisibility(View.GONE);
		} else {
			holder.speaker.setVisibility(View.VISIBLE);
			holder.speaker.setText(video.getSpeaker());
		}
		holder.time.setText(video.getTime());
		holder.times.setText(mContext.getString(R.string.video_paly_times,
				video.getTimes() == null ? "0" : video.getTimes()));
		return convertView;
	}

	private static class ViewHolder {
		ImageView cover;
		TextView title, speaker, time, times;
	}
}
