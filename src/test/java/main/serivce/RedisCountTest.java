/*
 * Tests RedisCount against Redis. setCount starts a missing key at 1 and adds one per call, and
 * setKey stores values with or without an expiry.
 */
package main.serivce;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import main.redis.RedisUtil;

public class RedisCountTest {
	private static final String P = "test:count:";

	@After
	public void cleanUp() {
		RedisUtil.todeldata(P);
	}

	@Test
	public void countsUpAndSetsKeys() {
		assertEquals("OK", RedisCount.setCount(P + "n"));
		assertEquals("1", RedisCount.getValue(P + "n"));
		RedisCount.setCount(P + "n");
		assertEquals("2", RedisCount.getValue(P + "n"));
		assertEquals("OK", RedisCount.setKey(P + "k", "v"));
		assertEquals("OK", RedisCount.setKey(P + "t", 60, "w"));
		assertEquals("v", RedisCount.getValue(P + "k"));
		assertEquals("w", RedisCount.getValue(P + "t"));
	}

	@Test
	public void concurrentCountsAreNotLost() throws Exception {
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> {
				for (int j = 0; j < 25; j++) {
					RedisCount.setCount(P + "c");
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		// Four threads times 25 calls give 100 only if each increment is atomic, with no
		// read-then-write race losing counts.
		assertEquals("100", RedisCount.getValue(P + "c"));
	}
}
