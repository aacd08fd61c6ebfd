package com.melvirio.xquick;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.melvirio.xquick.XView;

import java.lang.reflect.Field;

/**
 * FragmentInjectUtils
 * 进行XView的注入
 */
public class FragmentInjectUtils {

    /**
     * init fragment
     *
     * @param target the fragment
     * @param view   the fragment's root view
     */
    public static void inject(Fragment target, View view) {
        Log.i("FragmentInjectUtils", "injectInit");
        injectViews(target, view);
    }

    /**
     * init Views
     *
     * @param target the fragment
     * @param view   the fragment's root view
     */
    private static void injectViews(Fragment target, View view) {
        // Only fields declared on the fragment's own class are read. Inherited fields are not
        // injected.
        Class<? extends Fragment> clazz = target.getClass();
        // 获取当前fragment定义的所有字段
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // 获取view注入属性
            XView viewInjectAnnotation = field.getAnnotation(XView.class);
            if (viewInjectAnnotation != null) {
                int viewId = viewInjectAnnotation.value();
                // -1 means no view id, and the field is left unchanged.
                if (viewId != -1) {
                    try {
                        // The lookup runs under the given root, so call this after inflating it.
                        // An id not found there sets the field to null.
                        View resView = view.findViewById(viewId);
                        field.setAccessible(true);
                        field.set(target, resView);
                    } catch (Exception e) {
                        // A failure on one field is only printed, and the remaining fields are
                        // still injected.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
