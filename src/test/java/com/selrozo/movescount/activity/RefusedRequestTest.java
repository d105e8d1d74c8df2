/*
 * Checks that refused backend requests reject their promise with the server's status. Each test
 * takes the injected request manager and REST service from a LoginActivity and issues one request
 * against the class-wide local backend. It then waits on the main looper for the failure. The
 * tests differ only in what the shared credential store holds before the call.
 */
package com.selrozo.movescount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.host.LocalBackendRule;
import com.selrozo.movescount.host.MainLooper;
import com.selrozo.movescount.manager.NetworkError;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests the backend refuses end on the caller's fail path, with the status code the server gave.
 */
@RunWith(RobolectricTestRunner.class)
public class RefusedRequestTest {

    /**
     * As a class rule it wraps the whole class, so one backend serves all three tests.
     */
    @ClassRule
    public static final LocalBackendRule server = new LocalBackendRule();

    /** A screen's injected fields, reached the way every screen gets them. */
    private LoginActivity screen;

    @Before
    public void inject() {
        // Built with new, the activity runs no lifecycle; it only serves as the target whose
        // fields the injector fills.
        screen = new LoginActivity();
        InjectionHolder.INSTANCE.injector.inject(screen);
    }

    /**
     * The fail callback is registered before the looper runs, and idleUntil keeps running the main
     * looper until that callback has stored the error.
     */
    private static NetworkError awaitFailure(org.jdeferred.Promise<?, NetworkError, ?> promise) throws Exception {
        AtomicReference<NetworkError> failure = new AtomicReference<>();
        promise.fail(failure::set);
        MainLooper.idleUntil("the refusal", () -> failure.get() != null);
        return failure.get();
    }

    @Test
    public void aSignedOutRequestIsRefusedWith401() throws Exception {
        // This test sets no credentials before the request.
        NetworkError error = awaitFailure(screen.manager.request(screen.movescountService.getPrivateMember()));

        assertEquals(401, error.statusCode);
    }

    @Test
    public void anUnknownUserKeyFailsTheMemberLoadWith401() throws Exception {
        // The backend does not know this key, so the member load behind profileSync is refused.
        screen.credentialStore.setCredentials(new CredentialStore.Credentials("not-a-user-key", "runner@example.com"));

        NetworkError error = awaitFailure(screen.profileSync.loadMember());

        assertEquals(401, error.statusCode);
    }

    @Test
    public void aMoveTheUserDoesNotHaveIsRefusedWith404() throws Exception {
        screen.credentialStore.setCredentials(new CredentialStore.Credentials("5d010a704514812c037a04e9e731c32b", "runner@example.com"));

        NetworkError error = awaitFailure(screen.manager.request(screen.movescountService.getPrivateMove(424242)));

        assertEquals(404, error.statusCode);
        // The response message is the assertion's message, so a failure shows what the server
        // said.
        assertTrue(error.responseMessage, error.responseMessage.contains("424242"));
    }
}
