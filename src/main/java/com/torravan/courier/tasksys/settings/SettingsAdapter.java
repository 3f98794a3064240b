/*
 * Shows a list of setting labels, one text row each, and leaves what a tap does to a subclass
 * through onLocaleItemSelected. Rows are told apart only by their label text, and only the row
 * labelled exactly "Language" triggers the callback; taps on other rows do nothing.
 */
package com.torravan.courier.tasksys.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravan.courier.R;

import java.util.ArrayList;

public abstract class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<String> menuItems;

    public SettingsAdapter(Context context, ArrayList<String> menuItems) {
        this.context = context;
        // The list is kept by reference, not copied.
        this.menuItems = menuItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingMenuItemVH(LayoutInflater.from(context).inflate(R.layout.ts_setting_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingMenuItemVH viewHolder = (SettingMenuItemVH) holder;
        viewHolder.bindContent(menuItems.get(position));
        // A listener is set again on every bind because holders are recycled between positions.
        // The label is read when the click happens, from the position this bind received.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuItems.get(position).equals("Language"))
                    onLocaleItemSelected();
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    static class SettingMenuItemVH extends RecyclerView.ViewHolder {

        private TextView menuTitle;

        public SettingMenuItemVH(View itemView) {
            super(itemView);
            menuTitle = itemView.findViewById(R.id.menu_title);
        }

        public void bindContent(String menuItem) {
            menuTitle.setText(menuItem);
        }
    }

    /**
     * The host implements this to react to a tap on the Language row.
     */
    public abstract void onLocaleItemSelected();
}
