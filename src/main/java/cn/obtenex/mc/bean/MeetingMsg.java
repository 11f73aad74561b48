/*
 * One page of the meeting list: the page number and that page's MeetingInfo items.
 */
package cn.obtenex.mc.bean;

import cn.obtenex.mc.db.model.MeetingInfo;

import java.util.List;

/**
 * 会议列表的一页
 */
public class MeetingMsg {

	private int page;
	private List<MeetingInfo> data;

	public int getPage() {
		return page;
	}

	public List<MeetingInfo> getData() {
		return data;
	}
}
