/*
 * A video record read through getters only; play count and the pay flag stay strings, while the
 * collected flag is an int.
 */
package cn.obtenex.mc.db.model;

import cn.obtenex.mc.bean.Keywords;

import java.util.List;

/**
 * 视频；列表只有前几个字段，详情另有 desc 之后的字段
 */
public class VideoInfo {

	private String id;
	private String title;
	private String cover;
	private String speaker;
	private String time;
	private String times;// 播放次数

	private String desc;
	private String meeting_id;
	private String meeting_title;
	private String video;// 视频地址
	private String is_pay;// "0" 免费 "1" 付费
	/**
	 * Being an int, this reads 0, meaning not collected, whenever it was never assigned.
	 */
	private int is_collect;// 0 未收藏 1 已收藏
	/**
	 * Like the other object fields, this stays null when a record omits it.
	 */
	private List<Keywords> keywords;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public String getSpeaker() {
		return speaker;
	}

	public String getTime() {
		return time;
	}

	public String getTimes() {
		return times;
	}

	public String getDesc() {
		return desc;
	}

	public String getMeeting_id() {
		return meeting_id;
	}

	public String getMeeting_title() {
		return meeting_title;
	}

	public String getVideo() {
		return video;
	}

	public String getIs_pay() {
		return is_pay;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public List<Keywords> getKeywords() {
		return keywords;
	}
}
