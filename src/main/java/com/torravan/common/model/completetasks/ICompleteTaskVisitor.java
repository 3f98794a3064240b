/*
 * Visitor over the five concrete task classes. Each task's visit calls the overload for its own
 * class.
 */
package com.torravan.common.model.completetasks;

public interface ICompleteTaskVisitor {
    void visitWithTask(ATaskAttachNRIC task);

    void visitWithTask(ATaskAttachDO task);

    void visitWithTask(ATaskCollectCOD task);

    void visitWithTask(ATaskTakeSignature task);

    void visitWithTask(ATaskCollectCustomProperties task);
}
