/*
 * Keeps the locally stored user profile and the backend member record in step. Each credential
 * emission that holds a value starts syncProfile. If the profile was edited locally, it first
 * uploads a PrivateMember built from UserProfile getters and raw preference keys. When that
 * succeeds, it clears the edited flag, the cached image and the stored image binary, then calls
 * loadMember. loadMember writes every member field back into the same preferences, notifies
 * userProfile.changes and fetches the activity list. An AtomicBoolean lets only one sync start at
 * a time and is released whatever the upload outcome.
 */
package com.selrozo.movescount.storage;

import android.content.SharedPreferences;

import com.selrozo.movescount.analytics.AppboyHelper;
import com.selrozo.movescount.diagnostics.events.BackendProfileUploadFailed;
import com.selrozo.movescount.diagnostics.events.BackendProfileUploadSuccessful;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.model.PrivateMember;
import com.selrozo.movescount.model.PrivateMemberReadOnly;
import com.selrozo.movescount.model.ProfileImageResource;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.preferences.Gender;
import com.selrozo.movescount.storage.preferences.UnitSystem;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.util.Optional;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.json.JSONArray;

public class ProfileSync {
	static final String TAG = ProfileSync.class.getSimpleName();
	final UserProfile userProfile;
	private final CredentialStore credentialStore;
	final RequestHelper requestHelper;
	final MovescountService movescountService;
	private final ProfileImageResource profileImageResource;
	/**
	 * Guard for syncProfile; set by compareAndSet on entry and reset in the always callback, so
	 * overlapping calls do not queue another sync.
	 */
	private final AtomicBoolean syncInProgress;

	public ProfileSync(UserProfile m, CredentialStore c, RequestHelper r, MovescountService s, ProfileImageResource p) {
		this.userProfile = m;
		this.credentialStore = c;
		this.requestHelper = r;
		this.movescountService = s;
		this.profileImageResource = p;
		syncInProgress = new AtomicBoolean(false);
		// Every emission carrying a value starts a sync, so a login triggers upload and download
		// without any caller asking; empty emissions are ignored.
		c.credentials.subscribe(new rx.functions.Action1() {
			@Override
			public void call(Object credentials) {
				if (((Optional) credentials).hasValue()) {
					syncProfile();
				}
			}
		});
	}

	public final void syncProfile() {
		// Both checks must pass; a call made while a sync is running returns at once and does
		// nothing.
		if (credentialStore.loggedIn && syncInProgress.compareAndSet(false, true)) {
			// An already-resolved start lets the download step below run directly when there is
			// nothing to upload.
			Promise<Void, NetworkError, Void> promise = new DeferredObject<Void, NetworkError, Void>().resolve(null);

			if (userProfile.isProfileEdited()) {
				// The cleanup runs only when the upload resolves; on failure the edited flag and
				// image binary stay, so the next sync uploads them again.
				promise = sendLocalProfileToBackend().then(new DoneCallback<Void>() {
					@Override
					public void onDone(Void result) {
						// All changes done, clear edited flag
						userProfile.preferences.edit().putBoolean("PROFILEEDITED", false).apply();
						profileImageResource.clearCachedImage();

						// Image binary not needed anymore
						userProfile.preferences.edit().remove("IMAGEBINARY").apply();
					}
				});
			}

			// loadMember runs only if the upload step resolved, so a failed upload keeps server
			// values from overwriting the unsent local edits.
			promise.then(new DoneCallback<Void>() {
				@Override
				public void onDone(Void result) {
					loadMember();
				}
			}).always(new AlwaysCallback<Void, NetworkError>() {
				// Fires on success or failure of the upload step and releases the guard;
				// loadMember's own promise is not awaited, so the guard can be released while the
				// download is still running.
				@Override
				public void onAlways(Promise.State state, Void resolved, NetworkError rejected) {
					syncInProgress.set(false);
				}
			});
		}
	}

