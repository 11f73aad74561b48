/*
 * One day of a meeting schedule: a title plus its entries. It is Serializable, so it can be put
 * into an Intent or a Bundle.
 */
package cn.obtenex.mc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 会议日程（一天）
 */
public class ScheduleBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private List<String> list;

	public String getTitle() {
		return title;
	}

	public List<String> getList() {
		return list;
	}
}
