/*
 * Handles each concrete property type through its own overload, which is chosen when a property
 * passes itself in.
 */
package com.torravan.common.model.customproperty;

public interface iCustomPropertyVisitor {
    void visit(ACustomTextProperty textProperty);
    void visit(ACustomNumericProeprty numericProeprty);
    void visit(ACustomOptionProperty optionProperty);
    void visit(ACustomMoneyProperty moneyProperty);
    void visit(ACustomIDProperty idProperty);
}
