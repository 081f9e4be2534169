package com.elberen.googlepay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase JSON that the billing service signed; IabHelper
 * checks the signature before a Purchase is built.
 */
public class Purchase {
    String mOriginalJson;
    String mSku;
    String mToken;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        mOriginalJson = originalJson;
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    /**
     * Consuming the purchase needs it.
     */
    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase " + mOriginalJson;
    }
}
