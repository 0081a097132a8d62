/* Stand-in for Google Play in-app billing's IabHelper (billing not served). There is no store behind it, so
   the account is unpaid: setup succeeds, the inventory owns nothing and a purchase flow ends cancelled, with
   no purchase. Only a test may set sPaid; then a purchase succeeds, and the stand-in keeps it, so the
   inventory reports it owned while sPaid stays set. Answers come through the main looper, as the store's would. */
package com.ixmelia.raldafen.power.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class IabHelper {

    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /**
     * Tests only: whether the account pays. Nothing in the app sets it; while it is false every purchase
     * ends cancelled and nothing is owned.
     */
    public static boolean sPaid = false;

    // The stand-in's own record of the purchases the account owns: SKU -> developer payload.
    private static final String OWNED_PURCHASES_PREFS = "iab_standin_owned_purchases";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone = false;
    private boolean mDisposed = false;

    // The purchase flow in progress, if any.
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private int mPurchaseRequestCode;
    private String mPurchaseSku;
    private String mPurchasePayload;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Connects to the (stand-in) billing service; the listener hears the outcome.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) {
                    return;
                }
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Answers the purchases the account owns.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) {
                    return;
                }
                Inventory inventory = new Inventory();
                // An unpaid account owns nothing, whatever the stand-in's record holds.
                if (sPaid) {
                    for (Map.Entry<String, ?> owned : getOwnedPurchases().getAll().entrySet()) {
                        inventory.addPurchase(new Purchase(owned.getKey(), String.valueOf(owned.getValue())));
                    }
                }
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * Starts buying the SKU. The outcome goes to the listener: a purchase when the account pays,
     * else a cancelled result. A flow ends when the store answers or when its request code comes
     * back through handleActivityResult, whichever is first.
     *
     * @throws IllegalStateException when setup is not done or another purchase flow is in progress
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        if (mPurchaseListener != null) {
            throw new IllegalStateException("Can't start purchase flow: another one is in progress.");
        }
        Log.d(TAG, "Launching purchase flow for " + sku);
        mPurchaseListener = listener;
        mPurchaseRequestCode = requestCode;
        mPurchaseSku = sku;
        mPurchasePayload = extraData;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPurchaseListener != null && mPurchaseRequestCode == requestCode) {
                    finishPurchaseFlow();
                }
            }
        });
    }

    /**
     * Hands on an activity result. Returns true when it was the result of the purchase flow in
     * progress, which it then ends.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) {
            return false;
        }
        finishPurchaseFlow();
        return true;
    }

    /**
     * Ends the helper: no answer is delivered after this.
     */
    public void dispose() {
        mDisposed = true;
        mSetupDone = false;
        mPurchaseListener = null;
    }

    private void finishPurchaseFlow() {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (mDisposed) {
            return;
        }
        if (sPaid) {
            getOwnedPurchases().edit().putString(mPurchaseSku, mPurchasePayload).apply();
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."),
                    new Purchase(mPurchaseSku, mPurchasePayload));
        } else {
            listener.onIabPurchaseFinished(
                    new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        }
    }

    private SharedPreferences getOwnedPurchases() {
        return mContext.getSharedPreferences(OWNED_PURCHASES_PREFS, Context.MODE_PRIVATE);
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }
}
