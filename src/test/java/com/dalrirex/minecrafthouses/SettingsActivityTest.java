/*
 * Robolectric tests of the settings screen's rows, opened signed out or with a stored user. They
 * check which screen each tapped row starts and that the night-mode switch works. Helpers find a
 * row by adapter position after idling the main looper, and tapping returns the next activity the
 * screen started. Positions follow the list's fixed order: premium 0, login or account 1, tutorial
 * 2, night mode 3, notifications 4, legal pages 5 to 7. The night-mode test puts the default mode
 * back afterwards, because AppCompat keeps it as static state.
 */
package com.dalrirex.minecrafthouses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.storeUser;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.minecrafthouses.login.LoginActivity;
import com.dalrirex.minecrafthouses.login.MyAccountActivity;
import com.dalrirex.minecrafthouses.subscriptions.ShowPlansSubscriptionsActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.houses.ui.SettingsAdapter;
import enums.SettingType;
import models.MenuItem2;
import utils.Preferences;

/** The settings rows: premium, login or account, tutorial, night mode, legal pages, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsActivityTest {

    private static SettingsActivity open() {
        // setup() takes the activity through create, start and resume, so its list already has an
        // adapter.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static RecyclerView.ViewHolder row(SettingsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.settings_list);
        // Rows are laid out on the main looper; idling first avoids a null holder, and the class's
        // h2000dp height gives room for every row.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String title(SettingsActivity activity, int position) {
        return ((TextView) row(activity, position).itemView.findViewById(R.id.titleTextView)).getText().toString();
    }

    private static Intent tap(SettingsActivity activity, int position) {
        row(activity, position).itemView.performClick();
        // Returns null if the click started no activity, so a wrong row fails on the getComponent
        // that follows.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signedOutRowsOpenPlansTutorialAndLogin() {
        SettingsActivity activity = open();
        // premium, login, tutorial, night mode, notifications, three legal pages, version
        assertEquals(9, ((RecyclerView) activity.findViewById(R.id.settings_list)).getAdapter().getItemCount());
        assertEquals(ShowPlansSubscriptionsActivity.class.getName(), tap(activity, 0).getComponent().getClassName());
        assertEquals(TutorialActivity.class.getName(), tap(activity, 2).getComponent().getClassName());

        // Signed out, row 1 shows the string with this resource id. Tapping it opens login, which
        // records SettingsActivity as the class to return to, and the settings screen finishes.
        assertEquals(activity.getString(2131824052), title(activity, 1));
        assertEquals(LoginActivity.class.getName(), tap(activity, 1).getComponent().getClassName());
        assertEquals(SettingsActivity.class, LoginActivity.mainActivityClass);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInRowOpensTheAccountAndBackSelectsSearch() {
        // A stored user with a token turns row 1 into the account row.
        storeUser("1", null, null, "token-1");

        SettingsActivity activity = open();
        assertEquals(activity.getString(2131824176), title(activity, 1));
        assertEquals(MyAccountActivity.class.getName(), tap(activity, 1).getComponent().getClassName());

        // Back goes on to MainActivity instead of simply leaving the screen.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Screens left by earlier tests of this sandbox still count as AppCompat's active screens, and
     * Robolectric cannot recreate them when the night mode changes: AppCompat forgets them all.
     */
    private static void forgetActiveScreens() throws ReflectiveOperationException {
        // The field is private and static, hence setAccessible and get(null) with no instance.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @Test
    public void nightModeRowFlipsAndStoresTheMode() throws Exception {
        SettingsActivity activity = open();
        // The click asks for night mode; the screens are forgotten between the click and the idle,
        // before the looper runs the change.
        row(activity, 3).itemView.performClick();
        forgetActiveScreens();
        // 200 ms of looper time lets the work posted by the toggle run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        try {
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            assertTrue(new Preferences(activity).getBoolean("night_mode"));
        } finally {
            // Day mode is restored even when an assertion fails, since the static default would
            // otherwise leak into later tests in the same sandbox.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Test
    public void aRecycledSwitchRowReportsNoToggleWhenBound() {
        SettingsActivity activity = open();
        List<String> reported = new ArrayList<>();
        // Two switch rows, one active and one inactive, are bound in turn to one holder, as
        // happens when a row is recycled.
        SettingsAdapter adapter = new SettingsAdapter(activity, new ArrayList<>(Arrays.asList(
                new MenuItem2(1, "On", "", "", true, SettingType.SWITCH, true),
                new MenuItem2(2, "Off", "", "", true, SettingType.SWITCH, false))), new SettingsAdapter.SettingsClickListener() {
            @Override public void onItemClick(int position) { }
            @Override public void onActionClick(int position) { }
            @Override public void onToggleChanged(int position, boolean isActive) { reported.add(position + "=" + isActive); }
        }, false);
        SettingsAdapter.SettingsViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Binding alone must report nothing: showing the second item's off state on a holder that
        // showed on fires no onToggleChanged.
        assertEquals(Collections.emptyList(), reported);
    }

    @Test
    public void legalRowsOpenTheirPages() {
        SettingsActivity activity = open();
        // Rows 5 to 7 open view intents for the three legal pages, in that order.
        assertEquals("https://app.example/legal/terminos-y-condiciones", tap(activity, 5).getDataString());
        assertEquals("https://app.example/legal/politica-de-privacidad", tap(activity, 6).getDataString());
        assertEquals("https://app.example/legal/tratamiento-datos-personales", tap(activity, 7).getDataString());
    }
}
