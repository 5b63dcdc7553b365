/*
 * Runs a screen that talks to a device over UDP. A receive thread, started from onResume, opens a
 * socket on local port 4000, waits for one datagram at a time and stores its text in the shared
 * field first. Grid clicks send short commands through sentmessage, sleep for a fixed time, then
 * read first, show the result in a dialog and clear first. Replies are decoded as ISO-8859-1 and
 * stripped of NUL chars; while Faultflag is set, they are also turned from two-digit hex codes
 * into getfailurech texts. Status lines from the receive thread reach the RecvText view through
 * mHandler, and onPause and onDestroy call unconnect, which closes the socket so the blocked
 * receive fails and the loop returns.
 */
package cn.com.welbetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class HomeActivity extends Activity {
	
	/**主界面
	 * 
	 * */
	protected static String ACTIVITY_TAG;
	
	
	private View view;
	/**
	 * Set to the most recently created HomeActivity in onCreate; being static, it keeps referring
	 * to that activity until another onCreate replaces it.
	 */
	public static Activity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readBufferall = new char[2048];
		
		view = getLayoutInflater().inflate(R.layout.main_home, null);
		setContentView(view);
		
		grid = view.findViewById(R.id.my_grid);
		// getView reads density and widthPixels from this, so it has to be set before the grid
		// lays out its cells.
		displayMetrics = getResources().getDisplayMetrics();
		ListAdapter adapter = new GridAdapter(this);
		grid.setAdapter(adapter);
		// Clicks on grid cells go to mOnClickListener, which tells the commands apart by position
		// alone.
		grid.setOnItemClickListener(mOnClickListener);
		recvText = this.findViewById(R.id.RecvText);
		// ScrollingMovementMethod lets the TextView scroll as mHandler keeps appending lines to
		// it.
		recvText.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		instance = this;  
		// mContext is the context sentmessage uses for its error toast.
		mContext = this;  
			
	}
	
	
	/**
	 * Copies the first count chars into a new String, so count must not exceed buff.length; for
	 * {'O','K','\0'} and count 2 the result is "OK".
	 */
	private String getInfoBuff(char[] buff, int count) {
		char[] temp = new char[count];

		for (int i = 0; i < count; i++) {
			temp[i] = buff[i];
		}

		return new String(temp);
	}
	
	
	
	/**
	 * Starts the given activity class with no extras.
	 */
	public void lefttogo(Class<?> activity) {

		Intent intent = new Intent();
		intent.setClass(HomeActivity.this, activity);
		startActivity(intent);
	}
		
	/**
	 * Same as lefttogo, but adds the int extra "find" set to 1 for the started activity to read.
	 */
	public void lefttogo1(Class<?> activity) {

		Intent intent = new Intent();
		intent.putExtra("find", 1);
		intent.setClass(HomeActivity.this, activity);
		startActivity(intent);
		
	}
	
	/**
	 * Counts every non-NUL char in the whole array, not only a leading run, so {'O','K','\0','\0'}
	 * gives 2. The receive loop gets a reply's length this way, relying on the zero padding after
	 * it.
	 */
	public int callength(char[] buffer){
		int length=0;
		for(int i=0;i<buffer.length;i++){
			if(buffer[i]!='\0'){
				length++;
			}
		}
		return length;
		
	}
	
/**
 * Byte counterpart of callength: counts the non-zero bytes anywhere in b.
 */
