/*
 * Visitor with one visit overload for each of the five custom property kinds, so callers can
 * handle each kind without type checks.
 */
package com.torravan.common.model.tasksys.customproperty;

public interface iTSCustomPropertyVisitor {

    public void visit(ATSCustomMoneyProperty moneyProperty);
    public void visit(ATSCustomTextProperty  textProperty);
    public void visit(ATSCustomNumericProperty numericProperty);
    public void visit(ATSCustomOptionProperty optionProperty);
    public void visit(ATSCustomIDProperty idProperty);
}
