// Stand-in for the vivo push SDK (not served by any registry here).
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
