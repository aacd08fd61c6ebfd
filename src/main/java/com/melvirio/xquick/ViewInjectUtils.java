/*
 * Fills the activity's @XView fields by calling lookup methods on the activity through reflection,
 * each found by the name ActivityMethod supplies and taking the view id as an int. inject resolves
 * every annotated field through the FindView method, while injectView picks FindHeadCustomerView
 * or FindContentView per field by the annotation's isHead flag. Only fields declared on the
 * runtime class itself are visited, not inherited ones.
 */
package com.melvirio.xquick;

import android.app.Activity;
import android.util.Log;

import com.melvirio.xquick.XView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * ViewInjectUtils
 * 进行XView的注入
 */
public class ViewInjectUtils {

    /**
     * init activity
     *
     * @param target the activity
     */
    public static void inject(Activity target) {
        Log.i("ViewInjectUtils", "injectInit");
        injectViews(target);
    }

    /**
     * init activity content view
     *
     * @param target the activity
     */
    public static void injectView(Activity target) {
        Log.i("ViewInjectUtils", "injectContentViews");
        injectContentViews(target);
    }

    /**
     * init Views
     *
     * @param target the activity
     */
    private static void injectViews(Activity target) {
        Class<? extends Activity> clazz = target.getClass();
        // 获取当前activity定义的所有字段
        Field[] fields = clazz.getDeclaredFields();
        // A failure on one field is caught inside injectView, so the loop still reaches the rest.
        for (Field field : fields) {
            injectView(target, field);
        }
    }

    /**
     * init Content Views
     *
     * @param target the activity
     */
    private static void injectContentViews(Activity target) {
        Class<? extends Activity> clazz = target.getClass();
        // 获取当前activity定义的所有字段
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            injectContentView(target, field);
        }
    }

    /**
     * 通过反射调用ActivityMethod.FindView对应的方法设置view
     *
     * @param target the activity
     * @param field  the field
     */
    private static void injectView(Activity target, Field field) {
        Class<? extends Activity> clazz = target.getClass();
        XView viewInjectAnnotation = field.getAnnotation(XView.class);
        if (viewInjectAnnotation != null) {
            int viewId = viewInjectAnnotation.value();
            // An id of -1 leaves the field untouched.
            if (viewId != -1) {
                try {
                    // getMethod only finds public methods, though they may be inherited, so the
                    // lookup method must be public with a single int parameter.
                    Method method = clazz.getMethod(ActivityMethod.FindView.getValue(), int.class);
                    Object resView = method.invoke(target, viewId);
                    // Lets private fields be written; whatever the lookup returns, null included,
                    // is stored as is.
                    field.setAccessible(true);
                    field.set(target, resView);
                } catch (Exception e) {
                    // Any reflection failure, such as a missing method or a returned view whose
                    // type does not fit the field, is printed and the field keeps its previous
                    // value.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通过反射调用头部或内容区域的查找方法设置view
     *
     * @param target the activity
     * @param field  the field
     */
    private static void injectContentView(Activity target, Field field) {
        Class<? extends Activity> clazz = target.getClass();
        XView viewInjectAnnotation = field.getAnnotation(XView.class);
        if (viewInjectAnnotation != null) {
            int viewId = viewInjectAnnotation.value();
            if (viewId != -1) {
                try {
                    Method method;
                    // isHead alone decides which of the two lookup methods supplies this field's
                    // view.
                    if (viewInjectAnnotation.isHead()) {
                        method = clazz.getMethod(ActivityMethod.FindHeadCustomerView.getValue(), int.class);
                    } else {
                        method = clazz.getMethod(ActivityMethod.FindContentView.getValue(), int.class);
                    }
                    Object resView = method.invoke(target, viewId);
                    field.setAccessible(true);
                    field.set(target, resView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
