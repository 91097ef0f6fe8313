/*
 * Static helpers shared by the tests and AppStart, all called on the test thread. startBackend
 * resets process-wide singletons and points AppPreferences at a fresh BackendServer; signIn then
 * writes a logged-in user into both the server state and the app's preferences. settle and waitFor
 * drain the main Looper in real time, in 20 ms steps, because network answers arrive from other
 * threads. Robolectric records start requests instead of launching them; nextStarted reads those
 * records, follow waits for one, and open builds the activity it names. The rest read and drive
 * views.
 */
package com.obsavia.myf2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavia.myf2.auth.bean.IsAuthedInfo;
import com.obsavia.myf2.framework.config.AppPreferences;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: does the host's part for tests and the start. It runs the backend stand-in and
 * points the app's base URL setting at it, lets the main thread run what the app queued (answers
 * from the network arrive there), and opens each activity the app asks to start.
 */
public final class Host {
    private Host() {
    }

    /**
     * Starts the backend stand-in and points the app at it. Singletons kept for the process are
     * dropped first: AppPreferences, so it binds to this test's application, and the default
     * EventBus, so screens of earlier tests no longer receive this test's events.
     */
    public static BackendServer startBackend() throws IOException {
        // Cleared before getInstance is next called, so a new instance is built. The field names
        // must match those declared in AppPreferences and EventBus, or clearStatic throws.
        clearStatic(AppPreferences.class, "instance");
        clearStatic(EventBus.class, "defaultInstance");
        BackendServer server = new BackendServer().start();
        // Every request the app makes after this goes to this server.
        AppPreferences.getInstance().setBaseUrl(server.baseUrl());
        return server;
    }

    /**
     * A user registered on the stand-in and signed in on the app, as a finished login leaves it:
     * token and user id stored. authenticated also passes identity and face validation on both
     * sides.
     */
    public static User signIn(BackendServer server, String mobile, String password, boolean authenticated) {
        User user = server.state.addUser(mobile, password);
        AppPreferences prefs = AppPreferences.getInstance();
        // The token is issued from the server's own state, so its handlers accept the app's
        // requests.
        prefs.setToken(server.state.issueToken(user));
        // The mobile number is stored as the user id.
        prefs.setUserId(mobile);
        IsAuthedInfo.DataBean auth = new IsAuthedInfo.DataBean();
        // Chained assignment: both app-side flags become "1" or both become "0".
        auth.identityValidation = auth.faceValidation = authenticated ? "1" : "0";
        if (authenticated) {
            // Fills the server record as a finished identity step would.
            user.name = "张三";
            user.identityNo = "110101199001011237";
            user.identityValidation = user.faceValidation = "1";
        }
        prefs.setAuthed(auth);
        return user;
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The target is null because the field is static.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main thread's queue for the given real time, so answers from the network and
     * worker threads are delivered.
     */
    public static void settle(long millis) {
        // Always runs for the full time, even when the queue empties early. settle(100) idles
        // about five times with 20 ms sleeps, then idles once more after the deadline for anything
        // that arrived during the last sleep.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread's queue until the condition holds; false when it did not within the
     * time. The times tests give fit an idle machine, so a loaded one gets at least 30 s.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // waitFor(c, 5000) may run up to 30 s, but returns as soon as c holds.
        long end = System.currentTimeMillis() + Math.max(millis, 30000);
        while (true) {
            // Idling before each check lets posted callbacks update the state the condition reads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Tested after the condition, so a condition that holds at the deadline still returns
            // true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
    }

    /**
     * The next activity the app asked to start, or null when it asked for none.
     */
    public static Intent nextStarted() {
        // Each call consumes one recorded request, so a second call won't return the same intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Waits for the app to start an activity and opens it as the system would; null when none was
     * started in the time.
     */
    public static Activity follow(long millis) {
        // The one-element array hands out the intent the lambda consumed; calling nextStarted
        // again would skip it.
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = nextStarted()) != null, millis)) {
            return null;
        }
        return open(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // Works only for explicit intents: getComponent must be set, and the class is loaded
            // by that name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The intent goes to the builder so the activity's getIntent returns the app's extras.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Drains work the new activity posted during setup.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The texts of the visible TextViews (buttons and fields included), one per line.
     */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text falls back to the hint, so empty fields print their placeholder.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /**
     * The text of the last toast the app showed (ToastUtils puts it in a view of its own), or null.
     */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The custom toast view keeps its text in alert_list. A toast without that child falls
        // back to Robolectric's recorded toast text.
        TextView text = (TextView) toast.getView().findViewById(R.id.alert_list);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window not laid out yet has size 0, which createBitmap rejects; at least 1 px keeps
        // the call valid.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of throwing, so callers' loops keep going.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits for a picker dialog on top, turns its wheels to the given items, in wheel order (a
     * wheel with no item given keeps its selection), and confirms with "确定".
     */
    public static void pick(String... items) {
        List<View> views = new ArrayList<>();
        boolean shown = waitFor(() -> {
            // Rebuilt on every poll because the dialog's views may appear only after it shows.
            views.clear();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                flatten(dialog.getWindow().getDecorView(), views);
            }
            return views.stream().anyMatch(view -> view instanceof NumberPicker);
        }, 5000);
        if (!shown) {
            throw new IllegalStateException("no picker shown");
        }
        int wheel = 0;
        for (View view : views) {
            if (view instanceof NumberPicker && wheel < items.length) {
                NumberPicker picker = (NumberPicker) view;
                // The item is found by displayed text. Displayed values start at the minimum, so
                // with min 1 and the item at index 2 the value set is 3.
                int index = Arrays.asList(picker.getDisplayedValues()).indexOf(items[wheel]);
                if (index < 0) {
                    throw new IllegalArgumentException(items[wheel] + " is not on the wheel");
                }
                picker.setValue(picker.getMinValue() + index);
                wheel++;
            }
        }
        // Clicks the first view labelled 确定; if there is none, the dialog stays open and no error
        // is raised.
        for (View view : views) {
            if (view instanceof TextView && "确定".contentEquals(((TextView) view).getText())) {
                view.performClick();
                return;
            }
        }
    }

    private static void flatten(View view, List<View> out) {
        // Pre-order, so parents come before children and the wheels appear in layout order.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                flatten(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
