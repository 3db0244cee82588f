/*
 * Holds one lazily built Jedis pool, shared by every static method, for a Redis server picked from
 * the comma-separated subaddr property, and wraps single-key and prefix-based string operations
 * around it. Each operation borrows a connection through getJedis, which builds the pool on first
 * use. It then runs its commands and, in the finally block, hands the connection back with
 * returnResource. On an exception the connection goes back through returnBrokenResource, and the
 * local is set to null so the finally block does not return it a second time.
 */
package main.redis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import main.bean.RedisModel;
import main.util.FileUtil;
import main.util.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Pipeline;

public class SubRedisUtil {
	//Redis服务器IP,逗号分隔开
	private static String SUB_ADDR_ARRAY = FileUtil.getValue("altair.properties", "subaddr");
	//Redis的端口号
	private static  int PORT = FileUtil.getValueInt("altair.properties", "port");
	//访问密码
	private static String AUTH = FileUtil.getValue("altair.properties", "password");
	//可用连接实例的最大数目
	private static int MAX_ACTIVE = FileUtil.getValueInt("altair.properties", "max_active");
	//控制一个pool最多有多少个状态为idle(空闲)
	//的jedis实例
	private  static int MAX_IDLE =FileUtil.getValueInt("altair.properties", "max_idle");
	//等待可用连接的最大时间，单位毫秒
	private  static int MAX_WAIT = FileUtil.getValueInt("altair.properties", "max_wait");
	/**
	 * Socket timeout passed to the JedisPool constructor, read from the same properties file as
	 * the other settings; a missing or non-numeric value becomes 0 through FileUtil.getValueInt.
	 */
	private  static int TIMEOUT = FileUtil.getValueInt("altair.properties", "timeout");
	//在borrow一个jedis实例时，是否提前进行validate操作；
	//如果为true，则得到的jedis实例均是可用的；
	private static boolean TEST_ON_BORROW = FileUtil.getValueBoolean("altair.properties", "test_on_borrow");
	/**
	 * Null until initialPool runs; every public method reads this shared field, and the method
	 * stays null only if both pool constructions throw.
	 */
	private static JedisPool jedisPool = null;
	/**
	 * Expiry lengths in seconds, for the seconds argument of the setex-based methods: 3600, 86400,
	 * and 30 × 86400 = 2592000.
	 */
	public static final int     EXRP_HOUR               = 60 * 60;                  //一小时
	public static final int     EXRP_DAY                = 60 * 60 * 24;             //一天
	public static final int     EXRP_MONTH              = 60 * 60 * 24 * 30;        //一个月
	
	/**
	 * 初始化连接池，第一个地址失败时使用第二个地址
	 * 
	 */
	private static void initialPool() {
		try {
			JedisPoolConfig config = new JedisPoolConfig();
			config.setMaxTotal(MAX_ACTIVE);
			config.setMaxIdle(MAX_IDLE);
			config.setMaxWaitMillis(MAX_WAIT);
			config.setTestOnBorrow(TEST_ON_BORROW);
			config.setTestOnReturn(true);
			// Only the first address is tried here; the pool is assigned before the probe below,
			// so if the probe throws, this field already holds the first-address pool.
			jedisPool = new JedisPool(config, SUB_ADDR_ARRAY.split(",")[0], PORT, TIMEOUT, AUTH);
			// Borrowing and closing one connection forces a real connect, so an unreachable first
			// server throws here and the catch block switches to the second address.
			jedisPool.getResource().close();
			System.out.println("初始化连接池-----------1");
		} catch (Exception e) {
			try {
				JedisPoolConfig config = new JedisPoolConfig();
				config.setMaxTotal(MAX_ACTIVE);
				config.setMaxIdle(MAX_IDLE);
				config.setMaxWaitMillis(MAX_WAIT);
				config.setTestOnBorrow(TEST_ON_BORROW);
				config.setTestOnReturn(true);
				// The second address gets no probe connection; with a single address in the
				// property, index 1 throws and is caught below, leaving the first-address pool in
				// place.
				jedisPool = new JedisPool(config, SUB_ADDR_ARRAY.split(",")[1], PORT, TIMEOUT, AUTH);
				System.out.println("初始化连接池-----------2");
			} catch (Exception e2) {
				System.err.println("Second create JedisPool error : " + e2);
			}
		}
	}
	
	/**
	 * Synchronized null check, so concurrent first callers build the pool only once.
	 */
	private synchronized static void poolInit() {
		if (jedisPool == null) {
			initialPool();
		}
	}
	
