/*
 * Base class of the task-system filters. It holds a list of search entries and decides whether an
 * element belongs by comparing it with those entries. Every comparison goes through
 * matchContent(Object, Object), which reduces both sides to a key with the subclass's
 * getMatcherObject and hands the two keys to matcher. Entries and elements are therefore of the
 * same kind, and they count as equal when their keys match. The listener form of matchContent
 * finds the first matching index, and addIfNotFound and removeIfFound build on it.
 */
package com.torravan.common.model.job.filter.tasksys;

import com.torravan.common.model.group.AGroup;
import com.torravan.common.utility.Log;

import java.util.ArrayList;

public abstract class AFilter implements Cloneable {

    public interface AFilterMatcherListener {
        void matchedAtIndex(int index);
        void matchNotFound(Object object);
    }

    /**
     * Set up at declaration, so the list exists before a subclass constructor body calls
     * addContent.
     */
    protected ArrayList searchContent = new ArrayList();

    /**
     * With exactly one entry, each element is compared with that entry directly. With any other
     * count, including zero, elements matching at least one entry are kept, so an empty filter
     * returns an empty list. If an exception escapes, it is logged and the list passed in is
     * returned unchanged.
     */
    public ArrayList filterContent(ArrayList elements) {
        try {
            if ( searchContent.size() == 1 ) {
                elements = singleSearchElement(elements);
            } else {
                elements = multipleSearchElement(elements);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At filterContent(...) of AJobFilter");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At filterContent(...) of AJobFilter");
        }
        return elements;
    }

    public void clearContent() {
        searchContent.clear();
    }
    /**
     * Keeps only the entries that match the identifier job of at least one AGroup in groupList.
     * For example, entries [e1, e2] where only e1 matches some group leave [e1]. Each list element
     * is cast to AGroup, so anything else throws ClassCastException. The removals are collected
     * first and applied after the loops, so indexes do not shift while iterating; removeAll uses
     * equals.
     */
    public void clearContent(ArrayList<?> groupList) {
        ArrayList<Object> removeContent = new ArrayList<Object>();

        for( int i = 0; i < searchContent.size(); i++) {
            boolean filterFound=false;
            Object obj = searchContent.get(i);

            for( int j = 0; j < groupList.size(); j++) {
                AGroup group = (AGroup) groupList.get(j);
                if ( matchContent(group.getGroupIdentifierJob(), obj)) {
                    filterFound = true;
                    break;
                }
            }

            if ( !filterFound) {
                removeContent.add(obj);
            }
        }

        searchContent.removeAll(removeContent);
    }
    public abstract void addContent(Object content);
    public abstract boolean removeContent(Object content);

    public ArrayList getSearchContent() {
        return searchContent;
    }

    public abstract AFilter cloneObject();

    public boolean isEmpty() {
        return searchContent.size() == 0;
    }
    /**
     * True when the element matches any entry, so an empty filter always gives false.
     * objectBelongToFilter gives the same result.
     */
    public boolean elementBelongToFilter(Object element) {
        return matchContent(element, searchContent);
    }

    /**
     * An entry counts as a duplicate when matcher says its key matches an existing key, not by
     * equals. For a date filter, for example, a second bundle on a date already held is dropped.
     */
    protected void addIfNotFound(Object content) {
        matchContent(content, searchContent, new AFilterMatcherListener() {

            @Override
            public void matchedAtIndex(int index) { }

            @Override
            public void matchNotFound(Object object) {
                searchContent.add(object);
            }
        });
    }
    /**
     * Removes only the first entry whose key matches content, which need not be the same object,
     * and returns whether one was found.
     */
    protected boolean removeIfFound(Object content) {
        return matchContent(content, searchContent, new AFilterMatcherListener() {

            @Override
            public void matchedAtIndex(int index) {
                searchContent.remove(index);
            }

            @Override
            public void matchNotFound(Object object) { }
        });
    }

    public boolean objectBelongToFilter(Object element) {
        return matchContent(element, searchContent);
    }

    private ArrayList singleSearchElement(ArrayList elements) {
        ArrayList filteredElements = new ArrayList();

        Log.i("Before Filtering Data ==>>"+elements.size() + " Filter ==>> " + searchContent.get(0));
        for ( Object element : elements) {
            if( matchContent(element, searchContent.get(0))) {
                filteredElements.add(element);
            }
        }
        Log.i("After Filtering Data ==>>" + filteredElements.size());

        return filteredElements;
    }

    private ArrayList multipleSearchElement(ArrayList elements) {
        ArrayList filteredElements = new ArrayList();

        for ( Object element : elements) {
            if ( matchContent(element, searchContent) ) {
                filteredElements.add(element);
            }
        }

        return filteredElements;
    }

    public boolean matchContent(Object object, ArrayList searchContent) {
        return matchContent(object, searchContent, null);
    }

    /**
     * When a listener is given, it is called exactly once: with the first matching index, or with
     * content when nothing matches.
     */
    public boolean matchContent(Object content, ArrayList searchContent, AFilterMatcherListener listener) {
        int index = -1;
        boolean status = false;

        for( int i = 0; i < searchContent.size(); i++) {
            if ( matchContent(content, searchContent.get(i) ) ) {
                index = i;
                status = true;
                break;
            }
        }

        if ( listener != null ) {
            if ( index == -1 ) {
                listener.matchNotFound(content);
            } else {
                listener.matchedAtIndex(index);
            }
        }

        return status;
    }

    /**
     * Both sides go through getMatcherObject, so a search entry and an element are compared by the
     * same projected key.
     */
    public boolean matchContent(Object obj1, Object obj2) {
        return matcher(getMatcherObject(obj1), getMatcherObject(obj2));
    }

    protected abstract Object getMatcherObject(Object obj);
    public abstract boolean matcher(Object obj1, Object obj2);
}
