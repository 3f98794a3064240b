/*
 * Builds a View for each concrete property type. Each property's iCustomPropertyUIVisit picks the
 * overload for its own class.
 */
package com.torravan.common.model.customproperty;

import android.view.View;

public interface iCustomPropertyUIVisitor {
    View visit(ACustomTextProperty textProperty);
    View visit(ACustomNumericProeprty numericProeprty);
    View visit(ACustomOptionProperty optionProperty);
    View visit(ACustomMoneyProperty moneyProperty);
    View visit(ACustomIDProperty idProperty);
}
