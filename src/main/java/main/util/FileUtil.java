/*
 * Reads single settings from a classpath properties file, reloading the file on every call, and
 * turns read or parse failures into a default of "", 0 or false after printing the error.
 */
package main.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FileUtil {
	/**
	 * 获取配置文件的配置
	 * @param path
	 * @param key
	 * @return
	 */
	public static String getValue(String path,String key){
		String result = "";
		try {
			Properties pop = new Properties();
			//加载配置文件
			InputStream is =  FileUtil.class.getClassLoader().getResourceAsStream(path);
			pop.load(is);
			is.close();
			// Properties.getProperty gives null for an absent key, so the result can be null as
			// well as the "" used on IOException.
			result = pop.getProperty(key);
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("加载配置文件错误");
			result = "";
		}
		
		return result;
	}
	/**
	 * 获取配置文件的配置
	 * @param path
	 * @param key
	 * @return
	 */
	public static int getValueInt(String path,String key){
		int result = 0;
		try {
			Properties pop = new Properties();
			//加载配置文件
			InputStream is =  FileUtil.class.getClassLoader().getResourceAsStream(path);
			pop.load(is);
			is.close();
			// An absent key reaches parseInt as null and throws NumberFormatException, so missing
			// and malformed values both come back as 0.
			result = Integer.parseInt(pop.getProperty(key));
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
			System.err.println("加载配置文件错误");
			result = 0;
		}
		
		return result;
	}
	/**
	 * 获取配置文件的配置
	 * @param path
	 * @param key
	 * @return
	 */
	public static Boolean getValueBoolean(String path,String key){
		Boolean result = false;
		try {
			Properties pop = new Properties();
			//加载配置文件
			InputStream is =  FileUtil.class.getClassLoader().getResourceAsStream(path);
			pop.load(is);
			is.close();
			// parseBoolean is true only for "true" in any letter case; an absent key or any other
			// text gives false.
			result = Boolean.parseBoolean(pop.getProperty(key));
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("加载配置文件错误");
			result = false;
		}
		
		return result;
	}
}
