package com.torravan.common.customwidget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torravan.common.utility.Log;

/**
 * LinearLayoutManager that survives an adapter changed without a matching notify call: the layout
 * pass logs the inconsistency instead of crashing, and no predictive animations are run.
 */
public class LinearLayoutManagerX extends LinearLayoutManager {

    public LinearLayoutManagerX(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ash_exp", e.getMessage() + " at onLayoutChildren(...) of LinearLayoutManagerX");
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
