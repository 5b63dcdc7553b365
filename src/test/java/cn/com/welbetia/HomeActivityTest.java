package cn.com.welbetia;

import static cn.com.welbetia.ScreenDriver.grid;
import static cn.com.welbetia.ScreenDriver.label;
import static cn.com.welbetia.ScreenDriver.latestDialogMessage;
import static cn.com.welbetia.ScreenDriver.startAdapter;
import static cn.com.welbetia.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private AdapterStandIn adapter;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void openHome() throws Exception {
		adapter = startAdapter();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		waitFor(() -> log().contains("已和服务器建立通信，准备接收数据"));
	}

	@After
	public void closeHome() throws Exception {
		ScreenDriver.close(controller);
		adapter.stop();
	}

	@Test
	public void opensTheGrid() {
		ListAdapter cells = grid(home).getAdapter();
		// Nine cells exist, but only the labels of the first five are checked; the taps below use
		// positions 0 to 4.
		assertEquals(9, cells.getCount());
		String[] labels = {"通讯初始化", "显示当前故障", "清除当前故障", "ECU信息", "重置wifi名"};
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], label(home, i));
		}
		assertTrue(log().startsWith("已和服务器建立通信，准备接收数据\n"));
	}

	@Test
	public void initialisesCommunicationAndLogsTheReply() throws Exception {
		assertEquals("通讯成功", tap(0));
		waitFor(() -> log().contains("接收到的数据:OK") && log().contains("接收到的数据用十六进制表示：0x4f 0x4b \n"));
	}

	@Test
	public void showsCurrentFaultsWithoutTheNoFaultEntry() {
		// Three pairs, 11, 82 and 15; 11 is the no-fault code and must not be listed beside real
		// faults.
		adapter.state.setProperty("current", "118215");
		String faults = tap(1);
		assertTrue(faults, faults.startsWith("0x82:1轮传感无信号\n"));
		assertTrue(faults, faults.contains("0x15: 电源供电电压低\n"));
		assertFalse(faults, faults.contains("0x11"));
	}

	@Test
	public void clearsCurrentFaults() {
		assertEquals("清除成功DD", tap(2));
		assertEquals("", adapter.state.getProperty("current"));
		assertEquals("0x11: 无故障", tap(1));
	}

	@Test
	public void showsTheEcuRecordFieldByField() {
		// Same 76-char layout as the ECU screen's record, here with every field present; for
		// example, 0200FA is expected as rear radius 512 with 250 teeth.
		adapter.state.setProperty("record", "87654321" + "2023" + "11" + "09" + "6644" + "0002" + "0003" + "02"
				+ "03" + "02" + "012C64" + "0200FA" + "01" + "00" + "101101" + "000000" + "00" + "00" + "01" + "00000000");
		String record = tap(3);
		for (String line : new String[] {"序列号：87654321\n", "日期:2023年11月09日\n", "\n6S/6M   通道ABS系统 \n",
				"\n4S/4M   通道ABS系统 \n", "软件版本code3:   0002  改为      \nXC2000单片机\n",
				"硬件版本code4:   0003  改为      \nWABCO挂车电磁阀\n", "程序为半挂车 按 Trailer 程序模拟\n",
				"原始车型：车辆类型 CABS\n", "\n12伏电压\n", "前轮半径：300 前轮齿数：100\n", "后轮半径：512 后轮齿数：250\n",
				"\n程序处于模拟状态，不能用于产品\n程序有TCS功能\n程序有ESP功能+程序有HEV功能\n程序有BAS功能\n",
				"\n无J1939协议\n", "\n电磁式轮速传感器\n"}) {
			assertTrue(line + " in " + record, record.contains(line));
		}
	}

	@Test
	public void setsTheWifiName() {
		tap(4);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		Button send = (Button) login.findViewById(R.id.btn_login);
		send.performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(adapter.state.getProperty("name"));
		((EditText) login.findViewById(R.id.editText1)).setText("Truck7");
		send.performClick();
		assertEquals("设置成功，请重启设备并重新连接wifi", ShadowToast.getTextOfLatestToast());
		assertEquals("Truck7", adapter.state.getProperty("name"));
	}

	@Test
	public void completesAnOrderOnlyWhenTheAdapterAcknowledgesIt() throws Exception {
		home.getback_OK("R");
		assertEquals("任务完成", latestDialogMessage());
		adapter.stop();
		home.getback_OK("R");
		assertEquals("有故障", latestDialogMessage());
	}

	@Test
	public void startsOtherScreens() {
		home.lefttogo(Fault.class);
		Intent fault = shadowOf(home).getNextStartedActivity();
		assertEquals(Fault.class.getName(), fault.getComponent().getClassName());
		// lefttogo starts the screen without extras, while lefttogo1 adds find = 1.
		assertFalse(fault.hasExtra("find"));
		home.lefttogo1(ECUInfo.class);
		Intent ecu = shadowOf(home).getNextStartedActivity();
		assertEquals(ECUInfo.class.getName(), ecu.getComponent().getClassName());
		assertEquals(1, ecu.getIntExtra("find", 0));
	}

	@Test
	public void decodesUnknownCodesAndIgnoresAnOddTrailingChar() {
		adapter.state.setProperty("current", "04");
		assertEquals("错误代码不匹配", tap(1));
		// For 151, the pair 15 decodes and the odd trailing 1 is dropped; a lone 1 forms no pair
		// and gives the mismatch message.
		adapter.state.setProperty("current", "151");
		assertTrue(tap(1).startsWith("0x15: 电源供电电压低\n"));
		adapter.state.setProperty("current", "1");
		assertEquals("错误代码不匹配", tap(1));
	}

	@Test
	public void readsAShortRecordOnlyAsFarAsItGoes() {
		// A 40-char record ending after the front-wheel group: serial and version codes still
		// decode, while the program and vehicle types and the wheel values come out as not found
		// or 0.
		adapter.state.setProperty("record", "1234567820240517444400050001010801012C64");
		String record = tap(3);
		assertTrue(record, record.contains("序列号：12345678\n"));
		assertTrue(record, record.contains("软件版本code3:   0005  改为      \nXC2321\n"));
		assertTrue(record, record.contains("硬件版本code4:   0001  改为      \n主车电磁阀电磁阀\n"));
		assertTrue(record, record.contains("找不到程序类型0\n"));
		assertTrue(record, record.contains("原始车型：找不到车辆类型0\n"));
		assertTrue(record, record.contains("前轮半径：0 前轮齿数：0\n"));
		// A record that ends inside the date, and an empty one, both give the no-data message.
		adapter.state.setProperty("record", "123456782024051");
		assertEquals("无数据", tap(3));
		adapter.state.setProperty("record", "");
		assertEquals("无数据", tap(3));
	}

	@Test
	public void reportsFailureWhenTheAdapterIsSilent() throws Exception {
		// With nothing listening, initialisation and the wifi-name send both report no response.
		adapter.stop();
		assertEquals("通讯失败2", tap(0));
		tap(4);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) login.findViewById(R.id.editText1)).setText("Truck7");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("设置失败，无响应", ShadowToast.getTextOfLatestToast());
	}

	private String tap(int position) {
		return ScreenDriver.tap(home, position);
	}

	private String log() {
		return ScreenDriver.log(home).getText().toString();
	}
}
