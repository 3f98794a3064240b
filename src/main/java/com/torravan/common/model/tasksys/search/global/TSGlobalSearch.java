/*
 * Walks every bucket except completed ones, then each bucket's bundles and each bundle's tasks,
 * and collects one search result per matching task. The TSGlobalSearchBy criteria decide whether a
 * task matches. Each result records the bucket and bundle where the task was found. Calls are
 * synchronized on the instance.
 */
package com.torravan.common.model.tasksys.search.global;

import com.torravan.common.model.tasksys.bucket.ABucket;
import com.torravan.common.model.tasksys.bundle.ABundle;
import com.torravan.common.model.tasksys.tasks.ATSSearchedTask;
import com.torravan.common.model.tasksys.tasks.ATSTask;

import java.util.ArrayList;

public class TSGlobalSearch {

	public synchronized ArrayList<ATSSearchedTask> searchContent(String searchTxt, ArrayList<ABucket> buckets){

		ArrayList<ATSSearchedTask> searchResults = new ArrayList<>();

		// Text that is blank after trimming skips the whole walk and returns an empty list.
		if(!searchTxt.trim().isEmpty()){

			for (int i = 0; i < buckets.size(); i++) {

				ABucket bucket = buckets.get(i);

				// buckets of type 30 are left out of the search
				if(!(bucket.bucketType == ABucket.COMPLETED)){

					ArrayList<ABundle> bundles = bucket.getBundles();

					for (int j = 0; j < bundles.size(); j++) {

						ABundle bundle = bundles.get(j);
						ArrayList<ATSTask> tasks = bundle. getTasks();

						for (int k = 0; k < tasks.size(); k++) {

							ATSSearchedTask matchedResult = matchAll(searchTxt, bucket, bundle, tasks.get(k));

							if(matchedResult != null)
								searchResults.add(matchedResult);
						}
					}
				}
			}
		}

		return searchResults;
	}

	/**
	 * Tries the criteria in enum declaration order and stops at the first hit, so a task yields at
	 * most one result, tagged with the first criterion that matched. Returns null when none match.
	 */
	private ATSSearchedTask matchAll(String searchTxt, ABucket bucket, ABundle bundle, ATSTask task){

		ATSSearchedTask result = null;

		for (TSGlobalSearchBy searchKey : TSGlobalSearchBy.values()) {

			result = searchKey.match(searchTxt, task);

			if(result != null){
				result.setBucket(bucket);
				result.setBundle(bundle);
				break;
			}			
		}

		return result;
	}
}
