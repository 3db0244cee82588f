/*
 * Static Redis helper used by Log_Object.submit through the three-argument setString. It reads
 * address list, port (the "port" key), password and pool limits from altair.properties at class
 * load and builds one shared JedisPool lazily on the first getJedis call. Each data method borrows
 * a connection, runs its commands and returns the connection in finally, or hands a borrowed one
 * back as broken on an exception. Errors are turned into fallback results such as "fail", null, 0
 * or false rather than thrown. tohmset also sets an expiry on the hash.
 */
package main.redis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.bean.RedisModel;
import main.util.FileUtil;
import main.util.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Pipeline;

public class RedisUtil {

	// Redis服务器IP
	private static String ADDR_ARRAY = FileUtil.getValue("altair.properties", "addr");

	// Redis的端口号
	private static int PORT = FileUtil.getValueInt("altair.properties", "port");

	// 访问密码(如果有密码的话)
	private static String AUTH = FileUtil.getValue("altair.properties", "password");

	// 可用连接实例的最大数目，默认值为8；
	// 如果赋值为-1，则表示不限制；如果pool已经分配了MAX_ACTIVE个jedis实例，则此时pool的状态为exhausted(耗尽)。
	private static int MAX_ACTIVE = FileUtil.getValueInt("altair.properties", "max_active");

	// 控制一个pool最多有多少个状态为idle(空闲的)的jedis实例，默认值也是8。
	private static int MAX_IDLE = FileUtil.getValueInt("altair.properties", "max_idle");

	// 等待可用连接的最大时间，单位毫秒，默认值为-1，表示永不超时。如果超过等待时间，则直接抛出JedisConnectionException；
	private static int MAX_WAIT = FileUtil.getValueInt("altair.properties", "max_wait");

	/**
	 * Given to JedisPool as the connection and read timeout, in milliseconds.
	 */
	private static int TIMEOUT = FileUtil.getValueInt("altair.properties", "timeout");

	// 在borrow一个jedis实例时，是否提前进行validate操作；如果为true，则得到的jedis实例均是可用的；
	private static boolean TEST_ON_BORROW = FileUtil.getValueBoolean("altair.properties", "test_on_borrow");

	/**
	 * The single pool behind every method; only initialPool assigns it, and while it is null each
	 * getJedis call attempts initialisation again.
	 */
	private static JedisPool jedisPool = null;

	/**
	 * 过期时间(1小时)
	 */
	public static final int EXRP_HOUR = 3600;

	/**
	 * * 过期时间(1天)
	 */
	public static final int EXRP_DAY = 86400;

	/**
	 * 过期时间(1个月)
	 */
	public static final int EXRP_MONTH = 2592000;

