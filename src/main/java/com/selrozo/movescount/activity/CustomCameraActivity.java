/*
 * Shows a live camera preview under a swipeable strip of workout metric values, and turns each
 * captured frame into a rotated JPEG with the selected metric drawn on it. When launched with an
 * activity id, it binds to TrackingService while resumed and takes sample sets from it. A Handler
 * task then formats every metric once a second, feeding the pager adapter and the title and
 * subtitle pair that drawText later reads. A shutter press calls takePicture, and onPictureTaken
 * hands the bytes to ProcessPhotoTask, which decodes, rotates, draws the text and saves in the
 * background, then on the UI thread registers the file with the media scanner and appends its
 * path. The collected paths survive recreation through the saved state bundle and are returned to
 * the caller as the result when the screen is closed or back is pressed.
 */
package com.selrozo.movescount.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.selrozo.movescount.adapter.MetricPagerAdapter;
import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableActivity;
import com.selrozo.movescount.format.FormattedValue;
import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.model.MetricTypes;
import com.selrozo.movescount.model.MoveSampleSet;
import com.selrozo.movescount.service.TrackingService;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.BitmapUtils;
import com.selrozo.movescount.util.FileUtils;
import com.selrozo.movescount.util.SelrozoFormatter;
import com.selrozo.movescount.util.TypefaceManager;
import com.selrozo.movescount.view.CameraPreview;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class CustomCameraActivity extends InjectableActivity implements Camera.AutoFocusCallback, Camera.PictureCallback, MetricPagerAdapter.OnOverlayClickListener {
	/**
	 * The first entry is always null, added in onCreate to give a page with no value; the rest
	 * come from the activity's metrics when an activity id is given.
	 */
	private ArrayList<MetricTypes.MetricType> metricTypes;
	private String activityId;
	/**
	 * Taken from the launch intent, or the creation time if absent; elapsed time and average speed
	 * are measured from it.
	 */
	private DateTime startTime;
	private CameraPreview cameraPreview;
	private ImageButton captureButton;
	private ImageButton previewButton;
	private ImageButton flipButton;
	private ProgressBar busyIndicator;
	private MetricPagerAdapter pagerAdapter;
	private ViewPager pager;
	private View flashEffect;
	/**
	 * Value and unit of the metric on the current pager page, written by updateTitles on the UI
	 * thread and read by the background task when stamping a photo; when either is null no text is
	 * drawn.
	 */
	private String title;
	private String subtitle;
	private Typeface typeface;
	/**
	 * Absolute paths of the saved photos in capture order; written to instance state and returned
	 * as the "photoPaths" result extra.
	 */
	private final ArrayList<String> photoPaths = new ArrayList<String>();
	@Inject SelrozoFormatter formatter;
	@Inject MetricFormatter metricProvider;
	@Inject ActivityHelper activityHelper;

	/**
	 * Set when the service connects and cleared on disconnect; only bound when an activity id was
	 * given.
	 */
	TrackingService trackingService = null;
	TrackingService.LocationCallback locationListener = null;

	/**
	 * Updated by the orientation listener and read on the background thread to pick the extra
	 * rotation for a photo.
	 */
	private boolean portrait = true;
	/**
	 * Set by the flip button to the camera it opened; starts false to match the back camera.
	 */
	private boolean frontCamera = false;
	private OrientationEventListener orientationListener;


	/**
	 * Result of processing one capture: path stays null when the file could not be written, and
	 * both stay null when creating the file threw.
	 */
	public final class ProcessedPhoto {
		public String path;
		public Bitmap preview;
	}

	/**
	 * Does decoding, rotation, text drawing and saving off the UI thread; onPreExecute and
	 * onPostExecute run on the UI thread around that work.
	 */
	private final class ProcessPhotoTask extends AsyncTask<byte[], Void, ProcessedPhoto> {
		/**
		 * Display orientation of the camera, read in onPreExecute on the UI thread before the
		 * background work starts.
		 */
		private int orientation = 0;

		protected final ProcessedPhoto doInBackground(byte[]... params) {
			return decodeAndDecorate(params);
		}

		/**
		 * Shows the thumbnail, tells the media scanner about the new file so it shows in the
		 * gallery, records its path, then re-enables capture and restarts the preview, which the
		 * camera stops after taking a picture.
		 */
		protected final void onPostExecute(ProcessedPhoto result) {
			if (result.preview != null) {
				previewButton.setVisibility(View.VISIBLE);
				previewButton.setEnabled(true);
				previewButton.setImageBitmap(result.preview);
			}

			if (result.path != null) {
				// Add the photo to the gallery...
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(new File(result.path));
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);

				photoPaths.add(result.path);
			}

			busyIndicator.setVisibility(View.GONE);
			// Capture was disabled in onCameraButtonClicked, so a new picture cannot start until
			// this one has been handled.
			captureButton.setEnabled(true);
			cameraPreview.resumePreview();
		}

		@Override
		protected final void onPreExecute() {
			busyIndicator.setVisibility(View.VISIBLE);
			orientation = cameraPreview.getCameraDisplayOrientation();
		}

		private ProcessedPhoto decodeAndDecorate(byte[]... imageData) {
			byte[] photodata = imageData[0];

			Bitmap photo = BitmapFactory.decodeByteArray(photodata, 0, photodata.length);

			// In portrait the display orientation is used as it is; in landscape a quarter turn is
			// added, 270 degrees for the front camera and 90 for the back. For example, a display
			// orientation of 90 on the back camera in landscape gives 180.
			int orientationAngle = orientation;
			if (portrait) {
				orientationAngle = orientation;
			} else {
				if (frontCamera) {
					orientationAngle = orientation + 270;
				} else {
					orientationAngle = orientation + 90;
				}
			}

			final Matrix matrix = new Matrix();
			matrix.postRotate(orientationAngle);
			photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);

			// The Canvas in drawText needs a mutable bitmap, so the rotated photo is copied into a
			// mutable ARGB_8888 one.
			photo = photo.copy(Bitmap.Config.ARGB_8888, true);

			// Skipped when the current page has no value, such as the first, empty page.
			if (title != null && subtitle != null) {
				drawText(photo);

			}

			ProcessedPhoto result = new ProcessedPhoto();

			// Create the image, then downscale it for the preview button
			try {
				// If creating the file throws, the result carries neither path nor preview, and
				// onPostExecute only restores the busy indicator, button and preview.
				File imageFile = FileUtils.createTempImageFile();
				if (saveBitmap(photo, imageFile)) {
					result.path = imageFile.getAbsolutePath();
				}
			} catch (IOException e) {
				return result;
			}

			// The 200 by 200 thumbnail ignores the aspect ratio and is then cut to the mask's
			// shape for the preview button.
			Bitmap smallerPhoto = Bitmap.createScaledBitmap(photo, 200, 200, false);
			Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask_photoviewerbutton);
			smallerPhoto = BitmapUtils.createMaskedBitmap(smallerPhoto, maskBitmap);
			result.preview = smallerPhoto;

			return result;
		}
	}

	/**
	 * Draws the value and its unit side by side on the middle of the photo, in white with a dark
	 * shadow, sizing each so its width is a fixed share of the photo width.
	 */
	private void drawText(Bitmap photo) {
		// Local copies make every later line use the same pair even if the UI thread changes the
		// fields meanwhile.
		final String title = this.title;
		final String subtitle = this.subtitle;
		if (title == null || subtitle == null) {
			return;
		}

		Canvas c = new Canvas(photo); // Draw directly on the photo bitmap
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint subTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.rgb(255, 255, 255));
		subTextPaint.setColor(Color.rgb(255, 255, 255));

		{
			int fontTextSize = 48; // Not relevant finally, as we scale accordingly later down
			textPaint.setTextSize(fontTextSize);
			Rect bounds = new Rect();
			textPaint.getTextBounds(title, 0, title.length(), bounds);

			// Here we target the actual rendered photo. For meaningful size control, we do that scaling now separately.
			float desiredPixels = photo.getWidth() / 2.F;
			// Text width grows in proportion to text size, so the size measured at 48 is scaled by
			// the wanted width. For example, a 4000 px photo wants a 2000 px title; a title
			// measuring 400 px at 48 gets size 48 * 2000 / 400 = 240.
			final float desiredFontSize = fontTextSize * desiredPixels / bounds.width();
			textPaint.setTextSize(desiredFontSize);
		}

		{
			int fontTextSize = 48; // Not relevant finally, as we scale accordingly later down
			subTextPaint.setTextSize(fontTextSize);
			Rect bounds = new Rect();
			subTextPaint.getTextBounds(subtitle, 0, subtitle.length(), bounds);

			// Here we target the actual rendered photo. For meaningful size control, we do that scaling now separately.
			float desiredPixels = photo.getWidth() / 5.F;
			// The unit targets a fifth of the photo width, e.g. 800 px on a 4000 px wide photo.
			final float desiredFontSize = fontTextSize * desiredPixels / bounds.width();
			subTextPaint.setTextSize(desiredFontSize);
		}

		float textDim = 1.F;

		// Outlining the text on the photo
		textPaint.setShadowLayer(textDim, 0, 1, 0xFF000000);
		subTextPaint.setShadowLayer(textDim, 0, 1, 0xFF000000);


		// Sizes were worked out with the default typeface; the bounds are measured again below
		// with this typeface at the final sizes, so the layout uses the widths actually drawn.
		textPaint.setTypeface(typeface);
		subTextPaint.setTypeface(typeface);


		Rect rect1 = new Rect();
		Rect rect2 = new Rect();

		textPaint.getTextBounds(title, 0, title.length(), rect1);
		subTextPaint.getTextBounds(subtitle, 0, subtitle.length(), rect2);

		int totalWidth = rect1.width() + rect2.width();

		// Both texts together are centered on the photo
		int x = (photo.getWidth() - totalWidth) / 2;
		// y is the shared baseline; adding the title height before halving puts the title's middle
		// at the photo's middle. For example, a 3000 px high photo with a 200 px title gives a
		// baseline at 1600, so the title spans 1400 to 1600.
		int y = (photo.getHeight() + rect1.height()) / 2;


		c.drawText(title, x, y, textPaint);
		// The unit starts after the title plus a gap of a fifth of the unit's own width, on the
		// same baseline.
		c.drawText(subtitle, x + rect1.width() + rect2.width() / 5, y, subTextPaint);


	}

	/**
	 * Writes the bitmap as JPEG at quality 80 and returns true only when writing, flushing and
	 * closing all succeed; on an IOException the trace is printed and false returned.
	 */
	private static boolean saveBitmap(Bitmap photo, File imageFile) {
		boolean result = false;

		OutputStream stream = null;
		try {
			stream = new FileOutputStream(imageFile);
			photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.flush();
			stream.close();
			// Nulling after a successful close keeps the finally block from closing the stream a
			// second time.
			stream = null;

			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	@Override protected final void inject(AppComponent2 component) {
		component.inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Photos taken before the screen was made again, e.g. when the phone was turned.
		if (savedInstanceState != null) {
			// The key matches the one written in onSaveInstanceState.
			photoPaths.addAll(savedInstanceState.getStringArrayList("photoPaths"));
		}

		setContentView(R.layout.activity_custom_camera);

		captureButton = (ImageButton)findViewById(R.id.button_capture);
		previewButton = (ImageButton)findViewById(R.id.button_preview);
		flipButton = (ImageButton)findViewById(R.id.button_flip);
		busyIndicator = (ProgressBar)findViewById(R.id.camera_busy_indicator);
		flashEffect = findViewById(R.id.camera_flash_effect);

		TypefaceManager tf = TypefaceManager.getInstance();
		typeface = tf.getTypeface(this, "Selrozo_UI_Condensed-Medium.otf");

		cameraPreview = new CameraPreview(this);
		FrameLayout previewLayout = (FrameLayout)findViewById(R.id.camera_preview);
		previewLayout.addView(cameraPreview);


		// Ids 0 and 1 are the two cameras onFlipButtonClicked switches between; if either cannot
		// be found there is nothing to flip to.
		if (CameraPreview.findCameraId(0) == null || CameraPreview.findCameraId(1) == null) {
			flipButton.setVisibility(View.GONE);
		}

		// Tapping the preview asks for autofocus through onOverlayClicked, the same handler the
		// pager overlays call.
		cameraPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOverlayClicked();
			}
		});

		// Only swaps the icon between pressed and normal; returning false leaves the event
		// unconsumed, so the button's own click handling still runs.
		captureButton.setOnTouchListener(new View.OnTouchListener() {
			@Override public final boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						captureButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_cameratakephotohighlighted));
						captureButton.invalidate();
						break;
					case MotionEvent.ACTION_UP:
						captureButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_cameratakephoto));
						captureButton.invalidate();
						break;
					default: break;
				}
				return false;
			}
		});

		pager = (ViewPager)findViewById(R.id.pager_camera);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override public final void onPageScrollStateChanged(int position) {}
			@Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			// Keeps the text stamped on photos in step with the page the user sees.
			@Override public final void onPageSelected(int position) {
				if (pagerAdapter != null) {
					updateTitles(pagerAdapter.getValue(position));
				}
			}

		});

		Intent launchIntent = getIntent();
		activityId = launchIntent.getStringExtra("activityId");
		startTime = (DateTime)launchIntent.getSerializableExtra("localStartTime");
		if (startTime == null) {
			startTime = DateTime.now();
		}

		metricTypes = new ArrayList<MetricTypes.MetricType>();
		// updateTask maps this null type to a null value, and updateTitles then clears the title,
		// so photos taken on the first page get no text.
		metricTypes.add(null);

		if (activityId != null) {
			metricTypes.addAll(activityHelper.getActivityMetrics(activityId));

			// Re-reads the service's current sample set on each location update, so later ticks of
			// updateTask format fresh samples.
			locationListener = new TrackingService.LocationCallback() {
				@Override
				public final void onLocationUpdate(Location location) {
					if (trackingService != null) {
						sampleSet = trackingService.currentSamples;
					}
				}
			};

			// Make sure we are not null
			if (sampleSet == null) {
				sampleSet = new MoveSampleSet();
			}
		}




		// Device rotations strictly between 50 and 300 degrees count as portrait; the rest,
		// including the -1 reported when the device lies flat, count as landscape, where the flip
		// button is turned 270 degrees.
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override public void onOrientationChanged(int orientation) {
				/*       L
				      _______
				  D  |   _   | R
				  	 |  | |  |
				  	 |  |_|  |
				       ______
				  	     U
				*/
				if (orientation < 300 && orientation > 50) {
					portrait = true;
					flipButton.setRotation(0);
				} else {
					portrait = false;
					flipButton.setRotation(270);
				}
			}
		};
		// onResume enables it again after onPause has disabled it.
		orientationListener.enable();
	}

	/**
	 * Mirrors onResume: stops updates, frees the camera, and removes the location listener and
	 * unbinds under the same activity id condition used for binding.
	 */
	@Override public void onPause() {
		super.onPause();
		// Stops the once-a-second refresh posted in onResume.
		handler.removeCallbacks(updateTask);
		orientationListener.disable();
		cameraPreview.pausePreview();
		cameraPreview.releaseCamera();
		if (activityId != null) {
			if (trackingService != null) {
				trackingService.removeListener(locationListener);
			}
			// Unbinds only under the same condition onResume used to bind.
			unbindService(serviceConnection);
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("photoPaths", photoPaths);
	}

	@Override public void onResume() {
		super.onResume();
		Analytics.logEvent("Did navigate to CameraPreviewView");
		orientationListener.enable();
		if (activityId != null) {
			Intent intent = new Intent(this, TrackingService.class);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			// Starts the refresh at once; the task reposts itself every second until onPause
			// removes it. Without an activity id it is never posted, so the pager gets no adapter.
			handler.postDelayed(updateTask, 0);
		}
	}

	@Override public void onBackPressed() {
		finishWithPhotos();
	}

	/**
	 * Returns the paths of the photos taken here as the "photoPaths" extra with RESULT_OK, even
	 * when the list is empty.
	 */
	private void finishWithPhotos() {
		Intent results = new Intent();
		results.putExtra("photoPaths", photoPaths);
		setResult(RESULT_OK, results);
		finish();
	}

	final Handler handler = new Handler();
	/**
	 * Formats one value per metric type in the order of metricTypes, builds the pager adapter on
	 * the first run and only replaces its values afterwards, then refreshes the title from the
	 * current page.
	 */
	final Runnable updateTask = new Runnable() {
		@Override public final void run() {
			ArrayList<FormattedValue> values = new ArrayList<FormattedValue>();
			if (metricTypes != null) {
				for (final MetricTypes.MetricType type : metricTypes) {
					FormattedValue v;
					if (type == null) {
						v = null;
					} else if (type == MetricTypes.MetricType.TIME) {
						Period period = new Period(startTime, DateTime.now());
						v = formatter.format(type, 5, period);
					} else if (type == MetricTypes.MetricType.DAYTIME) {
						v = formatter.format(type, 5, DateTime.now());
					} else if (sampleSet == null) {
						v = null;
					} else if (type == MetricTypes.MetricType.AVG_SPEED) {
						Period period = new Period(startTime, DateTime.now());
						// Distance over whole elapsed seconds. For example, 1000 over 300 gives
						// 3.33.
						int seconds = period.toStandardSeconds().getSeconds();
						// A missing distance or zero elapsed seconds gives 0 rather than a
						// division by zero.
						float avgspeed = (sampleSet.Distance == null || seconds == 0) ? 0f : (sampleSet.Distance.floatValue() / seconds);
						v = formatter.format(type, null, avgspeed);
					} else {
						// Every other metric is formatted from the current sample set.
						v = metricProvider.formatSample(sampleSet, type);
					}
					values.add(v);
				}

				if (pagerAdapter == null) {
					pagerAdapter = new MetricPagerAdapter(CustomCameraActivity.this, activityHelper, metricTypes, values, CustomCameraActivity.this);
					pager.setAdapter(pagerAdapter);
					// Keeps every metric page in memory, not only the neighbours of the current
					// one.
					pager.setOffscreenPageLimit(metricTypes.size());
					updateTitles(pagerAdapter.getValue(0));
					CirclePageIndicator ind = (CirclePageIndicator)findViewById(R.id.titles);
					ind.setViewPager(pager);
				} else {
					pagerAdapter.setValues(values);
					updateTitles(pagerAdapter.getValue(pager.getCurrentItem()));
				}
			}

			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * A null value, as on the first page, clears both, so photos get no text.
	 */
	private void updateTitles(FormattedValue value) {
		if (value != null) {
			title = value.getValue();
			subtitle = value.getUnit();
		} else {
			title = null;
			subtitle = null;
		}
	}

	/**
	 * Replaced with the service's current samples on connect and on each location update;
	 * updateTask reads it on the UI thread.
	 */
	private MoveSampleSet sampleSet;
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override public final void onServiceConnected(ComponentName name, IBinder ibinder) {
			// Keeping the service lets onPause remove the listener before unbinding.
			trackingService = ((TrackingService.TrackingBinder)ibinder).getService();
			sampleSet = trackingService.currentSamples;
			trackingService.addListener(locationListener);
		}

		@Override public final void onServiceDisconnected(ComponentName name) {
			trackingService = null;
		}
	};

	/**
	 * The focus result is not used.
	 */
	@Override public void onAutoFocus(boolean success, Camera camera) {
	}

	@Override
	public final void onOverlayClicked() {
		// Autofocus is requested only for the back camera and only when a camera is open.
		if (cameraPreview != null && !cameraPreview.isFrontCamera()) {
			if (cameraPreview.camera != null) {
				cameraPreview.camera.autoFocus(this);
			}
		}
	}

	public void onCameraButtonClicked(View view) {
		if (cameraPreview != null) {
			if (cameraPreview.camera != null) {
				// Capture stays disabled and the busy indicator shown until ProcessPhotoTask
				// finishes, so a second takePicture cannot start while one is in progress.
				captureButton.setEnabled(false);
				busyIndicator.setVisibility(View.VISIBLE);
				cameraPreview.camera.takePicture(null, null, this);
			}

			// Short flash effect that fades out quickly after the capture
			flashEffect.setVisibility(View.VISIBLE);
			AlphaAnimation shutterAnim = new AlphaAnimation(1.0f, 0.0f);
			shutterAnim.setDuration(100);
			shutterAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {
				}

				@Override public void onAnimationEnd(Animation animation) {
					flashEffect.setVisibility(View.GONE);
				}

				@Override public void onAnimationRepeat(Animation animation) {
				}
			});
			flashEffect.startAnimation(shutterAnim);
		}
	}

	public void onPreviewButtonClicked(View view) {
		// With no photos yet the click does nothing.
		if (photoPaths.size() != 0) {
			// Show list of photos, starting from the last one

			Intent intent = new Intent(this, PreviewActivity.class);
			String[] imageUrls = photoPaths.toArray(new String[photoPaths.size()]);
			intent.putExtra("imageUrls", imageUrls);
			intent.putExtra("position", imageUrls.length - 1);
			startActivity(intent);
		}
	}

	public void onCloseButtonClicked(View view) {
		finishWithPhotos();
	}

	/**
	 * Switches between camera ids 0 and 1 depending on which one is open, attaches the preview
	 * surface to the newly opened camera, and records the choice in frontCamera for photo
	 * rotation.
	 */
	public void onFlipButtonClicked(View view) {
		cameraPreview.pausePreview();
		cameraPreview.releaseCamera();

		if (cameraPreview.isFrontCamera()) {
			if (cameraPreview.camera != null) {
				cameraPreview.releaseCamera();
			}
			cameraPreview.cameraId = CameraPreview.findCameraId(0);
			cameraPreview.openCamera();
			try {
				cameraPreview.camera.setPreviewDisplay(cameraPreview.holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			frontCamera = false;
		} else {
			if (cameraPreview.camera != null) {
				cameraPreview.releaseCamera();
			}
			cameraPreview.cameraId = CameraPreview.findCameraId(1);
			cameraPreview.openCamera();
			try {
				cameraPreview.camera.setPreviewDisplay(cameraPreview.holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			frontCamera = true;
		}

		cameraPreview.resumePreview();
	}

	@Override
	public void onPictureTaken(byte[] imageData, Camera camera) {
		// A new task is made for each photo because an AsyncTask can be executed only once.
		ProcessPhotoTask task = new ProcessPhotoTask();
		task.execute(imageData);
	}
}
