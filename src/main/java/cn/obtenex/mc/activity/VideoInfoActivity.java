/*
 * Shows one video's detail, fetched with the "videoId" intent extra. initView registers the click
 * targets and calls loadData; the response is parsed with Gson into mVideo and drawn by fillData.
 * Clicks are ignored until that response sets isReady, because every action reads mVideo. After
 * that the user can play the video in VideoLandActivity (which returns a position kept for the
 * next play), toggle the favorite through Api.collect, queue a download with the running
 * McService, or open the speaker, meeting or keyword lists.
 */
package cn.obtenex.mc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.Config;
import cn.obtenex.mc.R;
import cn.obtenex.mc.adapter.KeyWordAdapter;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.Keywords;
import cn.obtenex.mc.bean.LectureDbData;
import cn.obtenex.mc.customview.CustomLinearLayout;
import cn.obtenex.mc.db.model.VideoInfo;
import cn.obtenex.mc.service.McService;
import cn.obtenex.mc.util.ImageLoaderAbs;
import cn.obtenex.mc.util.ImageLoaderSub;
import cn.obtenex.mc.util.Mylog;
import cn.obtenex.mc.util.Textutil;
import cn.obtenex.mc.util.UmengWrapper;
import cn.obtenex.mc.util.ViewInjects;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频详情：播放、收藏、下载、主讲人、所属会议、关键词相关视频
 */
