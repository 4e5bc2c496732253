/*
 * Relays a WebSocket connection's lifecycle: the handshake on open, each text message, the close
 * code, reason and whether the remote side closed, and any error.
 */
package com.raltelin.park.network.callback;

import org.java_websocket.handshake.ServerHandshake;

public interface WebSocketCallBack {
    public void onOpen(ServerHandshake handshake);

    public void onMessage(String message);

    public void onClose(int code, String reason, boolean remote);

    public void onError(Exception exception);
}
