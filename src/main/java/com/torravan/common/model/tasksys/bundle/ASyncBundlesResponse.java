package com.torravan.common.model.tasksys.bundle;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result of a bundle sync for one bucket. Every list is non-null, empty when its key is missing;
 * entries that are not objects are dropped.
 */
public class ASyncBundlesResponse extends JsonObj {

    public ArrayList<ABundle> createdBundles;
    public ArrayList<ABundle> changedBundles;
    public ArrayList<String> deletedBundles;

    public ASyncBundlesResponse(JSONObject map) {
        super(map);
        if (!isEmpty) {
            createdBundles = getBundles(AJSONObject.optJSONArray(map, "createdBundles"));
            changedBundles = getBundles(AJSONObject.optJSONArray(map, "changedBundles"));

            deletedBundles = Utils.convertJSONToList(AJSONObject.optJSONArray(map, "deletedBundles"));
        }
    }

    @Override
    public void defaultInitialization() {
        super.defaultInitialization();
        createdBundles = new ArrayList<>();
        changedBundles = new ArrayList<>();
        deletedBundles = new ArrayList<>();
    }

    /** The bundles of a JSON array; entries that are not objects are dropped. */
    public static ArrayList<ABundle> getBundles(JSONArray array) {
        ArrayList<ABundle> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ABundle bundle = new ABundle(array.optJSONObject(i));
                if (!bundle.isEmpty())
                    list.add(bundle);
            }
        }
        return list;
    }
}
