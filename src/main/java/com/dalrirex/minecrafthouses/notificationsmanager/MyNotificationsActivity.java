package com.dalrirex.minecrafthouses.notificationsmanager;

import utils.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dalrirex.minecrafthouses.BaseActivity;
import com.dalrirex.minecrafthouses.MainActivity;
import com.dalrirex.minecrafthouses.R;

import enums.ToolbarStyle;
import listeners.ActionListener;
import listeners.OnTokenRefreshListener;
import listeners.ResultCallback;
import network.ConnectionStatus;
import notifications.NotificationsActivity;
import adapters.NotificationsAdapter;
import items.NotificationItem;
import models.ToolbarConfig;
import utils.AccessTokenHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Clase que gestiona la actividad de las notificaciones de usuario.
 * Extiende BaseActivity e implementa los listeners para interactuar con las notificaciones.
 */
public class MyNotificationsActivity extends BaseActivity implements NotificationsAdapter.NotificationItemListener, ResultCallback {

    private final String TAG = getClass().getSimpleName();

    private NotificationsActivity controller;

    private NotificationsAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View emptyView;

    /**
     * This holds NotificationItem objects and stays null until the first successful load.
     */
    private ArrayList notifications;
    private ViewGroup contentContainer;

    /**
     * The flag is static, so it is shared by every instance of this activity and outlives it; the
     * snackbar belongs to this one.
     */
    private Snackbar snackbar;
    private static boolean snackbarShown = false;

    /**
     * Método que se llama cuando se inicia la actividad.
     * Configuración inicial de la actividad, la interfaz de usuario, el RecyclerView y los datos.
     *
     * @param savedInstanceState Estado anterior de la actividad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent and then added at index 0, so views the base
        // layout adds later stay after it.
        View contentView = inflater.inflate(R.layout.activity_list_notifications, null, false);

        rootLayout.addView(contentView, 0);

        getSupportActionBar().setTitle(getString(R.string.list_of_notifications_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // currentUser must be set before any fetch, because fetchNotifications passes it to the
        // controller.
        currentUser = loadCurrentUser();

        controller = new NotificationsActivity(taskExecutor, credentials);

        contentContainer = (ViewGroup) findViewById(R.id.container);
        // Cargo el RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the list before reloading. The list or empty state is
                // rebuilt in onResult.
                clearNotifications();
                fetchNotifications();
            }
        });

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        int statusConnection = ConnectionStatus.getConnectivityStatus(this);

        // When offline at start, no fetch happens and the list stays empty until a
        // pull-to-refresh.
        if (statusConnection != ConnectionStatus.TYPE_NOT_CONNECTED) {
            showLoadingAndFetch();
        } else {
            showNoConnectionSnackbar();
        }

    }

    /**
     * Método para crear la configuración de la toolbar.
     *
     * @return ToolbarConfig.
     */
    @Override
    protected ToolbarConfig createToolbarConfig() {
        return new ToolbarConfig.ToolbarConfigBuilder()
                .setStyle(ToolbarStyle.TOP_BAR_DEFAULT)
                .setShowBackButton(true)
                .build();
    }

