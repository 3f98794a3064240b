/*
 * Keeps one private SharedPreferences file, named by prefName, open for the given Context. Reads
 * go straight to that file, while all setters stage changes in one shared editor and return this
 * so calls can be chained. Staged values stay unseen by the getters until commit() writes them
 * out.
 */
package com.torravan.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("unused")
public class Preferences {

	private String prefName = "TorraVan";

	private Context _context;
	private SharedPreferences _preferences;
	private SharedPreferences.Editor _editor;

	public Preferences(Context context) {
		_context = context;
		_preferences = _context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// One editor is created here and reused by every setter, so changes from separate calls
		// pile up until the next commit().
		_editor = _preferences.edit();
	}

	public Preferences commit() {
		_editor.commit();
		return this;
	}

	public Preferences set(String key, String value) {
		_editor.putString(key, value);
		return this;
	}

	public String get(String key) {
		// A missing key reads as an empty string, so a stored "" cannot be told apart from an
		// absent key without contains().
		return _preferences.getString(key, "");
	}

	public Preferences set(String key, int value) {
		_editor.putInt(key, value);
		return this;
	}

	public int getInt(String key) {
		return _preferences.getInt(key, 0);
	}

	public Preferences setBoolean(String key, boolean value) {
		_editor.putBoolean(key, value);
		return this;
	}
	public void removeKey(String key){
		// The removal is only staged like the setters; it takes effect on the next commit() and,
		// unlike them, returns nothing to chain.
		_editor.remove(key);
	}

	public boolean getBoolean(String key) {
		return _preferences.getBoolean(key, false);
	}

	public boolean contains(String key) {
		return _preferences.contains(key);
	}

}
