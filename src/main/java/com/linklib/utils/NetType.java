/*
 * Reads the hardware address of a named network interface and formats it as colon-separated
 * uppercase hex. The context argument is not used.
 */
package com.linklib.utils;

import android.content.Context;

import java.net.NetworkInterface;

/**
 * A network interface of the device.
 */
public enum NetType {
    ETH("eth0");

    private final String iface;

    NetType(String iface) {
        this.iface = iface;
    }

    /**
     * The interface's MAC as "AA:BB:CC:DD:EE:FF"; all zeros when the device has no such interface.
     */
    public String getMac(Context context) {
        byte[] mac = null;
        try {
            NetworkInterface ni = NetworkInterface.getByName(iface);
            // A missing interface, one with no address, or any lookup error leaves mac null, and
            // it then falls back to six zero bytes.
            mac = ni == null ? null : ni.getHardwareAddress();
        } catch (Exception ignore) {
        }
        if (mac == null) {
            mac = new byte[6];
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // %02X pads each byte to two digits, so 10 becomes 0A. Formatter treats a negative
            // byte as unsigned, so -1 gives FF.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
