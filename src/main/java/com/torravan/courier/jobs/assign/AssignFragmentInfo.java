/*
 * Holds what an AssignFragment reads: the job, the resource identity and parent ID used for
 * fetching, the header title, the requested screen and the optional parent row.
 */
package com.torravan.courier.jobs.assign;

import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.user.assign.IAssignResourceIdentity;
import com.torravan.common.model.user.assign.IAssignResourceInfo;

public class AssignFragmentInfo {
    public String parentId;
    /**
     * AssignFragment sets this to null to mark its screen as closed.
     */
    public AJobResponse job;
    public IAssignResourceIdentity resIdentity;
    public String title;
    public String requestedScreen;
    public IAssignResourceInfo parentInfo;


    public AssignFragmentInfo(String parenId, AJobResponse job, IAssignResourceIdentity resIdentity, String title, String requestedScreen) {
        this.parentId = parenId;
        this.job = job;
        this.resIdentity = resIdentity;
        this.title = title;
        this.requestedScreen = requestedScreen;
    }
}
