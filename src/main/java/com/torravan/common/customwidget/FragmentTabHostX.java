/*
 * Overrides two FragmentTabHost callbacks, onTabChanged and onAttachedToWindow, so that any
 * exception from the superclass is printed and logged under the tag ash_exp and does not reach the
 * caller.
 */
package com.torravan.common.customwidget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.util.Log;

public class FragmentTabHostX extends FragmentTabHost {

    public FragmentTabHostX(Context context) {
        super(context);
    }

    public FragmentTabHostX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTabChanged(String arg0) {
        try {
            super.onTabChanged(arg0);
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("ash_exp", e.getMessage() + " at onTabChanged(...) of FragmentTabHostX");
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("ash_exp", e.getMessage()+" at onTabChanged(...) of FragmentTabHostX");
        }
    }

    @Override
    protected void onAttachedToWindow() {

        try {
            super.onAttachedToWindow();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("ash_exp", e.getMessage() + " at onAttachedToWindow() of FragmentTabHostX");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ash_exp", e.getMessage() + " at onAttachedToWindow() of FragmentTabHostX");
        }

    }
}
