/*
 * URL-encodes text as UTF-8 in form style, so spaces become plus signs.
 */
package main.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Encoder {
	/**
	 * 按UTF-8进行URL编码
	 */
	public static String getURLEncoderString(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The JVM always supports UTF-8, so this checked exception is only rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
