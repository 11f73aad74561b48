/*
 * Runs lecture video downloads in the background and keeps each task's record in a FinalDb table
 * of LectureDbData. On creation it publishes itself through the static instance and restarts every
 * stored task whose state is neither 2 nor 5. addDownloadTask saves a new record and starts it,
 * and the download callbacks write progress and the final state back to the database. Running
 * downloads are tracked in handlerlist by lecture id so that stopTask and delItem can halt them.
 * An entry is dropped on success, on failure or when the task is stopped.
 */
package cn.obtenex.mc.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import cn.obtenex.mc.bean.LectureDbData;
import cn.obtenex.mc.util.Mylog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

// 下载管理器
public class McService extends Service {

	private NetworkInfo info;
	private ConnectivityManager connectivityManager;
	/**
	 * Maps lecture id to its running download. An id is present only while its download is in
	 * flight, and addDownloadTask relies on that to return 1 instead of starting a second
	 * download.
	 */
	private HashMap<String, HttpHandler> handlerlist = new HashMap<String, HttpHandler>();
	private String TAG = "McService";

	public static McService instance;

	@Override
	public IBinder onBind(Intent intent) {
		Mylog.d("=============Test执行了onBind方法");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Mylog.d("=============Test===执行了onCreate方法");
		instance = this;
		handlerlist.clear();
		startPreTask();
	}

	// 开始之前未完成的任务
	private void startPreTask() {
		FinalDb db = FinalDb.create(this);
		List<LectureDbData> list = db.findAll(LectureDbData.class);

		Mylog.d("=============TeststartPreTask()" + list.size());

		// Records in any other state are downloaded again, including -1 after a failure or 1 when
		// the service stopped mid-download. Because startDownload sets the resume flag, such a
		// download continues from the end of the existing temp file.
		for (LectureDbData data : list) {
			if (data.getDownloadState() != 2
					&& data.getDownloadState() != 5) {
				startDownload(data);
			}
		}
	}

	public void delItem(LectureDbData data) {
		HttpHandler handler = handlerlist.get(data.getLectureId());
		if (handler != null) {
			handler.stop();
			handlerlist.remove(data.getLectureId());
		}

		// Both the finished file and its .temp partial are removed, because a stopped download
		// leaves only the partial.
		File f = new File(data.getPath());
		File f2 = new File(data.getPath() + ".temp");
		if (f.exists()) {
			f.delete();
		}
		if (f2.exists()) {
			f2.delete();
		}

		FinalDb db = FinalDb.create(this);
		db.delete(data);
	}

	// 更新数据库
	private void updateDownloadingTask(LectureDbData data) {
		FinalDb db = FinalDb.create(this);
		db.update(data);
	}

	// 开始下载
	private void startDownload(LectureDbData data) {
		FinalHttp fh = new FinalHttp();

		// Writes to path + ".temp", so the final path exists only after onSuccess renames the
		// file. addDownloadTask treats the existence of that final file as completion.
		HttpHandler<File> handler = fh.download(data.getVideo(),
				data.getPath() + ".temp", true,
				new AjaxCallBack<File>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						// Gives a fraction from 0 to 1; for example, 250 of 1000 bytes gives 0.25.
						// The record is written to the database on every progress call.
						float percent = current / (float)count;
						data.setDownloadState(1);
						data.setDownloadPercent(percent);
						updateDownloadingTask(data);
					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						// Stripping ".temp" from the absolute path yields the record's final path,
						// which is the file addDownloadTask checks for.
						t.renameTo(new File(t.getAbsolutePath().replace(".temp",
								"")));

						data.setDownloadState(2);
						updateDownloadingTask(data);
						handlerlist.remove(data.getLectureId());
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						data.setDownloadState(-1);
						updateDownloadingTask(data);
						handlerlist.remove(data.getLectureId());
					}
				});

		handlerlist.put(data.getLectureId(), handler);
	}

	// 增加下载任务
	public int addDownloadTask(LectureDbData data) {
		boolean canSave = true;

		FinalDb db = FinalDb.create(this);
		// 查询数据库是否存在某项目
		List<LectureDbData> list = db.findAll(LectureDbData.class);

		for (LectureDbData indb : list) {
			if (indb.getLectureId().equals(data.getLectureId())) {
				canSave=false;
			}
		}
		if(canSave){
			db.save(data);
		}

		// 判断是否存在,没有则下载
		File f = new File(data.getPath());
		// Returns 2 if the finished file is already on disk and 1 if a download for this id is
		// running. Otherwise it starts a download and returns 0.
		if (f.exists()) {
			data.setDownloadState(2);
			db.update(data);
			return 2;
		} else if (handlerlist.containsKey(data.getLectureId())) {
			return 1;
		} else {
			// Starts the stored copy rather than the argument, so progress updates land on the
			// record read back from the database.
			for (LectureDbData tdb : db.findAll(LectureDbData.class)) {
				if (tdb.getLectureId().equals(data.getLectureId())) {
					startDownload(tdb);
					break;
				}
			}
			return 0;
		}
	}

	public static boolean isActive() {
		return instance != null;
	}

	/**
	 * Returns true when any stored record is in a state other than 2, and false when the table is
	 * empty.
	 */
	public boolean getReturn() {
		boolean ret = false;
		FinalDb db = FinalDb.create(this);
		List<LectureDbData> list = db.findAll(LectureDbData.class);
		for (LectureDbData data : list) {
			if (data.getDownloadState() != 2) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	public void stopTask(LectureDbData data) {
		HttpHandler handler = handlerlist.get(data.getLectureId());
		if (handler != null) {
			handler.stop();
			handlerlist.remove(data.getLectureId());
		}
	}

	/**
	 * Unlike addDownloadTask, this does no database lookup or duplicate check. It also replaces
	 * any handler already stored for the id.
	 */
	public void addTask(LectureDbData data) {
		startDownload(data);
	}
}