	/**
	 * 同步获取Jedis实例
	 * 
	 * @return Jedis
	 */
	public synchronized static Jedis getJedis() {
		// getJedis is itself synchronized, so every borrow in the process is serialized on the
		// class monitor, including the pool setup on first use.
		if (jedisPool == null) {
			poolInit();
		}
		Jedis jedis = null;
		try {
			if (jedisPool != null) {
				jedis = jedisPool.getResource();
				System.out.println("获取jedis实例==========");
			}
			// Null is returned when no pool could be built; callers such as getString and tolist
			// check for it.
			return jedis;
		} catch (Exception e) {
			jedisPool.returnBrokenResource(jedis);
			System.err.println("Get jedis error : "+e);
			return null;
		}
	}
	public  static void returnResource(Jedis jedis) {
		if (jedis != null && jedisPool != null) {
			jedisPool.returnResource(jedis);
			System.out.println("释放jedis资源==========");
		}
	}
	public static String setString(String key, String value) {
		Jedis jedis = getJedis();
		// A null or empty value is rejected before any write, so an empty string is never stored;
		// the connection is handed back first because the finally block below is not reached from
		// here.
		if(value == null || "".equals(value)){returnResource(jedis); return "fail";}
		try {
			value = StringUtils.isEmpty(value) ? "" : value;
			// An empty key returns this message instead of the Redis reply, and the finally block
			// still returns the connection.
			if(key==null || "".equals(key)){ return "fail,key is null or value is null";}
			return jedis.set(key, value);
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			System.err.println("Set key error : "+e);
			return "fail";
		} finally {
			if (jedis != null) {
				returnResource(jedis);
			}
		}
	}
	public static void setStringPipeline(String key, int seconds, String value) {
		Jedis jedis = getJedis();
		if(value == null || "".equals(value)){
			returnResource(jedis);
			return;
		}
		try {
			value = StringUtils.isEmpty(value) ? "" : value;
			if(key==null || "".equals(key)){ return;}
			// A single SETEX is sent through a pipeline; syncAndReturnAll flushes it and reads the
			// reply, which is discarded, so callers get no result.
			Pipeline pipeline = jedis.pipelined();
			pipeline.setex(key, seconds, value);
			pipeline.syncAndReturnAll();
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			System.err.println("Set Pipeline error : "+e);
		} finally {
			if (jedis != null) {
				returnResource(jedis);
			}
		}
	}
	public static String setString(String key, int seconds, String value) {
		Jedis jedis = getJedis();
		if(value == null || "".equals(value)){
			returnResource(jedis);
			return "fail";
		}
		try {
			value = StringUtils.isEmpty(value) ? "" : value;
			// SETEX writes the value and its expiry in one command, e.g. seconds = EXRP_HOUR keeps
			// the key for 3600 seconds.
			return jedis.setex(key, seconds, value);
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			System.err.println("Set keyex error : "+e);
			return "fail";
		} finally {
			if (jedis != null) {
				returnResource(jedis);
			}
		}
	}
	public static String getString(String key) {
		Jedis jedis = getJedis();
		try {
			// A missing key or no connection gives null, the same as an error, so callers cannot
			// tell these cases apart; EXISTS followed by GET costs two round trips.
			if (jedis == null || !jedis.exists(key)) {
				return null;
			}
			return jedis.get(key);
		} catch (Exception e) {
			//释放redis对象
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			
			return null;
		} finally {
			//返还到连接池
			if (jedis != null) {
				returnResource(jedis);
			}
		}
	}
	/**
	 * 根据key删除数据
	 * 
	 * @param key
	 * 
	 * @return long 删除的key数量
	 */
	public static long delByKey(String key) {
		Jedis jedis = getJedis();
		long result = 0;
		try {
			// DEL on one key gives 1 if it existed, else 0; an error also gives 0.
			result = jedis.del(key);
			return result;
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			return result;
		} finally {
			if (jedis != null) {
				returnResource(jedis);
			}
		}
	}
	
	
	/**
	 * Returns null when no connection could be had, but a partly filled list if a command fails
	 * midway.
	 */
	public static  List<RedisModel> tolist(String str) {
		List<RedisModel> list = new ArrayList<RedisModel>();
		Jedis jedis = getJedis();
		if (jedis == null) {
			
			return null;
		}
		
		try {
			// KEYS with str + "*" matches every key starting with str; an empty str matches all
			// keys, and a key removed before its GET gets a null value.
			Set<String> keys = jedis.keys(str + "*");
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String k = it.next();
				RedisModel rm = new RedisModel();
				rm.setKey(k);
				rm.setValue(jedis.get(k));
				list.add(rm);	
			}
			
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			return list;
			
		} finally {
			if (jedis != null) {
				returnResource(jedis);
			}
			
		}
		return list;	
	}
	
	
	/**
	 * Deletes every key starting with str one DEL at a time and counts only deletes that returned
	 * 1, so a key removed by someone else in between is not counted.
	 */
	public static int todeldata(String str) {
		int count = 0;
		Long result = Long.valueOf(0);
		Jedis jedis = getJedis();
		try {
			Set<String> keys = jedis.keys(str + "*");
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String k = it.next();
				result = jedis.del(k);
				if (result == 1) {
					count ++;
				}
				
			}
			
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			return count;
			
		} finally {
			if (jedis != null) {
				returnResource(jedis);
			}	
		}
		return count;
		
	}
}
