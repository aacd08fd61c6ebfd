/*
 * A field annotation kept at runtime, so reflection can read its int value and its isHead flag,
 * which defaults to false.
 */
package com.melvirio.xquick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入view：value为view id，isHead为true时在头部自定义view中查找
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface XView {
    int value();

    boolean isHead() default false;
}
