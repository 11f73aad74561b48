/*
 * Lists the videos related to one keyword by title. Tapping a row opens VideoInfoActivity for that
 * video's id and then calls the optional OnClickCallBack. The divider under the last row is
 * hidden.
 */
package cn.obtenex.mc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtenex.mc.R;
import cn.obtenex.mc.activity.VideoInfoActivity;
import cn.obtenex.mc.db.model.VideoInfo;

import java.util.List;

/**
 * 某个关键词下的相关视频，点击打开该视频，然后回调
 */
public class WordsAdapter extends BaseAdapter {
	private Context mContext;
	private List<VideoInfo> videos;
	private OnClickCallBack callBack;

	public WordsAdapter(Context context, List<VideoInfo> videos) {
		this.mContext = context;
		this.videos = videos;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_keyworddetail, parent, false);
		}
		final VideoInfo video = videos.get(position);
		((TextView) convertView.findViewById(R.id.tvKeyworsdetail)).setText(video.getTitle());
		convertView.findViewById(R.id.view_keydetail_line)
				.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		// The listener is set on every bind, so a recycled row opens the video now at its position
		// rather than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoInfoActivity.class);
				intent.putExtra("videoId", video.getId());
				// A context that is not an activity has no task to start into, so
				// FLAG_ACTIVITY_NEW_TASK is required there.
				if (!(mContext instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				mContext.startActivity(intent);
				if (callBack != null) {
					callBack.onClickCallBack();
				}
			}
		});
		return convertView;
	}

	public void setOnClickCallBack(OnClickCallBack callBack) {
		this.callBack = callBack;
	}

	public interface OnClickCallBack {
		void onClickCallBack();
	}
}
