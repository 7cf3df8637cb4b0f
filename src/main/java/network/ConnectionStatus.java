/*
 * Classifies the active network as none, Wi-Fi or mobile through ConnectivityManager, and
 * getConnectivityStatus only ever returns one of the three int constants below.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device is online (the screens check it before loading). */
public class ConnectionStatus {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service, no active network, and a network that is still connecting all count
        // as offline.
        if (network == null || !network.isConnected()) return TYPE_NOT_CONNECTED;
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
        return network.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
