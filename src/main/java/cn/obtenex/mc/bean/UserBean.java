/*
 * Plain holder for a user's token and profile strings (name, company, title, mobile, description,
 * avatar); the profile strings have getters and setters, and every field starts as null.
 */
package cn.obtenex.mc.bean;

/**
 * 用户信息
 */
public class UserBean {

	/**
	 * No setter or constructor here assigns the token, so it stays null on any instance built with
	 * new and the setters.
	 */
	private String token;
	private String name;
	private String company;
	private String title;
	private String mobile;
	private String description;
	private String avatar;

	public String getToken() {
		return token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
