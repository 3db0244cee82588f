/*
 * Exposes the check_code setting of altair.properties as a Boolean through FileUtil.
 */
package main.util;

public class CheckCode {
	/**
	 * debug、error日志开关，读取配置check_code
	 */
	public static Boolean checkCode() {
		return FileUtil.getValueBoolean("altair.properties", "check_code");
	}
}
