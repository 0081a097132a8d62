package com.ixmelia.raldafen.power.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmelia.raldafen.power.R;
import com.ixmelia.raldafen.power.adapter.RaldaFenAdapter;
import com.ixmelia.raldafen.power.fragment.MainFragment;
import com.ixmelia.raldafen.power.util.IabHelper;
import com.ixmelia.raldafen.power.util.IabResult;
import com.ixmelia.raldafen.power.util.Inventory;
import com.raldafen.watch.lib.common.Constants;
import com.raldafen.watch.lib.common.PreferencesUtil;
import com.raldafen.watch.lib.common.Watch;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone app's screen. It hosts the settings (MainFragment) and the marketing tab that lists
 * the catalog's watches, and sets up billing: once the inventory is known it stores whether
 * premium is owned and tells the settings screen ("UPDATE_PREMIUM_FIELDS").
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Shows debug toasts of the phone's services when enabled.
     */
    public static final boolean DEBUG = false;

    /**
     * The billing helper of the latest MainActivity; MainFragment starts the purchase flow
     * through it.
     */
    public static IabHelper mHelper;

    private IabHelper iabHelper;
    private boolean billingSetupStarted = false;

    private View settingsView;
    private RecyclerView marketingView;
    private RaldaFenAdapter marketingAdapter;
    private boolean catalogRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settingsView = findViewById(R.id.mainFragment);
        marketingView = (RecyclerView) findViewById(R.id.recyclerView_watches);
        marketingView.setLayoutManager(new LinearLayoutManager(this));
        marketingAdapter = new RaldaFenAdapter(new ArrayList<Watch>(), false);
        marketingView.setAdapter(marketingAdapter);

        iabHelper = new IabHelper(this);
        mHelper = iabHelper;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set up billing once the settings screen listens for the premium state.
        if (!billingSetupStarted) {
            billingSetupStarted = true;
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "Billing setup finished: " + result);
                    if (result.isSuccess()) {
                        iabHelper.queryInventoryAsync(mGotInventoryListener);
                    } else {
                        updatePremiumFields();
                    }
                }
            });
        }
    }

    // Stores whether premium is owned and shows it on the settings screen.
    private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    Log.d(TAG, "Query inventory finished: " + result);
                    if (result.isSuccess()) {
                        boolean isPremium = inventory.getPurchase(MainFragment.SKU_PREMIUM) != null;
                        PreferencesUtil.savePrefs(MainActivity.this, Constants.KEY_IS_UNLOCKED, isPremium);
                    }
                    updatePremiumFields();
                }
            };

    private void updatePremiumFields() {
        sendBroadcast(new Intent("UPDATE_PREMIUM_FIELDS"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow's result goes to the billing helper.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Switches from the settings to the marketing tab, which lists the catalog's watches.
     */
    public void showMarketingTab() {
        settingsView.setVisibility(View.GONE);
        marketingView.setVisibility(View.VISIBLE);
        if (!catalogRequested) {
            catalogRequested = true;
            new DownloadCatalogTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the marketing tab returns to the settings.
        if (marketingView.getVisibility() == View.VISIBLE) {
            marketingView.setVisibility(View.GONE);
            settingsView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        iabHelper.dispose();
        if (mHelper == iabHelper) {
            mHelper = null;
        }
        super.onDestroy();
    }

    private class DownloadCatalogTask extends AsyncTask<Void, Void, List<Watch>> {

        @Override
        protected List<Watch> doInBackground(Void... params) {
            List<Watch> watches = null;
            try {
                Uri.Builder builder = new Uri.Builder()
                        .scheme("http")
                        .authority("www.catalog.example")
                        .appendEncodedPath("json.php");
                Request request = new Request.Builder().url(builder.build().toString()).build();
                Response response = new OkHttpClient().newCall(request).execute();
                Type type = new TypeToken<List<Watch>>() {}.getType();
                watches = new Gson().fromJson(response.body().string(), type);
            } catch (Exception e) {
                Log.e(TAG, "Error occurred during retrieving watch faces", e);
            }
            return watches;
        }

        @Override
        protected void onPostExecute(List<Watch> result) {
            if (result != null) {
                marketingAdapter.addAll(result);
            } else {
                // Unreachable catalog: ask again the next time the tab is shown.
                catalogRequested = false;
            }
        }
    }
}
