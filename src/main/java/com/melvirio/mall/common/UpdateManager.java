/*
 * Declares an empty class that has no fields or methods.
 */
package com.melvirio.mall.common;

public class UpdateManager {
}
