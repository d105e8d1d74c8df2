package com.selrozo.movescount.host;

import com.selrozo.movescount.backend.LocalBackend;
import com.selrozo.movescount.rest.BackendUrl;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;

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

    @Override
    protected void after() {
        backend.stop();
        System.clearProperty(BackendUrl.PROPERTY);
    }
}
