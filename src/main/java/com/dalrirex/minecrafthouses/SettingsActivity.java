/*
 * Shows a settings screen as a list of MenuItem2 rows built in one pass and handed to
 * SettingsAdapter, which reports taps back to this activity by row index. Action taps dispatch on
 * the row id to start other activities or open a web page. Toggling the night row posts a delayed
 * call that flips AppCompat's night mode and stores the choice under night_mode, which
 * MyApplication reads at startup. The screen sits inside the bottom navigation of
 * BottomNavActivity, and onBackPressed and onStart both select bottom navigation items.
 */
package com.dalrirex.minecrafthouses;

import utils.AppUtils;
import web.WebViewLauncher;
import app.houses.ui.SettingsAdapter;
import models.MenuItem2;
import enums.SettingType;
import analytics.AnalyticsEvent;
import com.dalrirex.minecrafthouses.login.LoginActivity;
import com.dalrirex.minecrafthouses.login.MyAccountActivity;
import com.dalrirex.minecrafthouses.notificationsmanager.MyNotificationsActivity;
import com.dalrirex.minecrafthouses.subscriptions.ShowPlansSubscriptionsActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Settings list whose rows are told apart by type code. 1014 opens plans, 1003 opens login, 1001
 * opens the account, 1006 opens the tutorial, 1004 is the night switch and 1000, 1002 and 1007
 * open legal pages. 1005 opens the notifications.
 */
public class SettingsActivity extends BottomNavActivity implements SettingsAdapter.SettingsClickListener {

    private final String tag = this.getClass().getSimpleName();
    private ActivityResultLauncher<Intent> resultLauncher;
    private RecyclerView recyclerView;
    /**
     * This is the same list the adapter shows, and the click callbacks index into it, so its
     * positions must match the adapter's.
     */
    private ArrayList items;
    private SettingsAdapter adapter;
    private View emptyView;

    // Result launcher
    private void registerResultLauncher(){
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleResult(result);
                    }

