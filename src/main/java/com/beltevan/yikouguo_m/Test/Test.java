/*
 * Logs the weekday number from DateFormat, the current hour of day and the result of a string
 * comparison. testCompare compares two equal strings, so it logs 0.
 */
package com.beltevan.yikouguo_m.Test;

import android.test.AndroidTestCase;

import com.beltevan.yikouguo_m.tools.DateFormat;
import com.beltevan.yikouguo_m.tools.Logger;

import java.util.Calendar;
import java.util.Date;

public class Test extends AndroidTestCase {
    private static final String TAG="Test";

    public void testSet(){
    }
    public void testWeek(){
        int i= DateFormat.getWeekofDate(new Date());
        int hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Logger.i(TAG, "i:" + i);
        Logger.i(TAG,"hour:"+hour);
    }
    public void testCompare(){
        String s1="1.0.0";
        String s2="1.0.0";
        int num=s1.compareToIgnoreCase(s2);
        Logger.i(TAG,"num:"+num);
    }
}
