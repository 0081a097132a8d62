package com.ixmelia.raldafen.power.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixmelia.raldafen.power.fit.Client;
import com.ixmelia.raldafen.power.fit.Display;
import com.raldafen.watch.lib.common.Constants;
import com.raldafen.watch.lib.common.PreferencesUtil;

/**
 * Connects Google Fit through a fit Client, showing its progress. Once connected, the logged-in
 * preference is saved and the activity closes; MainFragment shows the state when it resumes and
 * sends it to the watch when it connects again.
 */
public class GoogleFitActivity extends Activity {

    private static final String TAG = "GoogleFitActivity";
    private TextView statusView;
    private Client client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        setContentView(statusView);

        client = new Client(this, this, new Client.Connection() {
            @Override
            public void onConnected() {
                PreferencesUtil.savePrefs(GoogleFitActivity.this, Constants.KEY_GOOGLE_FIT_LOGGEDIN, true);
                finish();
            }
        }, new Display(TAG) {
            @Override
            public void show(String msg) {
                log(msg);
                statusView.setText(msg);
            }
        }, true);
        client.connect();
    }

    /**
     * The sign-in started by the Client comes back here; once it is granted, connect again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Client.REQUEST_OAUTH && resultCode == RESULT_OK) {
            client.connect();
        }
    }

    @Override
    protected void onDestroy() {
        client.disconnect();
        super.onDestroy();
    }
}
