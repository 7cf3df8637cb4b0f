/*
 * Sets up process-wide state when the app starts: installs MultiDex, initialises several helpers
 * with the application, makes a Realm configuration the default database, seeds the shared id
 * counter from stored rows and applies the saved night mode. Realm.init runs before the
 * configuration is built, and the default is set before anything reads Realm. The night_mode key
 * read here is the one SettingsActivity writes, so a toggled mode comes back on the next launch.
 */
package com.dalrirex.minecrafthouses;

import utils.AppUtils;
import utils.Preferences;
import executor.ApiCredentials;
import executor.TaskExecutor;
import models.CachedItem;
import helpers.PackageHelper;
import logging.LogSafeWrapper;
import json.JsonInputValidator;
import credentials.CredentialsValidator;
import androidx.multidex.MultiDex;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmResults;

import java.util.concurrent.atomic.AtomicInteger;

public class MyApplication extends Application {

    private static MyApplication instance;
    /**
     * Public counter shared across the app; onCreate replaces it with a new object, so code must
     * read MyApplication.lastId after startup rather than keep an earlier reference.
     */
    public static AtomicInteger lastId = new AtomicInteger();
    private final String tag = this.getClass().getSimpleName();

    private final TaskExecutor taskExecutor;
    private final ApiCredentials mainThread;
    private final int mode;

    public TaskExecutor getTaskExecutor() { return taskExecutor; }

    public ApiCredentials getMainThread() { return mainThread; }

    public MyApplication(){
        mode = 1;
        taskExecutor = new TaskExecutor();
        mainThread = new ApiCredentials();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed as soon as the base context is attached, before classes from
        // secondary dex files are needed.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        PackageHelper.init(this);
        LogSafeWrapper.init(this);
        JsonInputValidator.init(this);
        CredentialsValidator.init(this);

        Realm.init(instance);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("minecrafthouses.realm")
                .schemaVersion(1L)
                .migration(new RealmMigrationHandler())
                .build();

        Realm.setDefaultConfiguration(config);

        // This instance is opened only to read the id maximum and is closed right after.
        Realm realm = Realm.getInstance(config);
        lastId = readLastId(realm, "id", CachedItem.class);
        realm.close();

        boolean darkmode = new Preferences(this).getBoolean("night_mode");
        AppUtils.log(tag, "Dark Mode MyApplication: " + darkmode);
        AppCompatDelegate.setDefaultNightMode(darkmode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Returns a new counter holding the largest value of the given column among CachedItem rows,
     * or 0 when there are none; for stored ids 3, 7 and 5 it starts at 7.
     */
    private AtomicInteger readLastId(Realm realm, String columna, Class<CachedItem> clase){
        RealmResults resultados = realm.where(clase).findAll();
        return resultados.size() > 0 ? new AtomicInteger(resultados.max(columna).intValue()) : new AtomicInteger();
    }

    // Migrations
    class RealmMigrationHandler implements RealmMigration {

        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            realm.getSchema();
        }
    }
}
