/*
 * Meeting detail data (text fields, the apply flag and a schedule list) exposed through getters
 * only; id has no getter, so nothing here reads it.
 */
package cn.obtenex.mc.db.model;

import cn.obtenex.mc.bean.ScheduleBean;

import java.util.ArrayList;

/**
 * 会议详情，isApply: 0 未报名 1 已报名
 */
public class MeetDetailInfo {

	private String id;
	private String title;
	private String time;
	private String cover;
	private String desc;
	private int isApply;
	private ArrayList<ScheduleBean> schedule;

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getCover() {
		return cover;
	}

	public String getDesc() {
		return desc;
	}

	public int getIsApply() {
		return isApply;
	}

	public ArrayList<ScheduleBean> getSchedule() {
		return schedule;
	}
}
