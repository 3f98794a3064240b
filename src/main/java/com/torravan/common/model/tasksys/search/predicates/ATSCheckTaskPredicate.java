/*
 * Matches a check task by its wrapped task's quick reference or by an ID-type custom property
 * containing the search text. Objects of other types are rejected through the base class.
 */
package com.torravan.common.model.tasksys.search.predicates;

import com.torravan.common.model.JsonObj;
import com.torravan.common.model.tasksys.customproperty.ATSCustomProperty;
import com.torravan.common.model.tasksys.tasks.ATSCheckTask;
import com.torravan.common.utility.Log;

public class ATSCheckTaskPredicate extends ATSPredicate {

	public ATSCheckTaskPredicate(String searchText) {
		super(searchText);
	}

	@Override
	public boolean evaluate(JsonObj object) {

		boolean status = false;

		try {

			if(object instanceof ATSCheckTask){

				ATSCheckTask task = (ATSCheckTask) object;

				// The || short-circuits, so custom properties are scanned only when the quick
				// reference misses.
				status =  search(task.getTask().quickReferenceId) || task.getTask().matchingCustomProperty(searchText, ATSCustomProperty.ID);				
			}
			else {
				status = super.evaluate(object); 
			}
		}
		catch (NullPointerException e) {
			// Any failure is logged and the object counts as not matching.
			e.printStackTrace();
			Log.e(e.getMessage() + " At evaluate of ATSCheckTaskPredicate");
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e(e.getMessage() + " At evaluate of ATSCheckTaskPredicate");
		}

		return status;
	}
}