public int callengthByte(byte[] b){
		
		int length=0;
		for(int i=0;i<b.length;i++){
			if(b[i]!=0){
				length++;
			}
		}
		return length;
		
}
	
	/**
	 * ISO-8859-1 maps chars U+0000–U+00FF to single bytes one to one. Any higher char, such as
	 * Chinese text in a wifi name, is replaced by '?' before it is sent. Every command goes to
	 * SEND_IP:SEND_PORT, from a thread of its own: Android refuses network I/O on the main thread.
	 * Any failure, including having no socket yet, is reported as a toast on the main thread
	 * rather than thrown, so a failed send from the receive thread does not end its loop.
	 */
	public void sentmessage(final String message){
		new Thread(new Runnable(){
			@Override
			public void run(){
				try {
					buf  = message.getBytes("ISO-8859-1");
					// serverAddr is resolved by the receive loop at the start of each pass, from
					// preferences or the SEND_IP default.
					DatagramPacket outPacket = new DatagramPacket(buf, buf.length,serverAddr, SEND_PORT);
					// Sent through receiveSocket, so the packet's source port is local port 4000,
					// the same port the receive loop waits on.
					receiveSocket.send(outPacket);
					// A successful send clears sendflag, so later receive passes no longer send
					// the local address.
					sendflag = 0;
				}catch (final Exception e) {
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							Toast.makeText(mContext, "发送异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	  /**
	   * Turns two hex digit chars into one byte value: the high digit times 16 plus the low digit.
	   * Letters are offset from '7' (char 55), so 'A' gives 10; for example 'A' and '5' give
	   * 10*16+5 = 165, which is 0xA5. Only '0' to '9' and uppercase 'A' to 'F' land in the range 0
	   * to 15.
	   */
	  private int tentosixteen(char XH,char XL){
			int xh; 
		int xl;
		if(XH>'9'){
			xh = (XH-'7')*0x10;  
	        }else {
				xh = (XH-'0')*0x10;  
	           }
	        
		if(XL>'9'){
	    		 xl = (XL-'7'); 
	    		}else{
				xl = (XL-'0');
				}
		return xh+xl;
	}
	
	/**
	 * The reply carries fault codes as pairs of uppercase hex chars, one pair per code. For
	 * example "1182" gives 0x11 and 0x82, and their table texts are concatenated in reply order.
	 * With an odd count the final single char is ignored, because the loop needs both chars of a
	 * pair, and a single char alone gives "".
	 */
	private String getfailurebyte1(char[] buffer,int count){
		// Starts as "", so each code's text is simply appended to it.
		String failurestrname = "";
		char[] failurebyte = new char[count];
		int failurechar;
		for(int i=0;i<count-1;i=i+2){
			failurebyte[i]=buffer[i];
			failurebyte[i+1]=buffer[i+1];
			failurechar=tentosixteen(failurebyte[i],failurebyte[i+1]);
			if(failurestrname==null){
			failurestrname=getfailurech(failurechar);
			}else{
				failurestrname=failurestrname+getfailurech(failurechar); 
			}	
		}
		// lastfailure2 keeps the combined text as it was before the no-fault entry is removed.
		lastfailure2 = failurestrname;
		// "0x11: 无故障" is 9 chars long, so a length above 12 means other codes' texts are present
		// as well, and then the no-fault line is dropped. A reply of just "11" keeps it, while
		// "1182" leaves only the 0x82 text.
		if(failurestrname.contains("0x11: 无故障")&&failurestrname.length()>12){
			failurestrname = failurestrname.replaceAll("0x11: 无故障", "");
		}
		return failurestrname;
	}
	
	
	
	/**
	 * Maps one fault code to its display text; a code with no case returns "", so it adds nothing
	 * to the combined text. Most entries end in a dashed separator line, which keeps concatenated
	 * entries apart in the dialog.
	 */
	private String getfailurech(int c){
		 String failurech="";
		 switch(c)
		 {
		 case 0x01:failurech="0x01: 系统静态故障\n---------------------------------------\n";break;
		 case 0x02:failurech="0x02: 系统动态故障\n---------------------------------------\n";break;
		 case 0x03:failurech="0x03: 静态和动态故障\n---------------------------------------\n";break;
		 case 0x05:failurech="0x05: ASR阀短或未接\n---------------------------------------\n";break;
		 case 0x06:failurech="0x06: ASR阀短或未接\n---------------------------------------\n";break;
		 case 0x07:failurech="0x07: ASR灯故障\n---------------------------------------\n";break;
		 case 0x08:failurech="0x08: ASR开关故障\n---------------------------------------\n";break;
		 case 0x09:failurech="0x09: DBR故障\n---------------------------------------\n";break;
		 case 0x11:failurech="0x11: 无故障";break;
		 
		 case 0x12:failurech="0x12：轮半径或齿设错\n>>发生故障的部件：ECU参数设置\n>>可能原因：装配错误\n>>维修建议：用诊断仪检查ECU参数设置是否正常。\n"+
         "---------------------------------------\n";break;
		 case 0x13:failurech="0x13：EEPROM读写故障\n"+"发生故障的部件：ECU（硬件EEPROM）\n"
		 +"可能原因：\n维修建议：更换ECU\n---------------------------------------\n";break;
		 case 0x14:failurech="0x14: 代码不匹配\n"+"发生故障的部件：EEPROM\n"
		 +"可能原因：代码已重刷或未过检测线\n维修建议：用检验程序进行检验，不影响用户使用\n"+
         "---------------------------------------\n";break;
		 case 0x15:failurech="0x15: 电源供电电压低\n"+"发生故障的部件：ECU（硬件）\n"
		 +"可能原因：30+电源线断路或ECU硬件故障\n维修建议：检查30+，若30+正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x16:failurech="0x16: 电源供电电压高\n"+"发生故障的部件：ECU（硬件）\n"
		 +"可能原因：30+电源线断路或ECU硬件故障\n维修建议：检查30+，若30+正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
         
		 case 0x17:failurech="0x17: 阀供电电压低\n"+"发生故障的部件：电瓶电源\n"
		 +"可能原因：电源故障\n维修建议：测量电瓶电压是否正常\n"+
         "---------------------------------------\n";break;
		 case 0x18:failurech="0x18: 阀供电电压高\n"+"发生故障的部件：电瓶电源\n"
		 +"可能原因：电源故障\n维修建议：测量电瓶电压是否正常\n"+
         "---------------------------------------\n";break;
		 
		 case 0x19:failurech="0x19: ECU参考电压错\n---------------------------------------\n";break;
		 case 0x1A:failurech="0x1a:电机ST故障\n---------------------------------------\n";break;
		 case 0x1B:failurech="0x1b:ABS开关故障\n---------------------------------------\n";break;
		 case 0x1C:failurech="0x1c:ABS制动灯故障\n---------------------------------------\n";break;
		 case 0x1D:failurech="0x1d:ABS开关关闭\n---------------------------------------\n";break;
		 
		 case 0x1F:failurech="0x1f:传感信号不一致\n"+"发生故障的部件："
		 +"\n可能原因：传感器间隙大或齿圈缺齿或ECU故障\n维修建议：检查传感器间隙及齿圈齿数，如果均无故障则可更换ECU再次测试。\n"+
         "---------------------------------------\n";break;
		 
		 case 0x21:failurech="0x21:进气电磁阀故障\n"+"发生故障的部件：1轴左压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x22:failurech="0x22:进气电磁阀故障(加电)\n"+"发生故障的部件：1轴左压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x23:failurech="0x23:放气电磁阀故障\n"+"发生故障的部件：1轴左压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 
		 case 0x24:failurech="0x24:放气电磁阀故障(加电)\n"+"发生故障的部件：1轴左压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 
		 case 0x27:failurech="0x27:1放阀ST故障\n";break;
		 
		 
		 case 0x31:failurech="0x31:进气电磁阀故障\n"+"发生故障的部件：1轴右压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x32:failurech="0x32:进气电磁阀故障(加电)\n"+"发生故障的部件："
		 +"1轴右压力调节器\n可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x33:failurech="0x33:放气电磁阀故障\n"+"发生故障的部件：1轴右压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 
		 case 0x34:failurech="0x34:放气电磁阀故障(加电)\n"+"发生故障的部件：1轴右压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		
		 case 0x35:failurech="0x35:2进阀ST故障\n"+""+
         "---------------------------------------\n";break;
		 case 0x37:failurech="0x37:2放阀ST故障\n"+""+
         "---------------------------------------\n";break;
		 
		 case 0x3A:failurech="0x3A:方向盘转角无信号\n"+""+
         "---------------------------------------\n";break;	 
		 case 0x3D:failurech="0x3D:方向盘转角故障\n"+""+
         "---------------------------------------\n";break;	 
		
		 case 0x41:failurech="0x41:进气电磁阀故障\n"+"发生故障的部件：2轴左压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x42:failurech="0x42:进气电磁阀故障(加电)\n"+"发生故障的部件：2轴左压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x43:failurech="0x43:放气电磁阀故障\n"+"发生故障的部件：2轴左压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 
		 case 0x44:failurech="0x44:放气电磁阀故障(加电)\n"+"发生故障的部件：2轴左压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 
		 case 0x45:failurech="0x45:3进阀ST故障\n"+
         "---------------------------------------\n";break;
		 case 0x47:failurech="0x47:3放阀ST故障\n"+
         "---------------------------------------\n";break;	 
		
		 case 0x4A:failurech="0x4A:横摆角速度无信号\n"+""+
         "---------------------------------------\n";break;
		 
		 case 0x51:failurech="0x51:进气电磁阀故障\n"+"发生故障的部件：2轴右压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x52:failurech="0x52:进气电磁阀故障(加电)\n"+"发生故障的部件：2轴右压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x53:failurech="0x53:放气电磁阀故障\n"+"发生故障的部件：2轴右压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 
		 case 0x54:failurech="0x54:放气电磁阀故障(加电)\n"+"发生故障的部件：2轴右压力调节器\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 
		 case 0x55:failurech="0x55:4进阀ST故障\n"+
         "---------------------------------------\n";break;
		 case 0x57:failurech="0x57:4放阀ST故障\n"+
         "---------------------------------------\n";break;	 
		 
		 case 0x5C:failurech="0x5C:ESP开关关闭\n"+""+
         "---------------------------------------\n";break;
		 
		 case 0x61:failurech="0x61:进气电磁阀故障\n"+"发生故障的部件：3轴左压力调节器(用于6S/6M)\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x62:failurech="0x62:进气电磁阀故障(加电)\n"+"发生故障的部件：3轴左压力调节器(用于6S/6M)\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x63:failurech="0x63:放气电磁阀故障\n"+"发生故障的部件：3轴左压力调节器(用于6S/6M)\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 
		 case 0x64:failurech="0x64:放气电磁阀故障(加电)\n"+"发生故障的部件：3轴左压力调节器(用于6S/6M)\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		
		 case 0x65:failurech="0x65:5进阀ST故障\n"+
         "---------------------------------------\n";break;
		 case 0x67:failurech="0x67:5放阀ST故障\n"+
         "---------------------------------------\n";break;	 
		 
		 case 0x71:failurech="0x71:进气电磁阀故障\n"+"发生故障的部件：3轴右压力调节器(用于6S/6M)\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x72:failurech="0x72:进气电磁阀故障(加电)\n"+"发生故障的部件：3轴右压力调节器(用于6S/6M)\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 case 0x73:failurech="0x73:放气电磁阀故障\n"+"发生故障的部件：3轴右压力调节器(用于6S/6M)\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 
		 case 0x74:failurech="0x74:放气电磁阀故障(加电)\n"+"发生故障的部件：3轴右压力调节器(用于6S/6M)\n"
		 +"可能原因：阀故障或线束故障或ECU硬件故障\n维修建议：检查电磁阀接线及接头是否正常。若均正常则考虑更换ECU\n"+
         "---------------------------------------\n";break;
		 
		 case 0x75:failurech="0x75:6进阀ST故障\n"+
         "---------------------------------------\n";break;
		 case 0x77:failurech="0x77:6放阀ST故障\n"+
         "---------------------------------------\n";break;	 
		 case 0x81:failurech="0x81:左前传感器短路\n"+"发生故障的部件：1轴左轮速传感器\n"+
         "可能原因：传感器故障或线束故障\n"+
         "维修建议：检查传感器接线及接头是否正常\n"+
		 "---------------------------------------\n";break;	 
		 case 0x82:failurech="0x82:1轮传感无信号\n"+"发生故障的部件：1轴左轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0x83:failurech="0x83:1传感信号不稳\n"+"发生故障的部件：1轴左轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0x84:failurech="0x84:1轮传感动作多\n"+"发生故障的部件：1轴左轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0x85:failurech="0x85:1轮传感低速高\n"+
		 "---------------------------------------\n";break;
		 case 0x86:failurech="0x86:1轮传感动作多\n"+
		 "---------------------------------------\n";break;
		 case 0x91:failurech="0x91:右前传感器短路\n"+"发生故障的部件：1轴右轮速传感器\n"+
         "可能原因：传感器故障或线束故障\n"+
         "维修建议：检查传感器接线及接头是否正常。\n"+
		 "---------------------------------------\n";break;
		 case 0x92:failurech="0x92:2轮传感无信号\n"+"发生故障的部件：1轴右轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0x93:failurech="0x93:2传感信号不稳\n"+"发生故障的部件：1轴右轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0x94:failurech="0x94:2轮传感动作多\n"+"发生故障的部件：1轴右轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0x95:failurech="0x95:2轮传感低速高\n"+
		 "---------------------------------------\n";break;
		 case 0x96:failurech="0x96:2轮传感动作多\n"+
		 "---------------------------------------\n";break;
		 case 0xA1:failurech="0xA1:左后传感器短路\n"+"发生故障的部件：2轴左轮速传感器\n"+
         "可能原因：传感器故障或线束故障\n"+
         "维修建议：检查传感器接线及接头是否正常。\n"+
		 "---------------------------------------\n";break;
		 case 0xA2:failurech="0xA2:3轮传感无信号\n"+"发生故障的部件：2轴左轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xA3:failurech="0xA3:3传感信号不稳\n"+"发生故障的部件：2轴左轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xA4:failurech="0xA4:3轮传感动作多\n"+"发生故障的部件：2轴左轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xA5:failurech="0xA5:3轮传感低速高\n"+
		 "---------------------------------------\n";break;
		 case 0xA6:failurech="0xA6:3轮传感动作多\n"+
		 "---------------------------------------\n";break;
		 case 0xB1:failurech="0xB1:右后传感器短路\n"+"发生故障的部件：2轴右轮速传感器\n"+
         "可能原因：传感器故障或线束故障\n"+
         "维修建议：检查传感器接线及接头是否正常。\n"+
		 "---------------------------------------\n";break;
		 case 0xB2:failurech="0xB2:4轮传感无信号\n"+"发生故障的部件：2轴右轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xB3:failurech="0xB3:4传感信号不稳\n"+"发生故障的部件：2轴右轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xB4:failurech="0xB4:4轮传感动作多\n"+"发生故障的部件：2轴右轮速传感器\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xB5:failurech="0xB5:4轮传感低速高\n"+
		 "---------------------------------------\n";break;
		 case 0xB6:failurech="0xB6:4轮传感动作多\n"+
		 "---------------------------------------\n";break;
		 case 0xC1:failurech="0xC1:5传感短或未接\n"+"发生故障的部件：3轴左轮速传感器\n"+
         "可能原因：传感器故障或线束故障\n"+
         "维修建议：检查传感器接线及接头是否正常。\n"+
		 "---------------------------------------\n";break;
		 case 0xC2:failurech="0xC2:5轮传感无信号\n"+"发生故障的部件：3轴左轮速传感器（用于6S/6M、6S/4M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xC3:failurech="0xC3:5传感信号不稳\n"+"发生故障的部件：3轴左轮速传感器（用于6S/6M、6S/4M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xC4:failurech="0xC4:5轮传感动作多\n"+"发生故障的部件：3轴左轮速传感器（用于6S/6M、6S/4M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xC5:failurech="0xC5:5轮传感低速高\n"+
		 "---------------------------------------\n";break;
		 case 0xC6:failurech="0xC6:5轮传感动作多\n"+
		 "---------------------------------------\n";break;
		 case 0xD1:failurech="0xD1:6传感短或未接\n"+"发生故障的部件：3轴右轮速传感器\n"+
         "可能原因：传感器故障或线束故障\n"+
         "维修建议：检查传感器接线及接头是否正常。\n"+
		 "---------------------------------------\n";break;
		 case 0xD2:failurech="0xD2:6轮传感无信号\n"+"发生故障的部件：3轴右轮速传感器（用于6S/6M、6S/4M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xD3:failurech="0xD3:6传感信号不稳\n"+"发生故障的部件：3轴右轮速传感器（用于6S/6M、6S/4M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xD4:failurech="0xD4:6轮传感动作多\n"+"发生故障的部件：3轴右轮速传感器（用于6S/6M、6S/4M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xD5:failurech="0xD5:6轮传感低速高\n"+
		 "---------------------------------------\n";break;
		 case 0xD6:failurech="0xD6:6轮传感动作多\n"+
		 "---------------------------------------\n";break;
		 	 
		 case 0xE1:failurech="0xE1:7传感短或未接\n"+"发生故障的部件：4轴左轮速传感器\n"+
		 "可能原因：传感器故障或线束故障\n"+
		 "维修建议：检查传感器接线及接头是否正常。\n"+
		 "---------------------------------------\n";break;
		 case 0xE2:failurech="0xE2:7轮传感无信号\n"+"发生故障的部件：4轴左轮速传感器（用于8S/6M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xE3:failurech="0xE3:7传感信号不稳\n"+"发生故障的部件：4轴左轮速传感器（用于8S/6M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xE4:failurech="0xE4:7轮传感动作多\n"+"发生故障的部件：4轴左轮速传感器（用于8S/6M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xE5:failurech="0xE5:7轮传感低速高\n"+
		 "---------------------------------------\n";break;
		 case 0xE6:failurech="0xE6:7轮传感动作多\n"+
		 "---------------------------------------\n";break;
		 
		 case 0xF1:failurech="0xF1:8传感短或未接\n"+"发生故障的部件：4轴右轮速传感器\n"+
		 "可能原因：传感器故障或线束故障\n"+
		 "维修建议：检查传感器接线及接头是否正常。\n"+
		 "---------------------------------------\n";break;
		 case 0xF2:failurech="0xF2:8轮传感无信号\n"+"发生故障的部件：4轴右轮速传感器（用于8S/6M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xF3:failurech="0xF3:8传感信号不稳\n"+"发生故障的部件：4轴右轮速传感器（用于8S/6M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xF4:failurech="0xF4:8轮传感动作多\n"+"发生故障的部件：4轴右轮速传感器（用于8S/6M）\n"+
		 "可能原因：传感器间隙大、线束连接松动、齿圈安装偏离预定值\n"+
		 "维修建议：该故障通常是由于传感器间隙过大造成的。"
		 +"此时应清洗齿圈和传感器探头使其表面干净无油污，"
		 +"然后将传感器向齿圈方向推动，使传感器与齿圈间隙小于安装要求的距离（通常为0.7mm）。\n"+
		 "---------------------------------------\n";break;
		 case 0xF5:failurech="0xF5:8轮传感低速高\n"+
		 "---------------------------------------\n";break;
		 case 0xF6:failurech="0xF6:8轮传感动作多\n"+
		 "---------------------------------------\n";break;
		 
		 case 0x11b:failurech="前左转速传感器故障\n";break;
		 case 0x11d:failurech="前右转速传感器故障\n";break;
		 case 0x11f:failurech="后右转速传感器故障\n";break;
		 case 0x122:failurech="后左转速传感器故障\n";break;
		 case 0x29c:failurech="电瓶电压KL30故障\n";break;
		 case 0x414:failurech="控制器编码错\n";break;
		 case 0x46a:failurech="ABS工作异常/信号不可信\n";break;
		 case 0x4fc:failurech="液压泵故障\n";break;
		 case 0x520:failurech="数据总线工作异常\n";break;
		 case 0x525:failurech="开关面板控制器故障\n";break;
		 
		 case 0x5101:failurech="C1101电源供电电压高\n";break;
		 case 0x5102:failurech="C1102电源供电电压低\n";break;
		 case 0x5200:failurech="C1200左前传感器短路或断路\n";break;
		 case 0x5201:failurech="C1201左前传感器信号不稳\n";break;
		 case 0x5202:failurech="C1202左前传感器无信号\n";break;
		 case 0x5203:failurech="C1203右前传感器短路或断路\n";break;
		 case 0x5204:failurech="C1204右前传感器信号不稳\n";break;
		 case 0x5205:failurech="C1205右前传感器无信号\n";break;
		 case 0x5206:failurech="C1206左后传感器短路或断路\n";break;
		 case 0x5207:failurech="C1207左后传感器信号不稳\n";break;
		 case 0x5208:failurech="C1208左后传感器无信号\n";break;
		 case 0x5209:failurech="C1209右后传感器短路或断路\n";break;
		 case 0x5210:failurech="C1210右后传感器信号不稳\n";break;
		 case 0x5211:failurech="C1211右后传感器无信号\n";break;
		 case 0x5604:failurech="ECU故障\n";break;
		 case 0x6112:failurech="阀供电电压故障\n";break;
		 case 0x6380:failurech="电磁阀故障\n";break;
		 case 0x6402:failurech="C2402电机故障\n";break;
		 default:break; 
		 }
		return failurech;
	}
	
	private char[] getChars(byte[] bytes) {
		
		// ISO-8859-1 decodes each byte to the char of the same value 0 to 255, so a zero byte
		// becomes '\0', which callength then skips.
		Charset cs = Charset.forName ("ISO-8859-1");
		ByteBuffer bb = ByteBuffer.allocate (bytes.length);
		bb.put (bytes);
		// flip() switches the buffer from writing to reading, so decode sees the bytes just put
		// in.
		bb.flip ();
		CharBuffer cb = cs.decode (bb);
		return cb.array();
	}
	
	
	/**
	 * Returns null when text is null or encoding fails; otherwise it returns the bytes in hex, so
	 * "OK" gives "0x4f 0x4b ". The bytes are also kept in textbyte.
	 */
	private String newStringtoHex(String text){
		String s = null;
				
		try {
			textbyte = text.getBytes("ISO-8859-1");
			s = toHexString(textbyte);
		} catch (Exception e) {
			
		}
		
		return s;
	}
	
	/**
	 * Writes each byte as "0x", two lowercase hex digits and a space, so the result ends in a
	 * space; an empty array gives "".
	 */
	public static String toHexString(byte[] b) {
		   StringBuffer buffer = new StringBuffer();
		   for (int i = 0; i < b.length; ++i) {
		    buffer.append("0x");
		    buffer.append(toHexString(b[i]));
		    buffer.append(" ");
		   }
		   return buffer.toString();
		  }
	
	public static String toHexString(byte b) {
		   char[] buffer = new char[2];
		   // b is widened to int with its sign, so the & 0x0F after >>> 4 is needed to keep only
		   // the high nibble. (byte)0xA5, which is -91, yields 'a' here and '5' below, giving
		   // "a5".
		   buffer[0] = Character.forDigit((b >>> 4) & 0x0F, 16);
		   buffer[1] = Character.forDigit(b & 0x0F, 16);
		   return new String(buffer);
		  }
	
	/**
	 * Shows a long toast centred on the screen, using the application context, and returns it
	 * after show().
	 */
	public Toast newToast(String tt) {

		Toast toast = Toast.makeText(getApplicationContext(), tt,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
		return toast;
	}
	
	/**
	 * Hands the text to mHandler, which appends it to recvText on the main thread; the receive
	 * thread calls this because Android lets only the main thread touch views.
	 */
	public void sendInfo(String Info){
		
		Message msg = new Message();
		msg.obj = Info;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Sends order framed by the control char '\16' (char 14) on both sides. It then waits 5
	 * seconds on the calling thread for the receive loop to store a reply in first. It shows 任务完成
	 * if the reply equals order or order written twice, and 有故障 otherwise; for order "D", both "D"
	 * and "DD" count as done.
	 */
	public void getback_OK(String order) {
		messagefinal = String.valueOf('\16') + order + String.valueOf('\16');
		// Cleared first, so that an earlier acknowledgement is not taken for this one.
		first = null;
		sentmessage(messagefinal);
		try {
			Thread.sleep(5 * 1000);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		
		// A null first is replaced by a fixed string before the comparison, so equals is never
		// called on null and a missing reply ends in 有故障.
		if(first==null){
			first = "fuck";
		}
		if(first.equals(order)||first.equals(order + order)){
			new AlertDialog.Builder(HomeActivity.this)
			  .setTitle("输出测试信息")
			  .setMessage("任务完成")
			  .setPositiveButton(R.string.btn_ok,
					  new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialoginterface,
						int i) {
					allnum = 0;
					dialoginterface.dismiss();
				}
				  
			}).show();
		}else{
			new AlertDialog.Builder(HomeActivity.this)
			  .setTitle("输出测试信息")
			  .setMessage("有故障")
			  .setPositiveButton(R.string.btn_ok,
					  new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialoginterface,
						int i) {
					allnum = 0;
					dialoginterface.dismiss();
				}
				  
			}).show();
		}
	}
	
	/**
	 * 开始建立连接并等待消息
	 * 
	 */
	public void connect() {

		// Works as a toggle: while a receive thread runs it is stopped, otherwise a new one is
		// started. Closing the socket is what ends a blocked receive, which then throws and makes
		// the loop return; interrupt alone does not unblock DatagramSocket.receive.
		if (isConnecting) {
			isConnecting = false;
			try {
				if (receiveSocket != null) {
					receiveSocket.close();
					receiveSocket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			UdpReceiveThread.interrupt();

		} else {
			// isConnecting is set before the thread starts, so a second call to connect stops that
			// thread instead of starting another.
			isConnecting = true;
			UdpReceiveThread = new Thread(mRunnable);
			UdpReceiveThread.start();

		}
	}
	
	public void unconnect() {

		// Only stops: unlike connect it never starts a thread, so calling it when nothing is
		// running does nothing.
		if (isConnecting) {
			isConnecting = false;
			try {
				if (receiveSocket != null) {
					receiveSocket.close();
					receiveSocket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			UdpReceiveThread.interrupt();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onPause cleared isConnecting, so this connect call starts a fresh receive thread each
		// time the screen comes back.
		connect();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		
		unconnect();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		unconnect();
	}
	//-------------------------------------------------------------------------------------	
	private GridView grid;
	private DisplayMetrics displayMetrics;
	/**
	 * Supplies the nine cells of the home grid. Only positions 0 to 4 get a label and an icon,
	 * matching the cases mOnClickListener handles; the other cells show the item layout as
	 * inflated.
	 */
	public class GridAdapter extends BaseAdapter {
		  private LayoutInflater inflater;

		  public GridAdapter(Context context) {
		   inflater = LayoutInflater.from(context);
		  }

		  @Override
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
		   // A fresh view is inflated on every call; convertView is not reused.
		   View view = inflater.inflate(R.layout.activity_label_item, null);
		   TextView text = view.findViewById(R.id.activity_name);
		   switch (position) {
		   case 0:
		    text.setText("通讯初始化");
		    Drawable draw = getResources().getDrawable(R.drawable.tick_64);
		    // setCompoundDrawables draws a drawable only inside its bounds, so the bounds are
		    // first set to the drawable's intrinsic size.
		    draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
		    text.setCompoundDrawables(null, draw, null, null);
		    break;
		   case 1:
		    text.setText("显示当前故障");
		    Drawable draw1 = getResources().getDrawable(R.drawable.pencil_64);
		    draw1.setBounds(0, 0, draw1.getIntrinsicWidth(), draw1.getIntrinsicHeight());
		    text.setCompoundDrawables(null, draw1, null, null);
		    break;
		   case 2:
		    text.setText("清除当前故障");
		    Drawable draw2 = getResources().getDrawable(R.drawable.block_64);
		    draw2.setBounds(0, 0, draw2.getIntrinsicWidth(), draw2.getIntrinsicHeight());
		    text.setCompoundDrawables(null, draw2, null, null);
		    break;
		   case 3:
		    text.setText("ECU信息");
		    Drawable draw3 = getResources().getDrawable(R.drawable.statistics_64);
		    draw3.setBounds(0, 0, draw3.getIntrinsicWidth(), draw3.getIntrinsicHeight());
		    text.setCompoundDrawables(null, draw3, null, null);
		    break;
		   case 4:
			text.setText("重置wifi名");
			Drawable draw4 = getResources().getDrawable(R.drawable.wifi);
			draw4.setBounds(0, 0, draw4.getIntrinsicWidth(), draw4.getIntrinsicHeight());
			text.setCompoundDrawables(null, draw4, null, null);
			break;
		   
		   }
		   // 设置单元项的高度
		   view.setMinimumHeight((int) (96 * displayMetrics.density));
		   // 设置单元项的宽度
		   view.setMinimumWidth((displayMetrics.widthPixels - 12) / 3);
		   // Each cell gets a minimum height of 96 dp, which is 288 px at density 3. Its minimum
		   // width is a third of the screen width less 12 px, so 356 px on a screen 1080 px wide.
		   return view;
		  }
		}
	
	
	/**
	 * Runs on the main thread. Each command case sends through sentmessage, sleeps so that the
	 * receive thread can store the reply in first, reads it, shows a dialog and clears first, so
	 * that a later reply is not read as this one. Positions past 4 match no case and do nothing.
	 */
	private AdapterView.OnItemClickListener mOnClickListener = 
			new AdapterView.OnItemClickListener(){
				private Intent intent = new Intent();
				public void onItemClick(AdapterView<?> parent, View view,int position,long id){
					// VehicleModel is read again from preferences on every click, defaulting to 1
					// when the key is absent.
					SharedPreferences sp = getSharedPreferences(configuration, MODE_PRIVATE);
					VehicleModel = sp.getInt("VehicleModel", 1);
					switch(position){
						case 0:
							Intflag = 1;
							// '\16' is char 14; command "0" is framed by it on both sides.
							String messagefinal = String.valueOf('\16')+String.valueOf('0')+String.valueOf('\16');
							sentmessage(messagefinal);
							try {
								// The reply has to arrive within this one second to be read below.
								Thread.sleep(1 * 1000);
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							}
							// With no reply, first becomes "2", so made[0] exists and the check
							// below fails; the dialog then reads 通讯失败2.
							if(first==null){
								first = "2";
							}
							initcount++;
							char[] made = first.toCharArray();
							// A reply starting with 'K' or 'O', such as "OK", counts as a working
							// connection.
							if(made[0] == 'K' || made[0] == 'O'){
								new AlertDialog.Builder(HomeActivity.this)
								  .setTitle("连接信息")
								  .setMessage("通讯成功")
								  .setPositiveButton(R.string.btn_ok,
										  new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialoginterface,
											int i) {
										dialoginterface.dismiss();
									}
								}).show();
								first=null;
								Intflag  = 0;
							}else{
								new AlertDialog.Builder(HomeActivity.this)
								  .setTitle("连接信息")
								  .setMessage("通讯失败"+first)
								  .setPositiveButton(R.string.btn_ok,
										  new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialoginterface,
											int i) {
										new Handler().postDelayed(new Runnable(){ 
									        public void run() { 
									        } 
									        }, 200); 
										dialoginterface.dismiss();
									}
								}).show();
								  first=null;  
							}
							
							break;
						case 1:
							// With Faultflag set, the receive loop also decodes the reply into
							// failureall2 as fault codes.
							Faultflag  = 1;
							messagefinal2 = String.valueOf('\16')+String.valueOf('K')+String.valueOf('\16');
							sentmessage(messagefinal2);
							try {
								Thread.sleep(2 * 1000);
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							}
							// failureall2 holds whatever the receive loop decoded within the
							// two-second wait, for example the 0x82 text for a reply of "1182".
							new AlertDialog.Builder(HomeActivity.this)
							  .setTitle("显示当前故障")
							  .setMessage(failureall2)
							  .setPositiveButton(R.string.btn_ok,
									  new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialoginterface,
										int i) {
									dialoginterface.dismiss();
								}
						   }).show(); 
							failureall2=null;
							// Clearing Faultflag stops later replies from being decoded as fault
							// codes.
							Faultflag=0;
							first=null;
							tempall=null;
							break;
						case 2:
							Faultflag  = 1;
							// Command "D" uses the same framing as the others, with Faultflag set
							// so that the reply is decoded before it is checked below.
							messagefinal2 = String.valueOf('\16')+String.valueOf('D')+String.valueOf('\16');
							sentmessage(messagefinal2);
							try {
								Thread.sleep(1 * 1000);
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							}
							
							if(first!=null){
								// A reply of exactly "DD" means the clear succeeded. With
								// Faultflag set, the receiver has already decoded the reply as
								// fault codes. That text is replaced here on success; either way it
								// is shown followed by the raw reply, "清除成功DD" on success.
								if(first.equals("DD")){
									failureall2 = "清除成功"	;
								}
							}
							new AlertDialog.Builder(HomeActivity.this)
							  .setTitle("清除当前故障")
							  .setMessage(failureall2+first)
							  .setPositiveButton(R.string.btn_ok,
									  new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialoginterface,
										int i) {
									dialoginterface.dismiss();
								}
						   }).show(); 
							failureall2=null;
							Faultflag=0;
							first=null;
							break;
							
						case 3:
							
							// soft starts at 5. If the reply ends before offset 24, its parse
							// never runs and the 0x05 text, XC2321, is shown.
							int soft=5;
							int hard=0;
							int autoold=0;
							int asr=0;
							int tcs=0;
							int esp=0;
							int front=0;
							int last=0;
							int xsty=0;
							int frontC=0;
							int lastC=0;
							int sensortype=0;
							int programtype=0;
							int status = 0;  
							int protocol = 0;  
							
							String seriesnum = null;
							String year=null;
							String month=null;
							String day=null;
							String vs1=null;
							String vm1=null;
							String vs2=null;
							String vm2=null;
							String softv=null;
							String hardv=null;
							String ptype=null;
							String stype=null;
							String hard2=null;
							String soft2=null;
							String oldstyle=null;
							String statusc=null;
							String protocols=null;
							
							String asrs = "";  
							String tcss = "";  
							String esps = "";  
							String xstys = "";  
							
							String Ecuinfo;
							String completedata;
							
							// Command "P" asks for the record that the code below takes apart at
							// fixed offsets.
							String message = String.valueOf('\16')+String.valueOf('P')+String.valueOf('\16');
							// The 1.5 second sleep below is the whole wait for the record.
							sentmessage(message);
							try {
								Thread.sleep(1500);
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							}
							
							// Layout: 0-8 serial, 8-12 year, 12-14 month, 14-16 day, then one char
							// each for the original and current S and M counts; 20-24 and 24-28
							// are the soft and hard codes. Any substring or parse failure lands in
							// the empty catch, so the fields after it keep their defaults.
							Ecuinfo = first;
							if(Ecuinfo!=null){
								try{
									seriesnum = Ecuinfo.substring(0,8);
									year=Ecuinfo.substring(8,12);
									month=Ecuinfo.substring(12,14);
									day=Ecuinfo.substring(14,16);
									vs1=Ecuinfo.substring(16,17);
									vm1=Ecuinfo.substring(17,18);
									vs2=Ecuinfo.substring(18,19);
									vm2=Ecuinfo.substring(19,20);
									// Parsed as decimal, so "0003" gives 3, which the switch below
									// matches as 0x03.
									soft=Integer.parseInt(Ecuinfo.substring(20,24));
									hard=Integer.parseInt(Ecuinfo.substring(24,28));
									
									soft2=Ecuinfo.substring(20,24);
									hard2=Ecuinfo.substring(24,28);
									
									// 记录短于76个字符时抛出异常，跳过下面的字段
									Ecuinfo.substring(72,76);
	
									programtype=Integer.parseInt(Ecuinfo.substring(28,30));
									
									// xsty at 32-34 is decimal, while autoold at 30-32 is read as
									// hex, so "0A" there gives 10.
									xsty = Integer.valueOf(Ecuinfo.substring(32,34));
									autoold=Integer.valueOf(Ecuinfo.substring(30,32),16);
									// asr, tcs and esp are hex bytes whose low and high nibbles
									// each mark one feature. "01" gives 1, "10" gives 16 and "11"
									// gives 17, which the checks below print as both features.
									asr=Integer.valueOf(Ecuinfo.substring(50,52),16);
									tcs=Integer.valueOf(Ecuinfo.substring(52,54),16);
									esp=Integer.valueOf(Ecuinfo.substring(54,56),16);
									// A radius is two chars read as decimal times 256 plus two hex
									// chars: "01" then "2C" gives 1*256+44 = 300. The tooth count
									// after it is one hex byte.
									front = Integer.parseInt(Ecuinfo.substring(34,36))*256 + Integer.valueOf(Ecuinfo.substring(36,38),16);  
									frontC = Integer.valueOf(Ecuinfo.substring(38,40),16);  
									last = Integer.parseInt(Ecuinfo.substring(40,42))*256 + Integer.valueOf(Ecuinfo.substring(42,44),16);  
									lastC = Integer.valueOf(Ecuinfo.substring(44,46),16);  
									// status, protocol and sensortype are read as decimal, at
									// offsets 46-48, 62-64 and 66-68.
									status = Integer.parseInt(Ecuinfo.substring(46,48));
									
									protocol=Integer.parseInt(Ecuinfo.substring(62,64));
  
									sensortype=Integer.parseInt(Ecuinfo.substring(66,68));
								}catch(Exception e){
									
								}
								// An unmatched soft value leaves softv null. The hard, programtype
								// and autoold switches instead fall back to a 找不到 text with the
								// number appended.
								switch(soft)
								{
								case 0x00:softv="找不到单片机类型"+soft;break;
								case 0x01:softv="XC164CM单片机 or XC2364 XABS";break;
								case 0x02:softv="XC2000单片机";break;
								case 0x03:softv="XC2336单片机";break;
								case 0x04:softv="XC2364+ESP";break;
								case 0x05:softv="XC2321";break;
								case 0x06:softv="XC2331";break;
								default:break;		
								}
								switch(hard)
								{
								case 0x00:hardv="找不到电磁阀类型"+hard;break;
								case 0x01:hardv="主车电磁阀电磁阀";break;
								case 0x02:hardv="HALDEX挂车电磁阀";break;
								case 0x03:hardv="WABCO挂车电磁阀";break;
								default:hardv="找不到电磁阀类型"+hard;break;
								}
								switch(programtype)
								{
								case 0x00:ptype="找不到程序类型"+programtype;break;
								case 0x01:ptype="程序为卡车牵引车 按 Truck 程序模拟";break;
								case 0x02:ptype="程序为半挂车 按 Trailer 程序模拟";break;
								case 0x03:ptype="程序为轿车  按 Car 程序模拟";break;
								default:ptype="找不到程序类型"+programtype;break;
								}
								switch(autoold)
								{
								case 0x00:oldstyle="找不到车辆类型"+autoold;break;
								case 0x01:oldstyle="车辆类型 AABS";break;
								case 0x02:oldstyle="车辆类型 BABS";break;
								case 0x03:oldstyle="车辆类型 CABS";break;
								case 0x04:oldstyle="车辆类型 DABS";break;
								case 0x05:oldstyle="车辆类型 EABS";break;
								case 0x06:oldstyle="车辆类型 HABS";break;
								case 0x07:oldstyle="车辆类型 TABS";break;
								case 0x08:oldstyle="车辆类型 XABS";break;
								case 0x09:oldstyle="车辆类型 XXXX";break;
								case 0x0a:oldstyle="车辆类型 XXXX";break;
								case 0x0b:oldstyle="车辆类型 XXXX";break;
								case 0x0c:oldstyle="车辆类型 XXXX";break;
								default:oldstyle="找不到车辆类型"+autoold;break;
								}
								// Values other than those tested leave the texts at their start
								// values: "" for xstys, asrs, tcss and esps, and null, shown as
								// "null", for statusc, protocols and stype.
								if(xsty ==  0)  
			                        xstys =  "\n无电源类型";  
			                    if(xsty ==  1)  
			                        xstys =  "\n24伏电压";  
			                    if(xsty ==  2)  
			                        xstys =  "\n12伏电压";  
			                    if(status == 1)  
			                        statusc =  "\n程序处于模拟状态，不能用于产品";  
			                    if(status == 2)  
			                        statusc =  "\n程序处于产品BOOT状态";  
			                    if(status == 0)  
			                        statusc =  "\n程序处于产品状态无BOOTLOAD";  
			                    if(asr ==  1)  
			                        asrs =  "\n程序有ASR功能";  
			                    if(asr ==  16)  
			                        asrs =  "\n程序有TCS功能";  
			                    if(asr ==  17)  
			                        asrs =  "\n程序有ASR功能+程序有TCS功能";  
			                    if(tcs ==  1)  
			                        tcss =  "\n程序有ESP功能";  
			                    if(tcs ==  16)  
			                        tcss =  "\n程序有HEV功能";  
			                    if(tcs ==  17)  
			                        tcss =  "\n程序有ESP功能+程序有HEV功能";  
			                    if(esp ==  1)  
			                        esps =  "\n程序有BAS功能";  
			                    if(esp ==  16)  
			                        esps =  "\n程序有HIL功能";  
			                    if(esp ==  17)  
			                        esps =  "\n程序有BAS功能+程序有HIL功能";  
			                    if(protocol == 0)  
			                        protocols =  "\n无J1939协议";  
			                    if(protocol == 1)  
			                        protocols =  "\n有J1939协议"; 
			                    
			                    if(sensortype ==  0)  
			                        stype =  "\n未定的传感器类型";  
			                    if(sensortype ==  1)  
			                        stype =  "\n电磁式轮速传感器";  
			                    if(sensortype ==  2)  
			                        stype =  "\n霍尔式轮速传感器";  
			                    if(sensortype ==  3)  
			                        stype =  "\n低成本电磁式轮速传感器";  
			                    
			                    
	
								
								// The text is built even when parsing stopped early, so unset
								// fields appear with their defaults.
								completedata   =
								"序列号："+seriesnum+"\n"+
								"日期:"+year+"年"+month+"月"+day+"日"+"\n"+
								"---------------------------------------\n"+
								"系统原始的ECU配置型式:"+"\n"+vs1+"S/"+vm1+"M   通道ABS系统 "+"\n"+
								"---------------------------------------\n"+
								"当前修改的ECU配置型式:"+"\n"+vs2+"S/"+vm2+"M   通道ABS系统 "+"\n"+
								"---------------------------------------\n"+
								"软件版本code3:   "+soft2+"  改为      "+"\n"+softv+"\n"+
								"---------------------------------------\n"+
								"硬件版本code4:   "+hard2+"  改为      "+"\n"+hardv+"\n"+
								"---------------------------------------\n"+
								ptype+"\n"+"---------------------------------------\n"+
								"原始车型："+oldstyle+"\n"+"---------------------------------------"+
								xstys+"\n"+"---------------------------------------\n"+
								"前轮半径："+front+" "+"前轮齿数："+frontC+"\n"+
								"后轮半径："+last+" "+"后轮齿数："+lastC+"\n"+
								"---------------------------------------"+statusc+asrs+tcss+esps+"\n"+
								"---------------------------------------"+protocols+"\n"+
								"---------------------------------------"+stype+"\n"+
								"---------------------------------------\n"+
								"版权所有";
	
								// A record shorter than 16 chars, too short for the serial and
								// date, is shown as just 无数据.
								if(Ecuinfo==null||Ecuinfo.length()<16){
									completedata="无数据";
								}
							}
							else{
								completedata="无数据";
							}
							  
							new AlertDialog.Builder(HomeActivity.this)
							  .setTitle("ECU信息") 
							  .setMessage(completedata)
							  .setPositiveButton(R.string.btn_ok,
									  new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialoginterface,
										int i) {
									allnum = 0;
									dialoginterface.dismiss();
								}
						   }).show(); 
							first=null;
							break;
						case 4:
							Wififlag = 1;
							AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
							LayoutInflater factory = LayoutInflater.from(HomeActivity.this);
							// The login layout supplies the name field and the button that sends
							// the name.
							final View v1 = factory.inflate(R.layout.login, null); 
							final EditText usernameET = v1.findViewById(R.id.editText1);
							final Button button = v1.findViewById(R.id.btn_login);
							builder.setTitle("设置wifi用户名").setView(v1);
							final AlertDialog alertDialog = builder.create();
							button.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v1){
									String username = usernameET.getText().toString();
									// An empty name keeps the dialog open and only shows a toast.
									if(!"".equals(username)){
										// Unlike the other commands, the name comes first: for the
										// name abc, the message is name:"abc" followed by '\16', V
										// and '\16'.
										String name = "name:" + "\"" +username + "\"" + String.valueOf('\16') + "V" + String.valueOf('\16');
										sentmessage(name);
										
										try {
											Thread.sleep(1500);
										} catch (InterruptedException e) {
											
											e.printStackTrace();
										}
										
										if(first!=null){
											// Only the exact reply "OK" counts as success; any
											// other reply gives the retry toast.
											if(first.equals("OK")){
												newToast("设置成功，请重启设备并重新连接wifi");
											}
											else{
												newToast("设置失败，请重新设置");
											}
										}else{
											newToast("设置失败，无响应");
										}
										
										alertDialog.dismiss();
										
									}
									else {
										newToast("用户名不能为空");
									}
									// Runs on both branches, so first and Wififlag are reset even
									// after an empty name.
									first=null;
									Wififlag = 0;
								}
							});
							alertDialog.show();
							break;
					}
				}
		
	};
	
	/**
	 * Name of the preferences file that holds VehicleModel and an optional SEND_IP override.
	 */
	private static final String configuration = "configuration";
	private int VehicleModel=1;
	
	 private static final int RECEIVE_PORT = 50000;  
	 /**
	  * Default device address, used when the preferences have no SEND_IP entry.
	  */
	 private static final String SEND_IP="192.168.4.1";
	 /**
	  * Port on the device that sentmessage addresses.
	  */
	 private static final int SEND_PORT=5000;
	 /**
	  * Resolved again at the start of each receive pass and read by sentmessage.
	  */
	 private InetAddress serverAddr;
	 /**
	  * Opened by the receive loop for each datagram; sentmessage also sends through this field.
	  */
	 private DatagramSocket receiveSocket;
	 private DatagramSocket sendSocket;
	 private byte[] receiveInfo;
	 private byte[] buf;
	 private TextView recvText;
	 /**
	  * Latest reply text, written by the receive thread and read and cleared by the click
	  * handlers; null means no reply has come in since the last clear.
	  */
	 private String first = null;
	 private char[] tempall = null;
	 private char[] tempall2 = new char[5000];
	 private Context mContext;
	 private Button sendButtonClient;
	 private int all=0;
	 private int allnum=0;
	 private int initcount=0;
	 private int myear=1986;
	 private int mmonth=6;
	 private int mday=3;
	 private int numcount=0;
 
	 private int Intflag = 0;
	 /**
	  * While this is 1, each received reply is also decoded into failureall2 as fault codes.
	  */
	 private int Faultflag = 0;
	 private int Ecuflag = 0;
	 private int Wififlag = 0;
	
	 /**
	  * Starts at 1, so receive passes send the local address until a send succeeds or a datagram
	  * arrives.
	  */
	 private int sendflag = 1;
	
	 private Thread UdpSendThread = null;
	 private Thread UdpReceiveThread = null;
	 /**
	  * True while a receive thread is meant to run; connect toggles it and unconnect clears it.
	  */
	 private boolean isConnecting = false;
	 
	 private Thread mThreadClient = null;
	 private Thread mThreadServer = null;
	
	 private Socket mSocketServer = null;
	 private Socket mSocketClient = null;
	
	 private String carmod = "";
	 private String connectinfo = "";
	
	 private int Kmod = 0;
	 private int CANmod = 1;
	
	 private String recvMessageClient = ""; 
	 
	 static PrintWriter mPrintWriterClient = null; 
	 static BufferedReader mBufferedReaderClient = null;
	 private String messagesz=null;
	 private String messagefinal="";
	 private String messagefinal2="";
	 /**
	  * Fault text decoded by the receive loop while Faultflag is set; the handlers clear it after
	  * showing it.
	  */
	 private String failureall2=null;
	 private String lastfailure2=null;
	 /**
	  * Holds the decoded chars of the last reply; each pass replaces it with the array from
	  * getChars.
	  */
	 char[] buffer = new char[2000];
	 private byte[] textbyte;
	 char[] readBufferall;
	 
	
	/**
	 * Receive loop: each pass opens a socket, waits for one datagram, closes the socket, then
	 * stores and reports the reply. It returns on the first exception, including the one thrown
	 * when unconnect closes the socket during receive.
	 */
	private Runnable mRunnable = new Runnable() 
	{  

		
		@Override
		public void run() 
		{   
           while (true)
           {
				
				try 
				{
					
					// Read on every pass, so a SEND_IP saved in preferences takes effect from the
					// next datagram.
					serverAddr = InetAddress.getByName(getSharedPreferences(configuration, MODE_PRIVATE).getString("SEND_IP", SEND_IP));
					// Bound to local port 4000 on each pass and closed at the end of the pass, so
					// the next pass can bind the same port again.
					receiveSocket = new DatagramSocket(4000);
					if(sendflag == 1){
						// The host address from getLocalHost is sent as plain text, without the
						// '\16' framing.
						InetAddress addr=InetAddress.getLocalHost();  
				        String ip=addr.getHostAddress().toString(); //获得本机IP  
				        sentmessage(ip);
					}
					// A new buffer of 1024 zero bytes on each pass; DatagramPacket cuts a longer
					// reply to this size.
					byte[] inBuf = new byte[1*1024];
					DatagramPacket inPacket = new DatagramPacket(inBuf, inBuf.length);
							
					recvMessageClient = "已和服务器建立通信，准备接收数据"+'\n';
					sendInfo(recvMessageClient);
					
					
					// Blocks until a datagram arrives or the socket is closed.
					receiveSocket.receive(inPacket); 

					
					// Any datagram arriving clears sendflag, so later passes stop sending the
					// local address.
					sendflag = 0;
					
					// getData() returns the whole 1024-byte array, so the zero bytes after the
					// reply stay in it and callength drops them later.
					receiveInfo=inPacket.getData();
					
					
					// new String here decodes all 1024 bytes with the platform default charset, so
					// the trailing NULs are part of this log line.
					recvMessageClient = "接收到的数据:"+new String(receiveInfo)+'\n';
					sendInfo(recvMessageClient);
					
					
					receiveSocket.close();

							
				}catch (Exception e) 
				{
					e.printStackTrace();
					recvMessageClient = e.getMessage()+"连接异常"+'\n';
					sendInfo(recvMessageClient);
					// Returning ends the thread; nothing more is received until connect starts
					// another one.
					return;
				}
				

				buffer = getChars(receiveInfo);
				// count is the number of non-NUL chars, which is the reply's length when the reply
				// itself holds no zero byte.
				int count = callength(buffer);
				
				
				if (count > 0) 
				{
					String connectmsg = getInfoBuff(buffer, count);
					recvMessageClient = connectmsg;
					// Published for the click handlers, which read it after their sleep.
					first = connectmsg;
					all=count;
					// A decode that gives "", because no code in the reply has a table entry,
					// becomes 错误代码不匹配.
					if(Faultflag==1){
							failureall2 = getfailurebyte1(buffer,count);
						if(failureall2.equals("")){
							failureall2 = "错误代码不匹配";
						}
					}

					// The hex form, such as "0x4f 0x4b " for OK, goes to the on-screen log.
					String firstHex=newStringtoHex(first);
					
					recvMessageClient = "接收到的数据用十六进制表示："+firstHex+'\n';
					sendInfo(recvMessageClient);
					
					
				} 
           }
			
		}
	};  
	
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * it is bound to the main looper and handleMessage may update recvText.
	 */
	Handler mHandler = new Handler() {  
        public void handleMessage(Message msg) {  
            // 将收到的信息追加到文本框  
            super.handleMessage(msg);
            
            String text = (String)msg.obj; 
            recvText.append(text);   
            
        }  
    };
	
}
