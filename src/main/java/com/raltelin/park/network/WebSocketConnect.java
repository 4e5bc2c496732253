/*
 * Adapts the Java-WebSocket client to a WebSocketCallBack by passing its open, message, close and
 * error events on unchanged. The callback must be non-null, because no event checks it. The
 * library raises these events on the client's own thread, not the UI thread.
 */
package com.raltelin.park.network;

import com.raltelin.park.network.callback.WebSocketCallBack;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnect extends WebSocketClient {


    public WebSocketCallBack callback;

    /**
     * The draft picks the protocol variant used for the handshake.
     */
    public WebSocketConnect(URI serverUri, Draft protocolDraft, WebSocketCallBack callback) {
        super(serverUri, protocolDraft);
        this.callback = callback;
    }


    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        callback.onOpen(serverHandshake);
    }

    @Override
    public void onMessage(String s) {
        callback.onMessage(s);
    }

    @Override
    public void onClose(int i, String s, boolean b) {
        callback.onClose(i,s,b);
    }

    @Override
    public void onError(Exception e) {
        callback.onError(e);
    }

    /** Whether the connection is up, so a message can be sent on it. */
    public boolean isOpen() {
        // Reads the state of the underlying connection object rather than a flag kept here.
        return getConnection().isOpen();
    }
}
