/*
 * Backs a side menu of seven fixed rows, each holding a title, an icon and a HomeFragmentTags
 * value, and keeps one row highlighted as selected. One shared click listener reads the row index
 * from the view tag that getView sets. It passes that row's tag to the subclass through
 * onMenuItemClick, then moves the highlight and redraws, except for logout. The first row starts
 * out selected.
 */
package com.torravan.courier.jobs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;

import java.util.ArrayList;

public abstract class SliderListAdapter extends BaseAdapter{

    class SliderRowInfo{
        public String title;
        public int imgResource;
        public HomeActivity.HomeFragmentTags fragmentTag;
        public SliderRowInfo(String title, int imgResource, HomeActivity.HomeFragmentTags tag){
            this.title = title;
            this.imgResource = imgResource;
            this.fragmentTag = tag;
        }
    }

    /**
     * The order of rows here is the position used by getView, the view tags and selectedRow.
     */
    private ArrayList<SliderRowInfo> data;
    /**
     * Index into data of the highlighted row, which getSelectedFragmentTag reads.
     */
    private int selectedRow;
    private Context context;
    private View.OnClickListener listener;

    public SliderListAdapter(Context context){
        this.context = context;
        setupData();
        setupListener();
    }

    private void setupData(){
        data = new ArrayList<SliderRowInfo>();
        data.add(new SliderRowInfo(context.getString(R.string.dashboard), R.drawable.deliveries_white, HomeActivity.HomeFragmentTags.DASHBOARD));
        data.add(new SliderRowInfo(context.getString(R.string.completed), R.drawable.completed_white, HomeActivity.HomeFragmentTags.COMPLETED));
        data.add(new SliderRowInfo(context.getString(R.string.settings), R.drawable.settings_light, HomeActivity.HomeFragmentTags.SETTINGS));
        data.add(new SliderRowInfo(context.getString(R.string.about), R.drawable.about, HomeActivity.HomeFragmentTags.ABOUT));
        data.add(new SliderRowInfo(context.getString(R.string.tutorial), R.drawable.magic_wand, HomeActivity.HomeFragmentTags.TUTORIAL_VIDEO));
        data.add(new SliderRowInfo(context.getString(R.string.feedback), R.drawable.ic_comment, HomeActivity.HomeFragmentTags.FEEDBACK));
        data.add(new SliderRowInfo(context.getString(R.string.logout), R.drawable.logout_white, HomeActivity.HomeFragmentTags.LOGOUT));
        selectedRow = 0;
    }

    public HomeActivity.HomeFragmentTags getSelectedFragmentTag(){
        return data.get(selectedRow).fragmentTag;
    }

    private void setupListener() {
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Integer position set in getView, and going through its string
                // form turns it back into an int.
                int row = Integer.parseInt(v.getTag().toString());
                SliderRowInfo rowInfo = data.get(row);
                // The callback runs before selectedRow changes, so inside it
                // getSelectedFragmentTag still returns the previous tag.
                onMenuItemClick(rowInfo.fragmentTag);
                // These tags leave the highlight on the previously selected row.
                if (rowInfo.fragmentTag == HomeActivity.HomeFragmentTags.LOGOUT || rowInfo.fragmentTag == HomeActivity.HomeFragmentTags.EXTRACT_DB) {
                    return;
                }
                selectedRow = row;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id because the rows never change after setup.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SliderRowInfo row = data.get(position);
        if(convertView == null){
            // Inflated with no parent, so the layout params on the row's root element are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.slider_list_row, null);
        }
        TextView rowTitle = (TextView) convertView.findViewById(R.id.row_text);
        ImageView rowIcon = (ImageView) convertView.findViewById(R.id.row_icon);
        rowTitle.setText(row.title);
        rowIcon.setImageResource(row.imgResource);

        // Both branches set the colours because a recycled view may come from the selected row.
        if(position == selectedRow){
            convertView.setBackgroundColor(ContextCompat.getColor(context, com.torravan.courier.R.color.theme_red));
            rowTitle.setTextColor(Color.WHITE);
        }else {
            convertView.setBackgroundResource(R.drawable.slider_item_bg);
            rowTitle.setTextColor(ContextCompat.getColor(context, com.torravan.courier.R.color.slider_item_label_text));
        }

        // The position is stored here for the click listener to read back.
        convertView.setTag(position);
        convertView.setOnClickListener(listener);
        return convertView;
    }


    /**
     * Called on every menu tap with that row's tag, before the selection updates.
     */
    public abstract void onMenuItemClick(HomeActivity.HomeFragmentTags tag);

}
