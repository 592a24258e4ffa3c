// Stand-in for the chat SDK's EMServiceNotReadyException (the chat cloud can't be had): the service can't take the request.
package com.easemob.exceptions;

public class EMServiceNotReadyException extends EaseMobException {
    public EMServiceNotReadyException(String message) {
        super(message);
    }
}
