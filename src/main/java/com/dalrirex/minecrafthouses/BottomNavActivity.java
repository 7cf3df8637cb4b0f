/*
 * Base for screens that share a bottom navigation bar. onCreate inserts the bar layout into
 * rootLayout, listens for tab selections, and looks up the content container that setContentLayout
 * fills. Choosing a tab starts the matching activity and finishes the current one, so tabs replace
 * each other instead of stacking. On creation it also looks for a stored user with a usable token
 * and passes it to the onUserLoaded hook.
 */
package com.dalrirex.minecrafthouses;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import enums.ToolbarStyle;
import models.ToolbarConfig;
import models.User;

public abstract class BottomNavActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener {

    protected BottomNavigationView bottomNav;
    protected FrameLayout contentContainer;
    private boolean menuReady = false;

    /**
     * Reads the first stored User. A token that is null, empty or the literal text "null" counts
     * as no session: the hook is skipped and null is returned.
     */
    public User loadCurrentUser(){
        User user = database.where(User.class).findFirst();
        if(user!=null && user.getToken()!=null && !user.getToken().equals("") && !user.getToken().equals("null")){
            onUserLoaded(user);
            return user;
        }
        return null;
    }

    /**
     * The argument is a position in the menu, not a menu item id.
     */
    public void selectMenuItem(int item){
        bottomNav.getMenu().getItem(item).setChecked(true);
    }

    @Override
    protected void setContentLayout(int layoutResID) {
        LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and inserted at index 0, so it sits beneath views already in the
        // container. contentContainer is only set in onCreate, so subclasses must call this after
        // super.onCreate.
        View contentView = inflater.inflate(layoutResID,null,false);
        contentContainer.addView(contentView,0);
    }

    /**
     * Hook for subclasses. loadCurrentUser calls it only when the token check passes.
     */
    public void onUserLoaded(User user){

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.navigation_search:
                intent = new Intent(this, MainActivity.class);
                break;
            case R.id.navigation_favorites:
                intent = new Intent(this, FavoritesActivity.class);
                break;
            case R.id.navigation_profile:
                intent = new Intent(this, SettingsActivity.class);
                break;
            // Unknown items are reported as handled without navigating.
            default:return true;
        }
        startActivity(intent);
        finish();
        // With no enter or exit animation, the switch looks like a tab change rather than a new
        // screen.
        overridePendingTransition(0,0);
        return true;
    }

    @Override
    protected ToolbarConfig createToolbarConfig() {
        return new ToolbarConfig.ToolbarConfigBuilder()
                .setStyle(ToolbarStyle.TOP_BAR_CENTERED)
                .setShowBackButton(true)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View navView = inflater.inflate(R.layout.view_bottom_navigation,null,false);
        rootLayout.addView(navView,0);
        bottomNav = findViewById(R.id.nav_view);
        bottomNav.setOnItemSelectedListener(this);
        contentContainer = findViewById(R.id.content);
        // The returned user is discarded here; subclasses receive it through onUserLoaded.
        loadCurrentUser();
    }

}
