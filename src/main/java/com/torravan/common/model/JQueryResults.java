/*
 * Wraps a parsed JSON response with paging fields in one of two modes. The one-argument
 * constructor stores the map and reads only the page numbers, leaving the collections null;
 * getActivityLogCollection later reads "collection" from that stored map. The two-argument
 * constructor maps "collection" and "update" to instances of the given class and "delete" to
 * strings, but does not store the map.
 */
package com.torravan.common.model;

import com.torravan.common.crypto.AJSONObject;
import com.torravan.common.model.job.acvititylog.ActivityLog;
import com.torravan.common.model.job.acvititylog.ActivityLogType;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JQueryResults extends JQueryBase {

    private ArrayList<? extends JsonObj> collection = null;
    private ArrayList<? extends JsonObj> updateCollection = null;
    private ArrayList<String> deleteCollection = null;
    private final static String COLLECTION = "collection";
    private final static String TOTAL_PAGE = "totalPages";
    private final static String CURR_PAGE = "currentPage";
    private final static String UPDATE_COL = "update";
    private final static String DELETE_COL = "delete";
    public int totalPages, currentPage;
    private JSONObject map;

    /**
     * A null map leaves both page fields at 0 and the map null.
     */
    public JQueryResults(JSONObject map) {
        if (map != null) {
            this.map = map;
            currentPage = AJSONObject.optInt(map, CURR_PAGE, 0);
            totalPages = AJSONObject.optInt(map, TOTAL_PAGE, 0);
        }
    }

    /**
     * Any failure, including running out of memory, is rethrown as JResponseError carrying only
     * its message. An array whose lookup gives null becomes an empty list.
     */
    public JQueryResults(JSONObject map, Class<? extends JsonObj> mapClass) throws JResponseError {
        JResponseError exception = null;
        try {
            currentPage = AJSONObject.optInt(map, CURR_PAGE, 0);
            totalPages = AJSONObject.optInt(map, TOTAL_PAGE, 0);
            collection = jsonCollection(AJSONObject.optJSONArray(map, COLLECTION),mapClass);
            updateCollection = jsonCollection(AJSONObject.optJSONArray(map, UPDATE_COL),mapClass);
            deleteCollection = getStringCollection(AJSONObject.optJSONArray(map, DELETE_COL));
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            exception = new JResponseError(ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            exception = new JResponseError(ex.getMessage());
        } finally {
            if (exception != null) throw exception;
        }
    }

    /**
     * Returns an empty list for a null array.
     */
    private ArrayList<String> getStringCollection(JSONArray jsonArr) throws JSONException {
        ArrayList<String> collection = new ArrayList<>();
        if (jsonArr != null) {
            for (int i = 0, sz = jsonArr.length(); i < sz; i++) {
                collection.add(jsonArr.getString(i));
            }
        }
        return collection;
    }

    /**
     * Builds one entry per element. "typeName" must name an ActivityLogType constant. An unknown
     * name makes valueOf throw IllegalArgumentException, and a null name or a null-pointer failure
     * in getInstance throws NullPointerException. Either way the element falls back to a plain
     * ActivityLog.
     */
    public ArrayList getActivityLogCollection() {
        ArrayList collection = new ArrayList();
        JSONArray jsonArr = AJSONObject.optJSONArray(map, COLLECTION);
        if (jsonArr != null) {
            for (int i = 0, sz = jsonArr.length(); i < sz; i++) {
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                ActivityLog log;
                try {
                    ActivityLogType type = ActivityLogType.valueOf(AJSONObject.optString(jsonObj, "typeName"));
                    log = type.getInstance(jsonObj);
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    Log.e(ex.getMessage() + " at getActivityLogCollection(...) of JQueryResults");
                    log = new ActivityLog(jsonObj);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                    Log.e(ex.getMessage() + " at getActivityLogCollection(...) of JQueryResults");
                    log = new ActivityLog(jsonObj);
                }
                collection.add(log);
            }
        }
        return collection;
    }

    /**
     * Elements that are not objects are passed to jsonObject as null by optJSONObject.
     */
    private ArrayList<? extends JsonObj> jsonCollection(JSONArray jsonArr, Class<? extends JsonObj> mapClass) throws OutOfMemoryError, Exception {
        ArrayList<JsonObj> collection = new ArrayList<>();
        if (jsonArr != null) {
            for (int i = 0, sz = jsonArr.length(); i < sz; i++) {
                JSONObject obj = jsonArr.optJSONObject(i);
                collection.add(jsonObject(obj, mapClass));
            }
        }
        return collection;
    }

    /**
     * Stays null unless the two-argument constructor built it.
     */
    public ArrayList getCollection() {
        return collection;
    }

    public ArrayList getUpdateCollection() {
        return updateCollection;
    }

    public ArrayList<String> getDeleteCollection() {
        return deleteCollection;
    }
}
