/*
 * Reports the device's current connection state and a local IP address for the rest of the app.
 * DetectNetWork reads the active network from the system connectivity service and packs the result
 * into a NetState. getLocalIpAddress walks the device's network interfaces and returns the first
 * address that is not loopback.
 */
package com.zennolin.ecar.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkHelper {
    /**
     * workType stays 0 when the network is not connected and when the type is neither "WIFI" nor
     * "MOBILE". Check isConect before trusting it.
     */
    public static NetState DetectNetWork(Context context) {
        // 获得网络状态管理器
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, which sends control to the else branch.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        NetState ns = new NetState();
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                // 当前网络是连接的
                if (networkInfo.getTypeName().equals("WIFI")) {
                    ns.workType = 1;
                }
                if (networkInfo.getTypeName().equals("MOBILE")) {
                    ns.workType = 0;
                }
                // Set only when the active network is connected. Otherwise it keeps its default of
                // false.
                ns.isConect = true;
            }
        } else {
            // 连接断开
            ns.isConect = false;
        }
        return ns;
    }

    /**
     * The fields are package-private and are written only by DetectNetWork, so callers outside
     * this package read them through the getters.
     */
    public static class NetState {
        boolean isConect;
        int workType;

        public int getWorkType() {
            return workType;
        }

        public boolean isConect() {
            return isConect;
        }
    }

    // 返回第一个非回环地址
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                // Addresses are taken in the order the platform lists them, with no filter by
                // family, so the result can be IPv6 if that address comes first.
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // Returning here means later interfaces are never examined.
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        // This is reached when every address is loopback or when enumeration throws
        // SocketException, so callers must treat "" as no address.
        return "";
    }
}
