/*
 * Binds the billing service in startSetup and keeps it in mService only when isBillingSupported
 * answers OK. Each later call goes through service(), which turns a missing service into a
 * RemoteException that each operation reports through its listener. A purchase runs as the
 * checkout screen started by launchPurchaseFlow: its listener and request code are held until
 * handleActivityResult takes them. Inventory reads and consumption run on their own threads named
 * after TAG and post their listeners to the main looper through mHandler. mAsyncInProgress and
 * mRunning together stop a purchase from starting while another purchase or any background
 * operation is still pending.
 */
package com.elberen.googlepay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Google Play in-app billing (version 3 of its API) for in-app products: setup, the owned
 * purchases, the purchase flow and consumption. Each purchase's signature is checked with the
 * app's public key; one that fails the check is never treated as bought.
 */
public class IabHelper {
    /**
     * Codes returned by the billing service; IabResult.isSuccess compares against 0.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // IabHelper's own result codes
    static final int RESULT_REMOTE_ERROR = -1;
    static final int RESULT_BAD_RESPONSE = -2;
    static final int RESULT_VERIFICATION_FAILED = -3;
    static final int RESULT_SEND_INTENT_FAILED = -4;
    static final int RESULT_USER_CANCELLED = -5;

    /**
     * Passed as the API version on every service call.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String BUY_INTENT = "BUY_INTENT";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * A non-empty value in a getPurchases reply means more owned items remain to be fetched.
     */
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    static final String TAG = "IabHelper";

