/*
 * Lists the task fields a global search can match on. Each constant tests one task, ignoring case,
 * and wraps a hit in an ATSSearchedTask that records the matching constant. Declaration order sets
 * priority, because TSGlobalSearch stops at the first constant that matches.
 */
package com.torravan.common.model.tasksys.search.global;

import com.torravan.common.R;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.model.tasksys.customproperty.ATSCustomProperty;
import com.torravan.common.model.tasksys.customproperty.ATSCustomReadProperty;
import com.torravan.common.model.tasksys.tasks.ATSSearchedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;

import org.apache.commons.lang3.StringUtils;

public enum TSGlobalSearchBy {

	QUICK_REF {
		@Override
		public ATSSearchedTask match(String searchTxt, ATSTask task) {

			// containsIgnoreCase is false for a null reference, so a task without one simply does
			// not match here.
			return StringUtils.containsIgnoreCase(task.quickReferenceId, searchTxt) ? new ATSSearchedTask(task, this, null) : null;
		}		
	},

	PHONE {
		@Override
		public ATSSearchedTask match(String searchTxt, ATSTask task) {
			// Also attaches a property built from the localized phone label and the number, so the
			// result carries the value that matched.
			return StringUtils.containsIgnoreCase(task.targetResource.phoneNumber, searchTxt) ? new ATSSearchedTask(task, this, 
					 new ATSCustomReadProperty(ATSCustomProperty.ID,
							 ApplicationManager.getInstacne().getString(R.string.phone_no), 
							 task.targetResource.phoneNumber)) : null;
		}		
	},

	ADDRESS {
		@Override
		public ATSSearchedTask match(String searchTxt, ATSTask task) {
			return StringUtils.containsIgnoreCase(task.point.getFormattedSLAddress(), searchTxt) ? new ATSSearchedTask(task, this, null) : null;
		}		
	},

	CUSTOM_PROP {
		@Override
		public ATSSearchedTask match(String searchTxt, ATSTask task) {

			// The task looks for a custom property of ID type containing the text; the property it
			// returns is kept with the result.
			ATSCustomReadProperty customReadProperty = task.matchingCustomPropertyObject(searchTxt, ATSCustomProperty.ID);
			return  customReadProperty != null ? new ATSSearchedTask(task, this, customReadProperty) : null;
		}		
	};
	
	public abstract ATSSearchedTask match(String searchTxt, ATSTask task);
}