    /**
     * Método para crear las opciones del menú.
     *
     * @param menu Menú de opciones.
     * @return true si el menú es creado correctamente.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so the menu is empty. The up button is still handled in
        // onOptionsItemSelected.
        return true;
    }

    /**
     * Método que se llama cuando una opción del menú es seleccionada.
     *
     * @param item Ítem del menú seleccionado.
     * @return true si la opción seleccionada es manejada.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like back, including the redirect when the screen was opened from a
        // notification.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Método para manejar el botón de retroceso.
     * Redirige a la actividad principal si es necesario.
     */
    @Override
    public void onBackPressed() {

        //Si hemos llegado por la notificación empujada, nos redirige a la actividad principal.
        if (getIntent()!=null){
            // When opened from a notification, MainActivity is started as the root of a fresh
            // task, so closing this screen lands on the main screen.
            if(getIntent().getBooleanExtra("from_notify",false)){
                Intent intent = new Intent(MyNotificationsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * Método que es llamado cuando se reciben nuevos intents.
     *
     * @param intent Intent recibido.
     */
    @Override
    protected void handleIntent(Intent intent) {
        String type = intent.getStringExtra("type");
    }

    /**
     * Método que se llama cuando se recibe el resultado de la descarga de notificaciones.
     * Se actualiza la UI según el resultado obtenido.
     *
     * @param result Resultado de la operación.
     * @param resultCode Código del resultado.
     */
    @Override
    public void onResult(Object result, int resultCode) {

        // Both loading indicators are cleared first, so neither stays visible after any of the
        // early returns below.
        this.hideProgress(rootLayout, true);
        swipeRefresh.setRefreshing(false);

        // The listener repeats the fetch after a successful access token refresh. A failed refresh
        // is only logged.
        OnTokenRefreshListener listener = new OnTokenRefreshListener() {

            @Override
            public void onTokenRefreshed(boolean success) {
                if (success) {
                    AppUtils.log(TAG, "Hemos generado un nuevo AccessToken y volvemos a descargar las listas");
                    fetchNotifications();
                } else {
                    AppUtils.log(TAG, "ACCESSTOKEN Resultado: " + success);
                }
            }
        };

        // A false result ends handling here. The listener is handed over so the fetch can be
        // repeated after a refresh.
        if (!handleServerStatus(resultCode,true, contentContainer, listener)) return;

        // Comprobamos que haya datos
        if (result == null) {
            showError(rootLayout, getString(R.string.prediverse_error_client));
            return;
        }

        // For an accepted code, the result must be an ArrayList of NotificationItem, because the
        // cast is unchecked.
        showNotifications((ArrayList<NotificationItem>) result);

        //Se marcan todas las notificaciones como leídas
        markAllAsRead();

    }

    /**
     * Abre el enlace de la notificación: una URL en el navegador o una actividad
     * de la aplicación con los extras de la notificación.
     *
     * @param view Vista de la notificación.
     * @param item Notificación pulsada.
     * @param position Posición de la notificación en la lista.
     */
    @Override
    public void onItemClick(View view, NotificationItem item, int position) {
        if (item == null) return;

        Intent intent;
        // A link starting with "http" (which also covers "https") opens in an external app. Any
        // other link is taken as a class name relative to the package name, for example "a.B"
        // becomes "<package>.a.B".
        if (!AppUtils.isEmpty(item.getUrlButtonOpen())) {
            if (item.getUrlButtonOpen().startsWith("http")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(item.getUrlButtonOpen()));
                startActivity(intent);
            } else {
                try {
                    // Only ClassNotFoundException is caught. An unknown class name leaves this
                    // screen open and logs a stack trace.
                    Class<?> myClass = Class.forName(getApplicationContext().getPackageName() + "." + item.getUrlButtonOpen());
                    intent = new Intent(MyNotificationsActivity.this, myClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (!item.getParams().isEmpty()) {
                        // Every extra is sent as a String, so 5 becomes "5" and null becomes
                        // "null". Entries are removed from the item's own map as they are copied,
                        // so after this tap the item carries no extras.
                        Iterator iterator = item.getParams().entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry pairs = (Map.Entry) iterator.next();
                            intent.putExtra("" + pairs.getKey(), "" + pairs.getValue());
                            iterator.remove();
                        }
                    }
                    startActivity(intent);
                    // The target replaces the whole task because of CLEAR_TASK, and this activity
                    // is finished as well.
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Abre la actividad de la aplicación indicada por la notificación.
     *
     * @param view Vista seleccionada.
     * @param item Notificación pulsada.
     * @param position Posición de la notificación en la lista.
     */
    @Override
    public void onActionClick(View view, NotificationItem item, int position) {

        if (item == null) return;

        // An empty activity name makes the tap do nothing. No extras are passed on this path.
        if (!AppUtils.isEmpty(item.getActivityAndroid())) {
            try {
                Class<?> myClass = Class.forName(getApplicationContext().getPackageName() + "." + item.getActivityAndroid());
                Intent intent = new Intent(MyNotificationsActivity.this, myClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    //--- PRIVATES METHODS ---//

    /**
     * Verifica si la lista de notificaciones está vacía y muestra una vista vacía.
     *
     * @return True si hay notificaciones, false si la lista está vacía.
     */
    private boolean updateEmptyState() {
        // A null or empty list shows the empty view. Any previous empty view is removed first, so
        // at most one is attached.
        if (notifications==null || notifications.size() == 0) {
            if(emptyView!=null) contentContainer.removeView(emptyView);
            emptyView = createErrorView(contentContainer, getString(R.string.timeline_empty_title), getString(R.string.timeline_empty_desc), null, null);
            return false;
        } else if(emptyView!=null) contentContainer.removeView(emptyView);

        return true;
    }

    private void clearNotifications() {
        if (notifications != null) {
            // clear() empties the list the current adapter was built on, so the notify below
            // redraws it as empty before a new list is assigned.
            notifications.clear();
            notifications = new ArrayList();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The RecyclerView keeps this old adapter until showNotifications attaches a new one.
        adapter = null;
    }

    /**
     * Recupera las notificaciones desde el controlador.
     */
    private void fetchNotifications() {
        // The access token is read on every call, so a retry after a refresh uses the new token.
        controller.loadNotifications(currentUser, AccessTokenHolder.get(), this);
    }

    /**
     * Muestra una vista de carga y ejecuta la recuperación de notificaciones.
     */
    private void showLoadingAndFetch() {
        showProgress(rootLayout, null, true, false);
        fetchNotifications();
    }

    /**
     * Marca todas las notificaciones como leídas.
     */
    private void markAllAsRead() {
        controller.markAsRead(currentUser, AccessTokenHolder.get(), new ResultCallback() {
            @Override
            public void onResult(Object result, int resultCode) {
                AppUtils.log(TAG, "Marcadas como leídas " + resultCode);
                // RESULT_OK is set once the mark-as-read call answers, whatever its resultCode.
                setResult(Activity.RESULT_OK);
            }
        });
    }

    /**
     * Muestra las notificaciones en el RecyclerView.
     *
     * @param notifications Lista de notificaciones a mostrar.
     */
    private void showNotifications(ArrayList<NotificationItem> notifications) {
        this.notifications = notifications;
        // An empty list keeps whatever adapter is already attached. After a pull-to-refresh, that
        // adapter's list has already been cleared.
        if(!updateEmptyState()) return;
        adapter = new NotificationsAdapter(this, notifications);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemListener(this);
    }

    /**
     * Muestra un snackbar informando que no hay conexión a Internet.
     */
    private void showNoConnectionSnackbar() {
        // The action only opens Wi-Fi settings. Coming back does not reload the list.
        snackbar = showSnackbar(rootLayout, getString(R.string.common_no_connection_snackbar), getString(R.string.common_turn_on), new ActionListener() {
            @Override
            public void onAction() {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        snackbarShown = true;
    }
}
