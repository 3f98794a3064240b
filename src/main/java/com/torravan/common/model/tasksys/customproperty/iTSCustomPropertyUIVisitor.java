/*
 * Visitor that builds a View for each concrete editable property type, chosen through
 * iTSCustomPropertyUIVisit.
 */
package com.torravan.common.model.tasksys.customproperty;

import android.view.View;

public interface iTSCustomPropertyUIVisitor {
    View visit(ATSCustomTextProperty property);

    View visit(ATSCustomNumericProperty property);

    View visit(ATSCustomOptionProperty property);

    View visit(ATSCustomMoneyProperty property);

    View visit(ATSCustomIDProperty property);
}
