/*
 * Matches a combined task when any of the tasks it groups matches, either by quick reference or by
 * an ID-type custom property containing the search text. Objects of other types are rejected
 * through the base class.
 */
package com.torravan.common.model.tasksys.search.predicates;

import com.torravan.common.model.JsonObj;
import com.torravan.common.model.tasksys.customproperty.ATSCustomProperty;
import com.torravan.common.model.tasksys.tasks.ATSCombinedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;
import com.torravan.common.utility.Log;

public class ATSCombinedTaskPredicate extends ATSPredicate {

	public ATSCombinedTaskPredicate(String searchText) {
		super(searchText);
	}

	@Override
	public boolean evaluate(JsonObj object) {

		boolean status = false;

		try {

			if(object instanceof ATSCombinedTask){

				ATSCombinedTask combinedTask = (ATSCombinedTask) object;

				// Stops at the first task that matches, so the remaining tasks are not checked
				// once one hits.
				for (ATSTask task : combinedTask.getTasks()) {
					
					if(search(task.quickReferenceId) || task.matchingCustomProperty(searchText, ATSCustomProperty.ID)){
						status = true;
						break;
					}
				}			
			}
			else {
				status = super.evaluate(object); 
			}
		}
		catch (NullPointerException e) {
			// Any failure is logged and the result stays false, even if earlier tasks were checked
			// without error.
			e.printStackTrace();
			Log.e(e.getMessage() + " At evaluate of ATSCombinedTaskPredicate");
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e(e.getMessage() + " At evaluate of ATSCombinedTaskPredicate");
		}

		return status;
	}
}
