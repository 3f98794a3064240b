/*
 * Describes the courier app's SQLite database for the base DB class: its file name and version,
 * where the file lives, and the two tables it holds. createTables runs CREATE TABLE IF NOT EXISTS
 * with each table's body, so opening an existing database leaves its tables and rows in place.
 */
package com.torravan.courier.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torravan.common.database.DB;
import com.torravan.common.database.DBTable;
import com.torravan.common.lazyloader.FileCache;

import java.util.ArrayList;

public class RUCourier extends DB {

	// Name of the database file
	public static final String DB_NAME = "RUCourier.sqlite";
	public static final String DB_FOLDER = "databases";

	public static final int DB_VERSION = 1;

	private Context context;

	public RUCourier(Context context) {
		this.context = context;
	}

	@Override
	public String getDBName() {
		return DB_NAME;
	}

	@Override
	public int getDBVersion() {
		return DB_VERSION;
	}

	@Override
	public String getDBPath() {
		// The path ends with a slash, so appending DB_NAME gives the database file under the app's
		// data directory, in databases/RUCourier.sqlite.
		return context.getApplicationInfo().dataDir
				+ "/databases/";
	}

	@Override
	public String getExractDBPath() {
		// The path comes from a FileCache folder named by DB_FOLDER.
		FileCache cache = new FileCache(DB_FOLDER, context, true);
		return cache.getCacheDir().getAbsolutePath();
	}

	@Override
	public ArrayList<DBTable> getDBTables() {
		// The order of this list is the order in which createTables creates the tables.
		ArrayList<DBTable> tables = new ArrayList<>();
		tables.add(new JobsCacheTable());
		tables.add(new PendingActionsTable());
		return tables;
	}

	@Override
	public void createTables(SQLiteDatabase db) {
		ArrayList<DBTable> tables = getDBTables();
		for (DBTable table : tables) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getCreateTableSql());
		}
	}

	@Override
	public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
