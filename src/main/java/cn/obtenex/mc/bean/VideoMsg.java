/*
 * One page of video results: a page number and a VideoInfo list, with getters only.
 */
package cn.obtenex.mc.bean;

import cn.obtenex.mc.db.model.VideoInfo;

import java.util.List;

/**
 * 视频列表的一页
 */
public class VideoMsg {

	private int page;
	private List<VideoInfo> data;

	public int getPage() {
		return page;
	}

	public List<VideoInfo> getData() {
		return data;
	}
}
