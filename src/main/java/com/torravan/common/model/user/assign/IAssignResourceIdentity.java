/*
 * Identifies the three kinds of assignable resource and turns each kind into a call on the
 * matching method of a visitor, so callers can branch on the kind without a switch. Each constant
 * overrides all three abstract methods. The UI visit returns whatever the render method gives
 * back. The data visit triggers a fetch. The action visit passes the resource info through
 * unchanged.
 */
package com.torravan.common.model.user.assign;

public enum IAssignResourceIdentity {

    Driver{
        @Override
        public Object resourceUIVisit(IAssignResourceVisitor.IAssignResourceUIVisitor visitor) {
            return visitor.renderDriverInfo();
        }

        @Override
        public void resourceDataVisit(IAssignResourceVisitor.IAssignResourceDataVisitor visitor) {
            visitor.fetchDriverData();
        }

        // resInfo is handed to the visitor as given, with no check made on it here.
        @Override
        public void resourceActionVisit(IAssignResourceVisitor.IAssignResourceActionVisitor visitor, IAssignResourceInfo resInfo) {
            visitor.visitWithDriverAction(resInfo);
        }
    }, Network{
        @Override
        public Object resourceUIVisit(IAssignResourceVisitor.IAssignResourceUIVisitor visitor) {
            return visitor.renderNetworkInfo();
        }

        @Override
        public void resourceDataVisit(IAssignResourceVisitor.IAssignResourceDataVisitor visitor) {
            visitor.fetchNetworkData();
        }

        @Override
        public void resourceActionVisit(IAssignResourceVisitor.IAssignResourceActionVisitor visitor, IAssignResourceInfo resInfo) {
            visitor.visitWithNetworkAction(resInfo);
        }
    }, Bridge{
        @Override
        public Object resourceUIVisit(IAssignResourceVisitor.IAssignResourceUIVisitor visitor) {
            return visitor.renderBridgeInfo();
        }

        @Override
        public void resourceDataVisit(IAssignResourceVisitor.IAssignResourceDataVisitor visitor) {
            visitor.fetchBridgeData();
        }

        @Override
        public void resourceActionVisit(IAssignResourceVisitor.IAssignResourceActionVisitor visitor, IAssignResourceInfo resInfo) {
            visitor.visitWithBridgeAction(resInfo);
        }
    };

    /**
     * Every constant must override all three abstract methods, so adding a kind means writing a
     * branch for each of them.
     */
    public abstract Object resourceUIVisit(IAssignResourceVisitor.IAssignResourceUIVisitor visitor);

    public abstract void resourceDataVisit(IAssignResourceVisitor.IAssignResourceDataVisitor visitor);

    public abstract void resourceActionVisit(IAssignResourceVisitor.IAssignResourceActionVisitor visitor, IAssignResourceInfo resInfo);
}
