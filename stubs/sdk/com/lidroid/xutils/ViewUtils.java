// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves: view injection by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * Fills the fields marked with @ViewInject with the views of their ids, found by findViewById in
 * the activity's content view or in the given view. A field whose view is not found stays as it
 * was.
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
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = finder.find(inject.value());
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
    }

    private static class Finder {
        private final Activity activity;
        private final View view;

        Finder(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        View find(int id) {
            if (activity != null) {
                return activity.findViewById(id);
            }
            return view == null ? null : view.findViewById(id);
        }
    }
}
