/*
 * Connects the game's store layer to Google Play in-app billing and Play Games leaderboards
 * through the main activity. onCreate starts billing setup asynchronously, and once setup succeeds
 * an inventory query consumes any products still owned. A purchase request maps the game's numeric
 * product id to a store SKU and launches the purchase flow. A successful purchase is then
 * consumed, and the consume listener reports the code and the game's pid back through
 * mmCWrapper.IapCallback, while a failure at any stage reports a Fail code. Activity results and
 * lifecycle calls must be forwarded here for both helpers' flows to complete.
 */
package com.elberen.store;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.elberen.games.basegameutils.GameHelper;
import com.elberen.googlepay.util.IabHelper;
import com.elberen.googlepay.util.IabResult;
import com.elberen.googlepay.util.Inventory;
import com.elberen.googlepay.util.Purchase;
import com.elberen.sdkPlugin.mmCWrapper;
import com.elberen.sdkPlugin.mmPayCode;
import com.elberen.sdkPlugin.mmSDKWrapper;
import com.elberen.sdkPlugin.mmStoreInterface;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglepayInterface extends mmStoreInterface implements GameHelper.GameHelperListener  {

	/**
	 * Prepended to each short name in storePidMap to form the store SKUs, and consume results are
	 * mapped back by full SKU, so changing it also changes which owned items are recognised.
	 */
	static String productPrefix = "elberen.gp.heroesoutlaws2.";
	
	boolean mDebug = false;
	IabHelper mHelper = null;
	GameHelper mGameHelper = null;
	String TAG = "GooglepayInterface";

	/**
	 * Request code passed to launchPurchaseFlow, which the billing helper matches in
	 * handleActivityResult to pick out the purchase result.
	 */
	protected int RC_REQUEST = 10001;
    final String SKU_ANDROID_TEST_PURCHASE_GOOD = "android.test.purchased";

    public GooglepayInterface() {
	}
	
	@Override
	public void onCreate() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		// Every purchase, query and consume call below goes through this helper, so no billing
		// call works before onCreate has run.
		mHelper = new IabHelper(mmSDKWrapper.mainActivity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(mDebug);
		
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On failure an error dialog is shown and no inventory query runs, so leftover
                // purchases stay unconsumed.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

        // setup(this) registers this class for the onSignInSucceeded and onSignInFailed callbacks.
        mGameHelper = new GameHelper(mmSDKWrapper.mainActivity, GameHelper.CLIENT_GAMES);
        mGameHelper.enableDebugLog(mDebug);
        mGameHelper.setup(this);
	}
	
	// We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        mHelper.dispose();
    }
    
    /**
     * Runs after setup and after an ITEM_ALREADY_OWNED purchase failure, consuming owned products
     * so they can be bought again; each consume result then reaches the game through
     * mConsumeFinishedListener.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");
				
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;
					
				// Is it a failure?
				if (result.isFailure()) {

					Log.e(TAG, "Failed to query inventory: " + result);
					return;
				}
	
                // Consume a leftover test purchase, if any
                if (inventory.hasPurchase(SKU_ANDROID_TEST_PURCHASE_GOOD)) {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_ANDROID_TEST_PURCHASE_GOOD), mConsumeFinishedListener);
                }

				Log.d(TAG, "Query inventory was successful.");					
				
                // Consume any owned products that were not consumed yet
                for (Map.Entry<String, String> entry : storePidMap().entrySet()) {
                    Purchase purchase = inventory.getPurchase(entry.getValue());
                    if(purchase != null){
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }
                }
    	}
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed purchase reports Fail, and if the item is already owned the inventory is
        // queried again so the stale purchase gets consumed. A successful purchase is not reported
        // here but only after it has been consumed.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
				
				if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED){
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
				mmCWrapper.IapCallback(formatStringToJSONObject(String.format("code=%d&msg=%s", mmPayCode.Fail, result.toString())));
                return;
            }
			else {
				Log.d(TAG, "Success!");
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
        }
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only a successful consume reports success: the SKU is mapped back to the game's pid,
        // e.g. productPrefix + "pack2" gives "7". A failed consume reports Fail without a pid.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            String rstString = "";
            if (result.isSuccess()) {
                // successfully consumed, so report the purchased product id
                rstString = String.format("code=%d&pid=%s&msg=%s", mmPayCode.Success, getPurchaseId(purchase.getSku()), result.toString());
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
               rstString = String.format("code=%d&msg=%s", mmPayCode.Fail, result.toString());
                Log.e(TAG, "Error while consuming: " + result);
            }
            mmCWrapper.IapCallback(formatStringToJSONObject(rstString));
            Log.d(TAG, "End consumption flow.");
        }
    };
    
	/**
	 * Logs the message and shows it in a dialog; it is called only when billing setup fails.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}
	
	/**
	 * Shows a dialog whose single OK button just dismisses it.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mmSDKWrapper.mainActivity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	@Override
	public void purchase(String jsonString) {
		// Without network the request fails at once and no purchase flow starts.
		if(!networkReachable()){
			mmCWrapper.IapCallback(formatStringToJSONObject(String.format("code=%d&msg=无法连接网络！", mmPayCode.Fail)));
		}else{
			String pid = "";
			// If the JSON is invalid or lacks product_id, pid stays empty and getStorePid returns
			// null for it.
			try {
				JSONObject obj = new JSONObject(jsonString);
				pid = obj.getString("product_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String final_pid = pid;
			// launchPurchaseFlow starts an activity, so it runs on the UI thread.
			mmSDKWrapper.mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String iapId = getStorePid(final_pid);
					String iapSecKey = getPidSecKey(final_pid);

					try {
						mHelper.launchPurchaseFlow(mmSDKWrapper.mainActivity, iapId, RC_REQUEST,
								mPurchaseFinishedListener, iapSecKey);
					} catch(IllegalStateException e) {
						// IabHelper throws IllegalStateException when another async operation is
						// still marked in progress; flagEndAsync clears that mark so later calls
						// are not blocked, and the game receives a Fail code.
						mHelper.flagEndAsync();
						mmCWrapper.IapCallback(formatStringToJSONObject(String.format("code=%d", mmPayCode.Fail)));
					}
				}
			});
		}
	}

    /**
     * Built lazily by storePidMap on first use and not changed afterwards.
     */
    private HashMap<String, String> _storePidMap = null;

    /**
     * Maps the game's product ids "0" to "10" to store SKUs.
     */
    HashMap<String, String> storePidMap() {
        if(_storePidMap == null){
            _storePidMap = new HashMap<String, String>();
            _storePidMap.put("0", productPrefix + "h1");
            _storePidMap.put("1", productPrefix + "h2");
            _storePidMap.put("2", productPrefix + "h3");
            _storePidMap.put("3", productPrefix + "h4");
            _storePidMap.put("4", productPrefix + "chestvip");
            _storePidMap.put("5", productPrefix + "honorvip");
            _storePidMap.put("6", productPrefix + "pack1");
            _storePidMap.put("7", productPrefix + "pack2");
            _storePidMap.put("8", productPrefix + "pack3");
            _storePidMap.put("9", productPrefix + "openchest");
            _storePidMap.put("10", productPrefix + "openchest2");
        }
        return _storePidMap;
    }

    public String getStorePid(String pid) {
        return storePidMap().get(pid);
    }
    
    /**
     * Reverse lookup by linear scan; an unknown SKU, such as android.test.purchased, returns "0"
     * and is therefore reported as product 0.
     */
    public String getPurchaseId(String spid) {
        String pid = "0";
        for (Map.Entry<String, String> entry : storePidMap().entrySet()) {
            if(entry.getValue().equals(spid)){
                pid = entry.getKey();
                break;
            }
        }
        return pid;
    }

    public String getPidSecKey(String pid) {
        return storePidMap().get(pid);
    }

	@Override
	public String storeId() {
		return "google_play";
	}

	public void rateUs()
	{
		// Opens the game's Google Play details page in a viewing activity.
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=elberen.gp.heroesoutlaws2"));
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mmSDKWrapper.mainActivity.startActivity(goToMarket);
	}

    @Override
    public void onStart() {
        // Forwards activity start to the games helper, and onStop must be forwarded as well.
        mGameHelper.onStart(mmSDKWrapper.mainActivity);
    }

    @Override
    public void onStop() {
        mGameHelper.onStop();
    }

	/**
	 * Request code for the leaderboard screen; no code here checks for it.
	 */
	private static final int RC_UNUSED = 5001;
    String mPowerLeaderboardIdentifier = "YOUR_LEADERBOARD_ID";
	
    /**
     * A signed-out user is asked to sign in instead of seeing the leaderboard, and while a sign-in
     * is in progress the call does nothing.
     */
    public void showLeaderboard(){
        if (mGameHelper.isSignedIn()) {
            Intent it = Games.Leaderboards.getLeaderboardIntent(mGameHelper.getApiClient(), mPowerLeaderboardIdentifier);
            mmSDKWrapper.mainActivity.startActivityForResult(it, RC_UNUSED);
        }
        else if (!mGameHelper.isConnecting()) {
          mGameHelper.beginUserInitiatedSignIn();
        }
    }

    public void reportScore(String jsonStr) {
        // Scores are dropped while not connected. Missing fields keep their defaults of score 0
        // and the default leaderboard, e.g. {"score":"1500"} submits 1500 to
        // mPowerLeaderboardIdentifier.
        if(mGameHelper.getApiClient().isConnected()){
            String identifier = mPowerLeaderboardIdentifier;
            String scoreStr = "0";
            try {
                JSONObject jo = new JSONObject(jsonStr);
                if(jo.has("score")){
                    scoreStr = jo.getString("score");
                }
                if(jo.has("identifier")){
                    identifier = jo.getString("identifier");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Games.Leaderboards.submitScore(mGameHelper.getApiClient(), identifier, Long.parseLong(scoreStr));
        }
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helpers for handling
        mHelper.handleActivityResult(requestCode, resultCode, data);
        // Both helpers receive every result regardless of request code, so purchase completion and
        // sign-in both depend on this forwarding.
        mGameHelper.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onSignInFailed() {
        // A dialog appears only when the helper has recorded an error; otherwise a failed sign-in
        // stays silent.
        if (mGameHelper.hasSignInError()) {
            mGameHelper.showFailureDialog();
        }
    }

    @Override
    public void onSignInSucceeded() {
    }
}
