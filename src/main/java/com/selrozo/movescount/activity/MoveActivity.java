/*
 * Runs the move recording flow. A NewMoveFragment sits at the base of content_frame, and each
 * later screen is pushed on top of it through showFragment, using its tag as the back-stack name
 * and hiding the base. The activity binds TrackingService when it is created. It then writes
 * directly into the service's fields to start, pause and resume tracking when the fragments call
 * back. A back-stack listener resets the toolbar and clears recordMoveFragment when the stack
 * empties, and switches the up icon and the MoveDetails visibility when MoveDetails or
 * AddPhotoFragment is on top. Metric choices are copied into whichever recording fragment is held.
 */
package com.selrozo.movescount.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.ActivityInjector;
import com.selrozo.movescount.fragment.AddPhotoFragment;
import com.selrozo.movescount.fragment.Ambit3MoveFragment;
import com.selrozo.movescount.fragment.ManualMoveActivityFragment;
import com.selrozo.movescount.fragment.ManualMoveFragment;
import com.selrozo.movescount.fragment.MoveDetailsFragment;
import com.selrozo.movescount.fragment.NewMoveFragment;
import com.selrozo.movescount.fragment.RecordMoveFragment;
import com.selrozo.movescount.fragment.RecordMoveFsMapFragment;
import com.selrozo.movescount.fragment.RecordMoveSelectionFragment;
import com.selrozo.movescount.manager.MoveSaveRunnable;
import com.selrozo.movescount.manager.TrackingManager;
import com.selrozo.movescount.manager.TrackingSettings;
import com.selrozo.movescount.maps.MapTrack;
import com.selrozo.movescount.model.MediaResource;
import com.selrozo.movescount.model.MetricTypes;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.service.MoveService;
import com.selrozo.movescount.service.TrackingRunnable;
import com.selrozo.movescount.service.TrackingService;
import com.selrozo.movescount.storage.MoveStorage;
import com.selrozo.movescount.storage.PreferenceStorage;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.If;

