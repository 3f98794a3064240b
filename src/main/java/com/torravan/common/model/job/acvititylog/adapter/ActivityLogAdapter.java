/*
 * Shows a list of ActivityLog entries as timeline rows, one inflated job_activity_log_row per
 * entry. getView colours each row's top connector with its own entry's stroke colour and its
 * bottom connector with the next entry's. The last row hides its bottom connector and separator.
 * Entries with coordinates get a tappable info icon, and one click listener built in the
 * constructor passes the tapped entry to the subclass's onItemClick.
 */
package com.torravan.common.model.job.acvititylog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.R;
import com.torravan.common.model.job.acvititylog.ActivityLog;

import java.util.ArrayList;

public abstract class ActivityLogAdapter extends BaseAdapter
{
    /**
     * Kept by reference, not copied, so getCount and getView read the caller's list as it is at
     * each call.
     */
    private ArrayList<ActivityLog> actLogs;
    private Context context;
    private View.OnClickListener listener;

    public ActivityLogAdapter(Context context, ArrayList<ActivityLog> actLogs)
    {
        this.context = context;
        this.actLogs = actLogs;
        initializeListener();
    }

    private void initializeListener()
    {
        listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getView sets the tag just before it attaches this listener, so the tag is the
                // entry the visible row currently shows, even on a recycled row view.
                ActivityLog log = (ActivityLog)v.getTag();
                onItemClick(log);
            }
        };
    }

    public abstract void onItemClick(ActivityLog log);

    @Override
    public int getCount()
    {
        return actLogs.size();
    }

    @Override
    public ActivityLog getItem(int position)
    {
        // Returns null one past the end instead of throwing, and getView relies on this to find
        // the last row; with 3 logs, getItem(3) is null when row 2 is bound.
        return position < actLogs.size()? actLogs.get(position): null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.job_activity_log_row, parent, false);
        }

        ActivityLog currLog = getItem(position);
        ActivityLog nextLog = getItem(position + 1);
        TextView title = (TextView)convertView.findViewById(R.id.title);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        ImageView logInfo = (ImageView) convertView.findViewById(R.id.log_info);
        View topLine = convertView.findViewById(R.id.top_ver_line);
        View bottomLine = convertView.findViewById(R.id.bottom_ver_line);
        TextView userName = (TextView) convertView.findViewById(R.id.user_name);
        View rowSeperator = convertView.findViewById(R.id.cell_seperator);


        icon.setBackgroundDrawable(currLog.getCircleDrawable(context));
        icon.setImageResource(currLog.getIconResource());
        topLine.setBackgroundColor(currLog.getStrokeColor());

        // The next entry's colour goes on this row's bottom line. With rows green then red, row 0
        // has a green top and a red bottom, and row 1 starts red, so the line stays unbroken
        // between rows.
        if(nextLog == null)
        {
            bottomLine.setVisibility(View.GONE);
            rowSeperator.setVisibility(View.GONE);
        }
        else
        {
            bottomLine.setVisibility(View.VISIBLE);
            rowSeperator.setVisibility(View.VISIBLE);
            bottomLine.setBackgroundColor(nextLog.getStrokeColor());
        }

        if(currLog.cordinates.isEmpty())
        {
            logInfo.setVisibility(View.GONE);
        }
        else
        {
            logInfo.setTag(currLog);
            logInfo.setOnClickListener(listener);
            logInfo.setVisibility(View.VISIBLE);
        }

        title.setText(currLog.message);
        time.setText(currLog.getTimeInDiffFormat(context));
        userName.setText(context.getString(R.string.by_user_name, currLog.userInfo.getCompleteName()));
        return convertView;
    }
}
