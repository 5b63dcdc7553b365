/*
 * Checks the K-line fault screen over TCP in the same way as the fault screen test. Set-up seeds
 * current codes 1F and 83 and history code 1A, then opens the screen connected. Each test taps a
 * grid cell and compares the dialog text.
 */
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
public class Kline_FaultTest {

	private AdapterStandIn adapter;
	private ActivityController<Kline_Fault> controller;
	private Kline_Fault kline;

	@Before
	public void openKline() throws Exception {
		adapter = startAdapter();
		adapter.state.setProperty("current", "1F83");
		adapter.state.setProperty("history", "1A");
		controller = openConnected(Kline_Fault.class);
		kline = controller.get();
	}

	@After
	public void closeKline() throws Exception {
		ScreenDriver.close(controller);
		adapter.stop();
	}

	@Test
	public void searchesCurrentFaults() {
		// The decoded lines, a blank line, then the raw code string as received.
		assertEquals("传感信号不一致\n1传感信号不稳\n\n1F83", tap(kline, 0));
	}

	@Test
	public void showsCurrentFaults() {
		assertEquals("传感信号不一致\n1传感信号不稳\n", tap(kline, 1));
	}

	@Test
	public void clearsCurrentFaults() {
		assertEquals("清除成功DD", tap(kline, 2));
		assertEquals("无故障\n", tap(kline, 1));
	}

	@Test
	public void showsHistoryFaults() {
		assertEquals("电机ST故障\n", tap(kline, 3));
	}

	@Test
	public void startsAnotherScreen() {
		kline.lefttogo(Fault.class);
		assertEquals(Fault.class.getName(), shadowOf(kline).getNextStartedActivity().getComponent().getClassName());
		// Starting another screen also kills this process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void stopsReadingWhenTheAdapterClosesTheConnection() throws Exception {
		// The reader thread must end within 2 seconds once stop() closes the client socket.
		assertTrue(ScreenDriver.readerEndsWhenTheAdapterCloses(kline, adapter));
	}
}
