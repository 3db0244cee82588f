/*
 * Integration tests for RedisUtil, RedisReadUtil and SubRedisUtil against a live Redis. They cover
 * writes with and without expiry, listing and deleting by prefix, hashes, pub/sub and refusal of
 * empty input. They also check fallback values on Redis errors and that the pools keep serving
 * afterwards. Every key shares the prefix P, and cleanUp removes them after each test.
 */
package main.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import main.bean.RedisModel;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class RedisPoolsTest {
	private static final String P = "test:pools:";

	@After
	public void cleanUp() {
		RedisUtil.todeldata(P);
	}

	/**
	 * Returns the remaining time to live in seconds, where -1 means no expiry. The connection is
	 * handed back even if the call throws.
	 */
	private static long ttl(String key) {
		Jedis jedis = RedisUtil.getJedis();
		try {
			return jedis.ttl(key);
		} finally {
			RedisUtil.returnResource(jedis);
		}
	}

	/**
	 * Swaps RedisReadUtil's private static ADDR_ARRAY and jedisPool by reflection. It returns the
	 * old pair, so a finally block can restore them.
	 */
	private static Object[] setReadAddr(Object addr, Object pool) throws Exception {
		Field a = RedisReadUtil.class.getDeclaredField("ADDR_ARRAY");
		Field p = RedisReadUtil.class.getDeclaredField("jedisPool");
		a.setAccessible(true);
		p.setAccessible(true);
		Object[] old = { a.get(null), p.get(null) };
		a.set(null, addr);
		p.set(null, pool);
		return old;
	}

	private static Map<String, String> hash() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", "6881");
		map.put("reduce_total", "10");
		return map;
	}

	/**
	 * Turns models into sorted key=value strings, so listings compare regardless of the order
	 * Redis returns keys.
	 */
	private static List<String> sorted(List<RedisModel> models) {
		List<String> pairs = new ArrayList<String>();
		for (RedisModel rm : models) {
			pairs.add(rm.getKey() + "=" + rm.getValue());
		}
		Collections.sort(pairs);
		return pairs;
	}

	@Test
	public void redisUtilWritesReadsAndDeletes() throws Exception {
		assertEquals("OK", RedisUtil.setString(P + "a", "1"));
		assertEquals("1", RedisUtil.getString(P + "a"));
		assertEquals("OK", RedisUtil.setString(P + "b", 60, "2"));
		assertTrue(ttl(P + "b") > 0 && ttl(P + "b") <= 60);
		RedisUtil.setStringPipeline(P + "c", 60, "3");
		assertEquals("3", RedisUtil.getString(P + "c"));
		assertTrue(ttl(P + "c") > 0);
		// All three writes share prefix P, so tolist returns all of them.
		assertEquals(Arrays.asList(P + "a=1", P + "b=2", P + "c=3"), sorted(RedisUtil.tolist(P)));

		assertTrue(RedisUtil.tohmset(P + "h", 60, hash()));
		assertTrue(ttl(P + "h") > 0);
		// A missing field comes back as null in its slot, keeping the list aligned with the
		// requested fields.
		assertEquals(Arrays.asList("6881", "10", null),
				RedisUtil.tohmget(P + "h", new String[] { "user_id", "reduce_total", "none" }));

		assertEquals(1, RedisUtil.delByKey(P + "a"));
		assertEquals(0, RedisUtil.delByKey(P + "a"));
		assertTrue(RedisUtil.todel(P + "b"));
		assertNull(RedisUtil.getString(P + "b"));
		// After a and b are deleted, only c and h remain, so two keys go.
		assertEquals(2, RedisUtil.todeldata(P));
		assertTrue(RedisUtil.tolist(P).isEmpty());

		// The latch holds the publish until the subscriber is registered. An earlier message would
		// reach no one, and toPublist would not return 1.
		final CountDownLatch subscribed = new CountDownLatch(1);
		final List<String> got = new ArrayList<String>();
		final JedisPubSub sub = new JedisPubSub() {
			@Override
			public void onSubscribe(String channel, int count) {
				subscribed.countDown();
			}

			@Override
			public void onMessage(String channel, String message) {
				got.add(message);
				// Unsubscribing ends the blocking subscribe call, so the listener thread can
				// finish.
				unsubscribe();
			}
		};
		final Jedis listener = SubRedisUtil.getJedis();
		Thread t = new Thread(() -> listener.subscribe(sub, P + "ch"));
		t.start();
		assertTrue(subscribed.await(5, TimeUnit.SECONDS));
		assertEquals(1, RedisUtil.toPublist(P + "ch", "hello"));
		t.join(5000);
		SubRedisUtil.returnResource(listener);
		assertEquals(Arrays.asList("hello"), got);
	}

	@Test
	public void redisUtilRefusesEmptyValueAndKey() {
		assertEquals("fail", RedisUtil.setString(P + "a", ""));
		assertEquals("fail", RedisUtil.setString(P + "a", 60, null));
		assertEquals("fail,key is null or value is null", RedisUtil.setString("", "1"));
		assertNull(RedisUtil.getString(P + "a"));
	}

	@Test
	public void readUtilSetsHashWithoutExpiry() {
		assertEquals("OK", RedisReadUtil.setString(P + "r", 60, "v"));
		assertEquals("v", RedisReadUtil.getString(P + "r"));
		assertTrue(RedisReadUtil.tohmset(P + "h", hash()));
		// A ttl of -1 shows RedisReadUtil.tohmset sets no expiry, unlike RedisUtil.tohmset.
		assertEquals(-1, ttl(P + "h"));
		assertEquals(Arrays.asList("10"), RedisReadUtil.tohmget(P + "h", new String[] { "reduce_total" }));
	}

	@Test
	public void subUtilWritesListsAndDeletes() {
		assertEquals("OK", SubRedisUtil.setString(P + "s1", "1"));
		assertEquals("OK", SubRedisUtil.setString(P + "s2", 60, "2"));
		assertTrue(ttl(P + "s2") > 0 && ttl(P + "s2") <= 60);
		assertEquals("1", SubRedisUtil.getString(P + "s1"));
		assertEquals(Arrays.asList(P + "s1=1", P + "s2=2"), sorted(SubRedisUtil.tolist(P + "s")));
		assertEquals(2, SubRedisUtil.todeldata(P + "s"));
		assertNull(SubRedisUtil.getString(P + "s1"));
	}

	@Test
	public void redisErrorsGiveFallbackAndKeepPoolsServing() {
		RedisUtil.tohmset(P + "h", 60, hash());
		// Redis rejects an expiry of zero, so each helper returns fail instead of throwing.
		assertEquals("fail", RedisUtil.setString(P + "z", 0, "v"));
		assertEquals("fail", RedisReadUtil.setString(P + "z", 0, "v"));
		assertEquals("fail", SubRedisUtil.setString(P + "z", 0, "v"));
		// Reading a hash as a string is a Redis type error; each helper returns null.
		assertNull(RedisUtil.getString(P + "h"));
		assertNull(RedisReadUtil.getString(P + "h"));
		assertNull(SubRedisUtil.getString(P + "h"));
		// Repeated failing calls check that broken connections go back to their pools, so the
		// later calls still get one.
		for (int i = 0; i < 10; i++) {
			assertNull(RedisUtil.getString(null));
			assertNull(RedisReadUtil.getString(null));
			assertNull(SubRedisUtil.getString(null));
		}
		RedisUtil.setString(P + "x", "1");
		// The hash h can't be read as a string, so the listing holds fewer than the two keys under
		// P.
		assertTrue(RedisUtil.tolist(P).size() < 2);
		assertEquals("OK", RedisUtil.setString(P + "z", "v"));
		// A write through RedisUtil is read back through the other helpers, so all three reach the
		// same data.
		assertEquals("v", RedisReadUtil.getString(P + "z"));
		assertEquals("v", SubRedisUtil.getString(P + "z"));
	}

	@Test
	public void subUtilHandsBackConnectionOnEarlyReturns() {
		// Each round takes early-return paths (missing key, empty value), so the final calls still
		// work only if those paths hand their connection back.
		for (int i = 0; i < 10; i++) {
			assertNull(SubRedisUtil.getString(P + "missing"));
			assertEquals("fail", SubRedisUtil.setString(P + "e", ""));
			assertEquals("fail", SubRedisUtil.setString(P + "e", 60, ""));
			SubRedisUtil.setStringPipeline(P + "e", 60, "");
		}
		assertEquals("OK", SubRedisUtil.setString(P + "k1", "v1"));
		assertEquals("v1", SubRedisUtil.getString(P + "k1"));
	}

	@Test
	public void readUtilUsesSecondHostAndSurvivesMissingPool() throws Exception {
		// With no address and no pool, delete returns 0 and set returns fail rather than throwing.
		Object[] old = setReadAddr(null, null);
		try {
			assertEquals(0, RedisReadUtil.delByKey(P + "r"));
			assertEquals("fail", RedisReadUtil.setString(P + "r", "v"));
			// An unresolvable first host followed by the real address shows RedisReadUtil moving
			// on to the next comma-separated entry.
			setReadAddr("nohost.invalid," + old[0], null);
			assertEquals("OK", RedisReadUtil.setString(P + "r", "v"));
		} finally {
			setReadAddr(old[0], old[1]);
		}
	}
}
