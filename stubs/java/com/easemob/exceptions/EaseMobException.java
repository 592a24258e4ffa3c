// Stand-in for the chat SDK's EaseMobException (the chat cloud can't be had): a failed chat operation.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    public EaseMobException(String message) {
        super(message);
    }
}
