package com.elberen.googlepay.util;

/**
 * The outcome of a billing operation: the billing service's response code (0 is success), or one
 * of IabHelper's own codes (negative), with a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Sent to the game as the msg of a "k=v&k=v" string, so it holds no '&' or '='.
     */
    @Override
    public String toString() {
        return mMessage + " (response " + mResponse + ")";
    }
}
