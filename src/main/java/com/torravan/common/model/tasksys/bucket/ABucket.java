/*
 * Models one bucket parsed from JSON, holding an ordered list of bundles that is either filled
 * wholesale by setBundles or merged step by step from a sync response by setSyncedBundles.
 * createBucket picks the concrete subclass from displayMode, and iVisitBucketFragment lets a
 * visitor build the fragment that fits each subclass. The loaded and synced flags record which
 * fill path has run. The raw JSON can be kept for getModelData until clearModelData drops it.
 * getSyncBundleRequest turns the current bundles into the body of the next sync request.
 */
package com.torravan.common.model.tasksys.bucket;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.torravan.common.R;
import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.JsonObj;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.bundle.ASyncBundlesResponse;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ABucket extends JsonObj {
    public static final int QUEUE = 10;
    public static final int TODO = 20;
    public static final int COMPLETED = 30;

    public String id;
    public String name;
    public int bucketType;
    public int sequence;

    /**
     * Raw JSON, kept only when cacheModel is true; it is null otherwise or after clearModelData.
     */
    private JSONObject model;
    private ArrayList<ABundle> bundles;

    private boolean loaded;
    private boolean synced;

    public ABucket(JSONObject jsonBucket, boolean cacheModel) {
        super(jsonBucket);
        initialize(jsonBucket, cacheModel);
    }

    public void initialize(JSONObject jsonBucket, boolean cacheModel) {
        // When isEmpty is set, nothing is read and bundles is left unassigned.
        if (!isEmpty) {
            model = cacheModel ? jsonBucket : null;
            this.id = AJSONObject.optString(jsonBucket, "id", "");
            this.name = AJSONObject.optString(jsonBucket, "name", "");
            this.bucketType = AJSONObject.optInt(jsonBucket, "bucketType", 0);

            bundles = new ArrayList<>();
        }
    }

    public byte[] getModelData() {
        return model.toString().getBytes();
    }

    public boolean haveModelData() {
        return model != null;
    }

    public void clearModelData() {
        model = null;
    }

    /**
     * Returns null for null input and otherwise a bucket, so a missing displayMode, read as 0,
     * gives a summary bucket.
     */
    public static ABucket createBucket(JSONObject jsonBucket, boolean cacheModel) {
        ABucket bucket = null;

        if (jsonBucket != null) {
            int displayMode = AJSONObject.optInt(jsonBucket, "displayMode", 0);

            // Display mode 20 is an open bucket, everything else is shown as summary
            switch (displayMode) {
                case 20: {
                    bucket = new AOpenBucket(jsonBucket, cacheModel);
                    break;
                }
                default: {
                    bucket = new ASummaryBucket(jsonBucket, cacheModel);
                    break;
                }
            }
        }

        return bucket;
    }

    public ArrayList<ABundle> getBundles() {
        return bundles;
    }

    /**
     * Adopts the given list itself, not a copy, so later changes made through either reference are
     * shared; a null argument leaves both bundles and loaded as they were.
     */
    public void setBundles(ArrayList<ABundle> mBundles) {
        if (mBundles != null) {
            this.bundles = mBundles;
            loaded = true;
        }
    }

    public void setSyncedBundles(ASyncBundlesResponse syncBundlesResponse) {
        if (syncBundlesResponse != null) {
            performBundleSyncOperation(syncBundlesResponse);
            synced = true;
        }
    }

    /**
     * Deletions run before the changed and created passes, so an id listed as both deleted and
     * changed ends up present in its changed form. Example: bundles [A, B], deleted [B], changed
     * [A'], created [C] gives [A', C].
     */
    private void performBundleSyncOperation(ASyncBundlesResponse syncBundlesResponse) {
        // If bundles are empty, directly add all bundles instead of searching and updating single bundle
        if(bundles.isEmpty()) {
            bundles.addAll(syncBundlesResponse.changedBundles);
            bundles.addAll(syncBundlesResponse.createdBundles);
        }
        else {
            // Loops: Removing deleted bundles
            for (String deletedId : syncBundlesResponse.deletedBundles) {
                for (int ctr = 0; ctr < bundles.size(); ctr++) {
                    if (bundles.get(ctr).bundleId.equals(deletedId)) {
                        bundles.remove(ctr);
                        break;
                    }
                }
            }

            // Loops: Updating changed bundles
            addUpdateBundles(syncBundlesResponse.changedBundles);
            // Loops: Adding new bundles if any
            addUpdateBundles(syncBundlesResponse.createdBundles);
        }
    }

    /**
     * Upsert by bundleId: a known id is replaced in place and keeps its position, and a new id is
     * appended at the end.
     */
    private void addUpdateBundles(ArrayList<ABundle> mBundles) {
        for(ABundle tmpBundle: mBundles){
            int index = getBundleIndex(tmpBundle);
            if (index == -1) {
                bundles.add(tmpBundle);
            }
            else {
                bundles.set(index, tmpBundle);
            }
        }
    }

    public int getBundleIndex(ABundle bundle) {
        return getBundleIndex(bundle.bundleId);
    }

    // Searches bundle index based on bundle id
    public int getBundleIndex(String bundleId) {
        int index = -1;
        for (int ctr = 0; ctr < bundles.size(); ctr++) {
            if (bundles.get(ctr).bundleId.equals(bundleId)) {
                index = ctr;
                break;
            }
        }
        return index;
    }

    public void addBundle(ABundle mBundle) {
        bundles.add(mBundle);
    }

    /**
     * An index outside the list is logged, the list is left unchanged and null is returned;
     * otherwise the bundle that was replaced is returned.
     */
    public ABundle updateBundle(int index, ABundle updatedBundle) {
        ABundle replacedBundle = null;
        try {
            replacedBundle = bundles.set(index, updatedBundle);
        }catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At updateBundle(...) of ABucket");
        }

        return replacedBundle;
    }

    /**
     * Adds only when the bundle's bucketId equals this bucket's id, and reports whether it was
     * added.
     */
    public boolean tryAddBundle(ABundle mBundle) {
        boolean retVal = false;
        if (mBundle.bucketId.equals(id)) {
            bundles.add(mBundle);
            retVal = true;
        }
        return retVal;
    }

    public boolean removeBundle(ABundle mBundle) {
        return bundles.remove(mBundle);
    }

    public ABundle removeBundle(int index) {
        return bundles.remove(index);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isSynced() {
        return synced;
    }

    public abstract Fragment iVisitBucketFragment(iBucketFragmentVisitor bucketFragmentVisitor);

    /**
     * Returns a fixed message for each of the three known types; any other type formats the bucket
     * name into a general message.
     */
    public String getEmptyMsg(Context context) {
        String retVal;
        switch (bucketType) {
            case QUEUE:
                retVal = context.getResources().getString(R.string.queue_empty_msg);
                break;

            case TODO:
                retVal = context.getResources().getString(R.string.todo_empty_msg);
                break;

            case COMPLETED:
                retVal = context.getResources().getString(R.string.completed_empty_msg);
                break;

            default:
                retVal = context.getResources().getString(R.string.no_mission_msg, name);
                break;
        }
        return retVal;
    }

    /**
     * Builds one entry per bundle, in list order, from each bundle's getSyncRequest.
     */
    public JSONArray getSyncBundleRequest() {
        JSONArray requestArr = new JSONArray();

        for (ABundle bundle : bundles) {
            requestArr.put(bundle.getSyncRequest());
        }

        return requestArr;
    }
}
