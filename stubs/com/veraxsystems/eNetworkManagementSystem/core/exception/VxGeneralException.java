// Stand-in for Verax NMS's general (unchecked) error.
package com.veraxsystems.eNetworkManagementSystem.core.exception;

public class VxGeneralException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public VxGeneralException(String message, Throwable cause) {
        super(message, cause);
    }
}
