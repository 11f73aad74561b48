package cn.obtenex.mc.util;

/**
 * 文本校验工具
 */
public class Textutil {

	/** 有非空白文字时返回 true */
	public static boolean checkNullText(String text) {
		return text != null && text.trim().length() > 0;
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isPhoneNumber(String text) {
		return text != null && text.matches("1\\d{10}");
	}

	/** 密码：6 到 18 个字符 */
	public static boolean isPassword(String text) {
		return text != null && text.length() >= 6 && text.length() <= 18;
	}
}
