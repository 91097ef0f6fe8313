package com.obsavia.myf2.homepage.check;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavia.myf2.Host;
import com.obsavia.myf2.R;
import com.obsavia.myf2.homepage.check.applycheck.activity.ApplyDetailActivity;
import com.obsavia.myf2.homepage.check.applycheck.activity.ApplyProgressAct;
import com.obsavia.myf2.homepage.home.activity.MainActivity;
import com.obsavia.myf2.server.BackendServer;
import com.obsavia.myf2.server.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplyRecordsTest {
    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend();
        user = Host.signIn(server, "13800000001", "pass1234", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The rows the records tab at position shows. */
    private static List<String> tab(Activity records, int position) {
        Fragment page = ((FragmentActivity) records).getSupportFragmentManager().getFragments().get(position);
        return CheckData.rows((ViewGroup) page.getView().findViewById(R.id.apply_list));
    }

    @Test
    public void applicationShowsInBothTabsAndIsCancelled() throws Exception {
        CheckData.application(user, "MYF100", "U");
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab_index", 1)).setup().get();
        main.findViewById(R.id.apply_relative).performClick();
        Activity records = Host.follow(5000);
        assertTrue(records instanceof ApplyProgressAct);
        assertTrue(Host.waitFor(() -> tab(records, 0).size() == 1 && tab(records, 1).size() == 1, 5000));
        assertTrue(tab(records, 0).get(0).contains("|3000.00|6期|核批中|"));

        Fragment valid = ((FragmentActivity) records).getSupportFragmentManager().getFragments().get(0);
        ViewGroup list = (ViewGroup) valid.getView().findViewById(R.id.apply_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.detail) != null) {
                list.getChildAt(i).findViewById(R.id.detail).performClick();
                break;
            }
        }
        Activity detail = Host.follow(5000);
        assertTrue(detail instanceof ApplyDetailActivity);
        assertTrue(Host.waitFor(() -> "撤销申请".equals(((TextView) detail.findViewById(R.id.tryfigure)).getText().toString()), 5000));
        System.out.println(Host.texts(detail));
        detail.findViewById(R.id.tryfigure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertTrue(Host.waitFor(detail::isFinishing, 5000));
        assertEquals("撤销成功", Host.lastToast());

        Activity again = Robolectric.buildActivity(ApplyProgressAct.class).setup().get();
        assertTrue(Host.waitFor(() -> tab(again, 1).size() == 1, 5000));
        Host.settle(200);
        assertEquals(0, tab(again, 0).size());
        assertTrue(tab(again, 1).get(0).contains("|未通过|"));
    }
}
