/*
 * Holds the payment result callback, which can also be packed into a Parcel so it can travel
 * inside an Intent or Bundle. The object carries no state, so writing it to a Parcel and reading
 * it back always gives an equivalent new instance. When paymentStatus is invoked, it opens the
 * booking details screen with the status and closes the Activity it was handed.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.billdesk.sdk.LibraryPaymentStatusProtocol;

public class PaymentCallback implements Parcelable, LibraryPaymentStatusProtocol {
    String logTag = "Callback" + " ::: > ";

    public PaymentCallback() {
        Log.v(logTag, "CallBack()....");
    }

    public PaymentCallback(Parcel in) {
        Log.v(logTag, "CallBack(Parcel in)....");
    }

    @Override
    public int describeContents() {
        Log.v(logTag, "describeContents()....");
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.v(logTag, "writeToParcel(Parcel dest, int flags)....");


    }

    @Override
    public void paymentStatus(String status, Activity context) {
        Log.v(logTag, "paymentStatus(String status, Activity context)....::::status:::::" + status);

        // The status string is forwarded unchanged under the extra key "status". The given
        // Activity is finished after the new screen starts, so Back does not return to it.
        Intent in = new Intent(context, BookingDetails.class);
        in.putExtra("status", status);
        context.startActivity(in);
        context.finish();
    }


    /**
     * createFromParcel goes through parseParcel, which builds a new instance from the Parcel.
     * newArray returns a PaymentCallback array of the requested size, not a plain Object array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        String logTag = "Callback" + ">";

        public PaymentCallback parseParcel(Parcel in) {
            Log.v(logTag, "CallBackActivity createFromParcel(Parcel in)....");
            return new PaymentCallback(in);
        }

        @Override
        public Object[] newArray(int size) {
            Log.v(logTag, "Object[] newArray(int size)....");
            return new PaymentCallback[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }
    };
}
