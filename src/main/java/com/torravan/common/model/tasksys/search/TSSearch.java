/*
 * Filters a list with a search predicate using Commons Collections select and returns a new list
 * of the elements that match. Blank search text gives an empty list.
 */
package com.torravan.common.model.tasksys.search;

import com.torravan.common.model.tasksys.search.predicates.ATSPredicate;
import com.torravan.common.utility.Log;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.apache.commons.collections4.CollectionUtils;

public class TSSearch {

	public synchronized ArrayList searchContent(ArrayList content, ATSPredicate searchTxtPredicate){
		
		ArrayList selectedContent = new ArrayList();	
		
		try {
			if(!searchTxtPredicate.getSearchText().trim().isEmpty()) {
				selectedContent = CollectionUtils.select(content, searchTxtPredicate, selectedContent);
			}
		}
		catch (ConcurrentModificationException e) {
			e.printStackTrace();
			Log.e(e.getMessage() + " At searchContent(...) of TSSearch");
		}

		return selectedContent;
	}
}