	/**
	 * LATITUDE and LONGITUDE are kept as strings and parsed back to Double, with an absent key
	 * giving 0.0. The returned promise resolves to null on success or is rejected with the
	 * NetworkError, and a diagnostics event is sent in either case.
	 */
	private Promise<Void, NetworkError, Void> sendLocalProfileToBackend() {
		// If no changes, just skip
		if (!userProfile.isProfileEdited()) {
			// Re-checked so a direct call with no edits resolves without any request.
			return new DeferredObject<Void, NetworkError, Void>().resolve(null);
		}

		// Construct profile object
		PrivateMember pm = new PrivateMember(
				userProfile.getActivities(),
				userProfile.getDateOfBirth(),
				userProfile.getCountry(),
				userProfile.preferences.getInt("DEFAULTACTIVITYID", 1),
				userProfile.getDescription(),
				userProfile.getUsername(),
				userProfile.preferences.getString("USEREMAIL", ""),
				userProfile.getFirstDayOfWeek(),
				userProfile.getFitnessIndex(),
				userProfile.getHeight(),
				userProfile.getWeight(),
				userProfile.getMaxHr(),
				userProfile.getRestHr(),
				userProfile.getHrZone1(),
				userProfile.getHrZone2(),
				userProfile.getHrZone3(),
				userProfile.getHrZone4(),
				userProfile.preferences.getString("IMAGEBINARY", null),
				userProfile.getGender().isMale(),
				userProfile.getUnits().isMetric(),
				userProfile.preferences.getString("LOCATIONNAME", ""),
				Double.valueOf(Double.parseDouble(userProfile.preferences.getString("LATITUDE", "0"))),
				Double.valueOf(Double.parseDouble(userProfile.preferences.getString("LONGITUDE", "0"))),
				Integer.valueOf(userProfile.preferences.getInt("LOCALEID", 0)),
				Integer.valueOf(userProfile.preferences.getInt("TIMEOFFSET", 0)),
				userProfile.preferences.getInt("TIMEFORMAT", 0),
				userProfile.getWebsite()
		);

		return requestHelper.request(movescountService.putPrivateMember(pm))
			.then(new DonePipe() {
					@Override
					public Promise pipeDone(Object result) {
						new BackendProfileUploadSuccessful().send();
						// Replaces the response with a resolved Void promise, giving the same
						// shape as the skip path above.
						return new DeferredObject<Void, NetworkError, Void>().resolve(null);
					}
				})
				.fail(new FailCallback() {
					@Override
					public void onFail(Object result) {
						// Rejections from requestHelper carry a NetworkError, whose status code
						// and message go into the failure event.
						NetworkError error = (NetworkError) result;
						new BackendProfileUploadFailed(error.statusCode, error.responseMessage).send();
					}
				});
	}

