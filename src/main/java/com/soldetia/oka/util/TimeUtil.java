/*
 * Turns timestamps into short Chinese display strings: time elapsed since a past moment, a
 * relative day label for a future date, a chat message time, and an age in years. Durations are
 * compared in seconds against the MINUTE, HOUR and DAY constants.
 */
package com.soldetia.oka.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	/**
	 * These durations are in seconds, not milliseconds. They are public and non-final, so
	 * assigning them changes every method that uses them.
	 */
	public static long MINUTE=60;
	public static long HOUR=60*MINUTE;
	public static long DAY=24*HOUR;
	/**
	 * 根据时间戳 返回刚刚，1小时前，3小时前，昨天，4天前等
	 */
	public static  String getHumanTime(long time){
		Date now =new Date();
		long nowSecond = now.getTime();
		// time is in milliseconds and diff is whole seconds elapsed. For example, 7200 s gives 2
		// hours ago, and 100000 s is past one DAY (86400) but below two, so it reads yesterday
		// whatever the calendar day.
		long diff=(nowSecond-time)/1000;
		
		String result ;
		
		if(diff<MINUTE){
			result="刚刚";
		}else if (diff<HOUR) {
			result=diff/MINUTE+"分钟前";
		} else if(diff<DAY){
			result=diff/HOUR+"小时前";
		}else if(diff <DAY*2){
			result = "昨天";
		}else{
			result = (diff/DAY)+"天前";
		}
		return result;
	}
	//聊天消息时间显示规则: 08月10日 14:00
	public static String getMsgTime(Date time){
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		return sdf.format(time);
	}
	
	
	public static String getFutureTime(long time){
		String result="";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Formatting and then parsing today's date drops the time of day, which gives local
			// midnight in milliseconds.
			long today = sdf.parse(sdf.format(new Date())).getTime();
			long diff = (time - today) / 1000;
			// Whole days after midnight today, truncated toward zero. A time later today gives 0,
			// and so does a time earlier today, for example -3600 s / 86400 = 0.
			diff = diff/DAY;
			
			if (diff==0) {
				
				result = "今天";
			} else if(diff==1){
				
				result = "明天";
			}else if(diff==2){
				
				result = "后天";
			}else if(diff==7){
				
				result = "一周后";
			}else if (diff<7&&diff>0) {
				result = diff+"天后";
			} else{
				result = new SimpleDateFormat("MM月dd日").format(new Date(time));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
		
		
	}
	
	
		
	@SuppressWarnings("deprecation")
	public static String getAge(long birthdate){
		String result;
		// getYear counts years since 1900, so only calendar years are compared. For example,
		// someone born in December of last year gives 1 in January, and a difference of 0 is also
		// shown as 1.
		int age = (new Date()).getYear()-(new Date(birthdate)).getYear();
		if (age==0) {
			result = "1";
		}else {
			result=""+age;
		}
		
		return result+"岁";
	}

	 
	
}
