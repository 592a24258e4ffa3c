// Stand-in for the help-center SDK's repackaged socket.io client (not served): wraps an io.socket.client.Socket.
package org.support.socket.client;

import org.support.socket.emitter.Emitter;

public class Socket {

    private final io.socket.client.Socket socket;

    Socket(io.socket.client.Socket socket) {
        this.socket = socket;
    }

    /**
     * Returns nothing, whereas socket.io's on, off, connect, disconnect and emit return the socket
     * for chaining.
     */
    public void on(String event, Emitter.Listener listener) {
        socket.on(event, listener);
    }

    public void off(String event, Emitter.Listener listener) {
        socket.off(event, listener);
    }

    public void connect() {
        socket.connect();
    }

    public void disconnect() {
        socket.disconnect();
    }

    public boolean connected() {
        return socket.connected();
    }

    public void emit(String event, Object arg, Ack ack) {
        socket.emit(event, new Object[] {arg}, ack);
    }

    public void emit(String event, Object[] args, Ack ack) {
        socket.emit(event, args, ack);
    }
}
