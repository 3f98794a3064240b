/*
 * Tracks the paging state of a list that is loaded page by page and decides whether another page
 * may be requested. Callers set the public fields after each load. shouldLoadMore and
 * giveNextPageNumber read those fields, and resetPagingData returns them to an unsynchronized
 * state so the next request starts again at page 1.
 */
package com.torravan.courier.jobs;

import com.torravan.common.utility.Log;

public class PageManager {

    public static final int FirstPageNumber = 1;
    public static final int UnknownNumberOfPages = -1;

    public boolean allowPaging;
    public boolean listSynchronized = false;
    public boolean isLoadingMoreJobs = false;
    public int totalPages = -1;
    public int currentPageNumber = 1;

    public PageManager(int currentPage, int totalPages, boolean listSynced) {
        this.currentPageNumber = currentPage;
        this.totalPages = totalPages;
        this.listSynchronized = listSynced;
    }

    public PageManager() {

    }

    public boolean shouldLoadMore() {
        Log.d("List Synchronized => " + listSynchronized + " Current Page => " + currentPageNumber + " Total Page => " + totalPages + " IsLoadingMore => " + isLoadingMoreJobs);
        // Loading stops only once the list is synchronized and the current page has reached the
        // total; for example, page 3 of 3 returns false. If totalPages is still -1 while
        // synchronized, any page of 0 or more also stops loading.
        if (listSynchronized && currentPageNumber >= totalPages) {
            return false;
        } else {
            return !isLoadingMoreJobs;
        }
    }

    public int giveNextPageNumber() {
        // Until the list is synchronized, this always asks for page 1; once synchronized at page
        // 2, it returns 3.
        return listSynchronized ? currentPageNumber + 1 : 1;
    }

    public void resetPagingData() {
        listSynchronized = false;
        totalPages = UnknownNumberOfPages;
        // The page is set to 0 rather than FirstPageNumber, but giveNextPageNumber still yields 1
        // because listSynchronized is now false.
        currentPageNumber = 0;
    }
}
