/*
 * Base for table-level data access built on a shared DBEngine, with JsonObj insert, update, remove
 * and clear operations; load reports progress and then the loaded list through the listener.
 */
package com.torravan.common.database;

import com.torravan.common.model.JsonObj;

import java.util.ArrayList;

public abstract class DBQueryExecutor {

	protected DBEngine dbEngine;

	public DBQueryExecutor(DBEngine engine) {
		this.dbEngine = engine;
	}
	
	public abstract void insert(JsonObj obj);
	
	public abstract void update(JsonObj obj);
	
	public abstract void clear();
	
	public abstract void remove(JsonObj obj);
	
	public abstract void autoInsertUpdate(JsonObj obj);

	public abstract void load(DBQueryExecutorListener listener);
	
	public interface DBQueryExecutorListener{
		
		public void onProgressUpdate(int completed, int total);
		
		public void onLoadingCompleted(ArrayList<?> objects);
	}
	
	
}
