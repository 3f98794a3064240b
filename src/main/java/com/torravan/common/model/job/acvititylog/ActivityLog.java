/*
 * Models one entry of a job's activity history built from a JSON object. The constructor copies
 * type, coordinate, creation time, action name, colour, message and user details into fields, and
 * toJson writes them back out. The other methods turn those fields into pieces for a list row: an
 * icon id, a filled circle drawable and a relative "time ago" string. Subclasses override only
 * getIconResource, and ActivityLogType chooses which subclass to build. Sorting and time
 * formatting read creationTime, so it must be set before either is used.
 */
package com.torravan.common.model.job.acvititylog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.user.ACoordinate;
import com.torravan.common.model.user.info.AUserInfoDetail;
import com.torravan.common.utility.ISO8601DateFormatter;
import com.torravan.common.utility.Log;

import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLog extends JsonObj {

    public String logType;
    public ACoordinate cordinates;
    public Calendar creationTime;
    public String actionName;
    /**
     * Kept as text and parsed on every colour request. Color.parseColor throws
     * IllegalArgumentException when the string is not a colour it recognises.
     */
    private String colorCode;
    public String message;
    public AUserInfoDetail userInfo;

    public ActivityLog(JSONObject src) {
        super(src);
        // When the base class marks the source as empty, every field below stays null.
        if (isEmpty)
            return;

        logType = AJSONObject.optString(src,"typeName");
        cordinates = new ACoordinate(AJSONObject.optJSONObject(src,"coordinate"));
        creationTime = ISO8601DateFormatter.parseToCalendar(AJSONObject.optString(src,"createdAt"));
        actionName = AJSONObject.optString(src,"jobActionName");
        colorCode = AJSONObject.optString(src,"colorCode","#0097C8");
        message = AJSONObject.optString(src,"message");
        userInfo = new AUserInfoDetail(AJSONObject.optJSONObject(src,"userInfo"));
    }

    @Override
    public JSONObject toJson() {
        // Output keys are capitalised (TypeName, Coordinates, CreatedAt, JobActionName, Message),
        // unlike the keys the constructor reads; only colorCode and userInfo are spelled the same
        // both ways. putOpt skips null values. On a JSONException, the keys already put are kept
        // and that partial object is returned.
        JSONObject json = super.toJson();
        try {
            json.putOpt("TypeName", logType);
            json.putOpt("Coordinates", cordinates.toJson());
            json.putOpt("CreatedAt", ISO8601DateFormatter.fromCalendar(creationTime));
            json.putOpt("JobActionName", actionName);
            json.putOpt("colorCode", colorCode);
            json.putOpt("Message", message);
            json.putOpt("userInfo", userInfo.toJson());
        } catch (JSONException e) {
            Log.d("lee_json", e.getMessage() + " at ActivityLog toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    public int getIconResource(){
        return R.drawable.fa_circle;
    }

    public int getPriorityColor(){
        return Color.parseColor(colorCode);
    }

    public int getStrokeColor(){
        return Color.parseColor("#f1f1f1");
    }

    public static Comparator<ActivityLog> getTimeComparator(){
        Comparator<ActivityLog> timeComparator = new Comparator<ActivityLog>() {
            @Override
            public int compare(ActivityLog lhs, ActivityLog rhs) {
                // The arguments are swapped, so later times sort first and the newest entry ends
                // up at the top.
                return rhs.creationTime.compareTo(lhs.creationTime);
            }
        };
        return timeComparator;
    }

    public GradientDrawable getCircleDrawable(Context context){
        GradientDrawable gd = new GradientDrawable();
        int stroke = 5;
        gd.setColor(getPriorityColor());
        gd.setShape(GradientDrawable.OVAL);
        // Draws a light grey ring 5 pixels wide around the oval, which is filled with the priority
        // colour.
        gd.setStroke(stroke, getStrokeColor());
        return gd;
    }

    public String getTimeInDiffFormat(Context context){
        String result="";
        long days, hours, minutes;

        Calendar final_time = Calendar.getInstance();
        // Elapsed milliseconds since creation. Whole days, then hours, then minutes are taken off
        // in turn. For example, 93,780,000 ms gives 1 day, leaving 7,380,000; then 2 hours,
        // leaving 180,000; then 3 minutes.
        long difference = final_time.getTimeInMillis() - creationTime.getTimeInMillis();

        days = difference / (1000 * 60 * 60 * 24);
        difference -= days *(1000 * 60 * 60 * 24);
        hours = difference / (1000* 60 * 60);
        difference -= hours * (1000* 60 * 60);
        minutes = difference / (1000 * 60);

        // A zero count of days or hours is left out. Minutes are always written, and a count of 0
        // or 1 takes the singular string.
        if(days > 0){
            result += days + (days > 1? context.getString(R.string.sdays) : context.getString(R.string.sday)) + " ";
        }

        if(hours > 0){
            result += hours + (hours > 1? context.getString(R.string.shours) : context.getString(R.string.shour)) + " ";
        }
        return result + minutes + (minutes > 1? context.getString(R.string.sminutes) : context.getString(R.string.sminute)) + context.getString(R.string.ago);
    }
}
