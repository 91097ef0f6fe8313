/*
 * Builds a ConfirmDialog over a bare Activity with a title, yes text and no text but no message.
 * It checks that the dialog shows the title and leaves the list text empty.
 */
package com.obsavia.myf2.framework.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.obsavia.myf2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The confirm dialog shown over a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void aDialogWithTitleAndNoMessageShows() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmDialog dialog = new ConfirmDialog(screen);
        dialog.setTitle("提示");
        dialog.setYesText("确定");
        dialog.setNoText("取消");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
        // No message was set, so alert_list must show an empty string.
        assertEquals("", ((TextView) dialog.findViewById(R.id.alert_list)).getText().toString());
    }
}
