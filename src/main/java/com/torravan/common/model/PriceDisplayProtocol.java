/*
 * Lets a type supply the value and name shown for a price.
 */
package com.torravan.common.model;

public interface PriceDisplayProtocol {
     public String displayValue();
     public String displayName();
}
