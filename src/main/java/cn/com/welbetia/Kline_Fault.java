/*
 * Shows a grid of diagnostic actions; tapping one sends a one-letter command over a TCP socket
 * and, after a fixed wait, shows a dialog with the decoded reply. A client thread, started from
 * onResume through connect, reads the socket. It stores the raw reply in first and the text built
 * by getfailurebyte1 in failureall, then posts to mHandler to update the status line. The click
 * handler reads those fields after its sleep and then resets them to null, so a reply is shown
 * only if it was read before the sleep ends. onPause and onDestroy call unconnect, which closes
 * the socket and ends the read loop.
 */
package cn.com.welbetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 故障码读取
 */
public class Kline_Fault extends Activity {
	/**
	 * Holds the action tiles built by GridAdapter; clicks go to mOnClickListener.
	 */
	private GridView grid;
	private View view;
	/**
	 * Read by GridAdapter.getView to size each tile in pixels.
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * Raw text of the latest read, written by the client thread and read and cleared by the click
	 * handler; the clear action compares it to "DD".
	 */
	private String first = null;
	/**
	 * Character count of the latest read, shown in recvText when mHandler gets what 0.
	 */
	private int all = 0;
	private int allnum = 0;
	char[] readBufferall;

	/**
	 * Set by connect and cleared by connect or unconnect; the read loop in mRunnable checks it
	 * before each read.
	 */
	private boolean isConnecting = false;
	private Thread mThreadClient = null;
	private Thread mThreadServer = null;
	private Socket mSocketServer = null;
	private Socket mSocketClient = null;

	/**
	 * Set only after the socket connects in mRunnable; sentmessage writes through it, and connect
	 * or unconnect close it and set it to null.
	 */
	static PrintWriter mPrintWriterClient = null;
	private String messagefinal = "";

	private Context mContext;

