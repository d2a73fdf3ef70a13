/*
 * Stand-in for the BillDesk payment SDK's payment screen; the SDK itself can't be had. It takes no
 * payment: on start it closes unpaid (RESULT_CANCELED) without calling the "callback" extra.
 * Only a test may make it pay, through setPaidForTests(true); nothing in the app sets it. Then each
 * start hands the callback a BillDesk-style response for the order in the "msg" extra, AuthStatus
 * "0300" (see paidStatus), as the SDK does after a payment.
 */
package com.billdesk.sdk;

import android.app.Activity;
import android.os.Bundle;

public class PaymentOptions extends Activity {
    private static boolean paid = false;

    /** For tests only: true makes every later start pay its order, false restores unpaid. */
    public static void setPaidForTests(boolean pay) {
        paid = pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LibraryPaymentStatusProtocol callback = getIntent().getParcelableExtra("callback");
        if (paid && callback != null) {
            setResult(RESULT_OK);
            callback.paymentStatus(paidStatus(getIntent().getStringExtra("msg")), this);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The request message is MerchantID|CustomerID|NA|TxnAmount|...|Checksum. The response is
     * MerchantID|CustomerID|TxnReferenceNo|BankReferenceNo|TxnAmount|BankID|BankMerchantID|TxnType|
     * CurrencyName|ItemCode|SecurityType|SecurityID|SecurityPassword|TxnDate|AuthStatus|
     * SettlementType|AdditionalInfo1..7|ErrorStatus|ErrorDescription|CheckSum (26 fields).
     */
    private static String paidStatus(String msg) {
        String[] f = (msg == null ? "" : msg).split("\\|", -1);
        String merchant = f[0], customer = f.length > 1 ? f[1] : "", amount = f.length > 3 ? f[3] : "";
        return merchant + "|" + customer + "|STUB" + customer + "|STUBBANK|" + amount
                + "|NA|NA|01|INR|NA|NA|NA|NA|NA|0300|NA|NA|NA|NA|NA|NA|NA|NA|NA|NA|STUBCHECKSUM";
    }
}
