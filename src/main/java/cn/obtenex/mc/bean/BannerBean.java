/*
 * Read-only holder for one news or banner item: title, link url, cover image and description.
 */
package cn.obtenex.mc.bean;

/**
 * 资讯 / 轮播图
 */
public class BannerBean {

	private String title;
	private String url;
	private String cover;
	private String desc;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getCover() {
		return cover;
	}

	public String getDesc() {
		return desc;
	}
}
