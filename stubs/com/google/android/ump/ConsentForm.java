// Stand-in for the Google UMP SDK (com.google.android.ump), which can't be had here.
package com.google.android.ump;

public interface ConsentForm {
    /** Called once the form is dismissed (null) or could not be shown (the error). */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
