/*
 * Extends SupportMapFragment so that an optional listener hears onActivityCreated after the
 * superclass has handled it. With no listener set, the fragment behaves like the base class.
 */
package com.torravan.common.crypto;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

public class SupportMapFragmentX extends SupportMapFragment {

    SupportMapFragmentListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (listener != null) {
            listener.onActivityCreated(savedInstanceState);
        }

    }

    public void setListener(SupportMapFragmentListener listener) {
        this.listener = listener;
    }

    public interface SupportMapFragmentListener {
        public void onActivityCreated(Bundle savedInstanceState);
    }
}
