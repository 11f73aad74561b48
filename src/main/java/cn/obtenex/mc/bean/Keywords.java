/*
 * One keyword of a video: its name and its related videos, read by Gson from last_videos.
 */
package cn.obtenex.mc.bean;

import cn.obtenex.mc.db.model.VideoInfo;

import java.util.List;

/**
 * 视频关键词及相关视频
 */
public class Keywords {

	private String name;
	private List<VideoInfo> last_videos;

	public String getName() {
		return name;
	}

	public List<VideoInfo> getLast_videos() {
		return last_videos;
	}
}
