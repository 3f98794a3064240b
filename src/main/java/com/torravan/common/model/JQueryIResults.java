/*
 * Parses a JSON response as a stream with Gson's JsonReader and hands the results to a listener
 * while reading, so the whole document is never held at once. The constructor walks the top-level
 * keys. Error fields are gathered into a map, and count keys are summed into a progress total. The
 * "delete" array of id strings is passed on as one list. Each object in the "update" array is
 * rebuilt as a JSONObject, mapped to AJobResponse through the inherited jsonObject and passed on
 * in batches. The running progress count moves through the helpers as their return value.
 * syncStreamObjectCollection instead reads a bare top-level array with no listener.
 */
package com.torravan.common.model;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.utility.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JQueryIResults extends JQueryBase {

    private static final String UPDATE_COL = "update";
    private final static String DELETE_COL = "delete";

    /**
     * Each list given to these callbacks is cleared as soon as the callback returns, so a listener
     * that keeps the items must copy them.
     */
    public interface JQueryIResultsListener {
        void onUpdateRequested(ArrayList<?extends JsonObj> collection);

        void onDeleteRequested(ArrayList<String> deleteIds);

        /**
         * Every call made by this class passes null as the label.
         */
        void onProgressUpdated(int currProg, int totalProg, String label);
    }

    /**
     * Lets callers use syncStreamObjectCollection without parsing a response.
     */
    public JQueryIResults(){}

    /**
     * The listener may be null, in which case the stream is still fully parsed but nothing is
     * handed over. If the body has any of the fields "code", "type" or "message", a JResponseError
     * built from them is thrown even when parsing succeeded.
     */
    public JQueryIResults(JQueryIResultsListener listener, InputStream is) throws JResponseError {
        // -1 means no count has been read yet. The first count replaces it and later ones add to
        // it: updateCount 30 then deleteCount 5 gives -1, 30, 35. Progress is reported only from
        // the second count on. If a collection comes before any count, its progress calls carry -1
        // as the total.
        int totalCnt = -1;
        int currCnt = 0;
        JsonReader reader = new JsonReader(new InputStreamReader(is));
        JResponseError exception = null;
        HashMap<String, String> errorList = new HashMap<>();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = null;
                if (reader.peek() == JsonToken.NAME) {
                    key = reader.nextName();
                }
                if (key != null) {
                    // nextString also accepts a numeric value, returning its text, so a numeric
                    // code is stored as a string.
                    if (key.equals("code") || key.equals("type") || key.equals("message"))
                        errorList.put(key, reader.nextString());
                    else if (key.equals("updateCount") || key.equals("deleteCount")) {
                        int cnt = reader.nextInt();
                        if (totalCnt == -1) totalCnt = cnt;
                        else {
                            totalCnt += cnt;
                            if (listener != null) listener.onProgressUpdated(currCnt, totalCnt, null);
                        }
                        Log.i("ash_api", key+":"+cnt);
                    } else if (key.equals(DELETE_COL)) {
                        Log.i("ash_api", "Delete Collection Begins");
                        currCnt = getStreamStringCollection(listener, currCnt, totalCnt, reader);
                        Log.i("ash_api", "Delete Collection Ends");
                    } else if (key.equals(UPDATE_COL)) {
                        Log.i("ash_api", "Update Collection Begins");
                        currCnt = getStreamObjectCollection(listener, currCnt, totalCnt, reader, AJobResponse.class);
                        Log.i("ash_api", "Update Collection Ends");
                    } else {
                        // Skipping unknown values keeps the reader lined up on the next name.
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            exception = new JResponseError(ex.getMessage());
        } catch (JSONException ex) {
            ex.printStackTrace();
            exception = new JResponseError(ex.getMessage());
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            exception = new JResponseError(ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            exception = new JResponseError(ex.getMessage());
        } finally {
            // Error fields from the body take precedence over any parse failure caught above.
            if (errorList.size() > 0) exception = new JResponseError(errorList);
            if (exception != null) throw exception;
        }

    }

    /**
     * Reads an array of id strings, counting and reporting progress per id, then hands over all
     * ids in one call once the array ends. Returns the advanced count. An empty array makes no
     * delete call.
     */
    private int getStreamStringCollection(JQueryIResultsListener listener, int currCnt, int totalCnt, JsonReader reader) throws IOException {
        ArrayList<String> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            String id = reader.nextString();
            list.add(id);
            currCnt++;
            if (listener != null) listener.onProgressUpdated(currCnt, totalCnt, null);
        }
        reader.endArray();
        if (list.size() > 0 && listener != null) {
            listener.onDeleteRequested(list);
            list.clear();
        }
        return currCnt;
    }

    /**
     * Maps each element of the parsed array to mapClass. An element that is not an object comes
     * through optJSONObject as null. The first reflection failure stops the loop and is rethrown
     * as JResponseError.
     */
    public ArrayList syncStreamObjectCollection(InputStream inputStream, Class<?extends JsonObj> mapClass) throws JResponseError {
        ArrayList list = new ArrayList();
        JResponseError error = null;
        JSONArray collection = syncStreamObjectCollection(inputStream);
        try {
            for (int i = 0, sz = collection.length(); i < sz; i++) {
                list.add(jsonObject(collection.optJSONObject(i), mapClass));
            }
        } catch (java.lang.InstantiationException ex) {
            ex.printStackTrace();
            error = new JResponseError(ex.getMessage());
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            error = new JResponseError(ex.getMessage());
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
            error = new JResponseError(ex.getMessage());
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
            error = new JResponseError(ex.getMessage());
        }
        if(error != null)throw error;
        return list;
    }

    /**
     * The stream must hold an array whose elements are all objects. Any other element fails
     * jsonObjectReader's check, and the error is rewrapped.
     */
    public JSONArray syncStreamObjectCollection(InputStream inputStream) throws JResponseError {
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
        JSONArray collection = new JSONArray();
        JResponseError error = null;
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                collection.put(jsonObjectReader(reader));
            }
            reader.endArray();
        } catch (IOException ex) {
            ex.printStackTrace();
            error = new JResponseError(ex.getMessage());
        } catch (JSONException ex) {
            ex.printStackTrace();
            error = new JResponseError(ex.getMessage());
        } catch (JResponseError ex) {
            ex.printStackTrace();
            error = new JResponseError(ex.getMessage());
        }
        if(error != null) throw error;
        return collection;
    }

    /**
     * Objects are mapped even when the listener is null, so mapping errors still surface. With a
     * listener, 120 objects give calls of 50 and 50 inside the loop and 20 after the array ends.
     * Returns the advanced count.
     */
    private int getStreamObjectCollection(JQueryIResultsListener listener, int currCnt, int totalCnt, JsonReader reader, Class<?extends JsonObj> mapClass) throws IOException, JSONException,Exception {
        ArrayList<JsonObj> list = new ArrayList<>();
        boolean notifyStatus= listener != null;
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(jsonObject(jsonObjectReader(reader), mapClass));
            currCnt++;
            if (listener != null) listener.onProgressUpdated(currCnt, totalCnt, null);
            // hand over updates in batches of 50
            if (notifyStatus && list.size() == 50) {
                listener.onUpdateRequested(list);
                list.clear();
            }
        }
        reader.endArray();
        if (notifyStatus && list.size() > 0) {
            listener.onUpdateRequested(list);
            list.clear();
        }
        return currCnt;
    }

    // Rebuilds the next JSON object of the stream as text, token by token.
    private JSONObject jsonObjectReader(JsonReader reader) throws IOException, JSONException, JResponseError{
        // Callers must stop on an object's opening brace; anything else is rejected before any
        // token is consumed.
        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
            throw new JResponseError("Invalid Object");
        }
        // Counts object depth only, so the loop ends just after the outermost object closes and
        // leaves the reader on the next element. Arrays need no count because they can only sit
        // inside that object.
        int objCounter = 0;
        StringBuilder writer = new StringBuilder();
        do {
            JsonToken token = reader.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    reader.beginArray();
                    writer.append("[");
                    break;
                case END_ARRAY:
                    reader.endArray();
                    // Every value is written with a trailing comma, and the last one is removed
                    // before a closing bracket: "1,true," becomes "1,true]". An empty array has no
                    // comma to remove and stays "[]".
                    if (writer.charAt(writer.length() - 1) == ',')
                        writer.deleteCharAt(writer.length() - 1);
                    writer.append("],");
                    break;
                case BEGIN_OBJECT:
                    reader.beginObject();
                    objCounter++;
                    writer.append("{");
                    break;
                case END_OBJECT:
                    reader.endObject();
                    objCounter--;
                    if (writer.charAt(writer.length() - 1) == ',')
                        writer.deleteCharAt(writer.length() - 1);
                    // A nested object is a value of its parent and needs a comma after it. The
                    // outermost one does not, so the text is a single object.
                    writer.append(objCounter > 0 ? "}," : "}");
                    break;
                case NAME:
                    String name = reader.nextName();
                    writer.append("\"" + name + "\":");
                    break;
                case STRING:
                    String s = StringEscapeUtils.escapeJava(reader.nextString());
                    writer.append("\"" + s + "\",");
                    break;
                case NUMBER:
                    // Taking the number as text keeps its literal form, so it is not rounded
                    // through a double.
                    String n = reader.nextString();
                    writer.append(n + ",");
                    break;
                case BOOLEAN:
                    boolean b = reader.nextBoolean();
                    writer.append(b + ",");
                    break;
                case NULL:
                    reader.nextNull();
                    writer.append("null,");
                    break;
                // Ends the loop on truncated input. The incomplete text then fails to parse below
                // with a JSONException.
                case END_DOCUMENT:
                    objCounter = 0;
                    break;
            }
        } while (objCounter > 0);
        return new JSONObject(writer.toString());
    }
}
