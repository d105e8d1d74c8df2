/*
 * Holds the details of a failed network request in final fields: status code, response message,
 * the cause if any, and an optional file. toString prints all four.
 */
package com.selrozo.movescount.manager;

import java.io.File;

public final class NetworkError {
    
    public final int statusCode;
    public final String responseMessage;
    public final Throwable throwable;
    public final File file;

    @Override
    public final String toString() {
        return "NetworkError(statusCode=" + this.statusCode + ", responseMessage=" + this.responseMessage + ", throwable=" + this.throwable + ", file=" + this.file + ")";
    }

    public NetworkError(int statusCode, String responseMessage, Throwable throwable, File file) {
        this.statusCode = statusCode;
        this.responseMessage = responseMessage;
        this.throwable = throwable;
        this.file = file;
    }

    /**
     * Form for errors with no associated file; the file is set to null.
     */
    public NetworkError(int statusCode, String responseMessage, Throwable throwable) {
        this(statusCode, responseMessage, throwable, (File) null);
    }
}