    Context mContext;
    String mPackageName;
    String mSignatureBase64;
    boolean mDebugLog = false;
    /**
     * Bound to the main looper, so listeners of the background operations run on the UI thread
     * whichever thread posts them.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    ServiceConnection mServiceConn = null;
    // Set once setup has found billing supported; cleared by dispose.
    volatile IInAppBillingService mService = null;

    // A purchase flow waits for its activity result.
    boolean mAsyncInProgress = false;
    // Background operations whose listener has not been called yet.
    int mRunning = 0;
    /**
     * Only meaningful while mPurchaseListener is non-null; handleActivityResult checks both before
     * it takes a result.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener = null;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper holds no reference to the caller's
        // Activity.
        mContext = ctx.getApplicationContext();
        mPackageName = mContext.getPackageName();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /**
     * Binds Google Play's billing service; the listener learns whether in-app billing is
     * supported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                // Stays "unavailable" when the binder can't be turned into the service interface.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = RESULT_REMOTE_ERROR;
                }
                // Any other response leaves mService null, so later operations fail through
                // service() instead of calling an unsupported service.
                if (response == BILLING_RESPONSE_RESULT_OK) mService = service;
                logDebug("Billing setup response: " + response);
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful" : "In-app billing unavailable"));
            }

            public void onServiceDisconnected(ComponentName name) {
                // Later calls then fail through service() until setup runs again.
                mService = null;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the Play Store package makes the intent explicit, which bindService requires from
        // Android 5.0 on.
        bind.setPackage("com.android.vending");
        // bindService returns false when nothing can be bound. The listener is told at once, and
        // mServiceConn is cleared so dispose has nothing to unbind.
        if (!mContext.bindService(bind, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable"));
        }
    }

    public void dispose() {
        // After the first call mServiceConn is null, so a second dispose unbinds nothing.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    IInAppBillingService service() throws RemoteException {
        // The volatile field is read once, so the null check and the return see the same value
        // even if onServiceDisconnected clears it in between.
        IInAppBillingService service = mService;
        if (service == null) throw new RemoteException("Billing is not set up");
        return service;
    }

    /**
     * A reply without RESPONSE_CODE counts as OK. Any Number is reduced with intValue, so a Long 7
     * gives ITEM_ALREADY_OWNED. Any other type gives RESULT_BAD_RESPONSE.
     */
    static int responseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        return o instanceof Number ? ((Number) o).intValue() : RESULT_BAD_RESPONSE;
    }

    /**
     * The key is decoded from mSignatureBase64 on every call. Any exception, including a bad key,
     * bad Base64 or null data or signature, returns false, so the purchase is treated as not
     * bought.
     */
    boolean verify(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }

    /**
     * Lets the caller end a purchase flow whose result never arrives. It leaves mPurchaseListener
     * and mRequestCode as they are, so a late result can still be matched.
     */
    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /**
     * Starts Google Play's checkout for the SKU; its result comes back through
     * handleActivityResult with this request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // One operation at a time: a pending purchase flow or any running inventory read or
        // consume blocks a new purchase.
        if (mAsyncInProgress || mRunning > 0) {
            throw new IllegalStateException("Can't buy " + sku + " while another billing operation is in progress");
        }
        try {
            // When billing isn't set up, service() throws a RemoteException, which the catch below
            // reports as RESULT_SEND_INTENT_FAILED.
            Bundle buy = service().getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, extraData);
            int response = responseCode(buy);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A refusal such as ITEM_ALREADY_OWNED (7) reaches the listener unchanged, and no
                // flow state has been set yet.
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable(BUY_INTENT);
            // Set before the checkout starts, because handleActivityResult can only match the
            // result against these fields.
            mAsyncInProgress = true;
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            logDebug("Launching the purchase flow for " + sku);
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Undoes the flow state so a new purchase can start.
            mAsyncInProgress = false;
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(RESULT_SEND_INTENT_FAILED, "Can't start the purchase of " + sku), null);
        }
    }

    /**
     * Takes the result of the pending purchase flow; other request codes are left alone and
     * false is returned.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false whenever no flow is pending, even if the request code matches.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Both are cleared before the listener runs, so the listener may start another purchase.
        mPurchaseListener = null;
        mAsyncInProgress = false;

        // With no result intent, the response counts as a bad response.
        int response = data == null ? RESULT_BAD_RESPONSE : responseCode(data.getExtras());
        IabResult result;
        Purchase purchase = null;
        // A cancel wins over whatever response code the intent carries.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(RESULT_USER_CANCELLED, "Purchase cancelled");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // For example, RESULT_OK with response 7 reports 7. Any other result code with
            // response 0 reports RESULT_BAD_RESPONSE, so a failure is never reported as 0.
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? RESULT_BAD_RESPONSE : response, "Purchase failed");
        } else {
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            try {
                // The signature is checked before any Purchase is built; a missing data or
                // signature string fails the check.
                if (verify(purchaseData, signature)) {
                    purchase = new Purchase(purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
                } else {
                    result = new IabResult(RESULT_VERIFICATION_FAILED, "Purchase signature verification failed");
                }
            } catch (JSONException e) {
                // Thrown by the Purchase constructor when the signed data is not a JSON object.
                result = new IabResult(RESULT_BAD_RESPONSE, "Bad purchase data");
            }
        }
        logDebug("Purchase result: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Reads the owned in-app purchases off the UI thread; the listener is called on it. An owned
     * purchase that fails the signature check stays out of the inventory.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The counter rises on the calling thread before the thread starts and falls on the main
        // thread just before the listener runs, so launchPurchaseFlow refuses for the whole read.
        mRunning++;
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = queryPurchases(inventory);
                // The result and inventory are handed over through the main looper, so the
                // listener runs on the UI thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        mRunning--;
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Fills the inventory page by page. An error returns at once and leaves earlier pages'
     * purchases in it. For example, page 1 with 2 items and token "t" followed by page 2 with 1
     * item and no token gives 3 purchases and an OK result.
     */
    IabResult queryPurchases(Inventory inventory) {
        String continuationToken = null;
        try {
            do {
                Bundle owned = service().getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continuationToken);
                int response = responseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Can't read the owned items");
                }
                ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                // The data and signature lists pair up by index, so a missing list or a size
                // mismatch rejects the whole reply.
                if (data == null || signatures == null || data.size() != signatures.size()) {
                    return new IabResult(RESULT_BAD_RESPONSE, "Bad owned items");
                }
                for (int i = 0; i < data.size(); i++) {
                    // A purchase that fails the check is skipped and logged; it doesn't fail the
                    // rest of the read.
                    if (verify(data.get(i), signatures.get(i))) {
                        inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                    } else {
                        Log.w(TAG, "Owned purchase left out, its signature is not verified: " + data.get(i));
                    }
                }
                // A missing or empty token ends the loop.
                continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continuationToken));
        } catch (RemoteException e) {
            return new IabResult(RESULT_REMOTE_ERROR, "Billing service unreachable");
        } catch (JSONException e) {
            return new IabResult(RESULT_BAD_RESPONSE, "Bad purchase data");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory read");
    }

    /**
     * Consumes the purchase off the UI thread; the listener is called on it.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Counted like queryInventoryAsync, so no purchase can start while a consume is pending.
        mRunning++;
        new Thread(new Runnable() {
            public void run() {
                final IabResult result = consume(purchase);
                mHandler.post(new Runnable() {
                    public void run() {
                        mRunning--;
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }, TAG).start();
    }

    IabResult consume(Purchase purchase) {
        // Purchase stores "" when purchaseToken is missing; that case returns without calling the
        // service.
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new IabResult(RESULT_BAD_RESPONSE, "No token to consume " + purchase.getSku());
        }
        try {
            int response = service().consumePurchase(API_VERSION, mPackageName, purchase.getToken());
            // The service's code passes through as it is; for example, 0 for SKU p1 gives
            // "Consumed p1".
            return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Can't consume ") + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(RESULT_REMOTE_ERROR, "Billing service unreachable");
        }
    }
}
