/*
 * Video category with an id, a display name and a count, all kept as strings.
 */
package cn.obtenex.mc.bean;

/**
 * 视频分类
 */
public class CateBean {

	private String id;
	private String name;
	private String nums;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNums() {
		return nums;
	}
}
