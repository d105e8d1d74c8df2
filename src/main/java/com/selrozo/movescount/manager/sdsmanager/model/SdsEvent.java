package com.selrozo.movescount.manager.sdsmanager.model;

/**
 * One request to the SDS service: the method, the resource URI and the body (JSON for PUT and
 * POST; for GET and DELETE the body fills the user name parameter of the native call).
 */
public class SdsEvent {

    public enum Method {
        GET,
        PUT,
        POST,
        DELETE
    }

    private final Method method;
    private final String uri;
    private final String body;

    public SdsEvent(Method method, String uri, String body) {
        this.method = method;
        this.uri = uri;
        this.body = body;
    }

    public Method getMethod() {
        return method;
    }

    public String getUri() {
        return uri;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return method + " " + uri;
    }
}
