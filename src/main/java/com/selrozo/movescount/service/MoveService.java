/*
 * Syncs in the background: when started with network available and a user logged in, it posts
 * device info, uploads changed moves and then uploads pending media, all as one sequential promise
 * chain on a dedicated worker thread. An AtomicBoolean lets only one chain be scheduled at a time;
 * further start commands while it is pending or running do nothing beyond returning
 * START_NOT_STICKY. Whatever the outcome, the chain's always callback stops the service, clears
 * the flag and sends a local refresh_move_headers broadcast. A media item that fails to upload is
 * resolved rather than rejected, so the items after it are still attempted.
 */
package com.selrozo.movescount.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableService;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.model.MediaData;
import com.selrozo.movescount.model.MediaResourceLink;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.DeviceStore;
import com.selrozo.movescount.storage.MediaRepository;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.MoveSyncPipe;
import com.selrozo.movescount.storage.MoveSyncer;
import com.selrozo.movescount.storage.SyncStartPipe;
import com.selrozo.movescount.util.BitmapUtils;
import com.selrozo.movescount.util.UserDevicePoster;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class MoveService extends InjectableService {
    static final String TAG = MoveService.class.getSimpleName();

    @Inject
    RequestHelper requestHelper;
    @Inject
    MoveSyncer moveUploader;
    @Inject
    MovescountService movescountService;
    @Inject
    DeviceStore appSession;
    @Inject
    MoveRepository moveStorage;
    @Inject
    MediaRepository mediaStorage;
    @Inject
    CredentialStore credentialStore;
    @Inject
    UserDevicePoster devicePoster;

    /**
     * Set by compareAndSet in onStartCommand and cleared only in the chain's always callback, so
     * it stays true for the whole upload, including its initial delay.
     */
    private AtomicBoolean uploadRunning = new AtomicBoolean(false);

    /**
     * Created in onCreate and quit in onDestroy; the delayed upload runnable and the start of its
     * promise chain run on this thread.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;

    @Override
    protected final void inject(final AppComponent2 component) {
        component.inject(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Supports starting only; binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread(TAG, Thread.MAX_PRIORITY);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Without network or a logged-in user the service stops right away and leaves the running
        // flag alone.
        if (!RequestHelper.isNetworkAvailable(this.getApplicationContext())) {
            this.stopSelf();
        } else if (!credentialStore.loggedIn) {
            this.stopSelf();
        } else if (uploadRunning.compareAndSet(false, true)) {
            // The run starts 3000 ms after scheduling.
            workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Device info is posted first; its response is ignored, and only success lets
                    // the move sync go ahead.
                    devicePoster.postDevices()
                            .then(new DonePipe() {
                                @Override
                                public Promise pipeDone(Object deviceResponse) {
                                    MoveSyncer syncer = moveUploader;
                                    // An already-resolved promise starts the chain so each changed
                                    // move can be appended with then, e.g. three changed moves run
                                    // as move1, move2, move3 and then SyncStartPipe, each step
                                    // waiting for the one before it; with no changed moves the
                                    // chain goes straight to SyncStartPipe.
                                    Deferred<Void, NetworkError, Void> deferred = new DeferredObject<>();
                                    Promise promise = deferred.promise();
                                    deferred.resolve(null);
                                    List<MoveHeader> changedMoves = syncer.moves.getChangedMoves();
                                    new StringBuilder("Uploading ").append(changedMoves.size()).append(" changed moves");
                                    for (MoveHeader header : changedMoves) {
                                        promise = promise.then(new MoveSyncPipe(syncer, header));
                                    }
                                    return promise.then(new SyncStartPipe(syncer));
                                }
                            })
                            .then(new DonePipe<Void, Void, NetworkError, Void>() {
                                @Override
                                public Promise<Void, NetworkError, Void> pipeDone(Void result) {
                                    // Media goes only after moves, since media is linked to a
                                    // move's remote id.
                                    return uploadPendingMedia();
                                }
                            })
                            .done(new DoneCallback<Void>() {
                                @Override
                                public void onDone(Void result) {
                                }
                            }).fail(new FailCallback<NetworkError>() {
                        @Override
                        public void onFail(NetworkError error) {
                            new StringBuilder("Something went wrong: ").append(error.statusCode);
                            new StringBuilder("Message: ").append(error.responseMessage);
                            new StringBuilder("Error: ").append(error.throwable);
                        }
                    }).always(new AlwaysCallback<Void, NetworkError>() {
                        @Override
                        public void onAlways(Promise.State state, Void resolved, NetworkError rejected) {
                            // Runs on both resolve and reject, so the flag is cleared and the
                            // service stopped after every run that gets this far.
                            stopSelf();
                            uploadRunning.set(false);
                            // Lets local listeners reload move headers after the sync.
                            LocalBroadcastManager.getInstance(MoveService.this).sendBroadcast(new Intent("refresh_move_headers"));
                        }
                    });
                }
            }, 3000);
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // quitSafely still runs messages that are already due but drops those scheduled for later,
        // such as an upload runnable that is still inside its 3 s delay.
        workerThread.quitSafely();
    }

    /**
     * Builds a sequential chain over all stored media: items that cannot be sent are deleted or
     * skipped while the chain is built, and each sendable item adds one step that posts it and
     * resolves whether or not the post succeeds.
     */
    private Promise<Void, NetworkError, Void> uploadPendingMedia() {
        Deferred<Void, NetworkError, Void> deferred = new DeferredObject<>();
        Promise<Void, NetworkError, Void> promise = deferred.promise();
        deferred.resolve(null);

        List<MediaData> pendingMedia = mediaStorage.getAllMedia();
        new StringBuilder("Media in queue: ").append(pendingMedia.size());

        for (final MediaData mediaData : pendingMedia) {
            try {
                // Reads the local image as compressed Base64 with limits 1024 and 512 KB; if the
                // read throws, Binary is not assigned and the null check below decides what
                // happens.
                mediaData.getMedia().Binary = BitmapUtils
                        .readImageAsCompressedBase64(mediaData.getLocal().path, 1024, 512/*kb*/ * 1024);
            } catch (Exception e) {
                new StringBuilder("Media binary read error: ").append(e.getMessage());
            }

            // Media with no binary is deleted locally and reported as a failed upload.
            if (mediaData.getMedia().Binary == null) {
                mediaStorage.deleteMedia(mediaData.getLocal().id);
                Analytics.newEvent("Backend Media Upload Failed")
                        .putParam("ResponseCode", "image null").send();
                continue;
            }

            // Media whose move header no longer exists is deleted as orphaned.
            MoveHeader header = moveStorage.getHeader(mediaData.getLocal().moveLocalId);
            if (header == null) {
                new StringBuilder("Orphaned media, delete: ").append(mediaData.getLocal().moveLocalId);
                mediaStorage.deleteMedia(mediaData.getLocal().id);
                continue;
            }

            // Links the media to the move's remote id.
            MediaResourceLink mediaResourceLink = new MediaResourceLink();
            mediaResourceLink.ObjectType = 2;
            mediaResourceLink.ObjectID = header.MoveID;

            mediaData.getMedia().addMediaResourceLink(mediaResourceLink);

            // A null MoveID means the move has no server id yet; the media stays stored and is
            // picked up again on a later run.
            if (mediaData.getMedia().MediaResourceLinks.isEmpty() || header.MoveID == null) {
                // Not remote yet, skip
                new StringBuilder("Not remote, skipping: ").append(mediaData.getLocal().moveLocalId);
                continue;
            }

            new StringBuilder("Upload media: ").append(mediaData.getMedia().MediaResourceLinks.get(0).ObjectID);

            promise = promise.then(new DonePipe<Void, Void, NetworkError, Void>() {
                @Override
                public Promise<Void, NetworkError, Void> pipeDone(Void result) {
                    final Deferred<Void, NetworkError, Void> mediaDeferred = new DeferredObject<>();

                    requestHelper.request(movescountService.postMediaResource(mediaData.getMedia()))
                            .done(new DoneCallback() {
                                @Override
                                public void onDone(Object postMediaResourceResponse) {
                                    // The media is re-read by local id before it is saved with
                                    // true, so nothing is saved if the item was deleted in the
                                    // meantime.
                                    MediaData media = mediaStorage.getMedia(mediaData.getLocal().id);
                                    if (media != null) {
                                        mediaStorage.saveMedia(media, true);
                                    }
                                    Analytics.logEvent("Backend Media Upload Successful");
                                    mediaDeferred.resolve(null);
                                }
                            }).fail(new FailCallback<NetworkError>() {
                        @Override
                        public void onFail(NetworkError rejected) {
                            new StringBuilder("Media item sync error: ").append(rejected.statusCode);

                            final int statusCode = rejected.statusCode;
                            // Codes 400, 406 and 409 delete the local item; any other failure code
                            // keeps it stored for a later run.
                            switch (statusCode) {
                                case HttpURLConnection.HTTP_BAD_REQUEST:
                                    mediaStorage.deleteMedia(mediaData.getLocal().id);
                                    break;
                                case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                                    mediaStorage.deleteMedia(mediaData.getLocal().id);
                                    break;
                                case HttpURLConnection.HTTP_CONFLICT:
                                    mediaStorage.deleteMedia(mediaData.getLocal().id);
                                    break;
                            }

                            Analytics.newEvent("Backend Media Upload Failed")
                                    .putParam("ResponseCode", String.valueOf(statusCode)).send();
                            // Resolving rather than rejecting keeps the chain moving to the next
                            // item and keeps media errors out of the outer fail callback.
                            mediaDeferred.resolve(null);
                        }
                    });
                    return mediaDeferred.promise();
                }
            });
        }
        // If nothing was added, this is the already-resolved starting promise.
        return promise;
    }
}
