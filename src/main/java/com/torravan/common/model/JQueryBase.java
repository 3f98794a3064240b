/*
 * Base for query helpers that turn a JSONObject into a model instance through the model class's
 * JSONObject constructor.
 */
package com.torravan.common.model;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class JQueryBase {
	protected static final String	UPDATE_CNT = "updateCount";
	protected static final String	DELETE_CNT = "deleteCount";
	protected <T extends JsonObj> T jsonObject(JSONObject obj, Class<T> mapClass) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		// getConstructor finds only a public constructor taking exactly a JSONObject. If there is
		// none, it throws NoSuchMethodException, and every reflection failure propagates to the
		// caller.
		Constructor<T> ctor = mapClass.getConstructor(JSONObject.class);
		return ctor.newInstance(obj);
	}
}
