/*
 * Holds a list of bundles; the no-argument constructor starts empty, the other keeps the given
 * list reference.
 */
package com.torravan.common.model.tasksys.bundle;

import java.util.ArrayList;

public class BundleCollection {

    public ArrayList<ABundle> bundles;

    public BundleCollection() {
        bundles = new ArrayList<>();
    }

    public BundleCollection(ArrayList<ABundle> bundles) {
        this.bundles = bundles;
    }

    public boolean isEmpty() {
        return bundles.isEmpty();
    }
}
