/*
 * Holds one grouping's name, AGroupBy type, index and working filter. The constructor asks the
 * type to pick its own filter from the given list and keeps the result of cloneObject() on it, or
 * a fresh getFilterInstance() when none matches. The add, remove and clear methods then edit only
 * that held filter, and subclasses decide what getValidGroupFilter returns.
 */
package com.torravan.common.model.group;

import com.torravan.common.model.job.filter.AJobFilter;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

/**
 * Holds the name, type, index and filter of a group
 */
public abstract class AGroupManager {
	protected String groupName;
	
	protected AGroupBy groupType;
	
	protected Integer groupIndex;
	
	protected AJobFilter groupFilter;
	
	public AGroupManager(String name, AGroupBy type, int index, ArrayList<AJobFilter> filters) {
		initializeOperation(name, type, index, filters);
	}
	
	public AGroupManager(String name, AGroupBy type, ArrayList<AJobFilter> filters) {
		// Index defaults to 0, so pickupMonth's manager shares index 0 with the pickup-time
		// managers.
		initializeOperation(name, type, 0, filters);
	}
	
	private void initializeOperation(String name, AGroupBy type, int index, ArrayList<AJobFilter> filters) {
		groupName = name;
		groupType = type;
		groupIndex = index;
		
		// Takes the first filter in the list whose class matches the type; an empty list gives
		// null.
		AJobFilter filter = type.findFilterBelongToGroup(filters);
		if(filter == null) {
			Log.e("Group Filter Not Found !!!!");
			groupFilter = type.getFilterInstance();
		}
		
		else {
			groupFilter = filter.cloneObject();
			// Logs whether the clone's search content equals the source filter's.
			Log.i("Group Filter found !!! " + filter.getSearchContent().equals(groupFilter.getSearchContent()));
		}
	}
	
	public abstract AJobFilter getValidGroupFilter();
	
	public AGroupBy getGroupType() {
		return groupType;
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public AJobFilter getGroupFilter() {
		return groupFilter;
	}
	
	public Integer getGroupIndex() {
		return groupIndex;
	}
	
	public void setGroupIndex(int index) {
		groupIndex = index;
	}
	
	public void addFilterObject(Object object) {
		groupFilter.addContent(object);
	}
	
	public void removeFilterObject(Object object) {
		groupFilter.removeContent(object);
	}
	
	public void clearAllFilterContent() {
		groupFilter.clearContent();
	}
}
