package cn.com.welbetia;

import static cn.com.welbetia.ScreenDriver.latestDialogMessage;
import static cn.com.welbetia.ScreenDriver.log;
import static cn.com.welbetia.ScreenDriver.startAdapter;
import static cn.com.welbetia.ScreenDriver.tap;
import static cn.com.welbetia.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;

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
public class ECUInfoTest {

	private AdapterStandIn adapter;
	private ActivityController<ECUInfo> controller;
	private ECUInfo ecu;

	@Before
	public void startAdapterAndSetRecord() throws Exception {
		adapter = startAdapter();
		// A 76-char record of fixed-width hex fields; the expected lines below show, for example,
		// the group 012C30 read as front radius 300 (0x012C) with 48 teeth (0x30), and 0100C8 read
		// as 256 and 200.
		adapter.state.setProperty("record", "24681357" + "2022" + "03" + "14" + "2244" + "0005" + "0002" + "01"
				+ "08" + "01" + "012C30" + "0100C8" + "00" + "00" + "011011" + "000000" + "01" + "00" + "01" + "00000000");
	}

	@After
	public void closeScreenAndAdapter() throws Exception {
		if (controller != null) {
			ScreenDriver.close(controller);
		}
		adapter.stop();
	}

	private void open() throws Exception {
		controller = Robolectric.buildActivity(ECUInfo.class).setup();
		ecu = controller.get();
		// Any log text means the TCP connect attempt has finished, with either the connected
		// message or the error checked by the last test.
		waitFor(() -> log(ecu).getText().length() > 0);
	}

	@Test
	public void opensConnected() throws Exception {
		open();
		assertEquals("Server: 已经连接server!\n", log(ecu).getText().toString());
		assertEquals(Color.GREEN, log(ecu).getCurrentTextColor());
		assertEquals("ECU信息", ScreenDriver.label(ecu, 0));
	}

	@Test
	public void showsTheEcuRecordWithTheCarTablesByDefault() throws Exception {
		open();
		String record = tap(ecu, 0);
		for (String line : new String[] {"序列号：24681357\n", "日期:2022年03月14日\n", "系统原始的ECU配置型式:2S2M\n",
				"当前修改的ECU配置型式:4S4M\n", "软件版本：0005   T7218+XC2336单片机 \n", "硬件版本：0002   TRW电磁阀\n",
				"原始车型：8   CAR37  标致\n", "前轮半径：300 前轮齿数：48\n", "后轮半径：256 后轮齿数：200\n", "\n1   16   17\n", "\nX管路布置形式\n"}) {
			assertTrue(line + " in " + record, record.contains(line));
		}
	}

	@Test
	public void readsOnlyTheReplyToThisRequest() throws Exception {
		open();
		tap(ecu, 0);
		// Closes the first dialog so that the second tap's dialog is the latest one read.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// A 40-char record ending after the front-wheel group; the zero rear values expected below
		// prove the screen does not reuse the longer reply it read before.
		adapter.state.setProperty("record", "13572468" + "2021" + "12" + "01" + "2244" + "0005" + "0002" + "01" + "08" + "01" + "012C30");
		String record = tap(ecu, 0);
		assertTrue(record, record.contains("序列号：13572468\n"));
		assertTrue(record, record.contains("后轮半径：0 后轮齿数：0\n"));
	}

	@Test
	public void completesAnOrderOnlyWhenTheAdapterAcknowledgesIt() throws Exception {
		open();
		ecu.getback_OK("R");
		assertEquals("任务完成", latestDialogMessage());
		adapter.stop();
		ecu.getback_OK("R");
		assertEquals("有故障", latestDialogMessage());
	}

	@Test
	public void stopsReadingWhenTheAdapterClosesTheConnection() throws Exception {
		open();
		assertTrue(ScreenDriver.readerEndsWhenTheAdapterCloses(ecu, adapter));
	}

	@Test
	public void labelsTheRecordByVehicleModel() throws Exception {
		open();
		setVehicleModel(0);
		String model0 = tap(ecu, 0);
		assertTrue(model0, model0.contains("软件版本：0005   XC2364 +ESP \n硬件版本：0002   找不到电磁阀类型\n原始车型：8   车辆类型 XABS\n"));
		assertTrue(model0, model0.contains("\n24伏电压\n"));
		// Dismisses the model-0 dialog before the preference changes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		setVehicleModel(2);
		String model2 = tap(ecu, 0);
		assertTrue(model2, model2.contains("软件版本：0005   XC2321 \n硬件版本：0002   HALDEX挂车电磁阀\n原始车型：8   车辆类型 XABS\n"));
	}

	@Test
	public void showsTheConnectErrorInRedWhenNothingListens() throws Exception {
		// Stopped before open, so the TCP connect is refused and the log shows the error in red.
		adapter.stop();
		open();
		assertEquals("Server: Connection refused", log(ecu).getText().toString());
		assertEquals(Color.RED, log(ecu).getCurrentTextColor());
	}

	private static void setVehicleModel(int model) {
		// commit() writes synchronously, so the next tap already sees the new model; this is the
		// same file that startAdapter fills with the adapter address.
		RuntimeEnvironment.getApplication().getSharedPreferences("configuration", Context.MODE_PRIVATE).edit()
				.putInt("VehicleModel", model).commit();
	}
}