                    public void handleResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                        }
                    }
                });
    }

    // Items
    private boolean updateEmptyView(ArrayList items){
        // A false result for a null or empty list makes setItems clear the adapter; either way,
        // emptyView is removed if it is present.
        if(items == null || items.size() == 0){
            if (emptyView != null) contentContainer.removeView(emptyView);
            return false;
        }

        if (emptyView != null) contentContainer.removeView(emptyView);
        return true;
    }

    private ArrayList buildItems(){
        ArrayList items = new ArrayList();
        // parseBoolean gives true only for "true" in any letter case, so a missing key or "yes"
        // leaves the plans row out. With that row the list has eight rows, without it seven.
        boolean enableSubscriptions = Boolean.parseBoolean(config.getValue("ENABLE_SUBSCRIPTIONS"));

        if(enableSubscriptions){
            String description = getString(2131821372);
            // Premium users get a different description on the same plans row.
            if(isPremium()) description = getString(2131824050);
            MenuItem2 item = new MenuItem2(1014, description, getString(2131821953), getString(2131821642), true, 0);
            item.setValueColor(2131034174);
            items.add(item);
        }

        // A signed-out user (currentUser null) gets the login row, id 1003; a signed-in user gets
        // the account row, id 1001, with its matching title and subtitle.
        String title = currentUser == null ? getString(2131824052) : getString(2131824176);
        int type = currentUser == null ? 1003 : 1001;
        String subtitle = currentUser == null ? getString(2131821473) : getString(2131821475);
        items.add(new MenuItem2(type, title, subtitle, getString(2131821912), true, 0));
        items.add(new MenuItem2(1006, getString(2131821495), getString(2131821483), getString(2131821596), true, 0));

        String description = getString(2131821486);
        // The switch starts in the current night state, and its description follows that state.
        boolean isChecked = AppUtils.isNightModeEnabled(this);
        if(isChecked) description = getString(2131821503);
        items.add(new MenuItem2(1004, getString(2131821463), description, "", true, SettingType.SWITCH, isChecked));

        prefs.getBoolean("notification_unread");
        items.add(new MenuItem2(1005, getString(R.string.settings_notifications_title), getString(R.string.settings_notifications_subtitle), getString(R.string.settings_notifications_value), true, 0));

        items.add(new MenuItem2(1000, getString(2131824268), "", getString(2131821667), true, 0));
        items.add(new MenuItem2(1002, getString(2131824270), "", getString(2131821666), true, 0));
        items.add(new MenuItem2(1007, getString(2131824272), "", getString(2131821667), true, 0));

        return items;
    }

    private void setItems(ArrayList items){
        if(!updateEmptyView(items)){
            recyclerView.setAdapter(null);
            return;
        }

        // The activity is passed as the click listener, so row taps come back to onItemClick,
        // onToggleChanged and onActionClick.
        adapter = new SettingsAdapter(this, items, this, true);
        recyclerView.setAdapter(adapter);
    }

    // Click methods
    @Override
    public void onItemClick(int index) { }

    @Override
    public void onToggleChanged(int index, boolean isChecked) {
        // Rows are looked up by index but told apart by id, because the optional plans row shifts
        // every later position by one.
        MenuItem2 item = (MenuItem2) items.get(index);
        if(item.getId() == 1004){
            // The flip runs 200 ms after this callback returns, on the looper of the thread that
            // created the Handler. syncNightMode inverts the current mode rather than reading
            // isChecked.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNightMode(SettingsActivity.this);
                }
            }, 200);
        }
    }

    @Override
    public void onActionClick(int index) {
        MenuItem2 item = (MenuItem2) items.get(index);
        if(item == null) return;

        int type = item.getId();

        Intent intent = null;
        // Ids without a case here, such as the switch row 1004, do nothing on an action tap.
        switch (type){
            case 1014:
                intent = new Intent(this, ShowPlansSubscriptionsActivity.class);
                startActivity(intent);

                analyticsTracker.logEvent(AnalyticsEvent.BECOME_PREMIUM_CLICKED);
                break;

            case 1003:
                // The static field is set before the login screen starts, and finish() then
                // removes settings from the back stack.
                LoginActivity.mainActivityClass = SettingsActivity.class;
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;

            case 1001:
                intent = new Intent(this, MyAccountActivity.class);
                startActivity(intent);
                break;

            case 1006:
                intent = new Intent(this, TutorialActivity.class);
                startActivity(intent);
                break;

            case 1005:
                intent = new Intent(this, MyNotificationsActivity.class);
                startActivity(intent);
                break;

            case 1000:
                // Any exception from opening the page is printed and swallowed, so a failed launch
                // does not end the activity.
                try{
                    String url = "https://app.example/legal/terminos-y-condiciones";
                    WebViewLauncher.open(SettingsActivity.this, true, null, false, url, false, AppUtils.isNightModeEnabled(SettingsActivity.this),-1, -1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 1002:
                try{
                    String url = "https://app.example/legal/politica-de-privacidad";
                    WebViewLauncher.open(SettingsActivity.this, true, null, false, url, false, AppUtils.isNightModeEnabled(SettingsActivity.this),-1, -1);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 1007:
                try{
                    String url = "https://app.example/legal/tratamiento-datos-personales";
                    WebViewLauncher.open(SettingsActivity.this, true, null, false, url, false, AppUtils.isNightModeEnabled(SettingsActivity.this),-1, -1);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }
    }

    // General methods
    @Override
    public void onBackPressed() {
        // Back selects a bottom navigation item instead of calling super, so the back key does not
        // finish this activity.
        bottomNav.setSelectedItemId(2131231188);
    }

    @Override
    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        // registerForActivityResult must be called before the activity is started, which is why it
        // comes first in onCreate.
        registerResultLauncher();
        setContentLayout(2131427367);

        getSupportActionBar().setTitle(getString(2131824182));

        // The content layout has to be set first, or this lookup cannot find the list.
        recyclerView = findViewById(2131231280);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        items = buildItems();

        setItems(items);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including on return from the screens opened
        // above.
        selectMenuItem(2);
    }

    // Static methods
    static void updateNightMode(SettingsActivity activity){
        // A static entry point, so the delayed Runnable can reach the private toggle.
        activity.syncNightMode();
    }

    // Switches to the opposite of the current night mode and stores the choice
    private void syncNightMode() {
        // Masking keeps only the night bits. For example, UI_MODE_NIGHT_NO leads to MODE_NIGHT_YES
        // and stores true; an undefined value matches neither case and nothing changes.
        int modeActual = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (modeActual) {
            case Configuration.UI_MODE_NIGHT_NO:
                AppUtils.log(tag, "Modo oscuro desactivado");
                // AppCompat recreates started activities when the default mode changes, and
                // MyApplication applies the stored key again at the next launch.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                prefs.putBoolean("night_mode", true);
                break;

            case Configuration.UI_MODE_NIGHT_YES:
                AppUtils.log(tag, "Modo oscuro activado");
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                prefs.putBoolean("night_mode", false);
                break;
        }
    }
}