import java.util.HashMap;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class MoveActivity extends BaseActivity implements
		AddPhotoFragment.AddPhotoListener, MoveDetailsFragment.Callbacks,
		NewMoveFragment.Listener {

	/**
	 * Base fragment, added once without a back-stack entry; showFragment hides it under every
	 * pushed screen.
	 */
	private NewMoveFragment newMoveFragment;
	/**
	 * Set by startRecordMove and cleared when the back stack empties, in showMoveDetails and in
	 * restoreMove; onBackPressed and setMetric act on it only while it is set.
	 */
	private RecordMoveFragment recordMoveFragment;
	/**
	 * Set by onAmbit3Selected; setMetric, showFsMap and openCamera act on it while it is non-null.
	 */
	private Ambit3MoveFragment ambit3Fragment;

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; startTracking,
	 * pauseTracking and resumeTracking do nothing while it is null.
	 */
	public TrackingService trackingService;

	@Inject
	MoveStorage moveStorage;
	@Inject
	PreferenceStorage storageManager;

	@Override
	protected final void inject(ActivityInjector injector) {
		injector.inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move);
		setupToolbar();
		setToolbarTitle(R.string.title_activity_move);
		// Binding completes asynchronously, so trackingService is still null when onCreate
		// returns; BIND_AUTO_CREATE creates the service if it is not already running.
		bindService(new Intent(this, TrackingService.class), serviceConnection, Context.BIND_AUTO_CREATE);

		getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getDelegate().getSupportActionBar().setHomeButtonEnabled(true);

		// Updates the action bar and the move details fragment when the back stack changes.
		final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Example: after showMoveDetails the count is 2 and the entry at index 1 is
				// AddPhotoFragment, so the done icon is shown and MoveDetails gets a false
				// user-visible hint.
				final int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
				setBackButtonVisible(backStackEntryCount > 0);

				if (backStackEntryCount == 0) {
					setToolbarTitle(R.string.title_activity_move);
					getDelegate().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(MoveActivity.this, R.color.selrozo_background)));
					getDelegate().getSupportActionBar().show();
					// Dropping the reference here stops onBackPressed from asking for confirmation
					// and stops setMetric from writing to a popped fragment.
					recordMoveFragment = null;
				} else {
					final FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(backStackEntryCount - 1);
					// Entry names are the tags that showFragment passed to addToBackStack, so they
					// match the tags used with findFragmentByTag.
					if ("MoveDetails".equals(entry.getName())) {
						getDelegate().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
						MoveDetailsFragment f = ((MoveDetailsFragment) getFragmentManager().findFragmentByTag("MoveDetails"));
						if (f != null) {
							// MoveDetails is back on top once the photo screen above it is popped,
							// so it is marked visible again and reloaded.
							f.setUserVisibleHint(true);
							f.refresh();
						}
					} else if ("AddPhotoFragment".equals(getFragmentManager().getBackStackEntryAt(backStackEntryCount - 1).getName())) {
						getDelegate().getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_done_white_24dp);
						MoveDetailsFragment f = ((MoveDetailsFragment) getFragmentManager().findFragmentByTag("MoveDetails"));
						if (f != null) {
							f.setUserVisibleHint(false);
						}
					}
				}
			}
		};

		getFragmentManager().addOnBackStackChangedListener(backStackListener);

		// When stateSaved is set, the base fragment transaction is skipped and only logged.
		if (stateSaved)
			Analytics.logSkippedTransaction("MoveActivity", "NewMoveFragment");
		else {
			// After recreation the fragment manager has already restored these fragments; reusing
			// them by tag avoids adding a second copy and keeps back's confirmation while recording.
			newMoveFragment = (NewMoveFragment) getFragmentManager().findFragmentByTag("NewMoveFragment");
			recordMoveFragment = (RecordMoveFragment) getFragmentManager().findFragmentByTag("RecordMoveFragment");

			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			if (newMoveFragment == null) {
				newMoveFragment = NewMoveFragment.newInstance();
				// Add without back navigation
				transaction.add(R.id.content_frame, newMoveFragment, "NewMoveFragment");
			} else if (getFragmentManager().getBackStackEntryCount() == 0) {
				// With nothing stacked above it, showing it undoes any hide applied earlier by showFragment.
				transaction.show(newMoveFragment);
			}
			transaction.commit();
		}

		// The stack was restored inside super.onCreate, before the listener was registered, so the
		// listener is run once by hand to match the toolbar and MoveDetails to the restored stack.
		if (savedInstanceState != null) {
			backStackListener.onBackStackChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// stopService ends the started state and unbindService drops this binding; the service is
		// destroyed only when neither remains. While the activity is only being recreated, the
		// service is started instead, so that a recording in progress goes on.
		if (isChangingConfigurations()) {
			startService(new Intent(this, TrackingService.class));
		} else {
			stopService(new Intent(this, TrackingService.class));
		}
		unbindService(serviceConnection);
	}

	@Override
	public void onBackPressed() {
		// Confirmation is considered only when the recording screen is the single entry above the
		// base fragment.
		boolean shouldHandleBackPress = true;
		if (recordMoveFragment != null
				&& this.getFragmentManager().getBackStackEntryCount() == 1) {
			shouldHandleBackPress = false;
			// States 2 and 3 ask first; any other state falls through to the normal back handling
			// below.
			if (recordMoveFragment.state == 2
					|| recordMoveFragment.state == 3) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.dialog_cancel_move_title)
						.setMessage(R.string.dialog_cancel_move)
						.setPositiveButton(R.string.alert_button_yes_text,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										TrackingService service = trackingService;
										// On yes, the notification is removed, the move is marked
										// as not recording and tracking stops. Then
										// super.onBackPressed pops the screen without reaching
										// this override's dialog again.
										service.stopForeground(true);
										if (If.notNull(service.trackedMove)) {
											service.trackedMove.isRecording = false;
										}
										service.stopTracking();
										MoveActivity.super.onBackPressed();
									}
								})
						.setNegativeButton(R.string.alert_button_no_text, null)
						.show();
			} else {
				shouldHandleBackPress = true;
			}
		}
		if ( shouldHandleBackPress ) {
			MoveDetailsFragment f = ((MoveDetailsFragment) getFragmentManager().findFragmentByTag("MoveDetails"));
			// While MoveDetails is in edit mode, back leaves edit mode instead of popping the
			// screen.
			if (f != null && f.isEditing) {
				f.stopEditing();
			} else {
				super.onBackPressed();
			}
		}
	}

	private void showFragment(Fragment fragment, String tag) {
		if (stateSaved)
			Analytics.logSkippedTransaction("MoveActivity", tag);
		else {
			FragmentManager manager = getFragmentManager();

			// If a fragment with this tag already exists, nothing is pushed and the passed
			// instance is dropped, so repeated taps do not stack duplicates.
			if (manager.findFragmentByTag(tag) == null) {


				FragmentTransaction transaction = manager.beginTransaction();
				if (isAnimationEnabled())
					transaction.setCustomAnimations(R.animator.slide_in, 0, 0, R.animator.slide_out);
				transaction.add(R.id.content_frame, fragment, tag).addToBackStack(tag);
				// The hide is part of the same recorded transaction, so popping this entry shows
				// the base fragment again.
				if (newMoveFragment != null)
					transaction.hide(newMoveFragment);
				transaction.commit();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items, including up, are handled only at stack depth 0 or 1; deeper screens get
		// false.
		return getFragmentManager().getBackStackEntryCount() <= 1 && super.onOptionsItemSelected(item);
	}

	@Override
	public final void startRecordMove(String activityIdStr) {
		// Kept in a field so that back confirmation and setMetric can reach the recording screen.
		recordMoveFragment = RecordMoveFragment.newInstance(activityIdStr);
		showFragment(recordMoveFragment, "RecordMoveFragment");
	}

	@Override
	public final void onManualMoveActivitySelected() {
		showFragment(ManualMoveActivityFragment.newInstance(), "ManualMoveActivityFragment");
	}

	@Override
	public final void onAddHrSelected() {
		Intent intent = new Intent(this, HRBeltPairingInstructionsActivity.class);
		new StringBuilder("XXX onAddHrSelected: startActivity(HRBeltPairingInstructionsActivity) with callingActivity=")
				.append(MainActivity.ActivityId.MoveActivity);
		// Tells the pairing screen which activity opened it, using MoveActivity's id value.
		intent.putExtra("callingActivity", MainActivity.ActivityId.MoveActivity.value);
		startActivity(intent);
	}

	@Override
	public final void showManualMove(String activityId) {
		showFragment(ManualMoveFragment.newInstance(activityId), "ManualMoveFragment");
	}

	@Override
	public final void onAmbit3Selected() {
		ambit3Fragment = Ambit3MoveFragment.newInstance();
		showFragment(ambit3Fragment, "Ambit3MoveFragment");
	}

	@Override
	public final void startTracking(DateTime localStartTime, String activityIdStr) {
		if (trackingService != null) {
			TrackingService service = trackingService;
			if (activityIdStr != null && localStartTime != null) {
				MoveHeader header = new MoveHeader();
				// Integer.valueOf throws NumberFormatException if the activity id is not numeric.
				header.ActivityID = Integer.valueOf(activityIdStr);
				header.LocalStartTime = localStartTime;
				header.mIsCompleted = false;
				new StringBuilder("XXX startTracking: Storing move, LocalStartTime: ")
						.append(header.LocalStartTime.toString()).append(", ActivityID: ").append(header.ActivityID);
				TrackingManager trackingManager = service.trackingManager;
				TrackingSettings settings = trackingManager.settingsStorage.getTrackingSettings();
				// Only when tracking settings are enabled in KOMPOSTI mode, a MoveSaveRunnable is
				// posted to the main looper, so it runs after this call returns; an absent user
				// name becomes "".
				if (settings.isEnabled() && settings.mode == TrackingSettings.Mode.KOMPOSTI) {
					String userName = trackingManager.userStorage.getUserName() != null ? trackingManager.userStorage.getUserName() : "";
					new Handler(Looper.getMainLooper()).post(new MoveSaveRunnable(trackingManager, userName));
				}
				// A new TrackedMove, MapTrack and tracking thread replace whatever the service
				// held before, and the TrackingRunnable reads them through the service.
				service.trackedMove = service.new TrackedMove(header);
				service.trackedMove.isRecording = true;
				service.mapTrack = new MapTrack();
				service.trackingThread = new Thread(new TrackingRunnable(service));
				service.trackingThread.start();
				// Tapping the notification reopens MoveActivity.
				PendingIntent contentIntent = PendingIntent.getActivity(service, 0, new Intent(service, MoveActivity.class), 0);
				// The service runs in the foreground with an ongoing notification for the rest of
				// the recording; the back-dialog path removes it with stopForeground(true).
				service.startForeground(21122112,
						new Notification.Builder(service.getApplicationContext())
								.setContentTitle(service.getText(R.string.notification_tracking_move_title))
								.setContentText(service.getText(R.string.notification_tracking_move_text))
								.setSmallIcon(service.activityHelper.getActivityIconResourceId(activityIdStr, ActivityHelper.ActivityIconStyle.NORMAL))
								.setContentIntent(contentIntent).setOngoing(true).build());
			} else {
				// Missing activity id or start time is reported as an analytics event, and
				// tracking does not start.
				HashMap<String, String> map = new HashMap<>();
				map.put("Error",
						String.format("Invalid parameters: activityID=%s localStartTime%s", activityIdStr,
								localStartTime == null ? "null" : localStartTime.toString()));
				Analytics.logEvent("Move Tracking Start Failed", map);
			}
		}
	}

	@Override
	public final void pauseTracking() {
		if (trackingService != null) {
			TrackingService service = trackingService;
			if (If.notNull(service.trackedMove)) {
				service.trackedMove.isRecording = false;
			}
			// paused is set even without a tracked move, but resumeTracking clears it only when a
			// tracked move exists.
			service.paused = true;
		}
	}

	@Override
	public final void resumeTracking() {
		if (trackingService != null) {
			TrackingService service = trackingService;
			if (If.notNull(service.trackedMove)) {
				service.trackedMove.isRecording = true;
				service.paused = false;
			}
		}
	}

	public void onAddHRBeltSelected(View v) {
		launchActivity(HRSensorActivity.class);
	}

	@Override
	public final void showMetricSelection(int button, MetricTypes.MetricType selectedType, String activityId) {
		showFragment(RecordMoveSelectionFragment.newInstance(activityId, button, selectedType), "RecordMoveSelectionFragment");
	}

	@Override
	public final void setMetric(int index, MetricTypes.MetricType type) {
		if (recordMoveFragment != null) {
			RecordMoveFragment fragment = recordMoveFragment;
			// Index 1 sets firstMetric and 2 sets secondMetric; any other value, for example 0,
			// sets the main metric and its view's type. When both fragments are held, both get the
			// same update.
			switch (index) {
				case 1:
					fragment.firstMetric = type;
					break;
				case 2:
					fragment.secondMetric = type;
					break;
				default:
					fragment.mainMetric = type;
					if (fragment.mainMetricView != null) {
						fragment.mainMetricView.metricType = type;
					}
					break;
			}
		}
		if (ambit3Fragment != null) {
			Ambit3MoveFragment fragment = ambit3Fragment;
			switch (index) {
				case 1:
					fragment.firstMetric = type;
					break;
				case 2:
					fragment.secondMetric = type;
					break;
				default:
					fragment.mainMetric = type;
					if (fragment.mainMetricView != null) {
						fragment.mainMetricView.metricType = type;
					}
					break;
			}
		}
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// The local binder hands over the service instance itself, so its fields are read and
			// written directly from this activity.
			trackingService = ((TrackingService.LocalBinder) iBinder).trackingService;

			// Ask the user to enable location providers when GPS or network location is off.
			TrackingService service = trackingService;
			// The dialog appears unless both the "gps" and the "network" providers are on, and the
			// check repeats on every connection.
			if (!(service.locationManager.isProviderEnabled("gps") && service.locationManager.isProviderEnabled("network"))) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(MoveActivity.this);
				final String message = getResources().getString(R.string.dialog_location_settings);

				builder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.alert_button_yes_text),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
										final Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										// Yes opens the system location settings with request code
										// 1.
										startActivityForResult(callGPSSettingIntent,1);
									}
								});
				builder.setNegativeButton(getResources().getString(R.string.alert_button_no_text),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
								dialog.cancel();
							}
						});
				final AlertDialog alert = builder.show();
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			trackingService = null;
		}
	};

	@Override
	public final void showFsMap() {
		if (recordMoveFragment != null) {
			String activityIdStr = recordMoveFragment.activityId;
			showFragment(RecordMoveFsMapFragment.newInstance(), "RecordMoveFSMapFragment");
		}
		if (ambit3Fragment != null) {
			showFragment(RecordMoveFsMapFragment.newInstance(), "RecordMoveFSMapFragment");
		}
	}

	@Override
	public final void openCamera() {
		// The recording fragment takes precedence; the Ambit3 case sends "secondscreen" as the
		// activity id.
		if (recordMoveFragment != null || ambit3Fragment != null) {
			if (recordMoveFragment != null) {
				Intent intent = new Intent(this, CustomCameraActivity.class);
				intent.putExtra("activityId", recordMoveFragment.activityId);
				intent.putExtra("localStartTime", recordMoveFragment.localStartTime);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, CustomCameraActivity.class);
				intent.putExtra("activityId", "secondscreen");
				intent.putExtra("localStartTime", ambit3Fragment.localStartTime);
				startActivity(intent);
			}
		}
	}

	@Override
	public final void onMediaAdded(MediaResource mediaResource) {
	}

	@Override
	public final void restoreMove() {
		// Reads the stored move id from the bound service.
		StorageId moveId = trackingService.getMoveId();
		// A non-empty id with a stored header opens its details with state 8; otherwise only the
		// stack is cleared and the record reference dropped.
		if (If.notEmpty(moveId.value)) {
			MoveHeader moveHeader = this.moveStorage.getMoveHeader(moveId);
			if (moveHeader != null) {
				showMoveDetails(moveHeader, 8);
				return;
			}
		}
		clearBackStack();
		recordMoveFragment = null;
	}

	@Override
	public final void showMoveDetails(MoveHeader move, int moveState) {
		clearBackStack();
		// Dropped before the details screens are pushed, so back from them is not treated as
		// cancelling a recording.
		recordMoveFragment = null;
		if (move != null) {
			// MoveDetails is pushed first and AddPhotoFragment above it, giving two entries, so
			// back from the photo screen returns to the details.
			showFragment(MoveDetailsFragment.newInstance(move), "MoveDetails");

			showFragment(AddPhotoFragment.newInstance(move, moveState), "AddPhotoFragment");
		}
	}

	@Override
	public final void startMoveService() {
		// Uses the application context, so the started MoveService is not tied to this activity.
		startService(new Intent(getApplicationContext(), MoveService.class));
	}
}
