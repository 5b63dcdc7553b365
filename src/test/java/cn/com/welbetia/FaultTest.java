package cn.com.welbetia;

import static cn.com.welbetia.ScreenDriver.openConnected;
import static cn.com.welbetia.ScreenDriver.startAdapter;
import static cn.com.welbetia.ScreenDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class FaultTest {

	private AdapterStandIn adapter;
	private ActivityController<Fault> controller;
	private Fault fault;

	@Before
	public void openFault() throws Exception {
		adapter = startAdapter();
		adapter.state.setProperty("current", "8215");
		adapter.state.setProperty("history", "16");
		controller = openConnected(Fault.class);
		fault = controller.get();
	}

	@After
	public void closeFault() throws Exception {
		ScreenDriver.close(controller);
		adapter.stop();
	}

	@Test
	public void searchesCurrentFaults() {
		// Cell 0 shows the decoded lines, a blank line, then the raw code string 8215.
		assertEquals("1轮传感无信号\n电源供电电压低\n\n8215", tap(fault, 0));
	}

	@Test
	public void showsCurrentFaults() {
		assertEquals("1轮传感无信号\n电源供电电压低\n", tap(fault, 1));
	}

	@Test
	public void clearsCurrentFaults() {
		assertEquals("清除成功DD", tap(fault, 2));
		assertEquals("无故障\n", tap(fault, 1));
	}

	@Test
	public void showsHistoryFaults() {
		assertEquals("电源供电电压高\n", tap(fault, 3));
	}

	@Test
	public void clearsHistoryFaults() {
		assertEquals("无故障\n", tap(fault, 4));
		assertEquals("", adapter.state.getProperty("history"));
	}

	@Test
	public void startsAnotherScreen() {
		fault.lefttogo(HomeActivity.class);
		assertEquals(HomeActivity.class.getName(), shadowOf(fault).getNextStartedActivity().getComponent().getClassName());
		// lefttogo also kills this process, which ShadowProcess records instead of doing.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void stopsReadingWhenTheAdapterClosesTheConnection() throws Exception {
		assertTrue(ScreenDriver.readerEndsWhenTheAdapterCloses(fault, adapter));
	}

	@Test
	public void showsAMismatchForCodesMissingFromTheTable() {
		adapter.state.setProperty("current", "04");
		assertEquals("错误代码不匹配", tap(fault, 1));
	}

	@Test
	public void searchFallsBackToTheLastDecodedTextWhenNoReplyComes() throws Exception {
		// Decodes once while the adapter still answers, so that search has text to fall back on
		// after stop().
		tap(fault, 1);
		adapter.stop();
		assertEquals("1轮传感无信号\n电源供电电压低\n\n8215", tap(fault, 0));
	}
}
