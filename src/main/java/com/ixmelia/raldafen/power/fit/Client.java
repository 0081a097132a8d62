package com.ixmelia.raldafen.power.fit;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;

/**
 * Wraps a GoogleApiClient with the Fitness History API. The Connection callback is called once
 * the client is connected. With an activity, a failed connection that has a resolution (the
 * sign-in) is resolved through that activity, which then calls connect again; without one the
 * failure is only shown.
 */
public class Client {

    public static final int REQUEST_OAUTH = 1;

    /**
     * Told when the Fitness client is connected and ready for reads.
     */
    public interface Connection {
        void onConnected();
    }

    private final Activity activity;
    private final Connection connection;
    private final Display display;
    private final boolean debug;
    private final GoogleApiClient client;

    /**
     * @param activity the activity that resolves sign-in, or null in a service
     * @param debug    also show progress messages, not only failures
     */
    public Client(Context context, Activity activity, Connection connection, Display display, boolean debug) {
        this.activity = activity;
        this.connection = connection;
        this.display = display;
        this.debug = debug;
        client = new GoogleApiClient.Builder(context)
                .addApi(Fitness.HISTORY_API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        showProgress("Connected");
                        Client.this.connection.onConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        showProgress("Connection suspended: " + cause);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        connectionFailed(result);
                    }
                })
                .build();
    }

    public void connect() {
        showProgress("Connecting...");
        client.connect();
    }

    public void disconnect() {
        if (client.isConnected()) {
            client.disconnect();
        }
    }

    public GoogleApiClient getClient() {
        return client;
    }

    private void connectionFailed(ConnectionResult result) {
        display.show("Connection failed: " + result.getErrorCode());
        if (activity != null && result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, REQUEST_OAUTH);
            } catch (IntentSender.SendIntentException e) {
                display.show("Sign-in could not start: " + e);
            }
        }
    }

    private void showProgress(String msg) {
        if (debug) {
            display.show(msg);
        }
    }
}
