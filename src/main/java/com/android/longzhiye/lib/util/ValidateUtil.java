package com.android.longzhiye.lib.util;

import android.widget.EditText;

/**
 * 校验工具
 */
public class ValidateUtil {

	/**
	 * null、空白或 "null" 都算空
	 */
	public static boolean strIsNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	public static boolean etStrisNull(EditText et) {
		return et.getText().toString().trim().length() == 0;
	}

	/**
	 * 11 位中国大陆手机号
	 */
	public static boolean isMobilePhoneNumber(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}
}
