package cn.com.welbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private AdapterStandIn adapter;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void openHome() throws Exception {
		adapter = AdapterStandIn.start(Paths.get("stubs/adapter.properties"));
		RuntimeEnvironment.getApplication().getSharedPreferences("configuration", Context.MODE_PRIVATE)
				.edit().putString("SEND_IP", "127.0.0.1").commit();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		waitFor(() -> log().contains("已和服务器建立通信，准备接收数据"));
	}

	@After
	public void closeHome() throws Exception {
		controller.pause().stop().destroy();
		adapter.stop();
	}

	@Test
	public void opensGridAndInitialisesCommunication() {
		ListAdapter cells = grid().getAdapter();
		assertEquals(9, cells.getCount());
		String[] labels = {"通讯初始化", "显示当前故障", "清除当前故障", "ECU信息", "重置wifi名"};
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], label(i));
		}
		assertEquals("通讯成功", tap(0));
	}

	private GridView grid() {
		return (GridView) home.findViewById(R.id.my_grid);
	}

	private String label(int position) {
		GridView grid = grid();
		TextView cell = (TextView) grid.getAdapter().getView(position, null, grid);
		return cell.getText().toString();
	}

	/** Taps a cell as the user would and returns the message of the dialog that it opens. */
	private String tap(int position) {
		GridView grid = grid();
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private String log() {
		return ((TextView) home.findViewById(R.id.RecvText)).getText().toString();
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
