package com.dalrirex.minecrafthouses.notifications;

import utils.AccessTokenHolder;
import utils.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalrirex.minecrafthouses.MainActivity;

import app.res.PreferencesHelper;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import helpers.NotificationHelper;
import models.User;

/**
 * MyFirebaseMessagingService es una clase que maneja las notificaciones que llegan
 * al dispositivo desde un servicio de mensajería en la nube (FCM). Esta clase
 * extiende de FirebaseMessagingService y se utiliza para filtrar qué mensajes
 * deben mostrarse y cuáles deben ignorarse. Solo se procesan mensajes con el
 * campo "action" igual a "default".
 * Además, esta clase también implementa la recepción de tokens, donde se
 * actualizan preferencias compartidas y se maneja la lógica para registrar el
 * token en el servidor.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private User user;
    private Realm realm;

    private NotificationHelper notifier;

    /**
     * Muestra una notificación enviada desde FCM.
     * Crea una notificación usando NotificationHelper y los datos
     * recibidos. La notificación incluye título, mensaje y un Intent a abrir
     * cuando se toca la notificación (MainActivity).
     *
     * @param title Título de la notificación.
     * @param message Cuerpo/mensaje de la notificación.
     * @param data Datos adicionales recibidos en el mensaje.
     */
    private void showNotification(String title, String message, Map data) {
        // A random id per message keeps each notification separate instead of replacing an earlier
        // one with the same id. Two messages can still get the same id by chance, and then the
        // later one replaces the earlier.
        int id = AppUtils.randomInt(0, 9999999);
        // This is the local time of receipt on the device, in its default time zone, as 19
        // characters such as "yyyy-MM-dd HH:mm:ss". It is not the time the message was sent.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        displayNotification(getApplicationContext(), id, title, message, timeStamp, intent);

    }

    /**
     * Publica la notificación en el sistema.
     * Inicializa NotificationHelper, configura el Intent y llama al método
     * para mostrar la notificación.
     *
     * @param context Contexto de la aplicación.
     * @param id ID único de la notificación.
     * @param title Título de la notificación.
     * @param message Mensaje de la notificación.
     * @param timeStamp Marca de tiempo del mensaje.
     * @param intent Intent asociado a la notificación.
     */
    private void displayNotification(Context context, int id, String title, String message,
                                     String timeStamp, Intent intent) {

        notifier = new NotificationHelper(context);
        // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a fresh task on tap.
        // Any activities already in the app's task are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notifier.show(id, title, message, timeStamp, intent,
                true);

    }

    /**
     * Método principal llamado cuando llega un mensaje desde FCM.
     * Filtra los mensajes para procesar solo aquellos que tienen la acción "default".
     * Obtiene datos del mensaje como título, mensaje y acción, y crea la notificación
     * correspondiente utilizando showNotification.
     *
     * @param remoteMessage Objeto que contiene los datos del mensaje recibido.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        realm = Realm.getDefaultInstance();
        user = realm.where(User.class).findFirst();
        realm.close();

        // This logs the whole data map in the form "{key=value, ...}".
        String payload = String.valueOf(remoteMessage.getData());
        AppUtils.log("Notificaciones", "" + payload);

        //Compruebo si el mensaje contiene el prefijo de tema topic.
        if (remoteMessage.getFrom().startsWith("/topics/")) {

        }

        Map data = remoteMessage.getData();

        // A missing or empty "action" becomes "default" below, so such messages are still shown.
        // Any other action value falls through the switch and shows nothing.
        String action = (String) data.get("action");
        String title = (String) data.get("title");
        String message;
        try {
            message = (String) data.get("message");
        } catch (Exception e) {
            AppUtils.log("MyFirebaseMsgService", "Message of notification not avaible");
            message = "";
        }
        // A missing message becomes an empty body rather than null.
        if (AppUtils.isEmpty(message)) {
            message = "";
        }
        if (AppUtils.isEmpty(action)) action = "default";
        switch (action) {

            case "default":

                AccessTokenHolder.enabled = false;
                // A missing or empty title is shown as an empty string.
                showNotification(!AppUtils.isEmpty((String)data.get("title")) ? (String)data.get("title") : "", message, data);
                break;
        }
    }

    /**
     * Llamado cuando se genera o actualiza el token de registro.
     * Guarda el token en preferencias compartidas.
     * Si el usuario ya está logueado, llama a RegistrationIntentService para
     * registrar el token en el servidor.
     *
     * @param s El nuevo token generado.
     */

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        AppUtils.log("MyFirebaseMsgService", "Nuevo token: " + s);

        AppUtils.log("MyFirebaseMsgService", "Refreshed token: " + s);

        // The token is stored before any server call, so it is kept even when no user exists and
        // registration is skipped.
        SharedPreferences.Editor editor = PreferencesHelper.getPreferences(this.getBaseContext()).edit();
        editor.putString("KDKLCASDFLNXSJDFSDYHFSDF", s);
        editor.apply();

        realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();

        // Server registration needs a user id. With no stored user, only the local copy above is
        // kept.
        if (user != null) {
            Intent registerIntent = new Intent(this, RegistrationIntentService.class);
            registerIntent.putExtra("IDUser", user.getId());
            // The value "default" sends RegistrationIntentService to its register branch rather
            // than the topic branches.
            registerIntent.putExtra("key", "default");
            // If the system refuses the start, the failure is only logged, and the token is not
            // registered until a later start.
            RegistrationIntentService.startServiceSafely(getApplicationContext(), registerIntent);
        } else AppUtils.log("MyFirebaseMsgService", "Usuario null en MyFirebaseInstanceID");
        realm.close();

    }

}
