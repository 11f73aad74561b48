/*
 * Shows a meeting's videos in a list that supports pull-to-refresh and automatic load-more. The
 * static getIntent packs the meeting id and title, and initView reads them, sets up the list, its
 * listeners and an empty-state image, then calls loadData to attach an empty list and adapter.
 * getData fetches pages only when onRefresh or onLoadMore ask for them, parses each response with
 * Gson, appends the results, advances currentPage and ends the matching list indicator. Tapping an
 * item opens VideoInfoActivity with that video's id.
 */
package cn.obtenex.mc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.R;
import cn.obtenex.mc.adapter.VideoAdapter;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.VideoMsg;
import cn.obtenex.mc.db.model.VideoInfo;
import cn.obtenex.mc.pullrefresh.SingleLayoutListView;
import cn.obtenex.mc.util.UmengWrapper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class VideoListByMeetingActivity extends BaseActivity implements	SingleLayoutListView.OnRefreshListener, SingleLayoutListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.list_ByMeeting)
	SingleLayoutListView mVedioByMeetingLv;
	@ViewInject(id = R.id.tvOverMeettitle)
	TextView mVideoMeetingTitleTv;
	/**
	 * Next page to request: 1 at start and after a refresh, otherwise the server's page number
	 * plus one after each successful response.
	 */
	private int currentPage = 1;
	private VideoAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, and getData mutates it in place, so
	 * loadData replaces the list and the adapter together.
	 */
	private List<VideoInfo> videos;
	private ImageView mEmptyVideoByMeetIv;
	private String meeting_id;
	private String meeting_title;
	
	/**
	 * Builds the launch intent under the keys "mid" and "mtitle", which initView reads back.
	 */
	public static Intent getIntent(Context context, String mid,
			String mtitle) {
		Intent intent = new Intent(context,
				VideoListByMeetingActivity.class);
		intent.putExtra("mid", mid);
		intent.putExtra("mtitle", mtitle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video_list_by_meeting, menu);
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_list_by_meeting;
	}

	@Override
	protected void initView() {
		Intent in = getIntent();
		meeting_id = in.getStringExtra("mid");
		meeting_title = in.getStringExtra("mtitle");
		setTitle(getResources().getString(R.string.title_activity_video_list_by_meeting));
		setLeftMenu(R.drawable.ic_back);
		mVideoMeetingTitleTv.setText(getResources().getString(R.string.meeting_title, meeting_title));
		mVedioByMeetingLv.setCanLoadMore(true);
		mVedioByMeetingLv.setCanRefresh(true);
		mVedioByMeetingLv.setAutoLoadMore(true);
		mVedioByMeetingLv.setOnLoadListener(this);
		mVedioByMeetingLv.setOnRefreshListener(this);
		// The empty image is added to the list's parent so that setEmptyView can show it in the
		// list's place while there are no rows.
		mEmptyVideoByMeetIv = (ImageView) LayoutInflater.from(this).inflate(R.layout.bg_empty_view, null);
		mEmptyVideoByMeetIv.setImageResource(R.drawable.ic_data_empty);
		mEmptyVideoByMeetIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		((ViewGroup) mVedioByMeetingLv.getParent()).addView(mEmptyVideoByMeetIv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mVedioByMeetingLv.setEmptyView(mEmptyVideoByMeetIv);
		loadData();
	}

	@Override
	protected void onViewClick(int viewId) {

	}

	@Override
	protected void onClickLeftMenu() {
		super.onBackPressed();
	}

	@Override
	protected void loadData() {
		videos = new ArrayList<VideoInfo>();
		adapter = new VideoAdapter(this, videos, false);
		mVedioByMeetingLv.setAdapter(adapter);
		mVedioByMeetingLv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of the videos index, so tapping position 1 opens
		// videos.get(0).
		UmengWrapper.onEvent(this, "lecture", videos.get(position-1).getTitle());
		Bundle extras = new Bundle();
		extras.putString("videoId", videos.get(position - 1).getId());
		showActivity(this, VideoInfoActivity.class, extras);
	}

	@Override
	public void onUpSlideLoadMore() {
		
	}

	@Override
	public void onLoadMore(SingleLayoutListView pullToRefreshLayout,
			boolean isInit) {
		// Requests whatever page the last successful response advanced currentPage to.
		getData(meeting_id, currentPage, false);
	}

	@Override
	public void onRefresh(SingleLayoutListView pullToRefreshLayout) {
		// Resetting the page to 1 makes onSuccess clear the old rows before adding fresh ones.
		currentPage = 1;
		getData(meeting_id, currentPage, true);
	}
	private void getData(String meeting_id, int page, final boolean isRefresh){
		Api.getVedioByMeeting(meeting_id, page+"", this, new HttpResult(this, "") {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// Tests the field rather than the page argument, so the list is cleared whenever
				// the next page to load is still 1.
				if (currentPage == 1) {
					videos.clear();
				}
				Gson gson = new Gson();
				try {
					VideoMsg videoMsg = gson.fromJson(response.toString(),
							VideoMsg.class);
					// A response reporting page 2 sets currentPage to 3 for the next load-more.
					currentPage = videoMsg.getPage() + 1;
					List<VideoInfo> videoList = videoMsg.getData();
					// If the response has no data array, the loop throws, and the catch below
					// routes that to onFailure.
					for (VideoInfo mVideo : videoList) {
						videos.add(mVideo);
					}
					adapter.notifyDataSetChanged();
					if (isRefresh) {
						mVedioByMeetingLv.onRefreshComplete();
					}else {
						mVedioByMeetingLv.onLoadMoreComplete();
					}
					
				} catch (NumberFormatException e) {
					// Parse errors and any other exception are both reported through onFailure
					// with code -1 and the raw response text.
					e.printStackTrace();
					onFailure(e, -1, response.toString());
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e, -1, response.toString());
				}
			}

			@Override
			public void onError(int errCode) {
				// On a request error the list is re-rendered and the load-more indicator is ended.
				super.onError(errCode);
				adapter.notifyDataSetChanged();
				mVedioByMeetingLv.onLoadMoreComplete();
			}
		});
	}
}
