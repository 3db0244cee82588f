/*
 * Tests SignUtil's request signing. The same sign must come from a Map and from a JSONObject, and
 * checkSign must return the right code for each case. getReqParam must produce a params= string
 * whose sign still verifies.
 */
package main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import net.sf.json.JSONObject;

public class SignUtilTest {
	private static JSONObject request(long timeStamp) {
		JSONObject json = new JSONObject();
		json.put("userId", "6881");
		// A non-ASCII value with a space, a plus and an ampersand puts URL encoding to work inside
		// the signature.
		json.put("name", "张三 a+b&c");
		json.put("timeStamp", String.valueOf(timeStamp));
		return json;
	}

	@Test
	public void signOfMapAndJsonAgree() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("a", "1");
		JSONObject json = new JSONObject();
		json.put("a", "1");
		// MD5 of the URL-encoded "a=1&secretKey=YOUR_SECRET_KEY"
		assertEquals("da91e9c285f3c8b4ef01344550121e07", SignUtil.getSign(map));
		// JSONObject is a raw Map, so a direct call to getSign(JSONObject) does not compile as ambiguous
		assertEquals(SignUtil.getSign(map), SignUtil.class.getMethod("getSign", JSONObject.class).invoke(null, json));
	}

	@Test
	public void checkSignCodes() {
		JSONObject signed = request(System.currentTimeMillis());
		signed.put("sign", SignUtil.getSign(SignUtil.jsonToMap(signed)));
		// Code 1 means the sign matches and the timestamp is fresh.
		assertEquals(1, SignUtil.checkSign(signed).getInt("code"));

		// A request with no sign field gives 10001.
		assertEquals(10001, SignUtil.checkSign(request(System.currentTimeMillis())).getInt("code"));

		signed.put("userId", "6882");
		// Changing a field after signing gives 10002.
		assertEquals(10002, SignUtil.checkSign(signed).getInt("code"));

		// A timestamp one second past three minutes old gives 10003, even with a valid sign.
		JSONObject old = request(System.currentTimeMillis() - 3 * 60 * 1000 - 1000);
		old.put("sign", SignUtil.getSign(SignUtil.jsonToMap(old)));
		assertEquals(10003, SignUtil.checkSign(old).getInt("code"));
	}

	@Test
	public void reqParamCarriesSign() throws Exception {
		JSONObject json = request(System.currentTimeMillis());
		String sign = SignUtil.getSign(SignUtil.jsonToMap(json));
		String param = SignUtil.getReqParam(json);
		assertTrue(param.startsWith("params="));
		// Seven characters skip "params=", and the rest is URL-decoded back into JSON.
		JSONObject sent = JSONObject.fromObject(URLDecoder.decode(param.substring(7), "UTF-8"));
		assertEquals(sign, sent.getString("sign"));
		assertEquals(1, SignUtil.checkSign(sent).getInt("code"));
	}
}
