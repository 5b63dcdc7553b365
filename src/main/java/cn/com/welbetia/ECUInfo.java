/*
 * Shows a grid menu of ECU functions and talks over TCP to a device at a "host:port" address read
 * from the shared preferences. onResume calls connect, which starts a reader thread on mRunnable;
 * onPause and onDestroy call unconnect, which closes the socket. The reader thread appends every
 * received char to tempall through getInfoBuff and posts codes to mHandler, which updates recvText
 * on the main thread. Tapping the first cell resets allnum, sends a request through sentmessage,
 * waits, and parses the chars stored since then by fixed offsets into a dialog. tempall, allnum
 * and first are written by the reader thread and read or reset by the main thread.
 */
package cn.com.welbetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class ECUInfo extends Activity {

	/**
	 * Name of the private preferences file that holds the VehicleModel and IP settings.
	 */
	private static final String configuration = "configuration";
	private Context mContext;
	private GridView grid;
	private View view;
	private DisplayMetrics displayMetrics;
	/**
	 * Selects the tables used to turn reply codes into text: 1, 0 and 2 each have branches, and
	 * any other value falls through to defaults or leaves texts null.
	 */
	private int VehicleModel = 1;
	/**
	 * Latest chunk received by the reader thread, replaced on each read rather than appended.
	 * getback_OK checks it, and the ECU dialog prints it.
	 */
	private String first = null;
	private int all = 0;
	/**
	 * Number of chars stored in tempall, and so the next free index. The reader thread advances
	 * it, and the main thread resets it to 0 before a request and when a dialog is dismissed.
	 */
	private int allnum = 0;
	private int myear = 1986;
	private int mmonth = 6;
	private int mday = 3;
	private int numcount = 0;
	/**
	 * Receive store. getInfoBuff writes into it only while allnum is below 5000, so chars arriving
	 * after it is full are dropped until allnum is reset.
	 */
	private char[] tempall = new char[5000];
	/**
	 * Loop flag of the reader thread. connect sets it, and connect or unconnect clears it.
	 */
	private boolean isConnecting = false; 
	private Thread mThreadClient = null;
	private Thread mThreadServer = null;
	private Socket mSocketServer = null;
	private Socket mSocketClient = null;
	private String date = null;
	private String messagefinal = "";
	private String failureall = null;
	private String Finfo = "";
	private int Kmod = 0;
	private int CANmod = 1;
	private Dialog mondialog;
	char[] readBufferall;
	private Button sendButtonClient;
	private TextView recvText;
	/**
	 * Text that the reader thread leaves for mHandler to show, either a status line or the latest
	 * chunk.
	 */
	private String recvMessageClient = "";
	private String messagesz = null;

/**
 * Only position 0 does any work; taps on the other cells fall to the empty default branch.
 */
private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
	
	private Intent intent = new Intent();
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	
		// VehicleModel is re-read on every tap, so a changed setting takes effect without
		// restarting the activity.
		SharedPreferences sp = getSharedPreferences(configuration, MODE_PRIVATE);
		VehicleModel = sp.getInt("VehicleModel", 1);					
		String seriesnum = null;
		String year = null;
		String month = null;
		String day = null;
		String vs1 = null;
		String vm1 = null;
		String vs2 = null;
		String vm2 = null;
		String softv = null;
		String hardv = null;
		String oldstyle = null;
		String newstyle = null;
		String xstys ="";
		// soft starts at 5 and hard at 0, so if the reply is too short to reach offset 23, the
		// dialog shows the case 5 text for soft and the default text for hard.
		int soft = 5;
		int hard = 0;
		// autonew and subcar are never set from the reply, so they stay 0: newstyle takes its
		// default text, and the subcar branches pick their first text.
		int autoold = 0;
		int autonew = 0;
		int subcar = 0;
		int asr = 0;
		int tcs = 0;
		int esp = 0;
		int front = 0;
		int last = 0;
		int xsty = 0;
		int frontC = 0;
		int lastC = 0;
		String messages = null;
		switch (position) {
		
		case 0:
			// The request is the three chars 0x0E, 'P', 0x0E.
			char OK = 0x0E;
			messages = String.valueOf(OK) + "P" + String.valueOf(OK);
			// The reply is stored from the start of tempall, whatever came before it.
			allnum = 0;
			sentmessage(messages);
			try {
				// Gives the reader thread 1.5 s to store the reply; only what has arrived by then
				// is parsed, and later chars stay in tempall.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				
			}
			// Built from the allnum chars stored since the request, so a shorter reply is not
			// padded with unused slots or the tail of an earlier one.
			String Ecuinfo = String.valueOf(ECUInfo.this.tempall, 0, allnum);
			// A reply under 16 chars is replaced by a fixed string, so the serial and date fields
			// always parse; later fields may still fail on a short reply.
			if(Ecuinfo== null || Ecuinfo.length() < 16){
				Ecuinfo = "123123123123131231231312123123123123131231231312123123123123131231231312123123123123131231231312123123123123131231231312123123123123131231231312";
			}
			try{
			// Reply layout by character offset: 0-7 serial, 8-11 year, 12-13 month, 14-15 day,
			// 16-19 one digit each for the original and current configuration, 32-33 the
			// voltage or pipe layout, 50-55 the ASR, TCS and ESP flags. Offsets 20-22, 24-26 and
			// 28-29 are skipped.
			seriesnum = Ecuinfo.substring(0, 8);
			year = Ecuinfo.substring(8, 12);
			month = Ecuinfo.substring(12, 14);
			day = Ecuinfo.substring(14, 16);
			vs1 = Ecuinfo.substring(16, 17);
			vm1 = Ecuinfo.substring(17, 18);
			vs2 = Ecuinfo.substring(18, 19);
			vm2 = Ecuinfo.substring(19, 20);
			soft = Integer.parseInt(Ecuinfo.substring(23, 24));
			hard = Integer.parseInt(Ecuinfo.substring(27, 28));
			// Read as hex, so "0A" gives 10 and selects the case 10 texts below.
			autoold =  Integer.valueOf(Ecuinfo.substring(30, 32),16);
			xsty = Integer.parseInt(Ecuinfo.substring(32, 34));
			// High part in decimal times 256 plus low part in hex: "01" then "2C" gives 1 * 256 +
			// 44 = 300.
			front = Integer.parseInt(Ecuinfo.substring(34, 36)) * 256 + Integer.valueOf(Ecuinfo.substring(36, 38), 16);
			frontC = Integer.valueOf(Ecuinfo.substring(38, 40), 16);
			last = Integer.parseInt(Ecuinfo.substring(40, 42)) * 256 + Integer.valueOf(Ecuinfo.substring(42, 44), 16);
			lastC = Integer.valueOf(Ecuinfo.substring(44, 46), 16);
			asr = Integer.valueOf(Ecuinfo.substring(50, 52), 16);
			tcs = Integer.valueOf(Ecuinfo.substring(52, 54), 16);
			esp = Integer.valueOf(Ecuinfo.substring(54, 56), 16);
			
			}catch(Exception e){
				// malformed reply: keep the values parsed so far
			}
			// Maps the one-digit software code to a chip name. For code 5 with a VehicleModel
			// other than 0, 1 or 2, and for codes above 6, softv stays null and the dialog prints
			// "null".
			switch (soft) {			 
			case 0:
				softv = "找不到单片机类型";
				break;
			case 1:
				softv = "XC164CM单片机";	
				break;	
			case 2:
				softv = "XC2000单片机";
				break;
			case 3:
				softv = "XC2336单片机";
				break;
			case 4:
				softv = "XC2364兼容XC2336 ";
				break;
			case 5:
				if(VehicleModel == 1){
					softv = "T7218+XC2336单片机 ";
				}else if(VehicleModel == 0){
					softv = "XC2364 +ESP ";
				}else if(VehicleModel == 2){
					softv = "XC2321 ";
				}
				break;
			case 6:
				softv = "XC2331 单片机";
				break;
			default:
				break;
		}
		// Valve text per vehicle model. Any unlisted code gives the default text, while a model
		// outside 0 to 2 leaves hardv null.
		if(VehicleModel == 1){							
			switch (hard) {				
				case 1:
					hardv = "春晖电磁阀";
					break;
				case 2:
					hardv = "TRW电磁阀";
					break;		
				case 3:
					hardv = "万都电磁阀";
					break;
				case 4:
					hardv = "大陆电磁阀 ";
					break;	
				case 5:
					hardv = "BOSCH电磁阀 ";
					break;
				default:					
					hardv = "找不到电磁阀类型";
					break;
		
		}
		}else if(VehicleModel == 0){
			switch (hard) {				
				case 1:
					hardv = "主车电磁阀";
					break;				
				default:					
					hardv = "找不到电磁阀类型";
					break;
		
		}
		}else if(VehicleModel == 2){
			switch (hard) {				
	
				case 1:
					hardv = "主车电磁阀";
					break;
				case 2:
					hardv = "HALDEX挂车电磁阀";
					break;
				case 3:
					hardv = "WABCO挂车电磁阀";
					break;
				default:					
					hardv = "找不到电磁阀类型";
					break;
		
				}
			}
		// Model 1 uses the car list; every other model, including values outside 0 to 2, uses the
		// second list.
		if(VehicleModel == 1){		
			switch (autoold) {				
	
				case 1:
					oldstyle = "CAR   力帆";
					break;
				case 2:
					oldstyle = "CAR16 轻卡";
					break;
				case 3:
					oldstyle = "CARE7 小康";
					break;
				case 4:
					oldstyle = "CARK5 现代";
					break;
				case 5:
					oldstyle = "CARJD 捷达";
					break;
				case 6:
					oldstyle = "CARJC 景程";
					break;
				case 7:
					oldstyle = "CARRW 荣威";
					break;
				case 8:
					if (subcar == 0){
						oldstyle = "CAR37  标致";
					}else if (subcar ==1){
						oldstyle = "CAR37协议  世嘉";
					}else if(subcar == 2){
						oldstyle = "CAR37协议  世嘉窄口有液位";
					}				
					break;
				case 9:
					oldstyle = "CARYJ 远景";
					break;
				case 10:
					if (subcar == 0){
						oldstyle = "CAR26 标致 大陆电磁阀";
					}else if (subcar ==1){
						oldstyle = "CAR26协议 BOSCH 标致307窄口250";
					}else if(subcar == 2){
						oldstyle = "CAR26协议 爱丽舍 BOSCH无CAN";
					}				
					break;
				case 11:
					oldstyle = "CARJY 君越";
					break;
				case 12:
					oldstyle = "CARM6 马自达 6";
					break;
				case 13:
					oldstyle = "CARWX";
					break;
				case 14:
					oldstyle = "CARH6";
					break;
				case 15:
					oldstyle = "CARL3";
					break;
				
				case 16:
					oldstyle = "CARMK";
					break;
				case 17:
					oldstyle = "CARB8";
					break;
				case 18:
					oldstyle = "CARB9";
					break;
				default:					
					oldstyle = "找不到车辆类型";
					break;
			}
		}else{
			switch (autoold) {
			
		        case 1:
					oldstyle = "车辆类型 AABS";
					break;
			    case 2:
					oldstyle = "车辆类型 BABS";
					break;
				case 3:
					oldstyle = "车辆类型 CABS";
					break;
				case 4:
					oldstyle = "车辆类型 DABS";
					break;
				case 5:
					oldstyle = "车辆类型 EABS";
					break;
				case 6:
					oldstyle = "车辆类型 HABS";
					break;
				case 7:
					oldstyle = "车辆类型 TABS";
					break;
				case 8:
					oldstyle = "车辆类型 XABS";
					break;
				case 9:
					oldstyle = "车辆类型 XXXX";
					break;
				case 10:
					oldstyle = "车辆类型 XXXX";
					break;
				case 11:
					oldstyle = "车辆类型 XXXX";
					break;
				case 12:
					oldstyle = "车辆类型 XXXX";
					break;
			    default:
					oldstyle = "找不到车辆类型";
					break;
			}
		}
					
		// Same tables as for autoold, keyed by autonew.
		if(VehicleModel == 1){		
			switch (autonew) {				
	
				case 1:
					newstyle = "CAR   力帆";
					break;
				case 2:
					newstyle = "CAR16 轻卡";
					break;
				case 3:
					newstyle = "CARE7 小康";
					break;
				case 4:
					newstyle = "CARK5 现代";
					break;
				case 5:
					newstyle = "CARJD 捷达";
					break;
				case 6:
					newstyle = "CARJC 景程";
					break;
				case 7:
					newstyle = "CARRW 荣威";
					break;
				case 8:
					if (subcar == 0){
						newstyle = "CAR37  标致";
					}else if (subcar ==1){
						newstyle = "CAR37协议  世嘉";
					}else if(subcar == 2){
						newstyle = "CAR37协议  世嘉窄口有液位";
					}				
					break;
				case 9:
					newstyle = "CARYJ 远景";
					break;
				case 10:
					if (subcar == 0){
						newstyle = "CAR26 标致 大陆电磁阀";
					}else if (subcar ==1){
						newstyle = "CAR26协议 BOSCH 标致307窄口250";
					}else if(subcar == 2){
						newstyle = "CAR26协议 爱丽舍 BOSCH无CAN";
					}				
					break;
				case 11:
					newstyle = "CARJY 君越";
					break;
				case 12:
					newstyle = "CARM6 马自达 6";
					break;
				case 13:
					newstyle = "CARWX";
					break;
				case 14:
					newstyle = "CARH6";
					break;
				case 15:
					newstyle = "CARL3";
					break;
				
				case 16:
					newstyle = "CARMK";
					break;
				case 17:
					newstyle = "CARB8";
					break;
				case 18:
					newstyle = "CARB9";
					break;
				default:					
					newstyle = "找不到车辆类型";
					break;
			}
		}else{
			switch (autonew) {
			
		        case 1:
		        	newstyle = "车辆类型 AABS";
					break;
			    case 2:
			    	newstyle = "车辆类型 BABS";
					break;
				case 3:
					newstyle = "车辆类型 CABS";
					break;
				case 4:
					newstyle = "车辆类型 DABS";
					break;
				case 5:
					newstyle = "车辆类型 EABS";
					break;
				case 6:
					newstyle = "车辆类型 HABS";
					break;
				case 7:
					newstyle = "车辆类型 TABS";
					break;
				case 8:
					newstyle = "车辆类型 XABS";
					break;
				case 9:
					newstyle = "车辆类型 XXXX";
					break;
				case 10:
					newstyle = "车辆类型 XXXX";
					break;
				case 11:
					newstyle = "车辆类型 XXXX";
					break;
				case 12:
					newstyle = "车辆类型 XXXX";
					break;
			    default:
			    	newstyle = "找不到车辆类型";
					break;
			}
		}	
		// Model 1 reads xsty as the pipe layout and every other model as the supply voltage;
		// values other than 0, 1 and 2 leave xstys as the empty string.
		if(VehicleModel == 1){//car config
			if(xsty == 0){
				xstys = "无管路布置形式";
			}
			if(xsty == 1){
				xstys = "X管路布置形式";
			}
			if(xsty == 2){
				xstys = "H管路布置形式";
			}
		}
			else{
				if(xsty == 0){
					xstys = "无电源类型";
				}
				if(xsty == 1){
					xstys = "24伏电压";
				}
				if(xsty == 2){
					xstys = "12伏电压";
				}
			}
		// asr, tcs and esp are shown as bare numbers on one line, and the last line appends the
		// latest received chunk and the vehicle model.
		new AlertDialog.Builder(ECUInfo.this)  
		            .setTitle("ECU信息")  
		            .setMessage("序列号：" + seriesnum + "\n" + "日期:" + year + "年" + month +"月" + day + "日" +"\n" + "软件版本" +"\n" + "系统原始的ECU配置型式:" 
		            + vs1 + "S" + vm1 + "M" +"\n" + "当前修改的ECU配置型式:" + vs2 + "S" + vm2 + "M" +"\n" + "软件版本：" + "000" + soft +"   " + softv + "\n" + "硬件版本："
		            + "000" + hard + "   " + hardv + "\n" + "原始车型：" + autoold + "   " + oldstyle + "\n" + "当前车型：" 
		            + autonew + "   " + newstyle + "\n" + asr + "   " + tcs + "   " + esp + "\n" 
		            + "前轮半径：" + front + " " + "前轮齿数："+ frontC + "\n" + "后轮半径：" + last + " " + "后轮齿数："+ lastC + "\n" + xstys + "\n" +
		            first + " " + VehicleModel)  
		            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {  
		                public void onClick(DialogInterface dialoginterface, int i) {//添加确定按钮
		                	// Dismissing also clears the stored count, so the next reply is stored
		                	// from index 0 even if it arrives before a new request.
		                	allnum = 0;
		                    dialoginterface.dismiss();//按下按钮时，关闭对话框  
		                } 
		                
		            }).show();
			
						    	
			break;
			
		default:
			break;
		}
	}

};
/**
 * Body of the reader thread. It connects, posts -99 on success or -100 on failure, then reads
 * until stopped.
 */
