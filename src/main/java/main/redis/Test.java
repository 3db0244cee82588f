/*
 * Manual checks: main stores two hash fields under one key with 60 as the seconds argument through
 * RedisUtil.tohmset, reads them back with RedisReadUtil.tohmget and prints the first item, while
 * run writes one string key and prints the reply.
 */
package main.redis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test implements Runnable {
	
	public static void main(String[] args) throws Exception {
		String key = "123abc";
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", "6881");
		map.put("reduce_total", "10");
		RedisUtil.tohmset(key, 60, map);
		String[] array = {"user_id", "reduce_total"};
		List li = RedisReadUtil.tohmget(key, array);
		System.out.println(li.get(0));
		
	}
	@Override
	public void run() {
		String result = RedisUtil.setString("yyy", "123456");
		System.out.println("插入结果"+result);
	}
}
