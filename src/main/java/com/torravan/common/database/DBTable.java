/*
 * Describes one table's name, columns, column count and creation SQL.
 */
package com.torravan.common.database;

public abstract class DBTable {

	public abstract String getTableName();
	public abstract String[] getColumns();
	public abstract String getCreateTableSql();
	public abstract int getColumnCount();
	
}
