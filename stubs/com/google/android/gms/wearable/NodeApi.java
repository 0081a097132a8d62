/* Stand-in for Google Play services' Wearable NodeApi (not served): the two nodes of the in-process phone-watch pair. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

/**
 * Seen from either program, the local node is this device and the one connected peer is the other.
 */
public class NodeApi {
    static final Node LOCAL_NODE = new Node("local-node", "This device");
    static final Node PEER_NODE = new Node("peer-node", "Paired device");

    public static class GetConnectedNodesResult implements Result {
        private final Status status;
        private final List<Node> nodes;

        GetConnectedNodesResult(Status status, List<Node> nodes) {
            this.status = status;
            this.nodes = nodes;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    public static class GetLocalNodeResult implements Result {
        private final Status status;
        private final Node node;

        GetLocalNodeResult(Status status, Node node) {
            this.status = status;
            this.node = node;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Node getNode() {
            return node;
        }
    }

    NodeApi() {
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        if (!Wearable.usable(client)) {
            return new PendingResult<GetConnectedNodesResult>(
                    new GetConnectedNodesResult(Wearable.NOT_CONNECTED, Collections.<Node>emptyList()));
        }
        return new PendingResult<GetConnectedNodesResult>(
                new GetConnectedNodesResult(Wearable.SUCCESS, Collections.singletonList(PEER_NODE)));
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        Status status = Wearable.usable(client) ? Wearable.SUCCESS : Wearable.NOT_CONNECTED;
        return new PendingResult<GetLocalNodeResult>(new GetLocalNodeResult(status, LOCAL_NODE));
    }

    /**
     * Hook for the run, playing the Wear OS host: the peer has (re)connected. Every live
     * WearableListenerService gets onPeerConnected through the main looper.
     */
    public static void notifyPeerConnected() {
        Wearable.post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService service : WearableListenerService.LIVE) {
                    service.onPeerConnected(PEER_NODE);
                }
            }
        });
    }
}
