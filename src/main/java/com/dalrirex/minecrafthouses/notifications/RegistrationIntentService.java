package com.dalrirex.minecrafthouses.notifications;

import utils.AppUtils;

import executor.ApiCredentials;
import executor.TaskExecutor;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.download.HousesApiClient;
import app.res.PreferencesHelper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dalrirex.minecrafthouses.MyApplication;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Servicio en segundo plano cuya función es obtener el token de registro
 * del dispositivo.
 *
 * Este servicio es responsable de:
 * - Obtener el token del dispositivo.
 * - Enviar ese token a tu servidor para que el dispositivo quede registrado.
 * - Suscribir o cancelar la suscripción del dispositivo a determinados topics.
 */
public class RegistrationIntentService extends IntentService {
    private final String tag = getClass().getSimpleName();

    /**
     * This is set from the "IDUser" extra of each intent, for the log. sendRegistrationToServer
     * takes the user of its own intent, since a later intent may overwrite this field first.
     */
    private String userId = null;

    /**
     * Constructor de la clase RegistrationIntentService.
     * Extiende IntentService, utilizado para ejecutar tareas en segundo plano.
     */
    public RegistrationIntentService() {
        // This name is used for the IntentService worker thread.
        super("RegistrationIntentServiceNew");
    }

    /**
     * Método que se ejecuta al iniciar el servicio. Recupera el token del dispositivo
     * utilizando FirebaseMessaging y maneja las diferentes acciones según el parámetro "key".
     *
     * @param intent Intent que contiene información sobre la acción requerida (por ejemplo, suscribir o cancelar suscripción).
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        try {
            userId = intent.getStringExtra("IDUser");
            AppUtils.log(tag, "Registration Intent Service " + userId);

            //Token ID
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        AppUtils.log(tag, "Error al obtener el ID device" + task.getException());
                        return;
                    }

                    String token = task.getResult();
                    AppUtils.log(tag, "ID Device listo 2: " + token);

                    String key = intent.getStringExtra("key");

                    // The "key" extra must be present, because switching on a null String throws
                    // NullPointerException. Any value other than "subscribe" or "unsubscribe"
                    // registers the token.
                    switch (key) {
                        case "subscribe":
                            String topic = intent.getStringExtra("topic");
                            subscribeToTopic(topic, token);
                            break;
                        case "unsubscribe":
                            String topicU = intent.getStringExtra("topic");
                            unsubscribeFromTopic(topicU, token);
                            break;
                        default:
                            // Registrar el token en el servidor
                            sendRegistrationToServer(token, intent.getStringExtra("IDUser"));

                            // Notificar que el registro se completó
                            Intent registrationComplete = new Intent("registrationComplete");
                            // Receivers must match the "registrationComplete" action. It is sent
                            // right after sendRegistrationToServer returns, not when the server
                            // answers.
                            LocalBroadcastManager.getInstance(RegistrationIntentService.this)
                                    .sendBroadcast(registrationComplete);
                            break;
                    }
                    // Stops only if no intent has been started since this one.
                    stopSelf(intent.getIntExtra("startId", 0));
                }
            });

        } catch (Exception e) {
            AppUtils.log(tag, "Failed to complete token refresh " + e);
            // This runs only if setting up the token request throws. Failures inside the listener
            // are not caught here.
            stopSelf(intent.getIntExtra("startId", 0));
        }

    }

    /**
     * Método llamado cuando el servicio es iniciado.
     * Imprime un mensaje de log indicando que el servicio ha comenzado.
     *
     * @param intent Intent recibido al iniciar el servicio.
     * @param flags Banderas del servicio.
     * @param startId Identificador único para esta solicitud.
     * @return El valor devuelto por la implementación de IntentService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppUtils.log(tag, "Starting " + tag + " service");
        intent.putExtra("startId", startId);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Arranca el servicio; si el sistema no permite arrancarlo, registra el error
     * en lugar de propagar la excepción.
     *
     * @param context Contexto de la aplicación.
     * @param intent Intent que contiene los datos necesarios para iniciar el servicio.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            // Starting a service from the background can throw IllegalStateException on newer
            // Android versions. It is caught so the caller keeps running, and the intent is then
            // dropped.
            context.startService(intent);
        } catch (IllegalStateException e) {
           AppUtils.log("RegistrationIntentServiceNew", "No se pudo arrancar el servicio. " + e);
        }
    }

    /**
     * Método para enviar el token del dispositivo al servidor.
     * Si el token es válido y hay un usuario, se envía el token al apiClient
     * del servidor y se guarda el token en las preferencias compartidas.
     *
     * @param token El token de FCM a registrar en el servidor.
     * @param userId El usuario del intent que pidió el registro.
     */
    private void sendRegistrationToServer(String token, String userId) {

        AppUtils.log(tag, "Usuario: : " + userId);
        AppUtils.log(tag, "Token a resgitrar: " + token);

        // Both values are required. Otherwise nothing is sent and the token is not saved here.
        if (token != null && userId != null) {

            TaskExecutor taskExecutor = ((MyApplication) this.getApplication()).getTaskExecutor();
            ApiCredentials credentials = ((MyApplication) this.getApplication()).getMainThread();

            HousesApiClient apiClient = new HousesApiClient(this, taskExecutor, credentials);
            apiClient.registerDeviceAsync(token, userId, null);

            // The key string is the same one written in MyFirebaseMessagingService.onNewToken.
            SharedPreferences.Editor editor = PreferencesHelper.getPreferences(this.getBaseContext()).edit();
            editor.putString("KDKLCASDFLNXSJDFSDYHFSDF", token);
            editor.apply();

        }

    }

    /**
     * Suscribe el dispositivo a un topic de FCM.
     *
     * @param topic El topic al cual se desea suscribir.
     * @param token El token del dispositivo.
     */
    public void subscribeToTopic(String topic, String token) {
        // The token is only checked for null; the topic subscription itself does not use it. The
        // returned Task is not awaited, so the log line comes before the subscription completes.
        if (token != null) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            AppUtils.log(tag, "Subscribed to topic: " + topic);
        } else {
            AppUtils.log(tag, "error: gcm registration id is null");
        }
    }

    /**
     * Cancela la suscripción del dispositivo a un topic de FCM.
     *
     * @param topic El topic del cual se desea cancelar la suscripción.
     * @param token El token del dispositivo.
     */
    public void unsubscribeFromTopic(String topic, String token) {
        // A null token does nothing here and, unlike subscribeToTopic, logs nothing.
        if (token != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            AppUtils.log(tag, "Unsubscribed from topic " + topic);
        }

    }
}
