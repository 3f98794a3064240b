/*
 * A drop-down popup that lists the event engine's history stack, showing each row's title, time,
 * state and priority colour. show builds a fresh adapter over the engine's history list, anchors
 * the popup under the given view and subscribes to event notifications, so each new event redraws
 * the list. dismiss unsubscribes before closing. A click reaches the optional
 * ScannerActionListener and then dismisses the popup.
 */
package com.torravan.courier.jobs.scanner.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torravan.common.bluetoothspp.actions.AScannerAction;
import com.torravan.courier.R;
import com.torravan.courier.context.events.AEventEngine;
import com.torravan.courier.context.events.AEventInfo;

import java.util.ArrayList;

public class ScannerActionsHistory extends PopupWindow implements View.OnClickListener, AEventEngine.AEventNotificationListener {
    private Context context;
    private ScannerActionListener listener;
    private ScannerHistoryAdapter adapter;

    private ListView historyList;

    public ScannerActionsHistory(Context context, ScannerActionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        View view = LayoutInflater.from(context).inflate(R.layout.btactions_history_view, null);
        setContentView(view);

        historyList = (ListView) view.findViewById(R.id.history_list);

        setupUIComponents();
    }

    private void setupUIComponents() {
        setFocusable(true);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // The empty_view layout is shown in place of the list when the adapter has no items.
        historyList.setEmptyView(getContentView().findViewById(R.id.empty_view));
    }

    public void show(View reqView) {
        // A new adapter on each show picks up the engine's history list as it is when the popup
        // opens.
        renderList(this.context, getContentView());
        showAsDropDown(reqView, 0, 0);
        AEventEngine.getCurrentEventEngine().registerToEventNotifier(this);
    }

    @Override
    public void dismiss() {
        // Unsubscribes before closing, so a dismissed popup gets no further notifications. This
        // runs for clicks here as well as for calls from the status layout.
        AEventEngine.getCurrentEventEngine().unregisterFromEventNotifier(this);
        super.dismiss();
    }

    private void renderList(Context context, View view) {
        adapter = new ScannerHistoryAdapter(context);
        historyList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The listener may be null, as the status layout passes; the click then only dismisses the
        // popup.
        if (listener != null)
            listener.onActionSelected((AScannerAction) v.getTag());
        dismiss();
    }

    @Override
    public void eventNotification(AEventInfo eventInfo) {
        // Notifications arrive only after show has registered this popup, and show sets the
        // adapter first.
        adapter.notifyDataSetChanged();
    }


    class ScannerHistoryAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<AEventInfo> historyData;

        public ScannerHistoryAdapter(Context context) {
            this.context = context;
            // The list is fetched once per adapter; later redraws read from this same reference.
            historyData = AEventEngine.getCurrentEventEngine().getHistoryStack();
        }

        @Override
        public int getCount() {
            return historyData.size();
        }

        @Override
        public Object getItem(int position) {
            return historyData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and each text and the background are rewritten on every
            // call, so no stale data from an earlier row stays visible.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.btscanner_history_row_view, parent, false);
            }

            AEventInfo eventInfo = historyData.get(position);
            TextView title = (TextView) convertView.findViewById(R.id.event_title);
            TextView time = (TextView) convertView.findViewById(R.id.event_time);
            TextView info = (TextView) convertView.findViewById(R.id.event_info);

            title.setText(eventInfo.getTitle());
            time.setText(eventInfo.getTime());
            info.setText(eventInfo.getState());
            convertView.setBackgroundColor(eventInfo.priorityColor);

            return convertView;
        }
    }

    public interface ScannerActionListener {
        void onActionSelected(AScannerAction action);
    }
}
