/* Stand-in for Google Play services' Wearable MessageApi (not served): messages between the two programs of the in-process phone-watch pair. */
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public static class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    MessageApi() {
    }

    /**
     * Hands the message, through the main looper, to every live WearableListenerService but the
     * sender (the client's context). Only the connected peer node can be addressed.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        if (!Wearable.usable(client)) {
            return new PendingResult<SendMessageResult>(new SendMessageResult(Wearable.NOT_CONNECTED));
        }
        if (!NodeApi.PEER_NODE.getId().equals(nodeId)) {
            return new PendingResult<SendMessageResult>(
                    new SendMessageResult(Wearable.TARGET_NODE_NOT_CONNECTED));
        }
        final Context sender = client.getContext();
        final MessageEvent event = new MessageEvent(path, data == null ? null : data.clone());
        Wearable.post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService service : WearableListenerService.LIVE) {
                    if (service != sender) {
                        service.onMessageReceived(event);
                    }
                }
            }
        });
        return new PendingResult<SendMessageResult>(new SendMessageResult(Wearable.SUCCESS));
    }
}
