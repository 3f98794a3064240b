/*
 * Turns a list of AUserLocale into RecyclerView rows. onCreateViewHolder inflates the settings
 * menu item layout into a LocaleItemVH, and onBindViewHolder fills its title from the locale at
 * that position. The list from the constructor is kept as given, not copied, so getItemCount and
 * binding read it as it stands each time the RecyclerView asks.
 */
package com.torravan.courier.tasksys.settings.language;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravan.common.model.user.AUserLocale;
import com.torravan.courier.R;

import java.util.ArrayList;

/**
 * Lists the locale choices by their display name, one settings row each.
 */
public class LocaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must not be null: getItemCount and onBindViewHolder use it without a check.
     */
    private ArrayList<AUserLocale> locales;

    public LocaleAdapter(ArrayList<AUserLocale> locales) {
        this.locales = locales;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are applied.
        return new LocaleItemVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_setting_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates LocaleItemVH.
        LocaleItemVH viewHolder = (LocaleItemVH) holder;
        viewHolder.bindContent(locales.get(position));
    }

    @Override
    public int getItemCount() {
        return locales.size();
    }

    static class LocaleItemVH extends RecyclerView.ViewHolder {

        private TextView localeTitle;

        public LocaleItemVH(View itemView) {
            super(itemView);
            localeTitle = itemView.findViewById(R.id.menu_title);
        }

        /**
         * A locale without a language (e.g. an empty model) shows an empty row.
         */
        public void bindContent(AUserLocale locale) {
            // getDisplayName() with no argument names the language in the device's default locale,
            // not in the listed locale itself.
            localeTitle.setText(locale.getLocale().getDisplayName());
        }
    }
}
