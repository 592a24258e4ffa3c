// Stand-in for the help-center SDK's repackaged socket.io client (not served): an io.socket.client.Ack.
package org.support.socket.client;

public interface Ack extends io.socket.client.Ack {
}