	/**
	 * 初始化Redis连接池
	 */
	private static void initialPool() {
		// The borrow-and-close after building the first pool makes an unreachable host fail at
		// this point. If that pool was built but the test failed and the second build then throws,
		// jedisPool keeps the first pool, so poolInit never runs again.
		try {
			JedisPoolConfig config = new JedisPoolConfig(); //非切片连接池,若在连接池内抛异常，连接池会自动选择可用IP，重新构建连接池。
			config.setMaxTotal(MAX_ACTIVE);
			config.setMaxIdle(MAX_IDLE);
			config.setMaxWaitMillis(MAX_WAIT);
			config.setTestOnBorrow(TEST_ON_BORROW);
			// Validating on return drops a connection that no longer answers instead of keeping it
			// idle.
			config.setTestOnReturn(true);
			// Only the first two comma-separated addresses are used, and the second is tried only
			// when the first host does not answer a test borrow. With a single address, index 1
			// throws and the inner catch reports it.
			jedisPool = new JedisPool(config, ADDR_ARRAY.split(",")[0], PORT, TIMEOUT, AUTH);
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
				jedisPool = new JedisPool(config, ADDR_ARRAY.split(",")[1], PORT, TIMEOUT, AUTH);
				System.out.println("初始化连接池-----------2");
			} catch (Exception e2) {
				System.err.println("Second create JedisPool error : " + e2);
			}
		}
	}

	/**
	 * 在多线程环境同步初始化
	 */
	private static synchronized void poolInit() {
		// getJedis already holds this same class lock, so two threads hitting a null pool at once
		// still build it only once.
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
		// Yields null when no pool exists after initialisation or when borrowing throws. Callers
		// mostly skip a null test and instead catch the NullPointerException their first command
		// raises, then return their fallback value.
		if (jedisPool == null) {
			poolInit();
		}
		Jedis jedis = null;
		try {
			if (jedisPool != null) {
				// With MAX_ACTIVE connections in use, this waits up to MAX_WAIT ms and then
				// throws, and because the method is synchronized, other threads wait for getJedis
				// meanwhile.
				jedis = jedisPool.getResource();
				System.out.println("获取jedis实例==========");					
			}
			return jedis;
		} catch (Exception e) {
			jedisPool.returnBrokenResource(jedis);
			System.err.println("Get jedis error : " + e);
			return null;
		}
	}

	/**
	 * 释放jedis资源
	 * 
	 * @param jedis
	 */
	public static void returnResource(Jedis jedis) {
		// Accepts a null connection or null pool without effect, which the early-return branches
		// rely on after a failed getJedis.
		if (jedis != null && jedisPool != null) {
			jedisPool.returnResource(jedis);
			System.out.println("释放jedis资源==========");			
		}
	}

	/**
	 * 设置key 及 value
	 * 
	 * @param key
	 * @param value
	 * @return 结果:成功 或者 fail
	 */
	public static String setString(String key, String value) {
		// Borrowing happens before the value check, so that branch has to return the connection
		// itself; its return is outside the try and not covered by finally.
		Jedis jedis = getJedis();
		if (value == null || "".equals(value)) {
			RedisUtil.returnResource(jedis);
			return "fail";
		}
		try {
			value = StringUtils.isEmpty(value) ? "" : value;
			if (key == null || "".equals(key)) {
				// The finally block still releases the connection after this early result.
				return "fail" + ",key is null or value is null";
			}
			return jedis.set(key, value);
		} catch (Exception e) {
			// jedis is cleared after the broken hand-back so finally does not return the same
			// connection to the pool again.
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			System.err.println("Set key error : " + e);
			return "fail";
		} finally {
			if (jedis != null) {
				RedisUtil.returnResource(jedis);
			}
		}

	}
	
	
	/**
	 * Issues a single SETEX through a pipeline and blocks on syncAndReturnAll for its reply. A
	 * null or empty key or value skips the write, and failures appear only on standard error.
	 */
	public static void setStringPipeline(String key, int seconds, String value) {
		Jedis jedis = getJedis();
		if (value == null || "".equals(value)) {
			RedisUtil.returnResource(jedis);
			return;
		}
		try {
			value = StringUtils.isEmpty(value) ? "" : value;
			if (key == null || "".equals(key)) {
				return ;
			}
			Pipeline pipeline = jedis.pipelined();
			pipeline.setex(key, seconds, value);
			pipeline.syncAndReturnAll();		
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			System.err.println("Set Pipeline error : " + e);		
		} finally {
			if (jedis != null) {
				RedisUtil.returnResource(jedis);
			}
		}
	}

	/**
	 * 设置key、value、有效时间
	 * 
	 * @param key
	 * @param seconds
	 * @param value
	 * @return
	 */
	public static String setString(String key, int seconds, String value) {
		// Log_Object.submit calls this with EXRP_HOUR, 3600 = 60 × 60 seconds; EXRP_DAY is 86400
		// and EXRP_MONTH is 2592000 = 30 × 86400. There is no key check here, unlike
		// setString(key, value).
		Jedis jedis = getJedis();
		if (value == null || "".equals(value)) {
			RedisUtil.returnResource(jedis);
			return "fail";
		}
		try {
			value = StringUtils.isEmpty(value) ? "" : value;
			return jedis.setex(key, seconds, value);
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			System.err.println("Set keyex error : " + e);
			return "fail";
		} finally {
			if (jedis != null) {
				RedisUtil.returnResource(jedis);
			}
		}
	}

	/**
	 * 根据key获取value
	 * 
	 * @param key
	 * @return
	 */
	public static String getString(String key) {
		Jedis jedis = getJedis();
		try {
			// A missing key, no connection and an exception all give null; EXISTS then GET takes
			// two round trips.
			if (jedis == null|| jedis.exists(key)==false) {
				return null;
			}
			return jedis.get(key);
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			return null;
		} finally {
			if (jedis != null) {
				RedisUtil.returnResource(jedis);
			}
		}
	}

	/**
	 * 删除键为key的数据
	 * 
	 * @param key
	 * @return
	 */
	public static long delByKey(String key) {
		Jedis jedis = getJedis();
		long result = 0;
		try {
			// For one key, DEL gives 1 when it removed it and 0 when it was absent, and the
			// failure fallback is also 0.
			result = jedis.del(key);
			return result;
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			return result;
		} finally {
			if (jedis != null) {
				RedisUtil.returnResource(jedis);
			}
		}

	}

	/**
	 * 根据key前缀获取数据列表
	 * 
	 * @param str
	 * @return
	 */
	public static List<RedisModel> tolist(String str) {
		// null means no connection was borrowed; otherwise the list is returned, partial if a GET
		// fails part way.
		List<RedisModel> list = new ArrayList<>();
		Jedis jedis = getJedis();
		if (jedis == null) {
			return null;
		}
		try {
			// KEYS scans the whole keyspace with the prefix as a glob, so "user:" becomes
			// "user:*", and wildcard characters inside the prefix keep their meaning.
			Set<String> keys = jedis.keys(str + "*");
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String k = it.next();
				RedisModel rm = new RedisModel();
				rm.setKey(k);
				// A key deleted between KEYS and GET yields a null value.
				rm.setValue(jedis.get(k));
				list.add(rm);
			}
			return list;
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			return list;
		} finally {
			if (jedis != null) {
				RedisUtil.returnResource(jedis);
			}
		}
	}

	/**
	 * 根据关键词删除数据
	 * 
	 * @param str
	 * @return
	 */
	public static int todeldata(String str) {
		int count = 0;
		Long result = 0L;
		Jedis jedis = getJedis();
		try {
			Set<String> keys = jedis.keys(str + "*");
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String k = it.next();
				// One DEL per key; only a reply of 1 is counted, and an exception returns the
				// count so far.
				result = jedis.del(k);
				if (result == 1) {
					count++;
				}
			}
			return count;
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			return count;
		} finally {
			if (jedis != null) {
				RedisUtil.returnResource(jedis);
			}
		}

	}

	/**
	 * PUBLISH channel message,将信息message发送到指定的频道channel 时间复杂度：O(N+M)
	 * 
	 * @param channel
	 * @param message
	 * @return long
	 */
	public static long toPublist(String channel, String message) {
		Jedis jedis = getJedis();
		long result = 0L;
		try {
			// The reply is how many subscribers got the message, so 0 can mean either a failure or
			// no subscribers.
			result = jedis.publish(channel, message);
			return result;
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			return result;
		} finally {
			if (jedis != null) {
				RedisUtil.returnResource(jedis);
			}
		}
	}

	/**
	 * HMSET 将map中的字段和值写入哈希表key，并设置有效时间
	 * 
	 * @param key
	 * @param seconds
	 * @param map
	 * @return
	 */
	public static boolean tohmset(String key,int seconds, Map<String, String> map) {
		Jedis jedis = getJedis();
		boolean b = false;
		try {
			// HMSET and EXPIRE are separate commands, so if EXPIRE throws, the hash is already
			// written without an expiry and false is returned. For example, seconds = EXRP_DAY
			// makes the hash expire after 86400 s.
			jedis.hmset(key, map);
			jedis.expire(key, seconds);
			b = true;
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			b = false;
		} finally {
			if (jedis != null) {
				RedisUtil.returnResource(jedis);
			}
		}
		return b;
	}

	/**
	 * HMGET 获取哈希表key中指定字段的值
	 * 
	 * @param key
	 * @param field
	 * @return
	 */
	public static List tohmget(String key, String[] field) {
		Jedis jedis = getJedis();
		List list = null;
		try {
			// One entry per requested field, in the same order, with null for absent fields; the
			// result is null when the call fails.
			list = jedis.hmget(key, field);
			System.out.println(list);
			return list;
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			return list;
		} finally {
			if (jedis != null) {
				RedisUtil.returnResource(jedis);
			}
		}
	}

	/**
	 * 删除键为key的数据
	 * 
	 * @param key
	 * @return
	 */
	public static boolean todel(String key) {
		Jedis jedis = getJedis();
		try {
			// Reports true even when the key did not exist; only an exception, such as from a null
			// connection, gives false.
			jedis.del(key);
			return true;
		} catch (Exception e) {
			if (jedis != null) jedisPool.returnBrokenResource(jedis);
			jedis = null;
			return false;
		} finally {
			if (jedis != null) {
				RedisUtil.returnResource(jedis);
			}
		}
	}

}
