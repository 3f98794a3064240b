/*
 * Matches a bundle when the search text occurs, ignoring case, in its quick reference, its start
 * or end time, or its start or end address. Objects of any other type go to the base class, which
 * rejects them.
 */
package com.torravan.common.model.tasksys.search.predicates;

import com.torravan.common.model.JsonObj;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.utility.Log;

public class ATSBundlePredicate extends ATSPredicate {

	public ATSBundlePredicate(String searchText) {
		super(searchText);
	}

	@Override
	public boolean evaluate(JsonObj object) {

		boolean status = false;

		try {

			if(object instanceof ABundle){

				ABundle bundle = (ABundle) object;

				status =  search(bundle.quickReferenceId, bundle.getStartTime(), bundle.getStartAddress(), bundle.getEndTime(), bundle.getEndAddress());
			}
			else {
				status = super.evaluate(object); 
			}	
		}
		catch (NullPointerException e) {
			// Any exception, including a null field access, is logged, and the object counts as
			// not matching.
			e.printStackTrace();
			Log.e(e.getMessage() + " At evaluate of ATSBundlePredicate");
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e(e.getMessage() + " At evaluate of ATSBundlePredicate");
		}

		return status;
	}
}
