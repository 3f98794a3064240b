/*
 * Filters jobs by their assigned resource. It stores IAssignResourceInfo values with duplicates
 * removed through the IAResource matcher, so two objects with the same sort identity and ID count
 * as one entry. Content of any other type is ignored on add and gives false on remove.
 */
package com.torravan.common.model.job.filter;

import com.torravan.common.model.user.assign.IAssignResourceInfo;
import com.torravan.common.soundcloud.crop.Log;

import java.util.ArrayList;

public class AJobIAResourceFilter extends AJobFilter {

    public interface AJobIAResourceFilterListener{
        public boolean haveResourceInfo(IAssignResourceInfo group);
        public boolean haveResourceInfo(ArrayList<IAssignResourceInfo> groups);
    }

    public AJobIAResourceFilter(){
        searchContent = new ArrayList<>();
    }

    /**
     * Runs after AJobFilter's constructor has set the matcher from getMatcher, which addContent
     * needs for its duplicate check.
     */
    public AJobIAResourceFilter(IAssignResourceInfo searchContent){
        this.searchContent = new ArrayList<>();
        addContent(searchContent);
    }

    public AJobIAResourceFilter(ArrayList<IAssignResourceInfo> searchContent){
        this.searchContent = new ArrayList<>();
        for(int i = 0 ; i < searchContent.size() ; i++){
            addContent(searchContent.get(i));
        }
    }


    @Override
    public void addContent(Object content) {
        if(content instanceof IAssignResourceInfo){
            addIfNotFound(content);
        }
    }

    @Override
    public boolean removeContent(Object content) {
        return content instanceof IAssignResourceInfo ? removeIfFound(content) : false;
    }

    @Override
    public AJobFilterMatcher getMatcher() {
        return AJobFilterMatcher.IAResource;
    }

    @Override
    public AJobFilter cloneObject() {

        AJobIAResourceFilter filter = null;
        try {
            filter = (AJobIAResourceFilter)clone();
            // The list is copied so the clone can gain or lose resources without changing this
            // filter; the resource objects themselves are shared.
            filter.searchContent = (ArrayList)searchContent.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.e(e.getMessage() + "At cloneObject() of AJobIAResourceFilter");
        }
        return filter;
    }
}