private Runnable mRunnable = new Runnable(){
	@Override
	public void run(){
		// The setting IP (R.string.IP when unset) must hold "host:port". Without a colon, indexOf
		// returns -1 and substring throws here, outside the try, which ends this thread.
		String IPText = getSharedPreferences(configuration, MODE_PRIVATE).getString("IP", getResources().getString(R.string.IP));
		int start = IPText.indexOf(":");
		String sIP = IPText.substring(0, start);
		String sPort = IPText.substring(start + 1);
		int port = Integer.parseInt(sPort);
		try{
			mSocketClient = new Socket(sIP, port);
			// ISO-8859-1 turns each byte into exactly one char from 0 to 255, so tempall holds the
			// bytes one for one and the character offsets used in parsing match byte positions.
			mBufferedReaderClient = new BufferedReader(new InputStreamReader(mSocketClient.getInputStream(), "iso-8859-1") );
			// The true flag flushes only on println; sentmessage uses print, so it flushes by
			// hand.
			mPrintWriterClient = new PrintWriter(mSocketClient.getOutputStream(), true); 
			recvMessageClient = "已经连接server!" + "\n";	
			Message msg = new Message();	
			msg.what = -99;
			mHandler.sendMessage(msg);
		}catch(Exception e){
			recvMessageClient = e.getMessage();
			Message msg = new Message();	
			msg.what = -100;
			mHandler.sendMessage(msg);
			return;
		}
		// At most 500 chars per read; a longer reply arrives in several chunks, each appended to
		// tempall.
		char[] buffer = new char[500];
		int count = 0;
		// Clearing isConnecting ends the loop only after the current read returns. Closing the
		// socket makes a blocked read throw, and that is reported as -100. The end of the stream
		// (count -1) or a read error also ends it.
		while (isConnecting && count >= 0){
			try{  
				// A positive count is a new chunk, 0 is skipped, and -1 ends the loop through its
				// condition.
				if ((count = mBufferedReaderClient.read(buffer))>0){  
			        String connectmsg = getInfoBuff(buffer,count);
			        recvMessageClient = connectmsg;
			        first = connectmsg;
			        all = count;
					// Code 0 makes the handler show the running count of stored chars.
					Message msg = new Message();
					msg.what = 0;	
					mHandler.sendMessage(msg);
			    }   
			}catch (Exception e) {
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
 * Created in a field initializer on the main thread, so it is bound to the main looper and can
 * touch recvText. -100 shows red status, -99 shows green status, and any other code shows allnum.
 */
Handler mHandler = new Handler(){
	@Override
	public void handleMessage(Message msg){  
		super.handleMessage(msg);  
		if (msg.what == -100){
			recvText.setTextColor(Color.RED);
			recvText.setText("Server: "+ recvMessageClient );
		}else if(msg.what == -99){		
			recvText.setTextColor(Color.GREEN);
			recvText.setText("Server: "+ recvMessageClient );
		}else{
			recvText.setText(String.valueOf(allnum));
		}
	}
};

private ServerSocket serverSocket = null;

/**
 * Returns the first count chars as a new String and appends them to tempall while there is room.
 * With allnum at 4998 and count 5, two chars are stored, allnum ends at 5000, and all five are
 * still returned.
 */
private String getInfoBuff(char[] buff,int count)
{
	char buf[] = new char[count];
	for(int i=0;i<count;i++)
	{
		buf[i] = buff[i];
		if(allnum >= 0 && allnum < tempall.length){
			tempall[allnum] = buff[i];
			allnum++;
		}
	}
	return new String(buf);
}
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// 2048-char buffer allocated here and not read anywhere in this class.
	readBufferall = new char[2048];
	view = getLayoutInflater().inflate(R.layout.main_ecuinfo, null);
	setContentView(view);
	grid = this.view.findViewById(R.id.my_grid);
	displayMetrics = getResources().getDisplayMetrics();
	// The adapter's getView reads displayMetrics, so that field must be set before the grid asks
	// for views.
	GridAdapter adapter = new GridAdapter(ECUInfo.this);
	grid.setAdapter(adapter);
	grid.setOnItemClickListener(mOnClickListener);
	recvText = this.findViewById(R.id.RecvText);    	     
    // Lets recvText scroll when a status line is longer than the view.
    recvText.setMovementMethod(ScrollingMovementMethod.getInstance());
    mContext = this;
	
}

/**
 * Writes on a thread of its own, as Android refuses network I/O on the main thread. Before connect
 * has set mPrintWriterClient, or after unconnect, print throws. The exception is caught and shown
 * as a toast.
 */
public void sentmessage(final String message) {			
	new Thread(new Runnable(){
		@Override
		public void run(){
			try{
				// PrintWriter does not throw on write errors; it records them for checkError. So
				// the catch sees mainly a null writer, and socket failures go unreported here.
				mPrintWriterClient.print(message);
				mPrintWriterClient.flush();
			}catch(final Exception e){
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						Toast.makeText(mContext, "发送异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}).start();
}
/**
 * Sends order wrapped in 0x0E chars, waits 5 s, and counts it as done when the latest chunk equals
 * order or order twice, e.g. "R" or "RR" for order "R". Any other reply, or none, shows the fault
 * dialog.
 */
public void getback_OK(String order) {					
	char cOK = 0x0E;	
	messagefinal = String.valueOf(cOK) + order + String.valueOf(cOK);
	// Cleared first, so that an earlier acknowledgement is not taken for this one.
	first = null;
	sentmessage(messagefinal);
	try {
		Thread.sleep(5000);
	}
	catch (InterruptedException e)
	{
		e.printStackTrace();
	}
	if(first ==null ){
		first = "fuck";
	}
	if(first.equals(order) || first.equals(order + order) ){
	new AlertDialog.Builder(ECUInfo.this)  
	            .setTitle("输出测试信息")  
	            .setMessage("任务完成")  
	            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialoginterface, int i) {//添加确定按钮
	                	allnum = 0;
	                    dialoginterface.dismiss();//按下按钮时，关闭对话框  
	                } 
	                
	            }).show();
	
	}else{
		new AlertDialog.Builder(ECUInfo.this)  
        .setTitle("输出测试信息")  
        .setMessage("有故障")  
        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialoginterface, int i) {//添加确定按钮
            	allnum = 0;
                dialoginterface.dismiss();//按下按钮时，关闭对话框  
            } 
            
        }).show();
		
	}
	
}

/**
 * Toggles: if a reader thread is running, it closes the socket and writer; otherwise it starts a
 * new reader thread. onPause clears the flag through unconnect, so each onResume starts a fresh
 * connection.
 */
public void connect(){
	if(isConnecting){
		isConnecting = false;
		try{
			if(mSocketClient!=null){
				mSocketClient.close();
				mSocketClient = null;
				mPrintWriterClient.close();
				mPrintWriterClient = null;
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		// Interrupting does not unblock a socket read; closing the socket above does, making the
		// read throw.
		mThreadClient.interrupt();
	}else{
		isConnecting = true;
		mThreadClient = new Thread(mRunnable);
		mThreadClient.start();
	}
}

/**
 * Does nothing for a part that is not running, so the second call from onDestroy after onPause has
 * no effect.
 */
public void unconnect(){
	if(isConnecting){
		isConnecting = false;
		try{
			if(mSocketClient!=null){
				mSocketClient.close();
				mSocketClient = null;
				mPrintWriterClient.close();
				mPrintWriterClient = null;
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		mThreadClient.interrupt();
	}
	// The server part acts only while serverRuning is true, closing the listening socket before
	// the accepted one.
	if(serverRuning){
		serverRuning = false;
		try{
			if(serverSocket!=null){
				serverSocket.close();
				serverSocket = null;
			}
			if(mSocketServer!=null){
				mSocketServer.close();
				mSocketServer = null;
			}	
		}catch (IOException e) {
			e.printStackTrace();
		}
		mThreadServer.interrupt();
	}
}

private boolean serverRuning = false;
@Override
public void onResume()
{    	
	super.onResume();
	// Paired with unconnect in onPause, so connect always finds the flag cleared and starts a
	// connection.
	connect();
}

@Override
public void onPause()
{    	
	super.onPause();
	unconnect();
}

@Override
public void onDestroy()
{    	
	super.onDestroy();
	unconnect();
}


/**
 * Static, so the writer and reader belong to the class, not to one activity instance; connect sets
 * them and unconnect closes and nulls the writer.
 */
static PrintWriter mPrintWriterClient = null;
static BufferedReader mBufferedReaderClient = null;


/**
 * Supplies the menu cells. It reports nine cells but labels only positions 0 to 6, so positions 7
 * and 8 are inflated blank.
 */
public class GridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	  
	  public GridAdapter(Context context) {
		  inflater = LayoutInflater.from(context);
	  }
	@Override
	public final int getCount() {	
		// Fixed cell count; getView has cases for 0 to 6 only.
		return 9;
	}	
	@Override
	public final Object getItem(int position) {	
		return null;
	}	
	@Override
	public final long getItemId(int position) {	
		return position;
	}	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {				
		// Inflates a new view on every call and ignores convertView.
		View view = inflater.inflate(R.layout.activity_label_item, null);
		
		TextView text = view.findViewById(R.id.activity_name);

		switch(position){
		case 0:{
			text.setText("ECU信息");
			Drawable d1 = getResources().getDrawable(R.drawable.statistics_64);
			d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
			text.setCompoundDrawables(null, d1, null, null);
			break;
		}
		case 1:{
			text.setText("车辆信息查询");
			Drawable d1 = getResources().getDrawable(R.drawable.clock_64);
			d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
			text.setCompoundDrawables(null, d1, null, null);
			break;
		}
		case 2:{
			text.setText("当前信息查询");
			Drawable d1 = getResources().getDrawable(R.drawable.save_64);
			d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
			text.setCompoundDrawables(null, d1, null, null);
			break;
		}
		case 3:{
			text.setText("置位EEPROM");
			Drawable d1 = getResources().getDrawable(R.drawable.wallet_64);
			d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
			text.setCompoundDrawables(null, d1, null, null);
			break;
		}
		case 4:{
			text.setText("ECU复位");
			Drawable d1 = getResources().getDrawable(R.drawable.document_64);
			d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
			text.setCompoundDrawables(null, d1, null, null);
			break;
		}
		case 5:{
			text.setText("设置日期时间");
			Drawable d1 = getResources().getDrawable(R.drawable.calendar_64);
			d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
			text.setCompoundDrawables(null, d1, null, null);
			break;
		}
		case 6:{
			text.setText("车辆配置更改");
			Drawable d1 = getResources().getDrawable(R.drawable.plus_64);
			d1.setBounds(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
			text.setCompoundDrawables(null, d1, null, null);
			break;
		}
		
		}
			
		// Each cell is at least 96 dp tall and about a third of the screen width, less 12 pixels,
		// e.g. (1080 - 12) / 3 = 356 pixels on a 1080-pixel screen.
		view.setMinimumHeight((int) (96 * displayMetrics.density));
		view.setMinimumWidth((displayMetrics.widthPixels - 12) / 3);
		
		return view;
	}
  }
}