public class VideoInfoActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult checks to recognise the player's result.
	 */
	private static final int REQUEST_PLAY = 1;

	@ViewInject(id = R.id.ivCover)
	ImageView mCoverIv;
	@ViewInject(id = R.id.ivStartPlay)
	ImageView mStartPlayIv;
	@ViewInject(id = R.id.tvTitle)
	TextView mTitleTv;
	@ViewInject(id = R.id.tv_video_desc)
	TextView mDescTv;
	@ViewInject(id = R.id.tv_video_person)
	TextView mPersonTv;
	@ViewInject(id = R.id.tv_video_meet)
	TextView mMeetTv;
	@ViewInject(id = R.id.tv_times_check)
	TextView mTimesTv;
	@ViewInject(id = R.id.tv_collect_check)
	TextView mCollectTv;
	@ViewInject(id = R.id.tv_download_check)
	TextView mDownloadTv;
	@ViewInject(id = R.id.cusLinear_keywords)
	CustomLinearLayout mKeywordsLinear;

	private String videoId;
	private VideoInfo mVideo;
	private ImageLoaderAbs imageLoader;
	/**
	 * Set only after the detail response is parsed; onViewClick checks it so that no click reads a
	 * null mVideo.
	 */
	private boolean isReady = false;
	/**
	 * Starts from the server's is_collect value and flips only after a collect request succeeds.
	 */
	private boolean isCollected = false;
	// 上次播放到的位置，下次播放从这里继续
	private int currentPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ui_video_info;
	}

	@Override
	protected void initView() {
		setTitle(getResources().getString(R.string.title_video_info));
		setLeftMenu(R.drawable.ic_back);
		videoId = getIntent().getStringExtra("videoId");
		imageLoader = new ImageLoaderSub();
		imageLoader.setShowStubImage(R.drawable.ic_video_pic_load, R.drawable.ic_video_pic_load);

		mStartPlayIv.setOnClickListener(this);
		mCoverIv.setOnClickListener(this);
		mCollectTv.setOnClickListener(this);
		mDownloadTv.setOnClickListener(this);
		mPersonTv.setOnClickListener(this);
		mMeetTv.setOnClickListener(this);
		loadData();
	}

	@Override
	protected void onClickLeftMenu() {
		super.onBackPressed();
	}

	@Override
	protected void onViewClick(int viewId) {
		if (!isReady) {
			return;
		}
		switch (viewId) {
		case R.id.ivCover:
		case R.id.ivStartPlay:
			doPlay();
			break;
		case R.id.tv_collect_check:
			doCollect();
			break;
		case R.id.tv_download_check:
			doDownload();
			break;
		case R.id.tv_video_person:
			// The speaker list opens only when the speaker text passes Textutil.checkNullText; the
			// meeting link below uses the same check on the meeting id.
			if (Textutil.checkNullText(mVideo.getSpeaker())) {
				showActivity(this, PersonListActivity.getIntent(this, mVideo.getSpeaker()));
			}
			break;
		case R.id.tv_video_meet:
			if (Textutil.checkNullText(mVideo.getMeeting_id())) {
				showActivity(this, VideoListByMeetingActivity.getIntent(this, mVideo.getMeeting_id(),
						mVideo.getMeeting_title()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		// An empty dialog message means HttpResult shows no progress dialog for this request.
		Api.getVideoDetail(videoId, this, new HttpResult(VideoInfoActivity.this, "") {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				Mylog.d("VideoDetail=" + response.toString());
				Gson gson = new Gson();
				mVideo = gson.fromJson(response.toString(), VideoInfo.class);
				isReady = true;
				fillData(mVideo);
			}
		});
	}

	/**
	 * 填充视频详情
	 */
	private void fillData(VideoInfo video) {
		mTitleTv.setText(video.getTitle());
		mDescTv.setText(video.getDesc());
		mPersonTv.setText(video.getSpeaker());
		mMeetTv.setText(video.getMeeting_title());
		mTimesTv.setText(getResources().getString(R.string.video_paly_times, video.getTimes()));
		imageLoader.displayImage(video.getCover(), mCoverIv);
		// An is_collect of 1 counts as favorited; any other value counts as not favorited.
		isCollected = video.getIs_collect() == 1;
		showCollect();

		List<Keywords> keywords = video.getKeywords();
		// A missing keyword list is replaced by an empty one, so the adapter always receives a
		// list.
		if (keywords == null) {
			keywords = new ArrayList<Keywords>();
		}
		KeyWordAdapter adapter = new KeyWordAdapter(this, keywords);
		adapter.setOnKeyWordCallBack(new KeyWordAdapter.KeyWordcallBack() {

			@Override
			public void onKeyWordCallBack() {
				// 相关视频已打开自己的详情，关闭本页
				finish();
			}
		});
		mKeywordsLinear.setCustomAdapter(adapter);
	}

	private void showCollect() {
		if (isCollected) {
			mCollectTv.setText(getResources().getString(R.string.video_detail_collected));
			mCollectTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collectioned, 0, 0, 0);
		} else {
			mCollectTv.setText(getResources().getString(R.string.video_detail_collect));
			mCollectTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collect, 0, 0, 0);
		}
	}

	private boolean isPayVideo() {
		// is_pay is compared as the string "1"; null or any other value means the video is free.
		return "1".equals(mVideo.getIs_pay());
	}

	/**
	 * 横屏播放，从上次的位置继续
	 */
	private void doPlay() {
		UmengWrapper.onEvent(this, "play", mVideo.getTitle());
		Intent intent = new Intent(this, VideoLandActivity.class);
		intent.putExtra("url", mVideo.getVideo());
		// Playback starts from the last position the player returned, or 0 on the first play.
		intent.putExtra("currentposition", currentPosition);
		intent.putExtra("isPay", isPayVideo());
		intent.putExtra("lid", videoId);
		startActivityForResult(intent, REQUEST_PLAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PLAY && data != null) {
			// If the result carries no position extra, the previous position is kept.
			currentPosition = data.getIntExtra("currentposition", currentPosition);
		}
	}

	/**
	 * 收藏或取消收藏
	 */
	private void doCollect() {
		// The target state is captured before the request and applied only when the server
		// confirms it. For example, a video that is not collected sends "add"="1". Only the array
		// overload is overridden, so the state flips when the response data is an array or absent.
		final boolean add = !isCollected;
		Api.collect(videoId, add, this, new HttpResult(VideoInfoActivity.this, "") {
			@Override
			public void onSuccess(JSONArray response) {
				super.onSuccess(response);
				isCollected = add;
				showCollect();
			}
		});
	}

	/**
	 * 下载：付费视频未付费时不能下载
	 */
	private void doDownload() {
		// A paid video needs a stored pay status other than 0, for example after setPayStatus(ctx,
		// id, 1).
		if (isPayVideo() && Config.getPayStatus(this, videoId) == 0) {
			ViewInjects.toastCenter(this, getResources().getString(R.string.video_download_pay_error));
			return;
		}
		// When the service is not running yet, it is started and this attempt is reported as a
		// failure; the user has to tap again.
		if (McService.instance == null) {
			startService(new Intent(this, McService.class));
			ViewInjects.toastCenter(this, getResources().getString(R.string.download_failure));
			return;
		}
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files directory is used instead.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		LectureDbData data = new LectureDbData();
		data.setLectureId(videoId);
		data.setTitle(mVideo.getTitle());
		data.setCover(mVideo.getCover());
		data.setVideo(mVideo.getVideo());
		// The file is named after the video id, so id "42" becomes <dir>/42.mp4 and every download
		// of that video uses the same path.
		data.setPath(new File(dir, videoId + ".mp4").getAbsolutePath());
		// 0 is the waiting state in LectureDbData.
		data.setDownloadState(0);
		UmengWrapper.onEvent(this, "download", mVideo.getTitle());
		// The result chooses the toast: 0 means queued, 1 already downloading, 2 already
		// downloaded; any other value shows nothing.
		switch (McService.instance.addDownloadTask(data)) {
		case 0:
			ViewInjects.toastCenter(this, "已加入下载");
			break;
		case 1:
			ViewInjects.toastCenter(this, "正在下载中");
			break;
		case 2:
			ViewInjects.toastCenter(this, "已下载");
			break;
		default:
			break;
		}
	}
}
