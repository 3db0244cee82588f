/*
 * Queues four info records for project "altair_gate", then flushes them to Redis with one submit.
 */
package main.log;

public class TestLog 
{
	public static void main(String[] args)
	{
		Log_Object log=new Log_Object("altair_gate",TestLog.class);
		log.info("tyl", "1", 2, "3", 4);
		log.info("tyl", "2", 3, "4", 5);
		log.info("tyl", "3", 4, "5", 6);
		log.info("tyl", "4", 5, "6", 7);
		log.submit();
	}
}
