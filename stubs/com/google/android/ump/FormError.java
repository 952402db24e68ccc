// Stand-in for Google UMP's com.google.android.ump.FormError: why a form could not be loaded or shown.
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
