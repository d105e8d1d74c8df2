package com.selrozo.movescount.host;

import com.selrozo.movescount.backend.LocalBackend;
import com.selrozo.movescount.rest.BackendUrl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.json.JSONObject;

import org.junit.rules.ExternalResource;

/**
 * A fresh local backend for one test class (as a @ClassRule) or one test (as a @Rule), started with
 * the shipped accounts file, with the app's service addresses pointed at it.
 */
public final class LocalBackendRule extends ExternalResource {

    private LocalBackend backend;

    public LocalBackend backend() {
        return backend;
    }

    @Override
    protected void before() throws IOException {
        backend = LocalBackend.start(0, Paths.get("stubs/backend/accounts.json"));
        System.setProperty(BackendUrl.PROPERTY, backend.url());
    }

    /** Stops the server and starts a fresh one at the same address: what it kept and the tokens it gave are gone. */
    public void restart() throws IOException {
        int port = URI.create(backend.url()).getPort();
        backend.stop();
        backend = LocalBackend.start(port, Paths.get("stubs/backend/accounts.json"));
    }

    /** A request to the server for the user with that key, with a JSON body or none; returns the answer. */
    public String call(String method, String path, String userKey, JSONObject body) throws IOException {
        URL url = new URL(backend.url() + path + (path.contains("?") ? "&" : "?") + "userkey=" + userKey);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    protected void after() {
        backend.stop();
        System.clearProperty(BackendUrl.PROPERTY);
    }
}
