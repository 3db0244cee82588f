/*
 * Builds and checks request signatures: parameters are taken from a JSON object into a map, given
 * the shared secretKey, sorted by name, joined as key=value pairs with "&", URL-encoded and passed
 * to MD5.MD5Encode. checkSign recomputes this over everything except "sign" and also rejects time
 * stamps more than three minutes from the server clock, while getReqParam signs a JSON object and
 * packs it into a "params=" string.
 */
package main.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 接口防篡改签名处理
 */
public class SignUtil {
	private static String    publicKey         = "";
    private static String    privateKey        = "";
    public static String    secretKey         = "YOUR_SECRET_KEY";
	
    public static Map<String, String> jsonToMap(JSONObject json){
    	Map<String,String> map = new HashMap<String,String>();
    	Iterator iterator = json.keys();
    	while(iterator.hasNext()){
    		String key = (String) iterator.next();
    		// getString gives the text form of each value, so numbers and nested objects are
    		// signed as their JSON text.
    		String value = json.getString(key);
    		map.put(key, value);
    	}
		return map;
    }
    /**
     * 获取签名
     * */
    public static String getSign(Map<String,String> map){
    	 // The secret is put into the caller's map, changing it, and is sorted in with the other
    	 // keys rather than appended.
    	 map.put("secretKey", secretKey);
         List<Map.Entry<String,String>> infoIds = 
                 new ArrayList<Map.Entry<String,String>>(map.entrySet());
         // 对所有传入参数按照字段名从小到大排序
         // 排序方法
         Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>(){
             @Override
             public int compare(Map.Entry<String, String> o1,
                     Map.Entry<String, String> o2) {
                 // String.compareTo orders by character code, so capitals sort before lowercase
                 // letters: appId, secretKey, timeStamp.
                 return o1.getKey().compareTo(o2.getKey());
             }
         });
         // 构造签名键值对的格式
         String temp = "";
         
         for (int i=0; i<infoIds.size(); i++) {
        	 // A map entry's toString is "key=value", so the joined text reads e.g.
        	 // "appId=7&secretKey=...&timeStamp=...".
        	 String id= infoIds.get(i).toString();
        	 if(i!=infoIds.size()-1) {
        		 temp += id +"&";
        	 }else {
        		 temp += id;
        	 }
         }
         temp = Encoder.getURLEncoderString(temp);
         // A '+' left in the encoded text becomes %2B, so both sides hash the same string.
         temp = temp.replaceAll("\\+", "%2B");
         return MD5.MD5Encode(temp);
    }
    /**
     * 获取签名
     * */
    public static String getSign(JSONObject json){
        return SignUtil.getSign(SignUtil.jsonToMap(json));
   }
    /**
     * 校验签名
     * */
    public static JSONObject checkSign(JSONObject json){
    	JSONObject jsonObject = new JSONObject();
    	Map<String,String> map = SignUtil.jsonToMap(json);
    	String sign = map.get("sign");
    	String timeStamp = map.get("timeStamp");
    	// The sign is taken out before recomputing because getReqParam signs the object without
    	// it.
    	map.remove("sign");
    	if(sign == null || "".equals(sign)){
    		jsonObject.put("code", 10001);
    		jsonObject.put("msg", "签名不能为空");
    	}else{
    		// The timestamp must be 1 to 18 digits, so it parses as a long, and must lie within
    		// 180000 ms either way of the server clock. For example, now = 1,000,000 and timeStamp
    		// = 820,000 differ by 180,000, which gives code 10003.
    		if (timeStamp == null || !timeStamp.matches("\\d{1,18}") || System.currentTimeMillis() - Long.parseLong(timeStamp) >= 3 * 60 * 1000
    				|| Long.parseLong(timeStamp) - System.currentTimeMillis() >= 3 * 60 * 1000) {
    			jsonObject.put("code", 10003);
       		 	jsonObject.put("msg", "请求已超时，请重先发起请求");
    		}else {
    			//比较签名
       		 	String serverSign = getSign(map);	//服务端签名
       		 	System.out.println("客户端签名"+sign);
       		 	System.out.println("服务端签名"+serverSign);
       		 	// MessageDigest.isEqual compares the whole byte arrays without stopping at the
       		 	// first differing byte; on a match the response carries code 1 and echoes the
       		 	// sign.
       		 	if(serverSign != null && MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8),
       		 			serverSign.getBytes(StandardCharsets.UTF_8))){
       		 		jsonObject.put("code", 1);
           		 	jsonObject.put("msg", "success");
           		 	jsonObject.put("sign", sign);
       		 	}else{
       		 		jsonObject.put("code", 10002);
           		 	jsonObject.put("msg", "签名错误");
       		 	}
    		}
    		 
    	}
    	return jsonObject;
    }
    /**
     * 获取结尾参数
     * */
    public static String getReqParam(JSONObject json){
    	String sign = getSign(jsonToMap(json));
		// The sign is added to the caller's JSON object; a "sign" already there would have been
		// included in the hash.
		json.put("sign", sign);
		return "params="+Encoder.getURLEncoderString(json.toString());
    }
}