	/**
	 * Resolves immediately with null when logged out. Otherwise it resolves after the member
	 * request and, when the member has an activities URI, after the activities request too. It is
	 * rejected if either request fails.
	 */
	public final Promise<Void, NetworkError, Void> loadMember() {
		if (!credentialStore.loggedIn) {
			return new DeferredObject<Void, NetworkError, Void>().resolve(null);
		}
		return requestHelper.request(movescountService.getPrivateMember())
				.done(new DoneCallback() {
					@Override
					public void onDone(Object result) {
						// The body is cast to PrivateMemberReadOnly; fitness index, height and
						// weight are stored as strings via String.valueOf.
						PrivateMemberReadOnly member = (PrivateMemberReadOnly) ((retrofit2.Response) result).body();
						SharedPreferences.Editor editor = userProfile.preferences.edit()
								.putString("ACTIVITIES_URI", member.getActivitiesURI())
								.putString("FOLLOWERSURI", member.getFollowersURI())
								.putString("FOLLOWINGURI", member.getFollowingURI())
								.putString("GROUPSURI", member.getGroupsURI())
								.putString("IMAGEURI", member.getImageURI())
								.putString("IMAGEURI128", member.getImageURI128())
								.putString("IMAGEURI222", member.getImageURI222())
								.putString("IMAGEURIORIGINAL", member.getImageURIOriginal())
								.putString("SELFURI", member.getSelfURI())
								.putString("SHOUTURI", member.getShoutFeedURI())
								.putInt("MEMBERID", member.getMemberID())
								.putInt("MAXHR", member.getMaxHR())
								.putInt("RESTHR", member.getRestHR())
								.putInt("HRZONE1", member.getHRZone1())
								.putInt("HRZONE2", member.getHRZone2())
								.putInt("HRZONE3", member.getHRZone3())
								.putInt("HRZONE4", member.getHRZone4())
								.putInt("FOLLOWERCOUNT", member.getNumberOfFollowers())
								.putInt("MOVECOUNT", member.getNumberOfMoves())
								.putInt("PHOTOCOUNT", member.getPhotoCount())
								.putInt("MAXPHOTOCOUNT", member.getMaxPhotoCount())
								.putInt("PUBLICITY", member.getPublicityLevel())
								.putString("DATEOFBIRTH", member.getBirthDate())
								.putString("COUNTRY", member.getCountry())
								.putInt("DEFAULTACTIVITYID", member.getDefaultActivityID())
								.putString("DESCRIPTION", member.getDescription())
								.putString("USERNAME", member.getUsername())
								.putString("USEREMAIL", member.getEmailAddress())
								.putInt("FIRSTDAYOFWEEK", member.getFirstDayOfWeek())
								.putString("FITNESSINDEX", String.valueOf(member.getFitnessIndex()))
								.putString("HEIGHT", String.valueOf(member.getHeight()))
								.putString("WEIGHT", String.valueOf(member.getWeight()))
								.putString("LOCATIONNAME", member.getLocationName())
								.putInt("TIMEFORMAT", member.getTimeFormat())
								.putString("WEBSITE", member.getWebsiteURL());
						// These four are written only when the backend sent them, so a null keeps
						// the previous local value instead of erasing it.
						if (member.getLatitude() != null) {
							editor.putString("LATITUDE", String.valueOf(member.getLatitude()));
						}
						if (member.getLongitude() != null) {
							editor.putString("LONGITUDE", String.valueOf(member.getLongitude()));
						}
						if (member.getLocaleID() != null) {
							editor.putInt("LOCALEID", member.getLocaleID());
						}
						if (member.getLocalTimeOffsetFromUTC() != null) {
							editor.putInt("TIMEOFFSET", member.getLocalTimeOffsetFromUTC());
						}
						// Gender and unit system go through UserProfile.putEnum on the same
						// editor, so they are saved in the same apply as the other fields.
						UserProfile.putEnum(Gender.fromBoolean(member.isMale()), "GENDER", editor);
						UserProfile.putEnum(UnitSystem.fromMetric(member.isMetricUnits()), "UNITS", editor);
						editor.apply();
						// Emitted after apply, so observers that read the preferences see the new
						// values.
						userProfile.changes.onNext(userProfile);

						// Register the member id with Braze only once
						String memberId = Integer.toString(member.getMemberID());
						// The flag makes changeUser run only after the first successful load;
						// later loads, even with another member id, skip it.
						if (!If.isEmpty(memberId) && !AppboyHelper.prefs.getBoolean("key_has_set_braze_uuid", false)) {
							com.appboy.Appboy.getInstance(AppboyHelper.appContext).changeUser(memberId);
							AppboyHelper.prefs.edit().putBoolean("key_has_set_braze_uuid", true).apply();
						}
					}
				})
				.fail(new FailCallback() {
					// The failure is only swallowed here; the chain below still rejects with the
					// same error.
					@Override
					public void onFail(Object error) {
						// Nothing to do on failure
					}
				})
				.then(new DonePipe() {
					@Override
					public Promise pipeDone(Object result) {
						// The pipe receives the original member response, not anything produced by
						// the done callback.
						String activitiesUri = ((PrivateMemberReadOnly) ((retrofit2.Response) result).body()).getActivitiesURI();
						if (!If.isEmpty(activitiesUri)) {
							return requestHelper.request(movescountService.getPrivateMemberActivities(activitiesUri))
									.then(new DonePipe() {
										@Override
										public Promise pipeDone(Object activitiesResult) {
											// Copying into a HashSet drops duplicate entries
											// before they are serialised as a JSON array.
											Set activities = new HashSet((Collection) ((retrofit2.Response) activitiesResult).body());
											// An empty list is stored as a one-element array
											// rather than an empty one.
											if (activities.isEmpty()) {
												userProfile.preferences.edit().putString("ACTIVITIES", "[\"1\"]").apply();
											} else {
												userProfile.preferences.edit().putString("ACTIVITIES", new JSONArray(activities).toString()).apply();
											}
											return new DeferredObject<Void, NetworkError, Void>().resolve(null);
										}
									})
									.fail(new FailCallback() {
										@Override
										public void onFail(Object error) {
											// Nothing to do on failure
										}
									});
						}
						// Reached only when the activities URI is empty, ending the load without a
						// second request.
						return new DeferredObject<Void, NetworkError, Void>().resolve(null);
					}
				});
	}

}
