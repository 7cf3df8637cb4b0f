/*
 * Launch screen that logs an access event and, if a user is signed in, refreshes the access token.
 * After a successful refresh it fetches the user's profile and saves it to Realm. Every branch
 * ends in navigateToMain, which runs SessionLoader and then opens MainActivity and closes the
 * splash whatever the session result.
 */
package com.dalrirex.minecrafthouses;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import auth.SessionLoader;
import listeners.UserListener;
import models.ToolbarConfig;
import models.User;
import analytics.AnalyticsEvent;
import utils.AppUtils;

public class SplashScreenActivity extends BaseActivity {

    @Override
    protected ToolbarConfig createToolbarConfig() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_splash_screen);
        //Analytics
        analyticsTracker.logEvent(AnalyticsEvent.ACCESS);
        loadSession();
    }

    private void loadSession(){
        if(currentUser==null){
            navigateToMain();
            return;
        }
        // The profile is fetched only after a successful refresh. A failed refresh skips the fetch
        // and goes on with the stored user.
        refreshAccessToken(rootLayout,result->{
            if(result){
                housesApiClient.fetchUserProfileAsync(currentUser, new UserListener() {
                    @Override
                    public void onUser(User user,int code) {
                        if(user!=null){
                            try{
                                // copyToRealmOrUpdate inserts or overwrites the stored User and
                                // has to run inside this open write transaction.
                                database.beginTransaction();
                                database.copyToRealmOrUpdate(user);
                                database.commitTransaction();
                            }
                            catch (IllegalStateException e){
                                e.printStackTrace();
                            }
                        }
                        // Called even when no user came back, so the splash always moves on.
                        navigateToMain();
                    }
                });
            }else {
                navigateToMain();
            }
        });
    }

    private void navigateToMain(){
        // A failed status check is only logged; MainActivity is opened either way.
        new SessionLoader(this,taskExecutor,credentials).execute(currentUser, (result, status) -> {
            if(!handleServerStatus(status,true,rootLayout,null)){
                AppUtils.log(logTag,"El Access Token ha caducado.");
            }
            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        // This call replaces all existing flags, so the light status bar flag has to be OR-ed in
        // afterwards, not before.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The light status bar flag exists from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void setWindowFlags() {
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
    }
}
