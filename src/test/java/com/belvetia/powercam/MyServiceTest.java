/*
 * Tests MyService by feeding readings through ShadowSensorManager and advancing the main looper's
 * clock, then checking which activities the application was asked to start. setUp installs a
 * camera app, stores it as cameraapp_pref and adds accelerometer and proximity sensors before any
 * service starts, since onCreate looks them up. shakeTwice is the shared input: a steady reading,
 * a side-to-side jump, then after a gap an up-and-down jump.
 */
package com.belvetia.powercam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	static final String CAMERA = "com.example.cam";
	static final float G = 9.8f;

	Application app;
	SharedPreferences prefs;
	SensorManager sensors;
	Sensor accelerometer;
	Sensor proximity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MainTest.installApp(CAMERA, "Cam", CAMERA + ".Main");
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("cameraapp_pref", CAMERA).commit();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// With a range of 5, a reading of 5 sets proximityActive and 0 clears it, since the
		// service compares value >= range.
		shadowOf(proximity).setMaximumRange(5f);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(proximity);
	}

	ServiceController<MyService> start() {
		return Robolectric.buildService(MyService.class).create().startCommand(0, 1);
	}

	void send(Sensor sensor, float... values) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(values).build());
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Holds the phone still with gravity (x, y), then shakes it side to side and, later, up and down. */
	void shakeTwice(float x, float y, long apartMillis) {
		send(accelerometer, x, y, 0);
		// The first reading only fills lastReading; this identical second one changes neither
		// axis, so it sets accelHActive and accelVActive from the held position.
		send(accelerometer, x, y, 0);
		// x jumps by 15, above the SHAKE_THRESHOLD of 8, so a horizontal shake is recorded and its
		// timer started.
		send(accelerometer, x + 15, y, 0);
		idle(apartMillis);
		// x is unchanged and y jumps by 15, so only a vertical shake is recorded and the
		// orientation flags stay as they were.
		send(accelerometer, x + 15, y + 15, 0);
		// Two seconds outlast the 1000 ms SHAKE_WINDOW, so both timers have run out before the
		// test checks.
		idle(2000);
	}

	Intent nextLaunch() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void twoShakesWithinOneSecondLaunchTheCameraAppOnce() {
		start();
		shakeTwice(0, G, 500);
		final Intent launch = nextLaunch();
		assertEquals(CAMERA, launch.getComponent().getPackageName());
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// A second null read shows the pair of shakes gave exactly one launch.
		assertNull(nextLaunch());
	}

	@Test
	public void twoShakesMoreThanOneSecondApartLaunchNothing() {
		start();
		// 1500 ms between the shakes exceeds the 1000 ms SHAKE_WINDOW.
		shakeTwice(0, G, 1500);
		assertNull(nextLaunch());
	}

	@Test
	public void aRunningCameraAppIsBroughtToTheFront() {
		final ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = CAMERA;
		// A process named after the camera package makes isAppRunning true, and the launch is then
		// expected to carry REORDER_TO_FRONT.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		start();
		shakeTwice(0, G, 500);
		final Intent front = nextLaunch();
		assertEquals(CAMERA, front.getComponent().getPackageName());
		assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void theProximityOptionLaunchesOnlyWhileUncovered() {
		prefs.edit().putBoolean("useproximity_pref", true).commit();
		final MyService service = start().get();
		// The proximity listener is present only because the option was stored before create.
		assertTrue(shadowOf(sensors).hasListener(service, proximity));
		send(proximity, 0f);
		shakeTwice(0, G, 500);
		assertNull(nextLaunch());
		send(proximity, 5f);
		shakeTwice(0, G, 500);
		assertEquals(CAMERA, nextLaunch().getComponent().getPackageName());
	}

	@Test
	public void theOrientationOptionsFollowHowThePhoneIsHeld() {
		prefs.edit().putBoolean("useaccelH_pref", true).commit();
		start();
		// With gravity on y the steady reading gives |y| 9.8 > |x| 0, so accelVActive is true and,
		// with the horizontal option on, no launch is expected.
		shakeTwice(0, G, 500);
		assertFalse(MyService.accelHActive);
		assertTrue(MyService.accelVActive);
		assertNull(nextLaunch());
		// Gravity on x flips the flags: |x| 9.8 > |y| 0 makes accelHActive true.
		shakeTwice(G, 0, 500);
		assertTrue(MyService.accelHActive);
		assertFalse(MyService.accelVActive);
		assertEquals(CAMERA, nextLaunch().getComponent().getPackageName());
	}

	@Test
	public void stoppingTheServiceEndsItsListeningAndNotification() {
		final ServiceController<MyService> controller = start();
		final MyService service = controller.get();
		assertTrue(shadowOf(sensors).hasListener(service, accelerometer));
		assertFalse(shadowOf(sensors).hasListener(service, proximity));
		final NotificationManager notifications = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		controller.destroy();
		// onDestroy unregisters the service from every sensor in one call, and
		// stopForeground(true) removes the notification, leaving none.
		assertFalse(shadowOf(sensors).hasListener(service));
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals(0, shadowOf(notifications).size());
	}
}
