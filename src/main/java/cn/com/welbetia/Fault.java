/*
 * Shows a grid of fault-diagnosis commands and exchanges them with a device over a TCP socket.
 * onResume starts a reader thread (mRunnable) that connects to the host:port stored in the
 * "configuration" preferences and then loops reading replies. Each reply is stored raw in first
 * and its length in all, and its hex pairs are decoded through tentosixteen and getfailurech into
 * fault text in failureall. A grid click sends a three-char command through sentmessage, waits a
 * fixed time so the reader can fill failureall, then shows it in a dialog and clears it. The
 * reader thread reaches the screen only through mHandler, and onPause closes the connection again,
 * so connect and unconnect alternate with the lifecycle.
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

public class Fault extends Activity 
{
    private TextView recvText;
    private GridView grid;
    private Button sendButtonClient;
    private DisplayMetrics displayMetrics;
    private Context mContext;
    private View view;
    char[] readBufferall;
    /**
     * Raw text of the latest received chunk. The reader thread writes it and the click handler
     * reads it. Only case 2 resets it to null.
     */
    private String first=null;
    /**
     * all holds the char count of the latest chunk, which mHandler displays for message what 0.
     */
    private int all = 0,allnum=0;
    /**
     * Both the read loop's run condition and the toggle state that connect and unconnect test; it
     * is set before the thread starts and cleared before the socket is closed.
     */
    private boolean isConnecting = false;
    private Thread mThreadClient = null;
    private Thread mThreadServer = null;
    private Socket mSocketServer = null;
    private Socket mSocketClient = null;
    /**
     * Static and shared with sentmessage's worker threads. It is null before the reader thread
     * connects and again after connect or unconnect tears the socket down.
     */
    static PrintWriter mPrintWriterClient = null; 
    static BufferedReader mBufferedReaderClient=null;
    private String messagefinal ="";
    /**
     * Decoded fault text of the latest reply, set by the reader thread and set back to null by
     * each dialog case, so each dialog shows only what arrived since the previous one.
     */
    private String failureall =null;
    private String lastfailure =null;
    private String Finfo ="";
    private int Kmod =0;
    private int CANmod =1;
    
    /**
     * Builds the grid and the status view. The connection is not opened here but in onResume,
     * which runs after this.
     */
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        readBufferall = new char[2048];
        view = getLayoutInflater().inflate(R.layout.main_fault, null); //加载主界面的布局
        setContentView(view); 
        grid = view.findViewById(R.id.my_grid);    //加载grid布局
        displayMetrics = getResources().getDisplayMetrics();
        // The adapter reads displayMetrics in getView, so displayMetrics is assigned before the
        // adapter is created and set.
        ListAdapter adapter = new GridAdapter(this);
        grid.setAdapter(adapter);                           //设置grid控件
        grid.setOnItemClickListener(mOnClickListener);      //设置grid控件事件
        recvText = findViewById(R.id.RecvText);
        // Lets the status TextView scroll when its text is longer than the view.
        recvText.setMovementMethod(ScrollingMovementMethod.getInstance());
        mContext = this;
       
    }
    
    /**
     * Copies the first count chars of buff into a new String. count must not exceed buff.length,
     * or the copy throws ArrayIndexOutOfBoundsException; the reader passes its 500-char buffer
     * with the count returned by read, so count stays within 1 to 500.
     */
    private String getInfoBuff( char[] buff,int count)  {
        char[] temp = new char[count];
        for (int i = 0; i < count; i++)
        {   
            temp[i]=buff[i];
        }
        return new String(temp);
    }
    
    /**
     * Starts the given activity, then ends this app's process with killProcess. No code after a
     * call to this method runs.
     */
    public void lefttogo(Class<?> activity){
        Intent intent = new Intent();
        intent.setClass(this, activity);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Writes on a thread of its own, as Android refuses network I/O on the main thread.
     * mPrintWriterClient is null until the reader thread has connected, so sending before that
     * ends in the catch and shows a toast. PrintWriter itself reports write errors through
     * checkError, not exceptions.
     */
    public void sentmessage(final String message)
    {                    
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    mPrintWriterClient.print(message);
                    mPrintWriterClient.flush();
                }
                catch (final Exception e)
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(mContext, "发送异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
    
    /**
     * Every case follows the same sequence: build a command, send it on a worker thread, sleep so
     * the reader thread can decode the reply into failureall, show failureall in a dialog, and
     * reset it.
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        
        private Intent intent = new Intent();
        
        public void onItemClick(AdapterView<?> parent, View v, final int position,long id) {
            
            // Only positions 0 to 4 have a case. Clicks on grid cells 5 to 8 match none and do
            // nothing.
            switch (position) {
            case 0:
                // The command is three chars: the letter A, K, D, C or E between two chars of code
                // 14. sentmessage writes them unchanged.
                messagefinal = (char)14+"A"+(char)14;       
                sentmessage(messagefinal); 
                try {
                    // The reply is decoded on the reader thread, not here, so this pause is the
                    // only wait before failureall is read below. A reply that comes later than 2.5
                    // s is kept in failureall and appears in the next dialog instead.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // When no new reply was decoded, the dialog shows the last result kept in
                // lastfailure instead of null.
                if(failureall ==null)
                {
                 failureall = lastfailure;        
                }

                // Shows the decoded text, then the raw reply on the next line. For a raw reply
                // "1182" that is "无故障", "1轮传感无信号" and then "1182".
                new AlertDialog.Builder(Fault.this).setTitle("搜索当前故障")  
                .setMessage(failureall+"\n"+first)  
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) { 
                        dialog.dismiss();
                    }   
                }).show();  
                // Clearing it lets the next click detect that no new reply arrived. For case 0
                // that triggers the fallback to lastfailure.
                failureall = null;
                break;
            case 1:
                messagefinal = (char)14+"K"+(char)14;
                sentmessage(messagefinal); 
               
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Unlike case 0 there is no fallback here, so failureall is shown as the reader
                // left it.
                new AlertDialog.Builder(Fault.this).setTitle("显示当前故障")  
                .setMessage(failureall)  
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) { 
                       
                        dialog.dismiss();
                    }  
                  
                }).show(); 
                failureall = null;
                break;
            case 2:
                messagefinal = (char)14+"D"+(char)14;
                sentmessage(messagefinal); 
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A reply "DD" is also decoded by the reader: tentosixteen gives 0xDD,
                // getfailurech has no case for it, and failureall becomes "错误代码不匹配". This check
                // replaces that text with the success text.
                if(( first !=null)&&(first.equals("DD"))){
                failureall = "清除成功";
                }
                // The text and the raw reply are joined with no separator. After a "DD" reply the
                // message reads "清除成功DD".
                new AlertDialog.Builder(Fault.this).setTitle("清除当前故障")  
                .setMessage(failureall+first)  
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int which) {  
                        dialog.dismiss();
                    }  
                    
                }).show(); 
                // Both values are reset so that a "DD" left from this clear cannot mark a later
                // clear as successful.
                failureall = null;
                first = null;
                break;
            case 3:
                messagefinal = (char)14+"C"+(char)14;
                sentmessage(messagefinal); 
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
               // Same sequence as case 1 with the C command, waiting 2 s before reading
               // failureall.
               new AlertDialog.Builder(Fault.this).setTitle("显示历史故障")  
               .setMessage(failureall)  
               .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {  
                   public void onClick(DialogInterface dialog, int which) {  
                       dialog.dismiss();
                   }  
                   
               }).show(); 
               failureall = null;
                break;
            case 4:
                messagefinal = (char)14+"E"+(char)14;
                sentmessage(messagefinal); 
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
               // Same sequence with the E command and a 1 s wait, the shortest together with case
               // 2.
               new AlertDialog.Builder(Fault.this).setTitle("清除历史故障")  
               .setMessage(failureall)  
               .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {  
                   public void onClick(DialogInterface dialog, int which) {  
                       dialog.dismiss();
                   }  
                   
               }).show(); 
               failureall = null;
                break;
            }
        }
    };

    /**
     * Supplies the grid cells. Each cell is one label view whose text and top icon depend on its
     * position.
     */
    public class GridAdapter extends BaseAdapter            //设置GridAdapter
    {
        private LayoutInflater inflater;
        public GridAdapter(Context context) 
        {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Nine cells are created, but getView labels only positions 0 to 4. The others show the
         * item layout with no text or icon set.
         */
        public final int getCount() 
        {
            return 9;
        }

        public final Object getItem(int position) 
        {
            return null;
        }

        public final long getItemId(int position) 
        {
            return position;
        }

        /**
         * A new view is inflated for every call and convertView is not reused. The icon is drawn
         * above the text through setCompoundDrawables, which needs the bounds set first.
         */
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View view = inflater.inflate(R.layout.activity_label_item, null);  //label标签的布局
            TextView text = view.findViewById(R.id.activity_name);  //label标签的控件

            switch (position) 
            {
            case 0:
                text.setText("搜索当前故障");
                Drawable img0 = getResources().getDrawable(R.drawable.search_64);  
                // setCompoundDrawables draws nothing for a drawable without bounds, so the
                // intrinsic size is set here.
                img0.setBounds(0, 0, img0.getIntrinsicWidth(), img0.getIntrinsicHeight());
                text.setCompoundDrawables(null, img0,null, null);      //设置标签的属性
                
                break;
            case 1:
                text.setText("显示当前故障");
                Drawable img1 = getResources().getDrawable(R.drawable.pencil_64);  
                img1.setBounds(0, 0, img1.getIntrinsicWidth(), img1.getIntrinsicHeight());
                text.setCompoundDrawables(null, img1,null, null);      //设置标签的属性
                
                break;
            case 2:
                text.setText("清除当前故障");
                Drawable img2 = getResources().getDrawable(R.drawable.block_64);  
                img2.setBounds(0, 0, img2.getIntrinsicWidth(), img2.getIntrinsicHeight());
                text.setCompoundDrawables(null, img2,null, null);      //设置标签的属性
                
                break;
            case 3:
                text.setText("显示历史故障");
                Drawable img3 = getResources().getDrawable(R.drawable.bookmark_64);  
                img3.setBounds(0, 0, img3.getIntrinsicWidth(), img3.getIntrinsicHeight());
                text.setCompoundDrawables(null, img3,null, null);      //设置标签的属性
                
                break;
            case 4:
                text.setText("清除历史故障");
                Drawable img4 = getResources().getDrawable(R.drawable.trash_64);  
                img4.setBounds(0, 0, img4.getIntrinsicWidth(), img4.getIntrinsicHeight());
                text.setCompoundDrawables(null, img4,null, null);      //设置标签的属性
                
                break;
            }
            // 96 dp converted to pixels. At density 2.0 the minimum height is 192 px.
            view.setMinimumHeight((int) (96.0F * displayMetrics.density));               //设置标签的大小
            // Splits the screen width into three columns after taking off 12 px. With widthPixels
            // 1080 each cell is at least (1080 - 12) / 3 = 356 px wide.
            view.setMinimumWidth((-12 + displayMetrics.widthPixels) / 3);
            return view;
        }
    }
   
    /**
     * Runs on mThreadClient, started by connect. It connects once and then reads until
     * isConnecting is false, the stream ends or a read throws. Every result reaches the screen
     * through mHandler with a code: -99 for connected, -100 for an error, 0 for data.
     */
    private Runnable mRunnable = new Runnable() 
    {
        public void run() 
        {
            // The IP setting, or the IP string resource when unset, must have the form host:port and
            // is split at the first colon. Without a colon, indexOf returns -1 and substring throws.
            String IPText=getSharedPreferences("configuration", MODE_PRIVATE).getString("IP", getResources().getString(R.string.IP));
            int start = IPText.indexOf(":");
            String sIP = IPText.substring(0, start);
            String sPort = IPText.substring(start + 1 );
            // This parse and the substring calls above run outside the try. A bad port therefore
            // throws NumberFormatException out of run instead of being reported through the -100
            // message.
            int port = Integer.parseInt(sPort);
            try 
            {             
                //连接服务器
                mSocketClient = new Socket(sIP, port);             

                //取得输入、输出流
                mBufferedReaderClient = new BufferedReader(new InputStreamReader(mSocketClient.getInputStream(),"iso-8859-1"));
                // Auto-flush applies only to println, so sentmessage flushes explicitly after
                // print.
                mPrintWriterClient = new PrintWriter(mSocketClient.getOutputStream(), true);
                // recvMessageClient is set before the message is sent, because mHandler reads it
                // when it handles the message.
                recvMessageClient = "已经连接server!\n";
               
                Message msg = new Message();
                msg.what = -99;
                mHandler.sendMessage(msg);
            } 
            catch (Exception e) 
            {    
                // Any failure to connect or to open the streams ends the thread here after showing
                // red text. isConnecting stays true, so the next connect call takes the teardown
                // branch.
                recvMessageClient = e.getMessage()+"哼哼哼";      
                Message msg = new Message();
                msg.what = -100;
                mHandler.sendMessage(msg);
                return;
            }
            
      
            // A reply longer than 500 chars, or one split by the network, arrives over several
            // reads. Each read is decoded on its own and overwrites the previous result.
            char[] buffer = new char[500];
            //读取发来服务器信息
            while (isConnecting) 
            {               
                try 
                {
                    //读取一次数据
                    int count = mBufferedReaderClient.read(buffer);
                    if(count>0)
                    {
                        String connectmsg = getInfoBuff(buffer, count);
                        // 发送消息，修改UI线程中的组件
                        recvMessageClient = connectmsg;
                        // first, all and failureall are written before the message is posted, so
                        // the handler and the next dialog see values from the same chunk.
                        first=connectmsg;
                        all = count;
                        failureall = getfailurebyte1(buffer, count);
                        // getfailurebyte1 returns an empty string when no pair matched a known
                        // code or fewer than two chars arrived. That case is replaced by a
                        // mismatch text.
                        if(failureall.equals("")){
                            failureall = "错误代码不匹配";
                        }
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);                       
                        
                    }
                    else if(count<0)
                    {
                        break;      // end of stream: the adapter closed the connection
                    }
                }
                catch (Exception e) 
                {
                    // The exception thrown when the socket is closed during teardown also takes
                    // this path and posts red text.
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
     * Created during the activity's construction on the main thread, so handleMessage runs on the
     * main thread and may update recvText. The reader thread cannot update views itself.
     */
    Handler mHandler = new Handler() 
    {
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            if (msg.what == -100) 
            {
                recvText.setTextColor(Color.RED);
                recvText.setText("Server: " + recvMessageClient);
            }
            else if (msg.what == -99) 
            {
                recvText.setTextColor(Color.GREEN);
                recvText.setText("Server: " + recvMessageClient);
            } 
            else 
            {
                 // Any other code, in practice 0 from a received chunk, shows only the char count
                 // of that chunk, not its text.
                 recvText.setText(all+"");
            }
        }
    };
    /**
     * Reads the reply as consecutive two-character hex pairs and joins the fault text for each
     * pair. With count = 5 only pairs 0-1 and 2-3 are decoded, and the odd last char is skipped.
     * With fewer than two chars the loop never runs and "" is returned, as when no pair matches
     * a known code.
     */
    private String getfailurebyte1(char[] buffer, int count) {
      
        String failurestrname ="";
        char[] failurebyte = new char[count];
        for (int i = 0; i < count-1; i+=2)
        {   
            // Copies each pair into failurebyte at the same indexes before decoding, so
            // failurebyte needs the full count length.
            failurebyte[i]=buffer[i];
            failurebyte[i+1]=buffer[i+1];
            // For the pair 'A','3' this gives 0xA3, which getfailurech maps to "3传感信号不稳".
            int failurechar =tentosixteen(failurebyte[i], failurebyte[i+1]);
               
            if(failurestrname ==null){
                failurestrname =getfailurech(failurechar);
            }
            else{
                failurestrname +=getfailurech(failurechar);
            }
               
        } 
        // Keeps a copy of the last decoded result in lastfailure. Unlike failureall, lastfailure
        // is never reset after a dialog, so case 0 can fall back to it.
        lastfailure =failurestrname;
        return failurestrname;
    }
    
    /**
     * Maps one decoded code to its fault text. Each text ends with "\n", so texts joined by
     * getfailurebyte1 appear one per line. A code with no case returns "", which adds nothing to
     * the joined result.
     */
    private String getfailurech(int c) {
        String failurech = "";
        switch (c)
        {
        case   1:
            failurech = "系统静态故障\n";
            break;
        case   2:
            failurech = "系统动态故障\n";
            break;
        case   3:
            failurech = "静态和动态故障\n"; 
        break;
        case   5:
            failurech = "ASR阀短或未接\n"; 
        break;
        case  6:
            failurech = "ASR阀短或未接\n"; 
        break;
        case  7:
            failurech = "ASR灯故障\n"; 
        break;
        case  8:
            failurech = "ASR开关故障\n"; 
        break;
        case  9:
            failurech = "DBR故障\n"; 
        break;
        case  0x11:
            failurech = "无故障\n"; 
        break;
        case  0x12:
            failurech = "轮半径或齿设错\n"; 
        break;
        case  0x13:
            failurech = "EEPROM读写故障\n"; 
        break;
        case  0x14:
            failurech = "代码不匹配\n"; 
        break;
        case  0x15:
            failurech = "电源供电电压低\n"; 
        break;
        case  0x16:
            failurech = "电源供电电压高\n"; 
        break;
        case  0x17:
            failurech = "阀供电电压低\n"; 
        break;
        case  0x18:
            failurech = "阀供电电压高\n"; 
        break;
        case  0x19:
            failurech = "ECU参考电压错\n"; 
        break;
        case  0x1A:
            failurech = "电机ST故障\n"; 
        break;
        case  0x1B:
            failurech = "ABS开关故障\n"; 
        break;
        case  0x1C:
            failurech = "ABS制动灯故障\n"; 
        break;
        case  0x1D:
            failurech = "ABS开关关闭\n"; 
        break;
        case  0x1F:
            failurech = "传感信号不一致\n"; 
        break;
        case  0x21:
            failurech = "1进阀短或未接\n"; 
        break;
        case  0x22:
            failurech = "1进阀断或未接\n"; 
        break;
        case  0x23:
            failurech = "1放阀短或未接\n"; 
        break;
        case  0x24:
            failurech = "1进阀ST故障\n"; 
        break;
        case  0x27:
            failurech = "1放阀ST故障\n"; 
        break;
        case  0x31:
            failurech = "2进阀短或未接\n"; 
        break;
        case  0x32:
            failurech = "2进阀断或未接\n"; 
        break;
        case  0x33:
            failurech = "2放阀短或未接\n"; 
        break;
        case  0x34:
            failurech = "2放阀断或未接\n"; 
        break;
        case  0x35:
            failurech = "2进阀ST故障\n"; 
        break;
        case  0x37:
            failurech = "2放阀ST故障\n"; 
        break;
        case  0x3A:
            failurech = "方向盘转角无信\n"; 
        break;
        case  0x3D:
            failurech = "方向盘转角故障\n"; 
        break;
        case  0x41:
            failurech = "3进阀短或未接\n"; 
        break;
        case  0x42:
            failurech = "3进阀断或未接\n"; 
        break;
        case  0x43:
            failurech = "3放阀短或未接\n"; 
        break;
        case  0x44:
            failurech = "3放阀断或未接\n"; 
        break;
        case  0x45:
            failurech = "3进阀ST故障\n"; 
        break;
        case  0x47:
            failurech = "3放阀ST故障\n"; 
        break;
        case  0x4A:
            failurech = "横摆角速度无信\n"; 
        break;
        case  0x51:
            failurech = "4进阀短或未接\n"; 
        break;
        case  0x52:
            failurech = "4进阀断或未接\n"; 
        break;
        case  0x53:
            failurech = "4放阀短或未接\n"; 
        break;
        case  0x54:
            failurech = "4放阀断或未接\n"; 
        break;
        case  0x55:
            failurech = "4进阀ST故障\n"; 
        break;
        case  0x57:
            failurech = "4放阀ST故障\n"; 
        break;
        case  0x5C:
            failurech = "ESP开关关闭\n"; 
        break;
        case  0x61:
            failurech = "5进阀短或未接\n"; 
        break;
        case  0x62:
            failurech = "5进阀断或未接\n"; 
        break;
        case  0x63:
            failurech = "5放阀短或未接\n"; 
        break;
        case  0x64:
            failurech = "5放阀断或未接\n"; 
        break;
        case  0x65:
            failurech = "5进阀ST故障\n"; 
        break;
        case  0x67:
            failurech = "5放阀ST故障\n"; 
        break;
        case  0x71:
            failurech = "6进阀短或未接\n"; 
        break;
        case  0x72:
            failurech = "6进阀断或未接\n"; 
        break;
        case  0x73:
            failurech = "6放阀短或未接\n"; 
        break;
        case  0x74:
            failurech = "6放阀断或未接\n"; 
        break;
        case  0x75:
            failurech = "6进阀ST故障\n"; 
        break;
        case  0x77:
            failurech = "6放阀ST故障\n"; 
        break;
        case  0x81:
            failurech = "左前传感器短路\n";  
        break;
        case  0x82:
            failurech = "1轮传感无信号\n";  
        break;
        case  0x83:
            failurech = "1传感信号不稳\n";  
        break;
        case  0x84:
            failurech = "1轮传感动作多\n";   
        break;
        case  0x85:
            failurech = "1轮传感低速高\n";  
        break;
        case  0x86:
            failurech = "1轮传感动作多\n";  
        break;
        case  0x91:
            failurech = "右前传感器短路\n";  
        break;
        case  0x92:
            failurech = "2轮传感无信号\n";  
        break;
        case  0x93:
            failurech = "2传感信号不稳\n";  
        break;
        case  0x94:
            failurech = "2轮传感动作多\n";  
        break;
        case  0x95:
            failurech = "2轮传感低速高\n";   
        break;
        case  0x96:
            failurech = "2轮传感动作多\n";   
        break;
        case  0xA1:
            failurech = "左后传感器短路\n";   
        break;
        case  0xA2:
            failurech = "3轮传感无信号\n";   
        break;
        case  0xA3:
            failurech = "3传感信号不稳\n";   
        break;
        case  0xA4:
            failurech = "3轮传感动作多\n";   
        break;
        case  0xA5:
            failurech = "3轮传感低速高\n";   
        break;
        case  0xA6:
            failurech = "3轮传感动作多\n";   
        break;
        case  0xB1:
            failurech = "右后传感器短路\n";   
        break;
        case  0xB2:
            failurech = "4轮传感无信号\n";   
        break;
        case  0xB3:
            failurech = "4传感信号不稳\n";   
        break;
        case  0xB4:
            failurech = "4轮传感动作多\n";   
        break;
        case  0xB5:
            failurech = "4轮传感低速高\n";   
        break;
        case  0xB6:
            failurech = "4轮传感动作多\n";   
        break;
        case  0xC1:
            failurech = "5传感短或未\n";   
        break;
        case  0xC2:
            failurech = "5轮传感无信号\n";   
        break;
        case  0xC3:
            failurech = "5传感信号不稳\n";  
        break;
        case  0xC4:
            failurech = "5轮传感动作多\n";  
        break;
        case  0xC5:
            failurech = "5轮传感低速高\n";  
        break;
        case  0xC6:
            failurech = "5轮传感动作多\n";  
        break;
        case  0xD1:
            failurech = "6传感短或未接\n";  
        break;
        case  0xD2:
            failurech = "6轮传感无信号\n";  
        break;
        case  0xD3:
            failurech = "6传感信号不稳\n";  
        break;
        case  0xD4:
            failurech = "6轮传感动作多\n";  
        break;
        case  0xD5:
            failurech = "6轮传感低速高\n";  
        break;
        case  0xD6:
            failurech = "6轮传感动作多\n";  
        break;
        case  0xE1:
            failurech = "7传感短或未接\n";  
        break;
        case  0xE2:
            failurech = "7轮传感无信号\n";  
        break;
        case  0xE3:
            failurech = "7传感信号不稳\n";  
        break;
        case  0xE4:
            failurech = "7轮传感动作多\n";  
        break;
        case  0xE5:
            failurech = "7轮传感低速高\n";  
        break;
        case  0xE6:
            failurech = "7轮传感动作多\n";  
        break;
        case  0xF1:
            failurech = "8传感短或未接\n";  
        break;
        case  0xF2:
            failurech = "8轮传感无信号\n";  
        break;
        case  0xF3:
            failurech = "8传感信号不稳\n";  
        break;
        case  0xF4:
            failurech = "8轮传感动作多\n";  
        break;
        case  0xF5:
            failurech = "8轮传感低速高\n";  
        break;
        case  0xF6:
            failurech = "8轮传感动作多\n";  
        break;
        case  0x11B:
            failurech = "前左转速传感器故障\n"; 
        break;
        case  0x11D:
            failurech = "前右转速传感器故障\n"; 
        break;
        case  0x11F:
            failurech = "后右转速传感器故障\n"; 
        break;
        case  0x122:
            failurech = "后左转速传感器故障\n"; 
        break;
        case  0x29C:
            failurech = "电瓶电压KL30故障\n";  
        break;
        case  0x414:
            failurech = "控制器编码错\n";  
        break;
        case  0x46A:
            failurech = "ABS工作异常/信号不可信\n"; 
        break;
        case  0x4FC:
            failurech = "液压泵故障\n"; 
        break;
        case  0x520:
            failurech = "数据总线工作异常\n"; 
        break;
        case  0x525:
            failurech = "开关面板控制器故障\n"; 
        break;
        case  0x5101:
            failurech = "C1101电源供电电压高\n"; 
             break;
        case  0x5102:
            failurech = "C1102电源供电电压低\n"; 
            break;
        case  0x5200:
            failurech = "C1200左前传感器短路或断路\n"; 
            break;
        case  0x5201:
            failurech = "C1201左前传感器信号不稳\n"; 
            break;
        case  0x5202:
            failurech = "C1202左前传感器无信号\n"; 
            break;
        case  0x5203:
            failurech = "C1203右前传感器短路或断路\n"; 
            break;
        case  0x5204:
            failurech = "C1204右前传感器信号不稳\n"; 
            break;
        case  0x5205:
            failurech = "C1205右前传感器无信号\n"; 
            break;
        case  0x5206:
            failurech = "C1206左后传感器短路或断路\n"; 
            break;
        case  0x5207:
            failurech = "C1207左后传感器信号不稳\n"; 
            break;
        case  0x5208:
            failurech = "C1208左后传感器无信号\n"; 
            break;
        case  0x5209:
            failurech = "C1209右后传感器短路或断路\n"; 
            break;
        case  0x5210:
            failurech = "C1210右后传感器信号不稳\n"; 
            break;
        case  0x5211:
            failurech = "C1211右后传感器无信号\n"; 
            break;
        case  0x5604:
            failurech = "ECU故障\n"; 
            break;
        case  0x6112:
            failurech = "阀供电电压故障\n"; 
            break;
        case  0x6380:
            failurech = "电磁阀故障\n"; 
            break;
        case  0x6402:
            failurech = "C2402电机故障\n"; 
        break;
        }
        
        return failurech;
    }

    // 两个十六进制字符转换为整数值
    private int tentosixteen(char XH, char XL) {
    
        int xh,xl;
       // Any char above '9' is treated as a letter. '7' has code 55, so 'A' (65) maps to 10 and
       // 'F' (70) to 15, then is shifted by multiplying by 16. For "A3": (65 - 55) * 16 + (51 -
       // 48) = 163 = 0xA3.
       if(XH > '9'){
           xh=(XH -'7')*16;
       }
        else{
            xh=(XH -'0')*16;
        }
       if(XL > '9'){
           xl=(XL -'7');
       }
        else{
            xl=(XL -'0');
        }
       return (xh+xl);
    }
    
    /**
     * Acts as a toggle. While connected it clears the flag, closes the socket and writer, and
     * interrupts the thread; otherwise it starts a new reader thread. Called from onResume after
     * onPause has cleared the flag, so in that path it always starts a thread.
     */
    public void connect() 
    {
       
            if (isConnecting) 
            {
                isConnecting = false;
                try 
                {
                    if (mSocketClient != null) 
                    {
                        // Closing the socket is what releases the reader blocked in read.
                        // Interrupting a thread does not end a blocked socket read.
                        mSocketClient.close();
                        mSocketClient = null;
                        mPrintWriterClient.close();
                        // Setting the writer to null makes a later sentmessage call fail into its
                        // toast instead of writing to a closed stream.
                        mPrintWriterClient = null;
                        
                    }
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();              
                }  
                mThreadClient.interrupt();

            } 
            else 
            {
                // The flag is set before start, so the new thread's read loop sees it as true.
                isConnecting = true;
                mThreadClient = new Thread(mRunnable);
                mThreadClient.start();
               
                
            }        
    }

 /**
  * Performs the same client teardown as connect but never starts a thread. It also stops the
  * server side when serverRuning is set.
  */
 public void unconnect()
    {

        if (isConnecting) 
        {
            isConnecting = false;
            try 
            {
                if (mSocketClient != null) 
                {
                    mSocketClient.close();
                    mSocketClient = null;
                    mPrintWriterClient.close();
                    mPrintWriterClient = null;
                    
                }
            } 
            catch (IOException e) 
            {
                e.printStackTrace();              
            }  
            mThreadClient.interrupt();

        } 
        // Closes the listening socket and any accepted connection, then interrupts mThreadServer.
        // Both sockets are null-checked, but mThreadServer is interrupted without a check.
        if (serverRuning)
        {
           
                serverRuning = false;
                try
                {
                    if (serverSocket != null)
                    {
                        serverSocket.close();
                        serverSocket = null;
                    }
                    if (mSocketServer != null)
                    {
                        mSocketServer.close();
                        mSocketServer = null;

                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                mThreadServer.interrupt();
                
        }
        
    }
    
    /**
     * Each resume opens a fresh connection and reader thread, because onPause has already cleared
     * isConnecting.
     */
    public void onResume() 
    {
        super.onResume();
        connect();
        
    }

  

    /**
     * Closes the connection whenever the activity leaves the foreground, so no reader thread runs
     * while it is paused.
     */
    public void onPause() 
    {
        super.onPause();
        unconnect();
    }

  
    /**
     * onPause has normally run already, so unconnect finds both flags false and does nothing here.
     */
    public void onDestroy()
    {
        super.onDestroy();
        unconnect();
    }
    
   
  
    /**
     * Status text handed from the reader thread to mHandler. It is always assigned just before a
     * message is sent.
     */
    private String recvMessageClient = "";   
    private String messagesz =null;      
    private ServerSocket serverSocket = null;
    /**
     * Checked by unconnect to decide whether to close serverSocket and mSocketServer and interrupt
     * mThreadServer.
     */
    private boolean serverRuning = false;
}
