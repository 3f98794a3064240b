/*
 * Lists the parcels of one task. The task is put in the public field before the view is created.
 * onCreateView then inflates the layout and fills a count label and a vertical list whose adapter
 * reads task.items directly.
 */
package com.torravan.courier.tasksys.tasks.info.parcel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravan.common.customwidget.RecyclerViewX;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.courier.R;

public class ParcelListFragment extends Fragment
{
    private RecyclerViewX parcelList;
    public ATSTask task;
    private TextView parcelCntTxt;
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.ts_fragment_info_parcel, container, false);
        parcelList = (RecyclerViewX)view.findViewById(R.id.package_detail_list);
        parcelCntTxt = (TextView)view.findViewById(R.id.package_detail_info);

        
        setupUIComponents();
        return view;
    }
    
    private void setupUIComponents()
    {
        // A page recreated by the system has no task; it stays empty.
        if (task == null)
        {
            return;
        }
        int parcelCnt = task.items.size();
        // The plural string is chosen only for counts above one. For example, 3 gives "3 " plus
        // the parcels string, while 1 and 0 both use the singular string.
        parcelCntTxt.setText((parcelCnt + " " + getString(parcelCnt > 1 ? R.string.parcels : R.string.parcel)));
        // A LinearLayoutManager with default settings lays the rows out vertically.
        parcelList.setLayoutManager(new LinearLayoutManager(getActivity()));
        parcelList.setAdapter(new ParcelListAdapter(getActivity(),task.items));
    }
}
