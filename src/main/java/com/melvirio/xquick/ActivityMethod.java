/*
 * Three constants, each holding a fixed method-name string that getValue returns; the strings are
 * set once in the constructor and never changed.
 */
package com.melvirio.xquick;

/**
 * Activity中用于查找view的公开方法名
 */
public enum ActivityMethod {
    FindView("findViewById"), FindContentView("findContextViewById"), FindHeadCustomerView("findHeadCustomerViewById");

    private final String value;

    ActivityMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
