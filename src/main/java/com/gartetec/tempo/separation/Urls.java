package com.gartetec.tempo.separation;

import java.net.InetAddress;

/**
 * Addresses of the separation models. The server is the setting "uptempo.models" (a base URL,
 * e.g. the one stubs' ModelServer sets when it starts); without it, port 8750 of this machine.
 */
public class Urls {

    private static String base() {
        // Read on every call, so a property set later applies to the next address built.
        return System.getProperty("uptempo.models",
                "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":8750/");
    }

    public String getlq2(String packageName) {
        // The base must end with "/": a base B and package "p" give B + "p/lq2_1.bin".
        return base() + packageName + "/lq2_1.bin";
    }

    public String getlq4(String packageName) {
        return base() + packageName + "/lq4_1.bin";
    }

    public String gethq4(String packageName) {
        return base() + packageName + "/hq4_1.bin";
    }
}
