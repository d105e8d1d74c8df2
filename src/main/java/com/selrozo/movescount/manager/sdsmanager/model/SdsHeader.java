package com.selrozo.movescount.manager.sdsmanager.model;

/**
 * Status and final endpoint that the SDS service reports with each result. The status follows
 * HTTP status codes, so 2xx means success.
 */
public class SdsHeader {

    private final int status;
    private final String endpoint;

    public SdsHeader(int status, String endpoint) {
        this.status = status;
        this.endpoint = endpoint;
    }

    public int getStatus() {
        return status;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }
}
