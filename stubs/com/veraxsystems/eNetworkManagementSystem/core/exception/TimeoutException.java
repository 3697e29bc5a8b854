// Stand-in for Verax NMS's error of a sensor whose target does not answer.
package com.veraxsystems.eNetworkManagementSystem.core.exception;

public class TimeoutException extends Exception {
    private static final long serialVersionUID = 1L;

    public TimeoutException(String message) {
        super(message);
    }
}
