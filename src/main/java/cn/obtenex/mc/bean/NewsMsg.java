/*
 * One page of the news list: the page number and its BannerBean items.
 */
package cn.obtenex.mc.bean;

import java.util.List;

/**
 * 资讯列表的一页
 */
public class NewsMsg {

	private int page;
	private List<BannerBean> data;

	public int getPage() {
		return page;
	}

	public List<BannerBean> getData() {
		return data;
	}
}
