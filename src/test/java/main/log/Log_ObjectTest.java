/*
 * Tests that Log_Object queues info, debug and error entries, and that submit writes each one as a
 * JSON string under its own Redis key, expiring within RedisUtil.EXRP_HOUR. A second submit must
 * add no keys. Also checks the bracketed field order of LogFormat.getString.
 */
package main.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import main.redis.RedisUtil;
import net.sf.json.JSONObject;
import redis.clients.jedis.Jedis;

public class Log_ObjectTest {
	private static Set<String> logKeys(Jedis jedis) {
		// Log keys are matched by a glob of digits, a hyphen and digits. Keys present before the
		// test are subtracted, so other data doesn't count.
		return jedis.keys("[0-9]*-[0-9]*");
	}

	@Test
	public void queuesEntriesAndSubmitWritesThemAsJson() {
		Jedis jedis = RedisUtil.getJedis();
		try {
			Set<String> before = logKeys(jedis);
			Log_Object log = new Log_Object("test_protect", Log_ObjectTest.class);
			assertTrue(log.info("c1", "info text", 1, "s1", 11));
			assertTrue(log.debug("c2", "debug text", 2, "s2", 12));
			assertTrue(log.error("c3", "error text", 3, "s3", 13));
			log.submit();

			Set<String> added = new HashSet<String>(logKeys(jedis));
			added.removeAll(before);
			Set<String> levels = new HashSet<String>();
			for (String key : added) {
				long ttl = jedis.ttl(key);
				assertTrue(ttl > 0 && ttl <= RedisUtil.EXRP_HOUR);
				JSONObject json = JSONObject.fromObject(jedis.get(key));
				// Each key is deleted once read, so the test leaves no log entries behind.
				jedis.del(key);
				assertEquals("test_protect", json.getString("protect"));
				assertEquals(Log_ObjectTest.class.getName(), json.getString("actionName"));
				// Six fields are joined into one string, so the set comparison checks every value
				// per entry whatever order the keys come back in.
				levels.add(json.getString("log_level") + "," + json.getString("code") + ","
						+ json.getString("log_content") + "," + json.getInt("userId") + ","
						+ json.getString("sessionId") + "," + json.getInt("callId"));
			}
			Set<String> expected = new HashSet<String>();
			expected.add("info,c1,info text,1,s1,11");
			expected.add("debug,c2,debug text,2,s2,12");
			expected.add("error,c3,error text,3,s3,13");
			assertEquals(expected, levels);

			// A second submit with nothing new queued must leave the key set unchanged.
			before = logKeys(jedis);
			log.submit();
			assertEquals(before, logKeys(jedis));
		} finally {
			RedisUtil.returnResource(jedis);
		}
	}

	@Test
	public void getStringBracketsFieldsInOrder() {
		LogFormat lf = new LogFormat("info", "p", "a", "c", "content", 6, null, 8);
		// The create time is read back from the object, so the expected text doesn't depend on the
		// clock. A null argument prints as the word null.
		assertEquals("[info][" + lf.getCreate_time() + "][p][a][c][6][null][8]content", lf.getString());
	}
}
