/*
 * Feeds a ListView with rows built from dynamic UI controls, each with a title, an optional
 * subtitle and an optional circular icon. All rows share one click listener. It reads the row
 * position from the view's tag and passes the matching control to the subclass's onItemClick. The
 * constructor creates that listener and a thumbnail loader sized from the slider image dimensions.
 */
package com.torravan.courier.update.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.user.profile.edit.DynamicUIControl;
import com.torravan.courier.R;

import java.util.ArrayList;

public abstract class ProfileListAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<DynamicUIControl> controls;
    private ImageLoader imageLoader;
    private View.OnClickListener cellListener;
    
    
    public ProfileListAdapter(Context context, ArrayList<DynamicUIControl> controls)
    {
        this.context = context;
        this.controls =controls;
        initializeListener();
        initializeThumbDownloader();
    }
    
    private void initializeListener()
    {
        cellListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag holds the Integer set in getView, and parsing its string form recovers
                // the index. That index must still be within controls.
                Integer row = Integer.parseInt(v.getTag().toString());
                onItemClick(controls.get(row));
            }
        };
    }
    
    @Override
    public int getCount()
    {
        return controls.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return controls.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id changes whenever items shift.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled, so every field below is set on each call and no state carries over
        // from an earlier position.
        if(convertView==null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.profile_list_row,parent,false);
        }
        DynamicUIControl control = controls.get(position);
        TextView rowTitle = (TextView)convertView.findViewById(R.id.row_title);
        TextView rowSubtitle = (TextView)convertView.findViewById(R.id.row_subtitle);
        ImageView icon = (ImageView)convertView.findViewById(R.id.row_icon);
        
        //Set Data
        rowTitle.setText(control.title);
        rowSubtitle.setText(control.subtitle);
        // Visibility is set in both branches because a recycled row may still be in the other
        // state.
        if(control.icon==null)
        {
            icon.setVisibility(View.GONE);
        }
        else
        {
            icon.setVisibility(View.VISIBLE);
            imageLoader.loadImage(control.icon.iconURL,control.icon.defaultImageRes,icon);
        }
        // subtitle must be non-null; an empty string hides the subtitle line.
        if(control.subtitle.isEmpty())
        {
            rowSubtitle.setVisibility(View.GONE);
        }
        else
        {
            rowSubtitle.setVisibility(View.VISIBLE);
        }
        // The tag is rewritten on every call so the shared listener sees this row's current
        // position.
        convertView.setTag(position);
        convertView.setOnClickListener(cellListener);
        return convertView;
    }
    
    public abstract void onItemClick(DynamicUIControl control);
    
    private void initializeThumbDownloader()
    {
        int width =(int)context.getResources().getDimension(R.dimen.slider_user_img_thumb_width);
        int height =(int)context.getResources().getDimension(R.dimen.slider_user_img_thumb_height);
        // Icons use the Circle transformation. Width and height come from separate dimension
        // resources, so the thumbnails need not be square.
        imageLoader = new ImageLoader(context,width,height, ImageLoader.TransformationType.Circle);
    }
}
