/*
 * Runs the second step of a command: shows its icon and help text, offers the matching devices or
 * holiday date fields, and sends one text command per choice through the bound
 * ElectricControlService. onCreate picks the devices for Controls_Adapter, onStart binds the
 * service, and on connection a listener is registered whose callbacks post codes to a static
 * handler. Confirm calls performActionNext, which shows a progress dialog and arms a 20-second
 * timer; the handler ends the wait on a reply, failed send or timeout and shows an alert. The
 * handler, dialog, timer, reply text, service and context are static, shared by all instances.
 */
package com.talverex.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talverex.intuitionnew.ElectricControlListener;
import com.talverex.intuitionnew.ElectricControlService;
import com.talverex.intuitionnew.Main;
import com.talverex.intuitionnew.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Controls_Activity_Step2 extends Activity implements View.OnClickListener {

    /**
     * IDs of the ticked device rows in tap order, created on the first tap or confirm; an ID is
     * held at most once because a second tap removes it.
     */
    ArrayList<String> CurrentSelection;
    ListView List;
    /**
     * Set when the binding connects and read by performActionNext; while it is null, nothing is
     * sent.
     */
    static ElectricControlService mService;
    String Comm;
    static Context context;
    /**
     * Latest reply from the service; the listener writes it before posting MSG_RECIEVED, and the
     * handler reads whatever it holds when it runs, so a newer reply can replace an unread one.
     */
    public static String msgText = "";
    /**
     * pd and timer are static so the static handler and the timer task can reach them; timer is
     * set back to null once a reply or the timeout cancels it.
     */
    public static ProgressDialog pd;
    public static Timer timer;

    /**
     * Codes posted to mHandler by the listener, the service connection and the timer task.
     */
    private static final int MSG_STATUS_UPDATED = 1;
    private static final int MSG_COMMS_STATE_UPDATED = 2;
    private static final int MSG_SYSTEM_ONLINE_STATE_UPDATED = 3;
    private static final int MSG_LOGOUT = 4;
    private static final int MSG_SCREEN_CHANGE = 5;
    private static final int MSG_RECIEVED = 6;
    private static final int MSG_NOT_SENT = 7;
    private static final int TIMEOUT = 8;

    /**
     * One handler serves every instance; only MSG_RECIEVED, MSG_NOT_SENT and TIMEOUT do work,
     * while the status, comms, online, logout and screen codes take no action.
     */
    private static Handler mHandler = new Handler() {
        // Builds the alert on the static context, which is the screen of this class created most
        // recently.
        public void showAlert(String text){
            AlertDialog.Builder bld = new AlertDialog.Builder(Controls_Activity_Step2.context);
            bld.setIcon(R.drawable.electricity);
            bld.setTitle("Alert!");
            bld.setMessage(text);
            bld.create().show();

        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_STATUS_UPDATED:
                break;
                case MSG_COMMS_STATE_UPDATED:
                break;
                case MSG_SYSTEM_ONLINE_STATE_UPDATED:
                break;
                case MSG_LOGOUT:
                break;
                case MSG_SCREEN_CHANGE:
                break;
                case MSG_RECIEVED: {

                    // A reply is acted on only once this screen has shown a dialog; pd is not
                    // cleared after dismissal, so each later reply in the same run also gets its
                    // own alert.
                    if(pd!=null) {
                        if(timer!=null) {
                            timer.cancel();
                            timer = null;
                        }
                        pd.dismiss();
                        String text = msgText;
                        Log.i("intuition-android","msg recvd 1 : "+text);
                        // The reply is shown as received unless a pattern matches. A reply
                        // containing OK,BOOST first becomes Boost Successful, then the chain below
                        // may override it; its tests run in order and the first hit wins. For
                        // example OK,COMFORT,7 gives Comfort Successful, ERROR,MOREHW,2 gives More
                        // Hot Water Failed, and a bare ERROR, compared whole and ignoring case,
                        // gives the retry text.
                        if(msgText.trim().contains("OK,BOOST")) { text = "Boost Successful";}
                        if(msgText.trim().contains("OK,BOOST,OFF")) {text = "Boost (Off) Successful";}else if(msgText.trim().contains("ERROR,BOOST")) {text = "Boost Failed";}else if(msgText.trim().contains("OK,STANDBY")) {text = "Standby Successful";}else if(msgText.trim().contains("ERROR,STANDBY")) {text = "Standby Failed";}else if(msgText.trim().contains("OK,COMFORT")) {text = "Comfort Successful";}else if(msgText.trim().contains("ERROR,COMFORT")) {text = "Comfort Failed";}else if(msgText.trim().contains("OK,AWAY")) {text = "Away Successful";}else if(msgText.trim().contains("ERROR,AWAY")) {text = "Away Failed";}else if(msgText.trim().contains("ERROR,MOREHW")) {text = "More Hot Water Failed";}else if(msgText.trim().contains("OK,MOREHW")) {text = "More Hot Water Successful";}else if(msgText.trim().equalsIgnoreCase("ERROR")) { text = "Failed. Please try again !";}
                        Log.i("intuition-android","msg recvd2 : "+text);
                        showAlert(text);
                    }
                }
                break;
                // Posted when sendChatMsg reports failure; that send armed no timer, so only the
                // dialog is closed.
                case MSG_NOT_SENT: {
                    pd.dismiss();
                    showAlert("Failed to send message. Please try again !");
                }
                break;
                case TIMEOUT: {
                    // Posted by the timer task 20 seconds after a successful send, unless a reply
                    // cancelled the timer first. The timer is done, so its thread is ended.
                    if(timer!=null) {
                        timer.cancel();
                        timer = null;
                    }
                    pd.dismiss();
                    showAlert("Timeout ! Please try again.");
                }
                break;

                default:
                    super.handleMessage(msg);
            }
        }

        // Reports whether the whole string parses as a base-10 int: 12 and -3 give true, 1.5 and
        // 12a give false.
        public boolean isInteger(String input) {
            try {
                Integer.parseInt(input);
                return true;
            }
            catch(NumberFormatException e) {
                return false;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept statically for the handler's alerts, which need the activity's window.
        context = this;
        // The keyword from Controls_Activity drives the device filter, the help text and the
        // command strings built below.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            Comm = extras.getString("Comm");

        setContentView(R.layout.select_device_menu);
        List = (ListView)findViewById(R.id.DeviceList);
        RelativeLayout Holiday_Set = (RelativeLayout) findViewById(R.id.Holiday_Set);

        // Stays empty for AWAY and HOLIDAY, which send without device choices, so the adapter then
        // draws no rows.
        ArrayList<Device> deviceList = new ArrayList<Device>();
        List.setVisibility(View.VISIBLE);
        Holiday_Set.setVisibility(View.INVISIBLE);
        switch (Comm){
            case "COMFORT":
            case "BOOST":
            case "STANDBY":
                // Comfort, boost and standby take room sensors from the first zone array; hot
                // water takes tank sensors from the second array.
                for (Device thisDevice : Main.Zones.mDeviceArray) {
                    if (thisDevice.Type == DeviceType.ROOM_SENSOR) {
                        deviceList.add(thisDevice);
                    }
                }
                break;

            case "MOREHW":
                for (Device thisDevice : Main.Zones.mDeviceArray2) {
                    if (thisDevice.Type == DeviceType.TANK_SENSOR) {
                        deviceList.add(thisDevice);
                    }
                }
                break;

            // Away needs no devices; holiday swaps the list for the date fields that
            // processHoliday reads.
            case "AWAY":
                List.setVisibility(View.INVISIBLE);
                break;

            case "HOLIDAY":
                List.setVisibility(View.INVISIBLE);
                Holiday_Set.setVisibility(View.VISIBLE);
                break;
        }

        // The adapter receives this activity as its context and uses it as each row's click
        // listener, so row taps come back to onClick.
        Controls_Adapter adapter = new Controls_Adapter(Controls_Activity_Step2.this, deviceList, Comm);
        List.setAdapter(adapter);

        // Must follow setAdapter, since populate_Device_List reads the adapter back from the list.
        setView();

    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intentService = new Intent(this, ElectricControlService.class);
        // Bound through the application context on every start; onStop unbinds through the same
        // context on every stop, as the binding requires.
        getApplicationContext().bindService(intentService, mConnection, Context.BIND_AUTO_CREATE );
    }

    private void setView() {

        ImageView Command_Icon = (ImageView)findViewById(R.id.CommandIcon);
        TextView Command_Text = (TextView)findViewById(R.id.CommandText);

        // The keyword picks the icon and help text; an unknown keyword leaves the layout's own
        // content.
        switch(Comm){
            case "BOOST" : {
                Command_Icon.setImageResource(R.drawable.boost);
                Command_Text.setText("The 'Boost' command will toggle boost mode on or off for the zone you select below. Tick or untick a zone to toggle boost mode on or off respectively.");
                break;
            }
            case "COMFORT" : {
                Command_Icon.setImageResource(R.drawable.comfort);
                Command_Text.setText("The 'Comfort' command will forward the next heating period as per the timeclock for your selected zone.");
                break;
            }
            case "STANDBY" : {
                Command_Icon.setImageResource(R.drawable.standby);
                Command_Text.setText("The 'Standby' command will take the selected zone out of the current heating period.");
                break;
            }
            case "MOREHW" : {
                Command_Icon.setImageResource(R.drawable.morehw);
                Command_Text.setText("The 'Hot Water' command will override your timeclock settings for an immediate boost of hot water for a period of time.");
                break;
            }
            case "AWAY" : {
                Command_Icon.setImageResource(R.drawable.away);
                Command_Text.setText("Away mode will put all zones into a low-power mode; turning off heating and hot water and saving unit battery life.");
                break;
            }
            case "HOLIDAY" : {
                Command_Icon.setImageResource(R.drawable.holiday);
                Command_Text.setText("Set the dates of your next holiday below; the system will automatically go into away mode over the set period of time.");
                break;
            }
        }

        populate_Device_List();

    }

    private void populate_Device_List() {
        // process makes the list redraw its rows; the confirm and back buttons are then wired to
        // onClick.
        Controls_Adapter theAdapter = ((Controls_Adapter)List.getAdapter());
        theAdapter.process();
        setClickables();
    }

    @Override // OnClickListener
    public void onClick(View v) {

        // Clicks come from back, confirm and the device rows; any other view reaching this method
        // is handled as a row.
        if (v.getId() == R.id.Device_List_Back) {
            finish();
            return;
        }
        if (v.getId() == R.id.Device_List_Confirm) {
            if(CurrentSelection == null)CurrentSelection = new ArrayList<String>();

            // With nothing ticked, only AWAY and HOLIDAY send; the other commands just close the
            // screen unless a dialog from an earlier send is still showing.
            if(CurrentSelection.size()==0){
                if(Comm.equals("AWAY")) {
                    performActionNext("SET," + Comm);
                }
                if(Comm.equals("HOLIDAY")){
                    // sending message
                    String msg;
                    try {
                        msg = processHoliday();
                    } catch (NumberFormatException e) {
                        // A day or month left empty: the dates stay on screen to be completed.
                        Toast.makeText(this, "Please enter the holiday dates", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    performActionNext("SET,"+Comm+","+msg);
                }
                // The screen stays while a sent command waits for its reply or timeout alert.
                if(pd == null || !pd.isShowing())
                    finish();
                return;
            }

            // One command per ticked ID in tap order: with IDs 3 and 5 under STANDBY this sends
            // STANDBY,3 then STANDBY,5, sharing one dialog, and the timeout counts from the last
            // successful send.
            for(String ID : CurrentSelection) {

                switch (Comm){
                    case "COMFORT" : {
                        performActionNext(Comm +","+ ID);
                        break;
                    }
                    case "BOOST" : {
                        // Boost always sends ON for each ticked zone, for example BOOST,ON,3.
                        performActionNext(Comm + ",ON,"+ ID);
                        break;
                    }
                    case "STANDBY" : {
                        performActionNext(Comm + "," + ID);
                        break;
                    }
                    case "MOREHW" : {
                        performActionNext(Comm +","+ ID );
                        break;
                    }
                    case "AWAY" : {
                        performActionNext("SET," + Comm);
                        break;
                    }

                }

                Bundle extras = new Bundle();
                extras.putStringArrayList("Pending", CurrentSelection);
                extras.putBoolean("NEW", true);

            }
            if(pd == null || !pd.isShowing())
                finish();
            return;
        }

        // a device row was tapped: toggle its selection
        if(CurrentSelection == null)CurrentSelection = new ArrayList<String>();

        // The ID is read back from the row's DeviceID text, which Controls_Adapter filled from
        // Device.ID.
        String ID = (String) ((TextView) v.findViewById(R.id.DeviceID)).getText();
        CheckBox CB = (CheckBox) v.findViewById(R.id.DeviceCheck);

        // The tick and the selection list are flipped separately; only CurrentSelection decides
        // what confirm sends.
        if (CB.isChecked()) {
            CB.setChecked(false);
        } else {
            CB.setChecked(true);
        }

        if (CurrentSelection.contains(ID)) {
            CurrentSelection.remove(ID);
        } else {
            CurrentSelection.add(ID);
        }
    }

    /**
     * Returns start and end as Unix seconds at 12:00 local time in the current year, joined by a
     * comma; a field that is empty or not a number makes parseInt throw NumberFormatException,
     * which onClick catches.
     */
    private String processHoliday(){

        EditText textBox = (EditText)findViewById(R.id.startDay);
        EditText textBox2 = (EditText)findViewById(R.id.startMonth);
        EditText textBox3 = (EditText)findViewById(R.id.endDay);
        EditText textBox4 = (EditText)findViewById(R.id.endMonth);

        Calendar cal1 = Calendar.getInstance();

        int day = Integer.parseInt(textBox.getText().toString());
        int month = Integer.parseInt(textBox2.getText().toString());
        int year = cal1.get(Calendar.YEAR);

        cal1.set(Calendar.YEAR, year);
        // Calendar months start at 0, so an entered 8 is stored as 7; out-of-range input such as
        // day 32 rolls into the next month under Calendar's default lenient mode.
        cal1.set(Calendar.MONTH, month-1);
        cal1.set(Calendar.DAY_OF_MONTH,day);
        cal1.set(Calendar.HOUR_OF_DAY, 12);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        int start = (int) (cal1.getTimeInMillis()/1000);

        Calendar cal2 = Calendar.getInstance();

        int day2 = Integer.parseInt(textBox3.getText().toString());
        int month2 = Integer.parseInt(textBox4.getText().toString());
        int year2 = cal2.get(Calendar.YEAR);

        cal2.set(Calendar.YEAR, year2);
        cal2.set(Calendar.MONTH, month2-1);
        cal2.set(Calendar.DAY_OF_MONTH,day2);
        cal2.set(Calendar.HOUR_OF_DAY, 12);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        int end = (int) (cal2.getTimeInMillis()/1000);

        // For example, noon on the 1st to noon on the 8th of one month gives values 7 × 86400 =
        // 604800 seconds apart when no clock change falls between them.
        return start+","+end;


    }
    /**
     * Does nothing until the service is bound. The dialog cannot be cancelled by the user; it is
     * dismissed by a reply, by MSG_NOT_SENT or by the timeout.
     */
    public void performActionNext(String comm) {

        if ( mService != null ) {
            // Commands sent in a row share the dialog that is still showing and the latest timer.
            if(pd == null || !pd.isShowing())
                pd = ProgressDialog.show(this, null, "Performing Action ....", true, false );
            // The returned flag picks the path: true arms the timeout, false posts MSG_NOT_SENT.
            boolean status = mService.sendChatMsg(comm);
            if(status){
                // Cancelling the earlier timer leaves only the latest send's 20-second window able
                // to raise TIMEOUT.
                if(timer != null)
                    timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {    // report a timeout if no reply arrives in time
                    @Override
                    public void run() {
                        // This runs on the timer's own thread, so it only posts TIMEOUT and leaves
                        // the dialog work to the handler.
                        if(pd != null) {
                            mHandler.sendEmptyMessage(TIMEOUT);
                        }
                    }
                }, 20*1000);
            }else{
                // A failed send arms no timer; a timer from an earlier send in the same batch
                // keeps running.
                if(pd != null) {
                    mHandler.sendEmptyMessage(MSG_NOT_SENT);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("intuition-android","SystemView:onStop");
        if ( mConnection == null ) {
            Log.i("intuition-android","mConnection == null");
        }
        // The listener is removed before unbinding so no further replies reach this screen after
        // it stops.
        if ( mService != null ) {
            mService.removeListener(mStatusBcListener);
        }
        /*
         * We have to unbind from the service here
         */
        getApplicationContext().unbindService(mConnection);
        Log.i("intuition-android","Done");
        Log.i("intuition-android","onStop() done");
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("intuition-android","service connected...");

            // The binder is cast to the service's BoilerControlBinder to reach the service
            // instance; the listener added next is removed again in onStop.
            ElectricControlService.BoilerControlBinder b = (ElectricControlService.BoilerControlBinder)service;
            mService = b.getService();
            Log.i("intuition-android","Adding Listener");
            mService.addListener(mStatusBcListener);
            // These three codes reach cases that take no action in mHandler.
            mHandler.sendEmptyMessage(MSG_SYSTEM_ONLINE_STATE_UPDATED);
            mHandler.sendEmptyMessage(MSG_COMMS_STATE_UPDATED);
            mHandler.sendEmptyMessage(MSG_STATUS_UPDATED);

        }

        public void onServiceDisconnected(ComponentName className) {
            Log.i("intuition-android","service disconnected...");
        }
    };

    /**
     * Each service callback posts a code to mHandler; only boilerMsgRcvdEvent passes data, through
     * the static msgText.
     */
    public ElectricControlListener mStatusBcListener = new ElectricControlListener() {
        @Override
        public void commsStateChanged(boolean online) {
            Log.i("intuition-android","SystemView: Got online state changed event");
            mHandler.sendEmptyMessage(MSG_COMMS_STATE_UPDATED);
        }

        @Override
        public void boilerOnlineStateChanged(boolean online) {
            mHandler.sendEmptyMessage(MSG_SYSTEM_ONLINE_STATE_UPDATED);
        }

        @Override
        public void boilerSystemStateChanged(int field) {
            mHandler.sendEmptyMessage(MSG_STATUS_UPDATED);
        }

        @Override
        public void boilerMsgRcvdEvent(String Msg) {
            Log.i("intuition-android", "msg recvd : " + Msg);
            msgText = Msg;
            mHandler.sendEmptyMessage(MSG_RECIEVED);
        }

        @Override
        public void logoutMsgRecevd(boolean logout) {
            mHandler.sendEmptyMessage(MSG_LOGOUT);
        }

        @Override
        public void screenRefereshEvent(boolean success) {
            mHandler.sendEmptyMessage(MSG_SCREEN_CHANGE);
        }


    };

    /**
     * Called after the adapter refresh; device rows get their listener from Controls_Adapter
     * instead.
     */
    public void setClickables() {

        findViewById(R.id.Device_List_Confirm).setOnClickListener(this);
        findViewById(R.id.Device_List_Back).setOnClickListener(this);

    }

}
