/*
 * Holds one queued offline job action with its job id, user id, action JSON and request JSON, and
 * rebuilds the action object from the JSON through AJobAction.createActionWithData.
 */
package com.torravan.courier.database;

import com.torravan.common.model.job.actions.AJobAction;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingAction {

	public JSONObject action, request;
	public String jobId, userId;

	public PendingAction(String jobId, String userId, JSONObject action, JSONObject request) {
		this.jobId = jobId;
		this.userId = userId;
		this.action = action;
		this.request = verifiedRequest(request);
	}

	/**
	 * Any string value that names an existing file is replaced by a File object; the passed
	 * request itself is changed and returned, and other values and paths that do not exist stay as
	 * they are.
	 */
	private JSONObject verifiedRequest(JSONObject request) {
		Iterator<String> keys = request.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = request.opt(key);
			if (value instanceof String) {
				try {
					File file = new File(request.optString(key));
					if (file.exists()) {
						request.putOpt(key, file);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return request;
	}

	public AJobAction getJobAction() {
		return AJobAction.createActionWithData(action);
	}

}