	/**
	 * Decoded fault text for the latest read, one line per recognised code, or null when fewer
	 * than two characters arrived.
	 */
	private String failureall = null;
	private String Finfo = "";
	private Button sendButtonClient;
	private int Kmod = 0;
	private int CANmod = 1;
	/**
	 * Status text handed to mHandler through this field rather than inside the Message, so the
	 * handler shows whatever was stored last.
	 */
	private String recvMessageClient = "";
	static BufferedReader mBufferedReaderClient = null;
	private TextView recvText;
	private String messagesz = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readBufferall = new char[2048];
		// The root view is kept so the grid can be found in it before the content is shown.
		view = getLayoutInflater().inflate(R.layout.kline_fault, null);
		setContentView(view);
		grid = view.findViewById(R.id.my_grid);
		displayMetrics = getResources().getDisplayMetrics();
		ListAdapter adapter = new GridAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(mOnClickListener);
		recvText = findViewById(R.id.RecvText);
		// Lets recvText scroll when the status text is longer than the view.
		recvText.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Kept for the toasts that sentmessage shows from its worker thread.
		mContext = this;
	}

	/**
	 * Copies the first count characters of buff into a new String; count must not exceed buff's
	 * length, and 0 gives an empty string. For example, a buffer starting "1181" with count 4
	 * gives "1181".
	 */
	private String getInfoBuff(char[] buff, int count) {
		char[] temp = new char[count];
		for (int i = 0; i < count; i++) {
			temp[i] = buff[i];
		}
		return new String(temp);
	}

	/**
	 * Maps grid position to a command letter: 0 sends A, 1 K, 2 D, 3 C. Each case sends, sleeps on
	 * the calling thread for 2500, 2000, 1000 or 2000 ms while the reader thread stores the reply,
	 * then shows a dialog and resets the reply fields. Positions 4 to 8 fall through the switch
	 * and do nothing.
	 */
	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		private Intent intent = new Intent();

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			switch (position) {
			case 0:
				// The command frame is three characters: the letter with char 0x0F before and
				// after it.
				messagefinal = (char) 0x0F + "A" + (char) 0x0F;
				sentmessage(messagefinal);
				try {
					// The wait gives mRunnable time to read the reply and fill failureall and
					// first before the dialog reads them.
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				new AlertDialog.Builder(Kline_Fault.this)
						.setTitle("搜索当前故障")
						.setMessage(failureall + "\n" + first)
						.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										dialoginterface.dismiss();
									}
								}).show();

				// Reset so the next action does not show this reply again, unless more data is
				// read afterwards.
				failureall = null;
				first = null;
				break;
			case 1:
				messagefinal = (char) 0x0F + "K" + (char) 0x0F;
				sentmessage(messagefinal);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				new AlertDialog.Builder(Kline_Fault.this)
						.setTitle("显示当前故障").setMessage(failureall)
						.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										dialoginterface.dismiss();
									}
								}).show();
				failureall = null;
				first = null;
				break;
			case 2:
				messagefinal = (char) 0x0F + "D" + (char) 0x0F;
				sentmessage(messagefinal);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Only a raw reply of exactly "DD" replaces the decoded text with the success
				// message; any other reply keeps what getfailurebyte1 produced, and the dialog
				// shows failureall followed by first.
				if (first != null) {
					if (first.equals("DD")) {
						failureall = "清除成功";
					}
				}
				new AlertDialog.Builder(Kline_Fault.this)
						.setTitle("清除当前故障")
						.setMessage(failureall + first)
						.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										dialoginterface.dismiss();
									}
								}).show();
				failureall = null;
				first = null;
				break;
			case 3:
				messagefinal = (char) 0x0F + "C" + (char) 0x0F;
				sentmessage(messagefinal);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				new AlertDialog.Builder(Kline_Fault.this)
						.setTitle("显示历史故障").setMessage(failureall)
						.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										dialoginterface.dismiss();
									}
								}).show();
				failureall = null;
				first = null;
				break;
			}
		}
	};
	/**
	 * Runs on mThreadClient: reads the "IP" preference as host:port, opens the socket, reports the
	 * result to mHandler, then reads until stopped.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			String IPText = getSharedPreferences("configuration", MODE_PRIVATE).getString("IP", "10.123.45.1:5001");
			// The split is at the first colon, so "host:5001" gives host "host" and port 5001.
			// These lines are outside the try, so a value with no colon or a non-numeric port
			// throws and ends the thread without posting to mHandler.
			int start = IPText.indexOf(":");
			String sIP = IPText.substring(0, start);
			String sPort = IPText.substring(start + 1);
			int port = Integer.parseInt(sPort);

			try {
				mSocketClient = new Socket(sIP, port);
				// ISO-8859-1 maps each byte to one char from 0 to 255, so characters read here
				// match the received bytes one for one.
				mBufferedReaderClient = new BufferedReader(
						new InputStreamReader(mSocketClient.getInputStream(),
								"iso-8859-1"));
				mPrintWriterClient = new PrintWriter(
						mSocketClient.getOutputStream(), true);

				// what -99 makes mHandler show this text in green; -100, below, shows the error
				// text in red.
				recvMessageClient = "已经连接server!\n";
				Message msg = new Message();
				msg.what = -99;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				recvMessageClient = e.getMessage() + "哼哼哼";
				Message msg = new Message();
				msg.what = -100;
				mHandler.sendMessage(msg);
				return;
			}

			// Each read returns up to 500 chars and is treated as one whole reply, so every read
			// overwrites first, all and failureall.
			char[] buffer = new char[500];
			int count = 0;
			// Ends when isConnecting is cleared, at the end of the stream (count -1) or on a read
			// error.
			while (isConnecting && count >= 0) {
				try {
					if ((count = mBufferedReaderClient.read(buffer)) > 0) {
						String connectmsg = getInfoBuff(buffer, count);
						recvMessageClient = connectmsg;
						first = connectmsg;
						all = count;
						// Decoded before the message is posted, so failureall is already set when
						// the handler and click handler read it.
						failureall = getfailurebyte1(buffer, count);
						Message msg = new Message();
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Reached also when unconnect closes the socket during a blocked read; the
					// break ends the thread.
					recvMessageClient = "接收异常:" + e.getMessage() + "\n";
					Message msg = new Message();
					msg.what = -100;
					mHandler.sendMessage(msg);
					break;
				}
			}
		}
	};

	/**
	 * Created on the main thread, so handleMessage runs there and may touch recvText; what 0 shows
	 * only the count of characters read.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -100) {
				recvText.setTextColor(Color.RED);
				recvText.setText("Server: " + recvMessageClient);
			} else if (msg.what == -99) {
				recvText.setTextColor(Color.GREEN);
				recvText.setText("Server: " + recvMessageClient);
			} else {
				recvText.setText(String.valueOf(all));
			}
		}
	};

	/**
	 * Starts the given activity, then ends this app's process with killProcess.
	 */
	public void lefttogo(Class activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Needs mPrintWriterClient from a completed connect. Writes on a thread of its own, as Android
	 * refuses network I/O on the main thread. Failures are shown as a toast instead of being thrown.
	 */
	public void sentmessage(final String messagefinal) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// print adds no line end, so the frame goes out exactly as built; the explicit
					// flush is needed because autoflush only acts on println.
					mPrintWriterClient.print(messagefinal);
					mPrintWriterClient.flush();
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "发送异常：" + e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Reads the reply as pairs of hex digit characters, turns each pair into a number with
	 * tentosixteen and appends the text from getfailurech. A trailing odd character is skipped,
	 * and fewer than two characters returns null. For example, "1181" gives 0x11 and 0x81, so the
	 * result is the two lines for those codes.
	 */
	private String getfailurebyte1(char[] buffer, int count) {
		String failurestrname = null;
		// Only the indexes of the pairs read so far are filled before each pair is converted.
		char failurebyte[] = new char[count];

		for (int i = 0; i < count - 1; i += 2) {
			failurebyte[i] = buffer[i];
			failurebyte[i + 1] = buffer[i + 1];

			int failurechar = tentosixteen(failurebyte[i], failurebyte[i + 1]);
			if (failurestrname == null) {
				failurestrname = getfailurech(failurechar);
			} else {
				failurestrname = failurestrname + getfailurech(failurechar);
			}
		}
		return failurestrname;
	}

	/**
	 * Returns one line of text ending in a newline for a known code; an unknown code returns an
	 * empty string, which adds nothing when getfailurebyte1 appends it. Some codes share the same
	 * text.
	 */
	private String getfailurech(int c) {
		String failurech = "";
		switch (c) {
		case 0x11:
			failurech = "无故障\n";
			break;
		case 0x81:
			failurech = "左前传感器短路\n";
			break;
		case 0x82:
			failurech = "1轮传感无信号\n";
			break;
		case 0x83:
			failurech = "1传感信号不稳\n";
			break;
		case 0x84:
			failurech = "1轮传感动作多\n";
			break;
		case 0x85:
			failurech = "1轮传感低速高\n";
			break;
		case 0x86:
			failurech = "1轮传感动作多\n";
			break;
		case 0x1F:
			failurech = "传感信号不一致\n";
			break;
		case 0x15:
			failurech = "电源供电电压低\n";
			break;
		case 0x16:
			failurech = "电源供电电压高\n";
			break;
		case 0x17:
			failurech = "阀供电电压低\n";
			break;
		case 0x18:
			failurech = "阀供电电压高\n";
			break;
		case 0x19:
			failurech = "ECU参考电压错\n";
			break;
		case 0x1A:
			failurech = "电机ST故障\n";
			break;
		case 0x01:
			failurech = "系统静态故障\n";
			break;
		case 0x12:
			failurech = "轮半径或齿设错\n";
			break;
		case 0x13:
			failurech = "EEPROM读写故障\n";
			break;
		case 0x14:
			failurech = "代码不匹配\n";
			break;
		case 0x1B:
			failurech = "ABS开关故障\n";
			break;
		case 0x1D:
			failurech = "ABS开关关闭\n";
			break;
		case 0x02:
			failurech = "系统动态故障\n";
			break;
		case 0x03:
			failurech = "静态和动态故障\n";
			break;
		case 0x5200:
			failurech = "C1200左前传感器短路或断路\n";
			break;
		case 0x5201:
			failurech = "C1201左前传感器信号不稳\n";
			break;
		case 0x5202:
			failurech = "C1202左前传感器无信号\n";
			break;
		case 0x5203:
			failurech = "C1203右前传感器短路或断路\n";
			break;
		case 0x5204:
			failurech = "C1204右前传感器信号不稳\n";
			break;
		case 0x5205:
			failurech = "C1205右前传感器无信号\n";
			break;
		case 0x5206:
			failurech = "C1206左后传感器短路或断路\n";
			break;
		case 0x5207:
			failurech = "C1207左后传感器信号不稳\n";
			break;
		case 0x5208:
			failurech = "C1208左后传感器无信号\n";
			break;
		case 0x5209:
			failurech = "C1209右后传感器短路或断路\n";
			break;
		case 0x5210:
			failurech = "C1210右后传感器信号不稳\n";
			break;
		case 0x5211:
			failurech = "C1211右后传感器无信号\n";
			break;
		case 0x5101:
			failurech = "C1101电源供电电压高\n";
			break;
		case 0x5102:
			failurech = "C1102电源供电电压低\n";
			break;
		case 0x6402:
			failurech = "C2402电机故障\n";
			break;
		case 0x414:
			failurech = "控制器编码错\n";
			break;
		case 0x46A:
			failurech = "ABS工作异常/信号不可信\n";
			break;
		case 0x520:
			failurech = "数据总线工作异常\n";
			break;
		case 0x525:
			failurech = "开关面板控制器故障\n";
			break;
		case 0xC1:
			failurech = "5传感短或未\n";
			break;
		case 0xC2:
			failurech = "5轮传感无信号\n";
			break;
		case 0xC3:
			failurech = "5传感信号不稳\n";
			break;
		case 0xC4:
			failurech = "5轮传感动作多\n";
			break;
		case 0xC5:
			failurech = "5轮传感低速高\n";
			break;
		case 0xC6:
			failurech = "5轮传感动作多\n";
			break;
		case 0xD1:
			failurech = "6传感短或未接\n";
			break;
		case 0xD2:
			failurech = "6轮传感无信号\n";
			break;
		case 0xD3:
			failurech = "6传感信号不稳\n";
			break;
		case 0xD4:
			failurech = "6轮传感动作多\n";
			break;
		case 0xD5:
			failurech = "6轮传感低速高\n";
			break;
		case 0xD6:
			failurech = "6轮传感动作多\n";
			break;
		case 0xE1:
			failurech = "7传感短或未接\n";
			break;
		case 0xE2:
			failurech = "7轮传感无信号\n";
			break;
		case 0xE3:
			failurech = "7传感信号不稳\n";
			break;
		case 0xE4:
			failurech = "7轮传感动作多\n";
			break;
		case 0xE5:
			failurech = "7轮传感低速高\n";
			break;
		case 0xE6:
			failurech = "7轮传感动作多\n";
			break;
		case 0xF1:
			failurech = "8传感短或未接\n";
			break;
		case 0xF2:
			failurech = "8轮传感无信号\n";
			break;
		case 0xF3:
			failurech = "8传感信号不稳\n";
			break;
		case 0xF4:
			failurech = "8轮传感动作多\n";
			break;
		case 0xF5:
			failurech = "8轮传感低速高\n";
			break;
		case 0xF6:
			failurech = "8轮传感动作多\n";
			break;
		case 0x4FC:
			failurech = "液压泵故障\n";
			break;
		case 0x11B:
			failurech = "前左转速传感器故障\n";
			break;
		case 0x11D:
			failurech = "前右转速传感器故障\n";
			break;
		case 0x11F:
			failurech = "后右转速传感器故障\n";
			break;
		case 0x122:
			failurech = "后左转速传感器故障\n";
			break;
		case 0x29C:
			failurech = "电瓶电压KL30故障\n";
			break;
		case 0x6112:
			failurech = "阀供电电压故障\n";
			break;
		case 0x6380:
			failurech = "电磁阀故障\n";
			break;
		case 0x5604:
			failurech = "ECU故障\n";
			break;
		case 0x91:
			failurech = "右前传感器短路\n";
			break;
		case 0x92:
			failurech = "2轮传感无信号\n";
			break;
		case 0x93:
			failurech = "2传感信号不稳\n";
			break;
		case 0x94:
			failurech = "2轮传感动作多\n";
			break;
		case 0x95:
			failurech = "2轮传感低速高\n";
			break;
		case 0x96:
			failurech = "2轮传感动作多\n";
			break;
		case 0xA1:
			failurech = "左后传感器短路\n";
			break;
		case 0xA2:
			failurech = "3轮传感无信号\n";
			break;
		case 0xA3:
			failurech = "3传感信号不稳\n";
			break;
		case 0xA4:
			failurech = "3轮传感动作多\n";
			break;
		case 0xA5:
			failurech = "3轮传感低速高\n";
			break;
		case 0xA6:
			failurech = "3轮传感动作多\n";
			break;
		case 0xB1:
			failurech = "右后传感器短路\n";
			break;
		case 0xB2:
			failurech = "4轮传感无信号\n";
			break;
		case 0xB3:
			failurech = "4传感信号不稳\n";
			break;
		case 0xB4:
			failurech = "4轮传感动作多\n";
			break;
		case 0xB5:
			failurech = "4轮传感低速高\n";
			break;
		case 0xB6:
			failurech = "4轮传感动作多\n";
			break;
		case 0x4A:
			failurech = "横摆角速度无信\n";
			break;
		case 0x21:
			failurech = "1进阀短或未接\n";
			break;
		case 0x22:
			failurech = "1进阀断或未接\n";
			break;
		case 0x23:
			failurech = "1放阀短或未接\n";
			break;
		case 0x24:
			failurech = "1进阀ST故障\n";
			break;
		case 0x27:
			failurech = "1放阀ST故障\n";
			break;
		case 0x31:
			failurech = "2进阀短或未接\n";
			break;
		case 0x32:
			failurech = "2进阀断或未接\n";
			break;
		case 0x33:
			failurech = "2放阀短或未接\n";
			break;
		case 0x34:
			failurech = "2放阀断或未接\n";
			break;
		case 0x35:
			failurech = "2进阀ST故障\n";
			break;
		case 0x3A:
			failurech = "方向盘转角无信\n";
			break;
		case 0x5C:
			failurech = "ESP开关关闭\n";
			break;
		case 0x05:
			failurech = "ASR阀短或未接\n";
			break;
		case 0x06:
			failurech = "ASR阀短或未接\n";
			break;
		case 0x07:
			failurech = "ASR灯故障\n";
			break;
		case 0x09:
			failurech = "DBR故障\n";
			break;
		case 0x08:
			failurech = "ASR开关故障\n";
			break;
		case 0x1C:
			failurech = "ABS制动灯故障\n";
			break;
		case 0x71:
			failurech = "6进阀短或未接\n";
			break;
		case 0x72:
			failurech = "6进阀断或未接\n";
			break;
		case 0x73:
			failurech = "6放阀短或未接\n";
			break;
		case 0x74:
			failurech = "6放阀断或未接\n";
			break;
		case 0x75:
			failurech = "6进阀ST故障\n";
			break;
		case 0x77:
			failurech = "6放阀ST故障\n";
			break;
		case 0x37:
			failurech = "2放阀ST故障\n";
			break;
		case 0x3D:
			failurech = "方向盘转角故障\n";
			break;
		case 0x41:
			failurech = "3进阀短或未接\n";
			break;
		case 0x42:
			failurech = "3进阀断或未接\n";
			break;
		case 0x43:
			failurech = "3放阀短或未接\n";
			break;
		case 0x44:
			failurech = "3放阀断或未接\n";
			break;
		case 0x45:
			failurech = "3进阀ST故障\n";
			break;
		case 0x47:
			failurech = "3放阀ST故障\n";
			break;
		case 0x51:
			failurech = "4进阀短或未接\n";
			break;
		case 0x52:
			failurech = "4进阀断或未接\n";
			break;
		case 0x53:
			failurech = "4放阀短或未接\n";
			break;
		case 0x54:
			failurech = "4放阀断或未接\n";
			break;
		case 0x55:
			failurech = "4进阀ST故障\n";
			break;
		case 0x57:
			failurech = "4放阀ST故障\n";
			break;
		case 0x61:
			failurech = "5进阀短或未接\n";
			break;
		case 0x62:
			failurech = "5进阀断或未接\n";
			break;
		case 0x63:
			failurech = "5放阀短或未接\n";
			break;
		case 0x64:
			failurech = "5放阀断或未接\n";
			break;
		case 0x65:
			failurech = "5进阀ST故障\n";
			break;
		case 0x67:
			failurech = "5放阀ST故障\n";
			break;
		}
		return failurech;
	}

	// Converts two hex digit characters into their byte value
	private int tentosixteen(char XH, char XL) {

		// Any character above '9' is taken as an uppercase letter and any other as a digit. For
		// example, '1' and 'A' give 1 * 16 + 10 = 26, which is 0x1A.
		int xh = 0, xl = 0;
		if (XH > '9') {
			xh = (XH - 'A' + 10) * 16;
		} else
			xh = (XH - '0') * 16;
		if (XL > '9') {
			xl = XL - 'A' + 10;
		} else
			xl = XL - '0';
		return xh + xl;
	}

	/**
	 * Toggles the client: when connected it closes the socket and writer and interrupts the
	 * thread; otherwise it sets isConnecting and starts a new thread running mRunnable. Since
	 * onPause calls unconnect, onResume normally takes the starting branch.
	 */
	public void connect() {
		if (isConnecting) {
			// Cleared before closing so the read loop stops; closing the socket is what unblocks a
			// pending read, since interrupt does not end a blocked socket read.
			isConnecting = false;
			try {
				if (mSocketClient != null) {
					mSocketClient.close();
					mSocketClient = null;
					mPrintWriterClient.close();
					mPrintWriterClient = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mThreadClient.interrupt();
		} else {
			isConnecting = true;
			mThreadClient = new Thread(mRunnable);
			mThreadClient.start();
		}
	}

	/**
	 * Does the same client shutdown as connect but never starts anything; a second call finds
	 * isConnecting already false and skips that part.
	 */
	public void unconnect() {
		if (isConnecting) {
			isConnecting = false;
			try {
				if (mSocketClient != null) {
					mSocketClient.close();
					mSocketClient = null;
					mPrintWriterClient.close();
					mPrintWriterClient = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mThreadClient.interrupt();
		}
		// Guarded by serverRuning, so this part runs only if a server socket was marked as
		// running.
		if (serverRuning) {
			serverRuning = false;
			try {
				if (serverSocket != null) {
					serverSocket.close();
					serverSocket = null;
				}
				if (mSocketServer != null) {
					mSocketServer.close();
					mSocketServer = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mThreadServer.interrupt();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The socket is opened each time the activity comes to the front and closed in onPause, so
		// commands can only be sent while it is visible.
		connect();
	}

	@Override
	public void onPause() {
		super.onPause();
		unconnect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unconnect();
	}

	private ServerSocket serverSocket = null;
	private boolean serverRuning = false;

	/**
	 * Builds the tiles for grid; each tile is a label with an icon above its text.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Reports nine tiles; getView sets text and an icon only for positions 0 to 3, which match
		 * the four cases of mOnClickListener.
		 */
		public final int getCount() {
			return 9;
		}

		public final Object getItem(int position) {
			return null;
		}

		public final long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated on every call; convertView is not reused.
			View itemView = inflater.inflate(R.layout.activity_label_item,
					null);
			TextView label = itemView.findViewById(R.id.activity_name);

			switch (position) {
			case 0:
				label.setText("搜索当前故障");
				// setBounds is required because setCompoundDrawables draws using the drawable's
				// current bounds, which are otherwise empty.
				Drawable d1 = getResources().getDrawable(R.drawable.search_64);
				d1.setBounds(0, 0, d1.getIntrinsicWidth(),
						d1.getIntrinsicHeight());
				label.setCompoundDrawables(null, d1, null, null);
				break;
			case 1:
				label.setText("显示当前故障");
				Drawable d2 = getResources().getDrawable(R.drawable.pencil_64);
				d2.setBounds(0, 0, d2.getIntrinsicWidth(),
						d2.getIntrinsicHeight());
				label.setCompoundDrawables(null, d2, null, null);
				break;
			case 2:
				label.setText("清除当前故障");
				Drawable d3 = getResources().getDrawable(R.drawable.block_64);
				d3.setBounds(0, 0, d3.getIntrinsicWidth(),
						d3.getIntrinsicHeight());
				label.setCompoundDrawables(null, d3, null, null);
				break;
			case 3:
				label.setText("显示历史故障");
				Drawable d4 = getResources().getDrawable(R.drawable.bookmark_64);
				d4.setBounds(0, 0, d4.getIntrinsicWidth(),
						d4.getIntrinsicHeight());
				label.setCompoundDrawables(null, d4, null, null);
				break;
			}
			// The minimum height is 96 dp converted to pixels, so a density of 2.0 gives 192 px.
			// The minimum width splits the screen into three columns after 12 px of margin, so a
			// 1080 px wide screen gives 356 px.
			itemView.setMinimumHeight((int) (96.0F * displayMetrics.density));
			itemView.setMinimumWidth((displayMetrics.widthPixels - 12) / 3);
			return itemView;
		}
	}
}
