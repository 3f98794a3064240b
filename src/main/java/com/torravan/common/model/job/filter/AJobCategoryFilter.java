/*
 * Filters jobs by category string. It keeps a list of category values with duplicates removed,
 * matched by plain equality through the category matcher. Content that is not a String is ignored
 * on add and gives false on remove.
 */
package com.torravan.common.model.job.filter;

import com.torravan.common.utility.Log;

import java.util.ArrayList;

public class AJobCategoryFilter extends AJobFilter {

    public interface AJobCategoryFilterListener{
        public boolean haveCategory(ArrayList<String> categories);
        public boolean haveCategory(String category);
    }

    /**
     * AJobFilter's constructor runs first and calls getMatcher, which returns a constant, so the
     * matcher is set before addContent uses it here.
     */
    public AJobCategoryFilter(){
        searchContent = new ArrayList<>();
    }

    public AJobCategoryFilter(String content){
        searchContent = new ArrayList<>();
        addContent(content);
    }

    public AJobCategoryFilter(ArrayList<String> searchContent){
        this.searchContent = new ArrayList<>();
        for(int i = 0 ; i < searchContent.size() ; i++){
            addContent(searchContent.get(i));
        }
    }


    @Override
    public void addContent(Object content) {
        if(content instanceof String){
            addIfNotFound(content);
        }
    }

    @Override
    public boolean removeContent(Object content) {
        return content instanceof String ? removeIfFound(content) : false;
    }

    @Override
    public AJobFilter cloneObject() {
        AJobCategoryFilter filter = null;
        try {
            filter = (AJobCategoryFilter)clone();
            // clone copies only the field reference, so the list is copied too; otherwise both
            // filters would add to and remove from the same list.
            filter.searchContent = (ArrayList)searchContent.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "At cloneObject() of AJobCategoryFilter");
        }
        return filter;
    }

    @Override
    public AJobFilterMatcher getMatcher() {
        return AJobFilterMatcher.category;
    }
}
