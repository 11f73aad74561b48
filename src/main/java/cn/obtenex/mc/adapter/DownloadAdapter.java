/*
 * Lists lecture downloads read from the FinalDb store, either the unfinished ones or the finished
 * ones, depending on the filter passed to setData. Each row shows a cover, a title, a numeric
 * progress bar and a control icon. The icon pauses or resumes the task through McService, but only
 * after the new state is written back to the database. Tapping a finished row plays its file in
 * VideoLandActivity, and a long press confirms deletion and reloads the list with the same filter.
 * curentClickId, backed by Config, marks the lecture the user last paused so its row keeps the
 * start icon.
 */
package cn.obtenex.mc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtenex.mc.Config;
import cn.obtenex.mc.R;
import cn.obtenex.mc.activity.VideoLandActivity;
import cn.obtenex.mc.bean.LectureDbData;
import cn.obtenex.mc.customview.NumberSeekBar;
import cn.obtenex.mc.service.McService;
import cn.obtenex.mc.util.ImageLoaderAbs;
import cn.obtenex.mc.util.ImageLoaderSub;
import cn.obtenex.mc.util.Mylog;
import cn.obtenex.mc.util.UmengWrapper;
import cn.obtenex.mc.util.ViewInjects;
import cn.obtenex.mc.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DownloadAdapter extends BaseAdapter {
	private Context context;
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	private List<LectureDbData> dataList;
	private ImageLoaderAbs imageLoader;
	/**
	 * The filter last passed to setData: 0 selects rows whose downloadState is not 2, and any
	 * other value selects rows whose downloadState is 2.
	 */
	private int state;
	/**
	 * Lecture id of the last paused task; it is null after a resume and is filled from Config
	 * while rows are bound.
	 */
	private String curentClickId;
	public DownloadAdapter(Context context, Activity mActivity, int state) {
		this.context = context;
		this.mActivity = mActivity;
		this.state = state;
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = new ImageLoaderSub();
		imageLoader.setShowStubImage(R.drawable.moren, R.drawable.moren);
		// isFirst is true here, so the list is loaded without notifying, before any view observes
		// the adapter.
		setData(state, true);
		
	}
	@Override
	public int getCount() {
		return dataList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so visibility set for one position
		// never carries into another.
		View view = mLayoutInflater.inflate(R.layout.item_listview_download, parent, false);
		ImageView mDownloadCover = (ImageView) view.findViewById(R.id.ivDownloadCover);
		TextView mDownloadTitleTv = (TextView) view.findViewById(R.id.tvDownloadTitle);
		TextView mDownloadFailureTv = (TextView) view.findViewById(R.id.tvFailure);
		NumberSeekBar mDownloadProgressMum = (NumberSeekBar) view.findViewById(R.id.numberDonwload);
		
		ImageView mDownloadControllIv = (ImageView) view.findViewById(R.id.ivDownloadControll);
		//设置数字进度条的文字大小、颜色和内边距
		int text_size = 15;
		mDownloadProgressMum.setTextSize(text_size);
		mDownloadProgressMum.setTextColor(Color.WHITE);
		mDownloadProgressMum.setMyPadding(10, 10, 10, 10);
		final LectureDbData bean = dataList.get(position);
		imageLoader.displayImage(bean.getCover(), mDownloadCover);
		mDownloadTitleTv.setText(bean.getTitle());
		// The bean is stored on the control icon so the click listener reads the row's current
		// object from the view.
		mDownloadControllIv.setTag(bean);
		
		if (bean.getDownloadState() == 2) {// 下载成功
			mDownloadProgressMum.setVisibility(View.GONE);
			mDownloadControllIv.setVisibility(View.GONE);
			mDownloadFailureTv.setVisibility(View.GONE);
		} else {// 未下载成功，需要对进度条进行赋值
			if (bean.getDownloadState() == 5) {// 暂停
				Mylog.d("--------------20150831暂停");
				mDownloadControllIv.setImageResource(R.drawable.ic_download_start);
				mDownloadControllIv.setVisibility(View.VISIBLE);
				mDownloadFailureTv.setVisibility(View.GONE);
			} else if (bean.getDownloadState() == 0) {// 开始
				Mylog.d("--------------20150831继续");
				mDownloadControllIv.setImageResource(R.drawable.ic_download_pause);
				mDownloadControllIv.setVisibility(View.VISIBLE);
				mDownloadFailureTv.setVisibility(View.GONE);
			} else if (bean.getDownloadState() == -1) {// 下载失败
				// Looked up only while no id is held, using the lecture of the first row that
				// reaches this branch; once set, it stays until a resume clears it.
				if (curentClickId == null) {
					curentClickId = Config.getClickName(context, bean.getLectureId());
				}
				// A failed task the user had paused shows the start icon instead of the failure
				// text.
				if (curentClickId != null && curentClickId.equals(bean.getLectureId())) {
					mDownloadControllIv.setImageResource(R.drawable.ic_download_start);
					mDownloadControllIv.setVisibility(View.VISIBLE);
					mDownloadFailureTv.setVisibility(View.GONE);
				} else {
					mDownloadProgressMum.setVisibility(View.GONE);
					mDownloadControllIv.setVisibility(View.GONE);
					mDownloadFailureTv.setVisibility(View.VISIBLE);
				}
			} else {// 下载中
				if (curentClickId == null) {
					curentClickId = Config.getClickName(context, bean.getLectureId());
				}
				
				if (curentClickId != null && curentClickId.equals(bean.getLectureId())) {
					mDownloadControllIv.setImageResource(R.drawable.ic_download_start);
					mDownloadControllIv.setVisibility(View.VISIBLE);
					mDownloadFailureTv.setVisibility(View.GONE);
				} else {
					Mylog.d("--------------20150831下载中" + bean.getDownloadPercent());
					Mylog.d("--------------20150831下载状态" + bean.getDownloadState());
					mDownloadControllIv.setImageResource(R.drawable.ic_download_pause);
					mDownloadControllIv.setVisibility(View.VISIBLE);
					mDownloadFailureTv.setVisibility(View.GONE);
				}
			}
			// Turns the stored fraction into a whole percentage by truncation: 0.4567 becomes 456,
			// then 45.
			int percent = (int) (bean.getDownloadPercent() * 1000) / 10;
			mDownloadProgressMum.setVisibility(View.VISIBLE);
			mDownloadProgressMum.setProgress(percent);
			
		}
		mDownloadControllIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LectureDbData lectureDbData = (LectureDbData) v.getTag();
				// Any state other than 5 (paused) is treated as running, so a tap pauses it; a
				// paused task is set to 6 and handed back to McService.
				if (lectureDbData.getDownloadState() != 5) {
					curentClickId = lectureDbData.getLectureId();
					
					// Records true under the lecture id in Config, which getClickName consults
					// when rows are bound.
					Config.save(context, lectureDbData.getLectureId(), true);
					Mylog.d("--------------20150831点击的暂停");
					lectureDbData.setDownloadState(5);
					// The service call and the icon change happen only if the database still holds
					// this lecture; a task deleted in the meantime is left alone.
					if (updateDownloadingTask(lectureDbData)) {
						McService.instance.stopTask(lectureDbData);
						mDownloadControllIv.setImageResource(R.drawable.ic_download_start);
						mDownloadControllIv.setVisibility(View.VISIBLE);
					}
				} else {
					Mylog.d("--------------20150831点击的重新开始");
					curentClickId = null;
					Config.save(context, lectureDbData.getLectureId(), false);
					lectureDbData.setDownloadState(6);
					if (updateDownloadingTask(lectureDbData)) {
						McService.instance.addDownloadTask(lectureDbData);
						mDownloadControllIv.setImageResource(R.drawable.ic_download_pause);
						mDownloadControllIv.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
		clickView(view, bean);
		
		return view;
	}
	/**
	 * @param data
	 *            该任务在数据库中存在并且更新结构后返回true 数据库中已经不存在该任务了返回false
	 */
	private boolean updateDownloadingTask(LectureDbData data) {
		// Returns true only if, after the update, a row with the same lectureId is found.
		boolean state = false;
		FinalDb db = FinalDb.create(context);
		db.update(data);
		// 转义单引号，防止拼接进SQL条件时被注入
		String escapedId = String.valueOf(data.getLectureId()).replace("'", "''");
		List<LectureDbData> list = db.findAllByWhere(LectureDbData.class, "lectureId = '" + escapedId + "'");
		if (list != null && list.size() != 0) {
			LectureDbData ldata = list.get(0);
			if (data.getLectureId().equals(ldata.getLectureId())) {
				state = true;
			}
		}
		return state;
	}
	/**
	 * 获取数据，同时设置前台的adapter的数据
	 * 
	 * @param isFirst
	 */
	public void setData(int conditions, boolean isFirst) {
		
		// 1,得到下载数据
		state = conditions;
		FinalDb db = FinalDb.create(context);
		List<LectureDbData> mList = null;
		if (conditions == 0) {// 为未下载完成数据
			mList = db.findAllByWhere(LectureDbData.class, "downloadState != 2");
		} else {// 为已下载完成数据
			mList = db.findAllByWhere(LectureDbData.class, "downloadState = 2");
		}
		
		// Falls back to an empty list so getCount and getItem still work when the query returns
		// nothing.
		if (mList == null) {
			mList = new ArrayList<LectureDbData>();
		}
		this.dataList = mList;
		Mylog.d("--------------20150831重新加载数据");
		// Later reloads notify the list so it redraws with the new rows.
		if (!isFirst) {
			Mylog.d("--------------20150831notify");
			notifyDataSetChanged();
		}
		
	}
	/*
	 * 点击某一条数据触发的播放事件，长按弹出删除对话框
	 */
	public void clickView(View view, final LectureDbData ldata) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only finished downloads respond to a tap; the stored local path is passed as the
				// url extra.
				if (ldata.getDownloadState() == 2) {
					UmengWrapper.onEvent(context, "vedio", ldata.getTitle());
					Intent intent = new Intent(context, VideoLandActivity.class);
					intent.putExtra("url", ldata.getPath());
					context.startActivity(intent);
				}
				
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				ViewUtils.getCommonDialog(mActivity, context.getString(R.string.my_deletevideo__tiltle), context.getString(R.string.my_msg_delete), true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						McService.instance.delItem(ldata);
						ViewInjects.toastCenter(context, context.getString(R.string.my_msg_delete_success));
						// Reloads with the current filter and notifies, so the deleted row
						// disappears.
						setData(state, false);
						UmengWrapper.onEvent(context, "deletevedio", ldata.getTitle());
					}
				});
				// Returning true consumes the long press, so no normal click fires after it.
				return true;
			}
		});
		
	}
	
}
