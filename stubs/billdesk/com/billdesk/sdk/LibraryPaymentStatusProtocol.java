/*
 * Stand-in for the BillDesk payment SDK's callback interface; the SDK itself can't be had, so this
 * declares only what the app calls. The app's implementation is also Parcelable, being passed to
 * PaymentOptions as the "callback" extra.
 */
package com.billdesk.sdk;

import android.app.Activity;

public interface LibraryPaymentStatusProtocol {
    void paymentStatus(String status, Activity context);
}
