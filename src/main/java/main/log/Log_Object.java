/*
 * Collects log records as JSON strings in one static queue and later writes each one to Redis with
 * a one-hour expiry. An instance fixes the project tag and the caller's class name, and info,
 * debug and error wrap the arguments in a LogFormat, serialise it and enqueue it. Nothing reaches
 * Redis until submit runs, and because the queue is static, any instance's submit flushes what
 * every instance queued.
 */
package main.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import main.redis.RedisUtil;
import main.util.CheckCode;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class Log_Object 
{
	private String protect; 
	private String actionName;
	private static String loginfo="info";
	private static String logdebug="debug";
	private static String logerror="error";
	
	private static Queue<String> queue=new LinkedList<String>();
		
	/**
	 * actionName is the fully qualified class name, for example "main.log.TestLog" for
	 * TestLog.class.
	 */
	public<T> Log_Object(String protect, Class<T> clazz)
	{
		this.protect=protect;
		this.actionName=clazz.getName();		
	}
	
	public void submit()
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			for(String q:queue)
			{
				System.out.println(q);
				// The key is a 17-digit timestamp, a dash and a number from 100000 to 999999; for
				// example, Math.random() of 0.5 gives (0.5*9+1)*100000 = 550000.
				String key=sdf.format(new Date()) + "-" + (int) ((Math.random() * 9 + 1) * 100000);
				RedisUtil.setString(key,RedisUtil.EXRP_HOUR,q);			
			}
			// Runs only after every write; an exception out of the loop skips it, and the records
			// stay queued for the next submit.
			queue.removeAll(queue);
		}
		catch(Exception e)
		{
			System.err.println("初始化缓存服务器失败");
		}
	}
	
	/**
	 * Always enqueues and returns true; unlike debug and error, it is not gated by CheckCode.
	 */
	public Boolean info(String code,String content,int userId,String sessionId,int callId)
	{
		LogFormat lf=new LogFormat(Log_Object.loginfo,this.protect,this.actionName,code,content,userId,sessionId,callId);
		JSONObject jsonObject = JSONObject.fromObject(lf, new JsonConfig());
		queue.offer(jsonObject.toString());
		return true;
	}
	
	public boolean debug(String code,String content,int userId,String sessionId,int callId)
	{
		// When the check is false the record is dropped and false is returned.
		Boolean result= CheckCode.checkCode();
		if(result)
		{
			LogFormat lf=new LogFormat(Log_Object.logdebug,this.protect,this.actionName,code,content,userId,sessionId,callId);
			JSONObject jsonObject = JSONObject.fromObject(lf, new JsonConfig());
			queue.offer(jsonObject.toString());			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean error(String code,String content,int userId,String sessionId,int callId)
	{
		Boolean result= CheckCode.checkCode();
		if(result)
		{
			LogFormat lf=new LogFormat(Log_Object.logerror,this.protect,this.actionName,code,content,userId,sessionId,callId);
			JSONObject jsonObject = JSONObject.fromObject(lf, new JsonConfig());
			queue.offer(jsonObject.toString());
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static void main(String[] args)
	{
		LogFormat lf=new LogFormat("1","2","3","4","5",6,"7",8);
		JSONObject jsonObject=JSONObject.fromObject(lf, new JsonConfig());
		System.out.println(jsonObject.toString());
		System.out.println(lf.getString());
	}
}
