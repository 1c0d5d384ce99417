// Stand-in for the Google UMP SDK (com.google.android.ump), which can't be had here.
package com.google.android.ump;

/** An error of a consent info update or of a form. */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
