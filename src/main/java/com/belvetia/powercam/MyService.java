package com.belvetia.powercam;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.belvetia.powercamera.R;

import java.util.List;

/**
 * Listens to the accelerometer for a horizontal and a vertical shake, which the shake timers pair
 * into a launch of the camera app, and keeps the sensor options' flags up to date.
 */
public class MyService extends Service implements SensorEventListener {

	/** A change between two readings above this (m/s²) on one axis is a shake. */
	static final float SHAKE_THRESHOLD = 8f;
	static final long SHAKE_WINDOW = 1000;
	static final long SHAKE_TICK = 100;

	static boolean accelHActive = false;
	static boolean accelVActive = false;
	static boolean proximityActive = false;

	Context context;
	SharedPreferences prefs;
	SensorManager sensorManager;
	boolean horizontalShakeDetected = false;
	boolean verticalShakeDetected = false;
	long horizontalShakeTime = 0L;
	long verticalShakeTime = 0L;
	long shakeInterval;
	boolean doubleShake = false;
	boolean appRunning = false;
	float[] lastReading = null;

	public static boolean isAppRunning(Context context, String packageName) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> processes = activityManager
				.getRunningAppProcesses();
		if (processes != null) {
			for (final ActivityManager.RunningAppProcessInfo process : processes) {
				if (packageName.equals(process.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	public long timeBetween(long first, long second) {
		return Math.abs(first - second);
	}

	public void launchApp(String packageName, Context context) {
		startLaunchIntent(packageName, context, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public void bringAppToFront(String packageName, Context context) {
		startLaunchIntent(packageName, context, Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

	/** Starts the package's launch intent with the flags; a package with none starts nothing. */
	private static void startLaunchIntent(String packageName, Context context, int flags) {
		final Intent launchIntent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (launchIntent != null) {
			launchIntent.addFlags(flags);
			context.startActivity(launchIntent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		// The proximity sensor is only needed for its option; main restarts this service when
		// the option changes.
		if (prefs.getBoolean("useproximity_pref", false)) {
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		final Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.app_subtitle))
				.setOngoing(true).build();
		startForeground(1, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			proximityActive = event.values[0] >= event.sensor.getMaximumRange();
			return;
		}
		final float x = event.values[0];
		final float y = event.values[1];
		if (lastReading != null) {
			final boolean horizontal = Math.abs(x - lastReading[0]) > SHAKE_THRESHOLD;
			final boolean vertical = Math.abs(y - lastReading[1]) > SHAKE_THRESHOLD;
			if (horizontal) {
				horizontalShakeDetected = true;
				horizontalShakeTime = SystemClock.uptimeMillis();
				new HorizontalShakeTimer(this, SHAKE_WINDOW, SHAKE_TICK).start();
			}
			if (vertical) {
				verticalShakeDetected = true;
				verticalShakeTime = SystemClock.uptimeMillis();
				new VerticalShakeTimer(this, SHAKE_WINDOW, SHAKE_TICK).start();
			}
			// Only a steady reading tells how the phone is held: gravity mostly along x is
			// landscape, mostly along y is portrait.
			if (!horizontal && !vertical) {
				accelHActive = Math.abs(x) > Math.abs(y);
				accelVActive = Math.abs(y) > Math.abs(x);
			}
		}
		lastReading = new float[] { x, y };
	}
}
