/*
 * Holds one key and its string value as a plain mutable pair, with no checks on either field.
 */
package main.bean;

/**
 * 按key前缀取出的一条数据
 */
public class RedisModel {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
