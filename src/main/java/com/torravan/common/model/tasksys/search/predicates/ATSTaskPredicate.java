/*
 * Matches a task when its quick reference, or an ID-type custom property, contains the search
 * text, ignoring case for the quick reference. Objects of other types are rejected through the
 * base class.
 */
package com.torravan.common.model.tasksys.search.predicates;

import com.torravan.common.model.JsonObj;
import com.torravan.common.model.tasksys.customproperty.ATSCustomProperty;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.Log;

public class ATSTaskPredicate extends ATSPredicate {

	public ATSTaskPredicate(String searchText) {
		super(searchText);
	}

	@Override
	public boolean evaluate(JsonObj object) {

		boolean status = false;

		try {

			if(object instanceof ATSTask){

				ATSTask task = (ATSTask) object;

				// The || short-circuits, so custom properties are scanned only when the quick
				// reference misses.
				status =  search(task.quickReferenceId) || task.matchingCustomProperty(searchText, ATSCustomProperty.ID);				
			}
			else {
				status = super.evaluate(object); 
			}
		}
		catch (NullPointerException e) {
			// Any failure is logged and the task counts as not matching.
			e.printStackTrace();
			Log.e(e.getMessage() + " At evaluate of ATSTaskPredicate");
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e(e.getMessage() + " At evaluate of ATSTaskPredicate");
		}

		return status;
	}
}
