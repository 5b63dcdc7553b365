package cn.com.welbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AdapterStandIn;

/** Drives a screen as a user would: taps its grid cells, reads its dialogs and its log line. */
final class ScreenDriver {

	private ScreenDriver() {
	}

	/** Starts the stand-in and points the settings at it, as tests must before a screen resumes. */
	static AdapterStandIn startAdapter() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("configuration", Context.MODE_PRIVATE).edit()
				.putString("SEND_IP", "127.0.0.1").putString("IP", "127.0.0.1:" + AdapterStandIn.TCP_PORT).commit();
		return AdapterStandIn.start(Paths.get("stubs/adapter.properties"));
	}

	/** Opens a screen that talks TCP and waits until it has connected to the adapter. */
	static <T extends Activity> ActivityController<T> openConnected(Class<T> screen) throws InterruptedException {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		waitFor(() -> log(controller.get()).getText().toString().equals("Server: 已经连接server!\n"));
		return controller;
	}

	static GridView grid(Activity screen) {
		return (GridView) screen.findViewById(R.id.my_grid);
	}

	static String label(Activity screen, int position) {
		GridView grid = grid(screen);
		return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
	}

	/** Taps a cell and returns the message of the dialog that it opens. */
	static String tap(Activity screen, int position) {
		GridView grid = grid(screen);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return latestDialogMessage();
	}

	static String latestDialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static TextView log(Activity screen) {
		return (TextView) screen.findViewById(R.id.RecvText);
	}

	/** Stops the adapter and tells whether the screen's reader thread then ends. */
	static boolean readerEndsWhenTheAdapterCloses(Activity screen, AdapterStandIn adapter) throws Exception {
		Thread reader = reader(screen);
		adapter.stop();
		reader.join(2000);
		return !reader.isAlive();
	}

	/**
	 * Closes a screen, then waits for its reader thread to end and runs what it posted on the way
	 * out, so that no message of this test reaches the next test's set-up.
	 */
	static void close(ActivityController<? extends Activity> controller) throws Exception {
		controller.pause().stop().destroy();
		reader(controller.get()).join(2000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Thread reader(Activity screen) throws Exception {
		Field field = screen.getClass().getDeclaredField(screen instanceof HomeActivity ? "UdpReceiveThread" : "mThreadClient");
		field.setAccessible(true);
		return (Thread) field.get(screen);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
