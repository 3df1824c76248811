/*
 * Registers a platform network callback for networks that have internet access over Wi-Fi or
 * cellular. The callback logs capability changes and lost networks. On a lost network it also
 * shows a short Toast, unless the GatedValue gate is on. Below API 24 it logs and registers
 * nothing. The context passed in is captured by the callback for the Toast.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.widget.Toast;

import java.util.Arrays;

public abstract class NetworkMonitor {

    public static void setupNetworkListener(final Context context) {
        // Returning here means no callback is registered at all on these devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            AppLog.logInfo("MelvovoApplication", "setupNetworkListener.SDK_INT.M.false");

            return;
        }

        // A request listing several transport types matches a network that has any one of them,
        // while the internet capability is required.
        final NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(final Network network) {
                super.onAvailable(network);
            }

            @Override
            public void onCapabilitiesChanged(Network network,
                                              NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);

                // getCapabilities() exists only from API 31, so on older devices capability
                // changes are silently ignored.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    return;
                }

                AppLog.logInfo("MelvovoApplication", "networkCallback.onCapabilitiesChanged" +
                        ".capabilities="
                        + Arrays.toString(networkCapabilities.getCapabilities())
                );
            }

            @Override
            public void onLost(final Network network) {
                super.onLost(network);

                AppLog.logInfo("MelvovoApplication", "networkCallback.onLost");

                // The Toast appears only while GatedValue.isEnabled() is false.
                GatedValue.runUnlessEnabled(
                        () -> showLostToast("networkCallback.onLost", context)
                );
            }

            public static void showLostToast(String text,
                                             Context context) {
                MessageUtils.showToastMessage(text, context, Toast.LENGTH_SHORT);
            }
        };

        // requestNetwork keeps this callback registered and may ask the system to bring up a
        // matching network; the shown code never unregisters it.
        context.getSystemService(ConnectivityManager.class)
                .requestNetwork(networkRequest, networkCallback);
    }
}
