/*
 * Base for the search predicates. It holds the search text and provides case-insensitive substring
 * helpers. Its own evaluate rejects everything, so subclasses override it and hand types they
 * don't handle back to it.
 */
package com.torravan.common.model.tasksys.search.predicates;

import com.torravan.common.model.JsonObj;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;

public abstract class ATSPredicate implements Predicate<JsonObj>{

	protected String searchText;
	public String getSearchText() {
		return searchText;
	}

	protected ATSPredicate(String searchText){
		this.searchText = searchText;
	}

	@Override
	public boolean evaluate(JsonObj object) { return false; }

	/**
	 * True when any argument contains the text, checked left to right; nulls count as misses. For
	 * example, text "main" against (null, "12 Main St") is true at the second argument.
	 */
	protected boolean search(String... args){

		boolean status = false;

		for (String arg : args) {

			status = search(arg);

			if(status)
				break;
		}

		return status;
	}

	protected boolean search(String arg){
		return arg != null ? StringUtils.containsIgnoreCase(arg, searchText) : false;
	}
}
