/*
 * Declares two string constants, each equal to its own name.
 */
package com.melvirio.mall.entity;

public class SystemConfig {
    public static final String CUSTOM_SERVICE_TEL = "CUSTOM_SERVICE_TEL";
    public static final String SERVICE_TIME = "SERVICE_TIME";
    
    
}
