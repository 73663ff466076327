/*
 * Turns numbers into display text: minutes into a Chinese day/hour/minute phrase or a two-decimal
 * hour figure, day/hour/minute values back into minutes, and epoch milliseconds into a yyyy-MM-dd
 * date. All methods are static and share no state, and main only prints one sample conversion.
 */
package com.norberen.jiayu.merchant.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {

    /**
     * 分钟转化为 天时分
     */
    public static String minConvertDayHourMin(Double min){
        // A null argument returns this default text unchanged.
        String str = "0分钟";
        if(min !=null){
            Double m = min;
            // 1440 minutes per day, and each int cast drops the fraction. Example: 1500 gives day
            // 1, hour (int)(25-24)=1, minute (int)(1500-60-1440)=0, so the text is "1天1小时". 90.7
            // gives hour 1 and minute 30.
            Integer day = (int) (m / 1440);
            Integer hour = (int) ((m / 60) - (day * 24));
            Integer minute;
            String template;
            Object[] valueArray;
            minute = (int) (m - (hour * 60) - (day * 24 * 60));
            // Parts that are zero are left out of the template; the "," flag inserts locale
            // grouping separators in large numbers.
            if(day > 0){// 有天
                if(hour == 0){// 无小时
                    if(minute == 0) {//无分钟
                        template = "%1$,d天";
                        valueArray = new Object[] { day };
                    }else {//有分钟
                        template = "%1$,d天%2$,d分钟";
                        valueArray = new Object[] { day, minute };
                    }
                }else { //有小时
                    if(minute == 0) {//无分钟
                        template = "%1$,d天%2$,d小时";
                        valueArray = new Object[] { day, hour };
                    }else {
                        template = "%1$,d天%2$,d小时%3$,d分钟";
                        valueArray = new Object[] { day, hour, minute};
                    }
                }
            }else{// 无天
                if(hour>0){//有小时
                    if(minute ==0){
                        template = "%1$,d小时";
                        valueArray = new Object[] { hour };
                    }else {
                        template = "%1$,d小时%2$,d分钟";
                        valueArray = new Object[] { hour,  minute };
                    }
                }else {//无小时
                    template = "%1$,d分钟";
                    valueArray = new Object[] { minute };
                }
            }
            str = String.format(template, valueArray);
        }

        return str;
    }

    /**
     * 分钟转化为 时
     */
    public static String minConvertHour(Double min){
        // Example: 90 minutes gives 1.5 hours, shown as "1.50"; DecimalFormat rounds HALF_EVEN by
        // default.
        DecimalFormat d=new DecimalFormat("###,###,##0.00");
        return d.format(min/60d);
    }

    /**
     * 天时分钟  转化为 分钟
     */
    public static int dayHourMinConvertMin(int day, int hour, int min){

            // Plain int arithmetic: 1, 2, 3 gives 1440+120+3 = 1563.
            int dayMin = day *24*60;
            int hourMin = hour*60;
            return dayMin+hourMin+min;
    }
    public static String longToYMD(long time){

        // time is epoch milliseconds and is formatted in the device's default time zone, so one
        // value can show as different dates in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date(time);
        return sdf.format(dt);
    }

    public static void main(String[] args) {
        // 61 minutes gives hour 1 and minute 1, so this prints "1小时1分钟".
        System.out.println(TimeFormatUtils.minConvertDayHourMin(61d));
    }
}
