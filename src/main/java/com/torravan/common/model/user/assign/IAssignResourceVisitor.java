/*
 * Groups the three visitor interfaces that IAssignResourceIdentity dispatches to, one method per
 * resource kind each. One renders and returns a value, one fetches data, and one acts on a given
 * resource.
 */
package com.torravan.common.model.user.assign;

public class IAssignResourceVisitor {

    public interface IAssignResourceUIVisitor {
        Object renderDriverInfo();
        Object renderNetworkInfo();
        Object renderBridgeInfo();
    }

    public interface IAssignResourceDataVisitor{
        void fetchDriverData();
        void fetchNetworkData();
        void fetchBridgeData();
    }

    public interface IAssignResourceActionVisitor{
        void visitWithDriverAction(IAssignResourceInfo resInfo);
        void visitWithNetworkAction(IAssignResourceInfo resInfo);
        void visitWithBridgeAction(IAssignResourceInfo resInfo);
    }
}
