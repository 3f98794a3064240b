/*
 * Declares one visitWithAction overload for each of eleven action classes. Each action's
 * iVisitAction picks the overload for its own class at compile time, so handlers implement this
 * interface instead of testing types.
 */
package com.torravan.common.model.tasksys.actions;

public interface iTaskActionVisitor {
    void visitWithAction(ATaskCSAction aTaskCSAction);

    void visitWithAction(ATaskConfirmAction aTaskConfirmAction);

    void visitWithAction(ATaskCustomPropertyAction aTaskCustomPropertyAction);

    void visitWithAction(ATaskExceptionAction aTaskExceptionAction);

    void visitWithAction(ATaskInputTextAction aTaskInputTextAction);

    void visitWithAction(ATaskMultiAction aTaskMultiAction);

    void visitWithAction(ATaskOtherAction aTaskOtherAction);

    void visitWithAction(ATaskPhotoAction aTaskPhotoAction);

    void visitWithAction(ATaskResSelAction aTaskResSelAction);

    void visitWithAction(ATaskSignAction aTaskSignAction);

    void visitWithAction(ATaskUndefinedAction aTaskUndefinedAction);
}
