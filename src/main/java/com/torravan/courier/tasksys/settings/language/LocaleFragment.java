/*
 * Shows a language list under its own toolbar, backed by a locale list built in onCreate with four
 * entries, each constructed from a null argument. onCreateView inflates the layout, looks up the
 * list and toolbar, then sets the title, back icon and LocaleAdapter. Finally it routes the
 * toolbar's back icon to the base class's back handler.
 */
package com.torravan.courier.tasksys.settings.language;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.manager.TSFragmentX;
import com.torravan.common.model.user.AUserLocale;
import com.torravan.courier.R;

import java.util.ArrayList;

public class LocaleFragment extends TSFragmentX {

    private ArrayList<AUserLocale> locales;
    private Toolbar toolbar;
    private RecyclerViewX localeList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so the same list is reused when the view is
        // recreated while this fragment instance lives.
        locales = new ArrayList<>();
        locales.add(new AUserLocale(null));
        locales.add(new AUserLocale(null));
        locales.add(new AUserLocale(null));
        locales.add(new AUserLocale(null));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locale_list, container, false);
        localeList = view.findViewById(R.id.locale_list);
        toolbar = view.findViewById(R.id.toolbar);
        // Both setup calls use the views found just above, so they must run after those lookups.
        setupUIComponents();
        setupListeners();
        return view;
    }

    private void setupUIComponents() {
        toolbar.setNavigationIcon(R.drawable.nav_back);
        toolbar.setTitle("Language");
        localeList.setLayoutManager(new LinearLayoutManager(getContext()));
        localeList.setAdapter(new LocaleAdapter(locales));
    }

    private void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back navigation to the base class's onBackButtonPressed with true.
                onBackButtonPressed(true);
            }
        });
    }
}
