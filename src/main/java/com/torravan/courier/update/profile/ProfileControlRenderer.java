/*
 * Turns a profile UI control into the fragment that shows it, using visitor double dispatch. The
 * control's visit calls the matching visitWithControl overload. That overload creates the
 * fragment, gives it the control through its public field and asks the root ProfileFragment to
 * swap it into profile_contents. Native controls dispatch a second time through visitNative, so
 * their own type picks the overload.
 */
package com.torravan.courier.update.profile;

import android.support.v4.app.Fragment;

import com.torravan.common.model.user.profile.edit.EditNotificationUIControl;
import com.torravan.common.model.user.profile.edit.EditPicUIControl;
import com.torravan.common.model.user.profile.edit.IDynamicUIControlVisitor;
import com.torravan.common.model.user.profile.edit.INativeUIControlVisitor;
import com.torravan.common.model.user.profile.edit.ListUIControl;
import com.torravan.common.model.user.profile.edit.NativeUIControl;
import com.torravan.common.model.user.profile.edit.WebUIControl;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;

public class ProfileControlRenderer implements IDynamicUIControlVisitor, INativeUIControlVisitor
{
    
    private ProfileFragment rootFragment;
    
    public ProfileControlRenderer(ProfileFragment rootFragment)
    {
        this.rootFragment = rootFragment;
    }
    
    @Override
    public void visitWithControl(ListUIControl control)
    {
        Log.i("Visited with List Control ===>>> ");
        ProfileListFragment fragment = new ProfileListFragment();
        fragment.control = control;
        visitFragment(fragment);
    }
    
    @Override
    public void visitWithControl(NativeUIControl control)
    {
        // visitNative calls back into this same renderer, so the native control's concrete type
        // chooses the overload.
        control.visitNative(this); //For native control double dispatching
    }
    
    @Override
    public void visitWithControl(WebUIControl control)
    {
        ProfileWebFragment fragment = new ProfileWebFragment();
        fragment.control = control;
        visitFragment(fragment);
        
    }
    
    @Override
    public void visitWithControl(EditPicUIControl control)
    {
        ProfilePictureFragment fragment = new ProfilePictureFragment();
        fragment.control = control;
        visitFragment(fragment);
    }
    
    @Override
    public void visitWithControl(EditNotificationUIControl control)
    {
        ProfileNotificationFragment fragment = new ProfileNotificationFragment();
        fragment.control = control;
        visitFragment(fragment);
    }
    
    private void visitFragment(Fragment fragment)
    {
        // The returned status is only logged and not acted on.
        boolean status = rootFragment.requestReplaceChildFragment(R.id.profile_contents,fragment);
        Log.i("Fragment Visited with status ==>>> " + status);
    }
}
