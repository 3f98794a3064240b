/*
 * Shows a list-type profile control as one page of the profile child stack. The control must be
 * put in the public field before the view is created; without it only the bare layout is returned.
 * Tapping a row renders the chosen control through a new ProfileControlRenderer on the root
 * ProfileFragment, which brings in the next page. The header button acts as back when this page
 * sits above another and opens the slider otherwise.
 */
package com.torravan.courier.update.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torravan.common.model.user.profile.edit.DynamicUIControl;
import com.torravan.common.model.user.profile.edit.ListUIControl;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;

public class ProfileListFragment extends ProfileBaseFragment
{
    private ImageButton settingBtn;
    private TextView titleTxt;
    private ListView profileList;
    public ListUIControl control;
    private ProfileListAdapter adapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Called only for its side effects: it sets rootFragment, which renderControl and
        // getChildStackCount both need.
        super.onCreateView(inflater,container,savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_profile_list,container,false);
        if(control!=null)
        {
            settingBtn = (ImageButton)rootView.findViewById(R.id.settings);
            titleTxt = (TextView)rootView.findViewById(R.id.title);
            profileList = (ListView)rootView.findViewById(R.id.profile_list);
            adapter = new ProfileListAdapter(getActivity(),control.cellControls)
            {
                @Override
                public void onItemClick(DynamicUIControl control)
                {
                    renderControl(control);
                }
            };
            setupUIComponent(rootView);
            setupListener();
        }
        return rootView;
    }
    
    private void renderControl(DynamicUIControl control)
    {
        ProfileControlRenderer r = new ProfileControlRenderer(rootFragment);
        control.visit(r);
    }
    
    private void setupUIComponent(View rootView)
    {
        ImageButton syncBtn = (ImageButton)rootView.findViewById(R.id.sync);
        // More than one entry means this page was pushed over another, so the button shows a back
        // arrow. The click handler below makes the same check.
        if(getChildStackCount()>1)
        {
            settingBtn.setImageResource(R.drawable.back);
        }
        settingBtn.setVisibility(View.VISIBLE);
        syncBtn.setVisibility(View.INVISIBLE);
        titleTxt.setText(control.title);
        profileList.setAdapter(adapter);
    }
    
    private void setupListener()
    {
        settingBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.d("Child Stack Count ===>>> " + getChildStackCount());
                // Counted at click time, so it reflects the stack as it is when the button is
                // tapped.
                if(getChildStackCount()>1)
                {
                    // Goes through the root fragment, which pops a page only while more than one
                    // remains.
                    rootFragment.onBackButtonPressed();
                }
                else
                {
                    HomeActivity activity = (HomeActivity) getActivity();
                    activity.openSlider();
                }
            }
        });
    }
}
