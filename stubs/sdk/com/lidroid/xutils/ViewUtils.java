// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves: view injection by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Fills the fields marked with @ViewInject with the views of their ids, found by findViewById in
 * the activity's content view or in the given view. The fields of superclasses are filled too,
 * up to the framework classes. A field whose view is not found stays as it was.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        injectObject(activity, new Finder(activity, null));
    }

    public static void inject(Object handler, View view) {
        injectObject(handler, new Finder(null, view));
    }

    private static void injectObject(Object handler, Finder finder) {
        Class<?> type = handler.getClass();
        while (type != null && !isFrameworkClass(type)) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = finder.find(inject.value(), inject.parentId());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException("view " + view.getClass().getName() + " does not fit " + field, e);
                }
            }
            type = type.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static class Finder {
        private final Activity activity;
        private final View view;

        Finder(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        View find(int id, int parentId) {
            View parent = null;
            if (parentId != 0) {
                parent = findById(parentId);
            }
            if (parent != null) {
                return parent.findViewById(id);
            }
            return findById(id);
        }

        private View findById(int id) {
            if (activity != null) {
                return activity.findViewById(id);
            }
            return view == null ? null : view.findViewById(id);
        }
    }
}
