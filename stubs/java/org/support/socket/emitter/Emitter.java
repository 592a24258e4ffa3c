// Stand-in for the help-center SDK's repackaged socket.io client (not served): holds the io.socket Emitter listener type.
package org.support.socket.emitter;

public class Emitter {

    public interface Listener extends io.socket.emitter.Emitter.Listener {
    }
}
