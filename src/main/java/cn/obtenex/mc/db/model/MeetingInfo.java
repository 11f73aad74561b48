/*
 * A meeting list row whose id, title, cover, start time and status are all strings read through
 * getters.
 */
package cn.obtenex.mc.db.model;

/**
 * 会议列表项，is_start: "0" 未开始 "1" 进行中 "2" 已结束
 */
public class MeetingInfo {

	private String id;
	private String title;
	private String cover;
	private String start_time;
	private String is_start;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getIs_start() {
		return is_start;
	}
}
