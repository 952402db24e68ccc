/*
 * Describes one step in an ad's life (requesting, received, showing, dismissing or failed), with
 * an optional message. Static factories create each kind, and toString joins the readable type
 * name with the message when one is present.
 */
package com.zenrolio.foundation.advertising.mediation;

import java.util.Locale;

public class AdStatus {
    private Type type;
    private String message;

    private AdStatus(Type type) {
        this.type = type;
    }

    private AdStatus(Type type, String message) {

        this.type = type;
        this.message = message;
    }

    public static AdStatus dismissing() {
        return new AdStatus(Type.DISMISSING);
    }

    public static AdStatus failed() {
        return new AdStatus(Type.FAILED);
    }

    public static AdStatus failed(String message) {
        return new AdStatus(Type.FAILED, message);
    }

    public static AdStatus received() {
        return new AdStatus(Type.RECEIVED);
    }

    public static AdStatus received(String message) {
        return new AdStatus(Type.RECEIVED, message);
    }

    public static AdStatus requesting() {
        return new AdStatus(Type.REQUESTING);
    }

    public static AdStatus requesting(String message) {
        return new AdStatus(Type.REQUESTING, message);
    }

    public static AdStatus showing() {
        return new AdStatus(Type.SHOWING);
    }


    public String getFormattedMessage() {
        // Null and empty messages both give an empty string; otherwise the message is wrapped, so
        // "timeout" becomes " (timeout)".
        return this.message == null || this.message.isEmpty() ? "" : " (" + this.message + ")";
    }

    public String getMessage() {
        return this.message;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        // For example, FAILED with "timeout" prints "Failed (timeout)", and with no message just
        // "Failed".
        return this.type + this.getFormattedMessage();
    }

    public enum Type {
        SHOWING, DISMISSING, RECEIVED, REQUESTING, FAILED;

        @Override
        public String toString() {
            String name = name();
            // Keeps the first letter and lowercases the rest with a fixed locale, so REQUESTING
            // becomes "Requesting" whatever the device language.
            return name.substring(0, 1) + name.substring(1).toLowerCase(Locale.US);
        }
    }
}
