/*
 * Keeps a numeric counter in a string key via RedisUtil and passes other reads and writes straight
 * to it.
 */
package main.serivce;

import main.redis.RedisUtil;

public class RedisCount {
	/**
	 * Read, add one, write back; synchronized guards only callers in this JVM. A missing or empty
	 * value starts the count at 1, "41" becomes "42", and a non-numeric value throws
	 * NumberFormatException out of this method.
	 */
	public static synchronized String setCount(String key) {
		String result = null;
		String value = RedisUtil.getString(key);
		System.out.println("取出key的对应值" + value);
		if (value != null && !"".equals(value)) {
			result = RedisUtil.setString(key, String.valueOf(Integer.parseInt(value) + 1));
		} else {
			result = RedisUtil.setString(key, String.valueOf(1));
		}
		
		return result;
	}
	public static String setKey(String key,String value){
		return RedisUtil.setString(key, value);
	}
	public static String setKey(String key,int seconds,String value){
		return RedisUtil.setString(key,seconds, value);
	}
	public static String getValue(String key){
		return RedisUtil.getString(key);
	}
}
