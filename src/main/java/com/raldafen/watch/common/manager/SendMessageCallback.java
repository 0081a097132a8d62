package com.raldafen.watch.common.manager;

/**
 * Told by DataManager.sendMessageDataMapWithCallback whether the message went out.
 */
public interface SendMessageCallback {

    /**
     * @param result true when the message was sent, false when the client was not connected
     */
    void sendingResult(boolean result);
}
