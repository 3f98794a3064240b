/*
 * Represents a job's time of day as display strings (hours, zero-padded minutes, AM or PM), built
 * from a Date or from hour and minute strings. getTime joins hours and minutes.
 */
package com.torravan.common.model.job.schedule;

import android.database.Cursor;

import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Log;

import java.util.Date;

import org.json.JSONObject;

public class JobTime extends JsonObj {
    String MINUTES_FORMAT = "00";
    public String hours;
    public String minutes;
    public String partOfDay; //AM PM
    public Date dateTime;

    public JobTime(Cursor cursor){
        super(cursor);
    }
    public JobTime(JSONObject map) {
        super(map);
    }
    //DONT THROW EXCEPTION - IGNORE
    public JobTime(Date date){
        if(date != null){
            dateTime = date;
            hours  = date.getHours()+"";
            minutes = MINUTES_FORMAT;
            // Pads single-digit minutes, so 7 becomes "07" and 42 stays "42". Hours stay unpadded,
            // 0 to 23.
            if (date.getMinutes()<10){
                minutes = "0"+date.getMinutes();
            } else {
                minutes = date.getMinutes()+"";
            }
            if(date.getHours()  < 12){
                partOfDay = "AM";
            } else {
                partOfDay = "PM";
            }
        }

    }
    /**
     * minutes_ must not be null. A one-character value is padded, so ("9", "5") gives "9:05" from
     * getTime and AM. Non-numeric hours are caught and logged, leaving partOfDay null.
     */
    public JobTime(String hours_, String minutes_){
        hours = hours_;
        if(minutes_.length() == 1 ) {
            minutes = "0"+minutes_;
        } else {
            minutes =minutes_;
        }
        try {
            if( Integer.parseInt(hours) < 12){
                partOfDay = "AM";
            } else {
                 partOfDay = "PM";
            }
        }catch (Exception e){
            Log.z("Exception IN JobTime constructore SC:76TT84");
            e.printStackTrace();

        }
    }

    void initialize() {

    }

    public String getTime(){
        return hours + ":"+ minutes;
    }

}
