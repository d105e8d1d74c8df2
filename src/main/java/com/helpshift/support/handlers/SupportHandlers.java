/*
 * Acts as the single factory and listener behind the support handlers. It creates each handler
 * with itself as the listener, so every handler's notifications converge here and are forwarded to
 * one Callback. That Callback is held weakly in listenerRef, so forwarding does nothing when no
 * reference is set or the callback has been collected. One instance is exposed through
 * SingletonHolder, and it owns the SupportClient handed to every handler.
 */
package com.helpshift.support.handlers;

import com.helpshift.support.SupportClient;
import com.helpshift.util.ContextProvider;

import java.lang.ref.WeakReference;

public final class SupportHandlers implements RequestFailureHandler.Listener, CreateConversationSuccessHandler.ConversationListener, CreateProfileSuccessHandler.ProfileFactory, ProfileUpdateHandler.UpdateListener, ScreenshotUploadFailureHandler.FailureListener, ScreenshotUploadSuccessHandler.ResultProvider {
    /**
     * Built with the context from ContextProvider when the singleton is first created, so a
     * context must be available by then.
     */
    public SupportClient store = new SupportClient(ContextProvider.getContext());

    public WeakReference<Callback> listenerRef;

    public static final class SingletonHolder {
        /**
         * Created on the first getInstance call through class initialization of the holder.
         */
        private static final SupportHandlers instance = new SupportHandlers();

        public static SupportHandlers getInstance() {
            return instance;
        }
    }

    public interface Callback {

        public void onDone();

        public void onCancel();

        public void onError(int error);

        public void onMessage(String message);
    }

    @Override
    public final ProfileUpdateHandler createProfileHandler() {
        return new ProfileUpdateHandler(this);
    }

    @Override
    public final CreateConversationSuccessHandler createConversationHandler(String name, String email, String message) {
        return new CreateConversationSuccessHandler(store, name, email, message, this);
    }

    @Override
    public final ScreenshotUploadSuccessHandler createScreenshotHandler(String screenshot, String issue) {
        return new ScreenshotUploadSuccessHandler(store, screenshot, issue, this);
    }

    @Override
    public final ScreenshotUploadFailureHandler createFailureHandler(String screenshot) {
        return new ScreenshotUploadFailureHandler(screenshot, this);
    }

    @Override
    public final RequestFailureHandler createCallback() {
        return new RequestFailureHandler(this);
    }

    @Override
    public final void notifyDone() {
        if (listenerRef != null && listenerRef.get() != null)
            ((Callback) listenerRef.get()).onDone();
    }

    @Override
    public final void onRetry() {
        if (listenerRef != null && listenerRef.get() != null)
            ((Callback) listenerRef.get()).onCancel();
    }

    @Override
    public final void notifyMessage(String message) {
        if (listenerRef != null && listenerRef.get() != null)
            ((Callback) listenerRef.get()).onMessage(message);
    }

    @Override
    public final void notifyError(int error) {
        if (listenerRef != null && listenerRef.get() != null)
            ((Callback) listenerRef.get()).onError(error);
    }
}
