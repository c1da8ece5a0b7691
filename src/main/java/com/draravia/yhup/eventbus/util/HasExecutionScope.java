/*
 * Lets an object carry an arbitrary execution scope object through a getter and setter.
 */
package com.draravia.yhup.eventbus.util;

public interface HasExecutionScope {

    public Object getExecutionScope();

    public void setExecutionScope(Object executionScope);

}
