/*
 * Download task record that VideoInfoActivity creates in the waiting state and passes to
 * McService.addDownloadTask. It holds the video id, title, cover, source url, target file path,
 * state and progress, with plain getters and setters.
 */
package cn.obtenex.mc.bean;

/**
 * 下载任务（FinalDb 表）
 * downloadState: 0 等待 1 下载中 2 完成 5 暂停 6 重新开始 -1 失败
 */
public class LectureDbData {

	/**
	 * Table key, separate from lectureId, which holds the video id.
	 */
	private int id;// FinalDb 主键
	private String lectureId;
	private String title;
	private String cover;
	private String video;
	/**
	 * Absolute path of the target file, for example <files dir>/<video id>.mp4 when set by
	 * VideoInfoActivity.
	 */
	private String path;
	private int downloadState;
	private float downloadPercent;

	public String getLectureId() {
		return lectureId;
	}

	public void setLectureId(String lectureId) {
		this.lectureId = lectureId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public float getDownloadPercent() {
		return downloadPercent;
	}

	public void setDownloadPercent(float downloadPercent) {
		this.downloadPercent = downloadPercent;
	}
}
