/*
 * Holds one log record as a plain bean. The full constructor stamps create_time with the current
 * time to the millisecond and fills the other eight fields. Each field has a getter/setter pair,
 * so json-lib can read it as a property when Log_Object serialises the record. getString builds a
 * bracketed one-line text form from the same fields.
 */
package main.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 序列化用
 * 
 *
 */
public class LogFormat 
{	
	private String log_level;  //info,debug,error	
	private String protect;  //哪个项目的日志
	private String actionName;
	private String code;
	private String log_content;
	private String create_time;
	/**
	 * Stored as a primitive, so an unset id reads as 0, never null.
	 */
	private int userId;  //操作者Id
	private String sessionId;
	private int callId;
	
	/**
	 * Leaves every String field null and both ints 0, so create_time can then only be set through
	 * its setter.
	 */
	public LogFormat()
	{
		
	}
	
	/**
	 * Takes the fields in a different order from getString's output, and the timestamp is not a
	 * parameter but is taken when the object is built.
	 */
	public LogFormat(String level,String protect,String actionName,String code,String content,int userid,String sessionId,int callId)
	{
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");	
		this.create_time=sdf.format(new Date());
		this.log_level=level;
		this.protect=protect;
		this.actionName=actionName;
		this.code=code;
		this.log_content=content;
		this.userId=userid;
		this.sessionId=sessionId;
		this.callId=callId;
	}
	
	
	
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getCallId() {
		return callId;
	}

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public String getLog_level() {
		return log_level;
	}

	public void setLog_level(String log_level) {
		this.log_level = log_level;
	}
	

	
	public String getLog_content() {
		return log_content;
	}

	public void setLog_content(String log_content) {
		this.log_content = log_content;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getProtect() {
		return protect;
	}

	public void setProtect(String protect) {
		this.protect = protect;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	
	/**
	 * Output order is level, time, protect, actionName, code, userId, sessionId, callId, then
	 * content without brackets; null fields print as "null". For example, new
	 * LogFormat("1","2","3","4","5",6,"7",8) gives "[1][<time>][2][3][4][6][7][8]5".
	 */
	public String getString()
	{
		String str="";	
		str+="["+log_level+"]";
		str+="["+create_time+"]";
		str+="["+protect+"]";		
		str+="["+actionName+"]";
		str+="["+code+"]";
		str+="["+userId+"]";
		str+="["+sessionId+"]";
		str+="["+callId+"]";
		str+=log_content;
		return str;
	}
	
	
}
