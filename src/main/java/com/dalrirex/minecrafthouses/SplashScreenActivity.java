package com.dalrirex.minecrafthouses;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import b5.ErrorLogger;
import l5.SessionLoader;
import o5.UserListener;
import w5.ToolbarConfig;
import w5.User;
import x5.AnalyticsEvent;

/**
 * Entry screen. Every path ends in navigateToMain, which opens MainActivity and finishes this
 * screen, so it never stays on the back stack.
 */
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
        AnalyticsTracker.trackEvent(AnalyticsEvent.ACCESS);
        loadSession();
    }

    private void loadSession(){
        // With no session token there is nothing to refresh, so go straight on.
        if(sessionToken==null){
            navigateToMain();
            return;
        }
        // Only a successful refresh fetches the user first. A failed refresh still reaches the
        // main screen.
        refreshAccessToken(rootLayout,result->{
            if(result){
                userRepository.fetchUser(sessionToken, new UserListener() {
                    @Override
                    public void onUserLoaded(User user,int code) {
                        if(user!=null){
                            try{
                                database.beginTransaction();
                                database.saveOrUpdate(user);
                                database.commit();
                            }
                            catch (IllegalStateException e){
                                e.printStackTrace();
                            }
                        }
                        navigateToMain();
                    }
                });
            }else {
                navigateToMain();
            }
        });
    }

    private void navigateToMain(){
        // MainActivity starts whatever status comes back. A rejected status is only logged.
        new SessionLoader(this,serverUrl,appKey).execute(sessionToken, (result, status) -> {
            if(!handleResponseCode(status,true,rootLayout,null)){
                ErrorLogger.logError(logTag,"El Access Token ha caducado.");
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
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // OR keeps the hide-navigation flag set just above. Setting the light status bar flag
            // alone would clear it. The flag exists only from API 23 (M).
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void setTransparentStatusBar() {
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
    }
}
