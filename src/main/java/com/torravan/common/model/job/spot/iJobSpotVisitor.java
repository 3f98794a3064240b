/*
 * Visitor with one overload per concrete job spot class, called back from iJobSpotVisit.
 */
package com.torravan.common.model.job.spot;

public interface iJobSpotVisitor {

    void visit(AJobSpotBasic jobSpotBasic);

    void visit(AJobSpotDetail jobSpotDetail);
}
