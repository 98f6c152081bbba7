/*
 * Shows a household energy and heating dashboard as a swipeable set of pages, and sends heating
 * commands to a bound background service. Stored preferences pick which pages exist. The service
 * reports changes through a listener that only posts messages. A main-thread handler turns those
 * messages into screen refreshes, pager rebuilds, login redirects or command-result alerts. Each
 * refresh looks up every widget through the activity and fills it from the service's current
 * control object. A command button opens a confirm dialog, sends a text command, then waits for a
 * reply message or a 20-second timer, with a progress dialog shown until one of them arrives.
 */
package com.talverex.intuitionnew;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.github.mikephil.charting.charts.BarChart;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Registers itself as the click listener for the heating command buttons, so onClick below
 * receives every press of those four buttons.
 */
public class SystemViewActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Keys for the stored login details; clearpreference blanks all three in the PREFSFILE_NAME
	 * store when the service reports a logout.
	 */
	private static final String PREF_UID = "prefIntuitionBoilerId";
	private static final String PREF_NAME = "prefIntuitionUsername";
	private static final String PREF_PASS = "prefIntuitionPassword";
	public static final String PREFSFILE_NAME = "com.org.intuition";
	/**
	 * Message codes posted to mHandler; each is handled by one case of handleMessage, and TIMEOUT
	 * is a message code in the same range, not a duration.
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
	 * Holds the live fragment list; updateViewPager swaps its data instead of creating a new
	 * adapter, so the pager and indicator stay attached.
	 */
	private MyPagerAdapter mPagerAdapter;
	private ViewPager pager;
	List<Fragment> fragments;
	ViewFlipper flipper;
	
	
	/**
	 * Public static page switches, reloaded from preferences by ProcessStart and updateViewPager;
	 * updateStatusScreen reads them to decide which widget groups to look up and fill.
	 */
	public static boolean isSolar=true;
	public static boolean isElectricity=true;
	public static boolean isHeat=true;
	public static boolean isWater=true;
	public static boolean isThreePhase=true;
	public static boolean isMulti_Tx=true;
	
	//Main Menu items
	TextView electricity;
	TextView pricing;
	TextView today_energy;
	TextView yesterday_energy;
	TextView last_7_energy;
	TextView last_30_energy;
	TextView today_cost;
	TextView yesterday_cost;
	TextView last_7_cost;
	TextView last_30_cost;
	TextView online_first;
	TextView online_main;
	TextView philip_first;
	ImageView first_green;
	ImageView main_green;
	TextView philip_main;
	TextView phase1;
	TextView phase1_today;
	TextView phase2;
	TextView phase2_today;
	TextView phase3;
	TextView phase3_today;
	TextView tyesterdayPhase1;
	TextView tyesterdayPhase2;
	TextView tyesterdayPhase3;
	TextView tlastWeekPhase1;
	TextView tlastWeekPhase2;
	TextView tlastWeekPhase3;
	TextView tlastMonthPhase1;
	TextView tlastMonthPhase2;
	TextView tlastMonthPhase3;
	
	private TextView solar_phase1;
	private TextView solar_phase1_today;
	private TextView solar_phase2;
	private TextView solar_phase2_today;
	private TextView solar_phase3;
	private TextView solar_phase3_today;
	private TextView solar_tlastWeekPhase1;
	private TextView solar_tlastWeekPhase2;
	private TextView solar_tlastWeekPhase3;
	
	private TextView solar_tyesterdayPhase1;
	private TextView solar_tyesterdayPhase2;
	private TextView solar_tyesterdayPhase3;
	
	ImageView battery_level;
	/**
	 * U+00B0, appended with "C" to every heating and water temperature string.
	 */
	public static char degreeSign = (char) 0x00B0;
	ImageView signal;
	
	//images
	ImageView image3;
	ImageView image4;
	ImageView image5;
	
	ImageView image13;
	ImageView image14;
	ImageView image15;
	
	/**
	 * Trend arrows parsed once in onCreate and rendered to 40x45 drawables each time
	 * updateStatusScreen picks a trend direction.
	 */
	SVG arrow_up_red;
	SVG arrow_dn_red;
	SVG arrow_up_grn;
	SVG arrow_dn_grn;
	
	//solar Main Menu items
	TextView zero_main;
	TextView exporting_zero_watt;
	TextView watt_exporting;
	TextView today_genrated;
	TextView yesterday_genrated;
	TextView last_7_genrated;
	TextView last_30_genrated;
	TextView since_genrated;
	TextView today_export;
	TextView yesterday_export;
	TextView last_7_export;
	TextView last_30_export;
	TextView since_export;
	
	//Water menu
	ImageView water_battery;
	ImageView water_signal;
	ImageView water_mark;
	TextView water_current;
	TextView water_status;
	TextView water_required;
	TextView water_untill;
	
	/**
	 * Last reply text from the service, written by boilerMsgRcvdEvent before it posts
	 * MSG_RECIEVED, so the handler reads it afterwards on the main thread.
	 */
	public static String msgText="";
	
	
	TextView max_2;
	TextView min_2;
	TextView avg_2;
	TextView yesterday_co2;
	TextView week_co2;
	TextView month_co2;
	
	TextView generated_max_solar;
	TextView generated_ave_solar;
	TextView imported_total;
	
	/**
	 * Indexed by the heating state value 0 to 7; any state above 7 keeps the label "Unknown".
	 */
	private static final String[] state_labels = { "Standby", "Comfort (Running)", "Diverting", "Cycling", "Comfort (Up To Temperature)", "Comfort (Warm Up)", "Comfort (Cool Down)" , "Standby (Running)"};
	/**
	 * Water counterpart of state_labels with the same eight slots, so one state value maps to a
	 * label in either list.
	 */
	private static final String[] water_labels = { "Off", "Running", "Diverting", "Cycling", "Up To Temperature", "Running (Warm Up)", "Running (Cool Down)" , "Off"};
	
	//comman Buttons
	ImageButton comfort;
	ImageButton boost;
	ImageButton standby;
	ImageButton away;
	ImageButton morehw;
	
	//Heating menu
	ImageView heat_signal;
	ImageView heat_battery;
	ImageView heat_mark;
	ImageView pendingimg;
	TextView pendingtxt;
	
	
	TextView heat_current;
	TextView heat_status;
	TextView heat_required;
	TextView heat_untill;
	
	/**
	 * True only between onServiceConnected and onStop or a disconnect; onStop uses it so it does
	 * not unbind a connection that never bound.
	 */
	private boolean mBound = false;
	public ElectricControlService mService;
	
	/**
	 * f1 gives one decimal (2.34 becomes "2.3"), f2 gives two decimals, and f3 rounds to a whole
	 * number (849.6 becomes "850").
	 */
	DecimalFormat f1 = new DecimalFormat("0.0");
	public DecimalFormat f2 = new DecimalFormat("0.00");
	DecimalFormat f3 = new DecimalFormat("0");
	String[] TestData = {"1","2","3","4"};
	
	private int CurrencyType;

	public double watts;
	public double syesterday;
	
	
	BarChart ElecBC;
	BarChart SolarBC;
	BarChart ThreeBC;
	
	/**
	 * Its GenerateData is called before the chart reads in updateStatusScreen; those reads use
	 * GraphManager's static ElecData, SolData and TriData and skip any that are null.
	 */
	GraphManager GraphM = new GraphManager();
	
	/**
	 * timer and pd link performActionNext to the handler: MSG_RECIEVED cancels the timer and
	 * dismisses pd, and TIMEOUT or MSG_NOT_SENT also dismiss pd.
	 */
	public Timer timer;
	public ProgressDialog pd;
	
	
	//page indicator
	private CirclePageIndicator mIndicator;
	
	/**
	 * Parses the four trend SVGs before building the pager, so the arrows exist before any status
	 * refresh can draw them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		arrow_up_red = SVGParser.getSVGFromResource(getResources(),R.raw.trend_rup);
		arrow_dn_red= SVGParser.getSVGFromResource(getResources(),R.raw.trend_rdn);
		arrow_up_grn= SVGParser.getSVGFromResource(getResources(),R.raw.trend_gup);
		arrow_dn_grn= SVGParser.getSVGFromResource(getResources(),R.raw.trend_gdn);
		ProcessStart();
	}
	
	/**
	 * Sets the layout, reads the page switches from preferences, and builds the fragment list in a
	 * fixed order: multi-transmitter pair or electricity, then solar, three phase, heating, hot
	 * water, overview.
	 */
	public void ProcessStart(){
		setContentView(R.layout.viewpager_layout);
				// Every switch defaults to true, so with an empty preference store every page is
				// built and the multi-transmitter branch wins over the single electricity page.
				SharedPreferences pref=getSharedPreferences(PREFSFILE_NAME,Context.MODE_PRIVATE);
				isSolar=pref.getBoolean("isSolar", true);
				isElectricity=pref.getBoolean("isElictricity", true);
				isHeat=pref.getBoolean("isHeat", true);
				isWater=pref.getBoolean("isWater", true);
				isThreePhase=pref.getBoolean("isThreePhase", true);
				isMulti_Tx=pref.getBoolean("isMulti_Tx", true);
				
				fragments= new Vector<Fragment>();
		
				// The two multi-transmitter pages replace the single electricity page; the
				// Electricity fragment is added only when isMulti_Tx is false.
				if(isMulti_Tx){
					fragments.add(Fragment.instantiate(SystemViewActivity.this, Multi_Tx.class.getName()));
					fragments.add(Fragment.instantiate(SystemViewActivity.this, Hist_Tx.class.getName()));
				}else if(isElectricity){
					fragments.add(Fragment.instantiate(SystemViewActivity.this, Electricity.class.getName()));
				}
				
				
				
				if(isSolar){
					fragments.add(Fragment.instantiate(SystemViewActivity.this, Solar.class.getName()));
				}
				if(isThreePhase){
					fragments.add(Fragment.instantiate(SystemViewActivity.this, ThreePhase.class.getName()));
				}
				if(isHeat){
					fragments.add(Fragment.instantiate(SystemViewActivity.this, Heating.class.getName()));
				}
				if(isWater){
					fragments.add(Fragment.instantiate(SystemViewActivity.this, hotwater.class.getName()));
				}
				// The overview page is shown when at least one of the electricity, three-phase or
				// solar sources is enabled; heating and water alone do not add it.
				if(isElectricity || isThreePhase || isSolar){
					fragments.add(Fragment.instantiate(SystemViewActivity.this, OverView.class.getName()));
				}
				
				System.out.println("this is value"+ElectricControlService.plugs);
				
				
				mPagerAdapter = new MyPagerAdapter(super.getSupportFragmentManager(), fragments);
				
				pager = (ViewPager) super.findViewById(R.id.viewpager);
				pager.setAdapter(mPagerAdapter);
				// Keeping all other pages alive leaves every page's views in the hierarchy, so the
				// activity-level findViewById calls in updateStatusScreen can reach widgets on
				// pages that are not on screen. With zero or one page the value is -1 or 0, which
				// ViewPager raises to its default of 1.
				pager.setOffscreenPageLimit(fragments.size()-1);
				
				mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
				mIndicator.setViewPager(pager);
				mIndicator.setSnap(true);
	}
	
	/**
	 * Rebuilds the page list from fresh preferences in the same order as ProcessStart, but keeps
	 * the existing adapter, pager and indicator. It needs ProcessStart to have run first, because
	 * it dereferences mPagerAdapter, pager and mIndicator.
	 */
	public void updateViewPager(){
		SharedPreferences pref=getSharedPreferences(PREFSFILE_NAME,Context.MODE_PRIVATE);
		isSolar=pref.getBoolean("isSolar", true);
		isElectricity=pref.getBoolean("isElictricity", true);
		isHeat=pref.getBoolean("isHeat", true);
		isWater=pref.getBoolean("isWater", true);
		isThreePhase=pref.getBoolean("isThreePhase", true);
		isMulti_Tx=pref.getBoolean("isMulti_Tx", true);
		
		List<Fragment> fragments= new Vector<Fragment>();
		
		if(isMulti_Tx){
			fragments.add(Fragment.instantiate(SystemViewActivity.this, Multi_Tx.class.getName()));
			fragments.add(Fragment.instantiate(SystemViewActivity.this, Hist_Tx.class.getName()));
		}else if(isElectricity){
			fragments.add(Fragment.instantiate(SystemViewActivity.this, Electricity.class.getName()));
		}
			
			
		if(isSolar){
			fragments.add(Fragment.instantiate(SystemViewActivity.this, Solar.class.getName()));
		}
		if(isThreePhase){
			fragments.add(Fragment.instantiate(SystemViewActivity.this, ThreePhase.class.getName()));
		}
		if(isHeat){
			fragments.add(Fragment.instantiate(SystemViewActivity.this, Heating.class.getName()));
		}
		if(isWater){
			fragments.add(Fragment.instantiate(SystemViewActivity.this, hotwater.class.getName()));
		}
		
		if(isElectricity || isThreePhase || isSolar){
			fragments.add(Fragment.instantiate(SystemViewActivity.this, OverView.class.getName()));
		}
		

		System.out.println("this is value"+ElectricControlService.plugs);
		
		
		// The new list goes into the same adapter, and notifyDataSetChanged makes the pager and
		// the indicator dots redraw for the new page count.
		mPagerAdapter.setData(fragments);
		mPagerAdapter.notifyDataSetChanged();
		pager.invalidate();
		pager.setOffscreenPageLimit(fragments.size()-1);
		
		
		mIndicator.notifyDataSetChanged();
		// Refills the widgets right away, because the rebuilt pages have new, empty views.
		updateStatusScreen();
	}

	

    // Receive events from Service
    public ElectricControlListener mStatusBcListener = new ElectricControlListener() {

		// Each callback here only posts a message code, since the service may call it off the main
		// thread; the views are changed later in mHandler.
		@Override
		public void commsStateChanged(boolean state) {
			Log.i("intuition-android", "SystemView: Got online state changed event");
			mHandler.sendEmptyMessage(MSG_COMMS_STATE_UPDATED);
		}

		@Override
		public void boilerOnlineStateChanged(boolean state) {
			mHandler.sendEmptyMessage(MSG_SYSTEM_ONLINE_STATE_UPDATED);
		}

		@Override
		public void boilerSystemStateChanged(int system) {
			mHandler.sendEmptyMessage(MSG_STATUS_UPDATED);
		}

		// Stores the reply before posting, so the handler reads the text that goes with the
		// message it handles.
		@Override
		public void boilerMsgRcvdEvent(String msg) {
			Log.i("intuition-android", "msg recvd : " +msg);
			msgText=msg;
			mHandler.sendEmptyMessage(MSG_RECIEVED);
		}
		
   		@Override
   		public void logoutMsgRecevd(boolean logout) {
   			mHandler.sendEmptyMessage(MSG_LOGOUT);
   		}
   		
   		@Override
   		public void screenRefereshEvent(boolean chnage) {
   			mHandler.sendEmptyMessage(MSG_SCREEN_CHANGE);
   		}


    };
       
    // Handle events received from ElectricControlService
    // We can't change UI directly here, we have to tell android to do it
    private Handler mHandler = new Handler() {
        // Runs on the main thread because the Handler was created without a Looper argument while
        // the activity was being built, which binds it to the UI thread's looper.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_STATUS_UPDATED:
            	Log.i("intuition-android", "status updated");
            	updateStatusScreen();
            	break;
            // Requires mService to be set. When the network is online it first shows the offline
            // image and text, then switches to "Online" if the boiler is also online; when the
            // network is offline it shows "Cannot Connect to Server". The views may be absent,
            // which is why img is checked for null.
            case MSG_COMMS_STATE_UPDATED:
            	ImageView img = (ImageView)findViewById(R.id.green_gloss);
        		TextView tView = (TextView)findViewById(R.id.online);
        		if(img != null)
        		{
            		boolean mOnline = mService.mNetworkOnline;
            		
            		if(mOnline){
            			img.setImageResource(R.drawable.offline);
            			tView.setText("Network OWL Offline");
            			Toast.makeText(SystemViewActivity.this, "Successfully Logged In", Toast.LENGTH_LONG).show();
            			if(mService.mBoilerOnline){
							img.setImageResource(R.drawable.online);
							tView.setText("Online");
						}
            		}else{
            			img.setImageResource(R.drawable.offline);
                    	tView.setText("Cannot Connect to Server");
            		}
        		}
            	break;
            // Sets the image only for the online case; the offline branch changes the text alone
            // and leaves the previous image.
            case MSG_SYSTEM_ONLINE_STATE_UPDATED:
            	ImageView img1 = (ImageView)findViewById(R.id.green_gloss);
        		TextView tView1 = (TextView)findViewById(R.id.online);
            	if(mService.mBoilerOnline){
            			img1.setImageResource(R.drawable.online);
            			tView1.setText("Online");
            	}
            	else
            		tView1.setText("Offline");
            	break;
            // Blanks the stored credentials before opening Login, so the next start does not reuse
            // the rejected username and password. FLAG_ACTIVITY_CLEAR_TOP removes any Login copy
            // above the back-stack root.
            case MSG_LOGOUT:
            	Toast.makeText(SystemViewActivity.this, "Username or password incorrect. Please try again.", Toast.LENGTH_LONG).show();
            	Intent in =new Intent(getApplicationContext(),Login.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				System.out.println("********here 2");
				clearpreference();
				finish();
				startActivity(in);
				break;
            case MSG_SCREEN_CHANGE:
            	updateViewPager();
            	break;
            // Acts only while a progress dialog exists. It cancels the timeout timer first, so a
            // late TIMEOUT does not show a second alert after this result.
            case MSG_RECIEVED :
            	if(pd != null){
	            	if(timer != null){
	            		timer.cancel();
	            		timer = null;
	            	}
	            	pd.dismiss();
	            	String result = msgText;
	            	Log.i("intuition-android", "msg recvd 1 : "+result);
	            	// The reply is matched by substring. For example "OK,STANDBY,3" fails the OFF
	            	// test, then falls through the chain to "Standby Successful". A reply matching
	            	// no pattern is shown unchanged.
	            	if(msgText.trim().contains("OK,BOOST,ON"))
					{
	            		result = "Boost Successful";
					}
	            	if(msgText.trim().contains("OK,BOOST,OFF"))
					{
	            		result = "Boost (Off) Successful";
					}
	            	else if(msgText.trim().contains("ERROR,BOOST"))
					{
	            		result = "Boost Failed";
					}
					else if(msgText.trim().contains("OK,STANDBY"))
					{
						result = "Standby Successful";
					}
					else if(msgText.trim().contains("ERROR,STANDBY"))
					{
						result = "Standby Failed";
					}
					else if(msgText.trim().contains("OK,COMFORT"))
					{
						result = "Comfort Successful";
					}
					else if(msgText.trim().contains("ERROR,COMFORT"))
					{
						result = "Comfort Failed";
					}else if(msgText.trim().contains("OK,AWAY"))
					{
						result = "Away Successful";
					}
					else if(msgText.trim().contains("ERROR,AWAY"))
					{
						result = "Away Failed";
					}
					else if(msgText.trim().contains("ERROR,MOREHW"))
					{
						result = "More Hot Water Failed";
					}
					else if(msgText.trim().contains("OK,MOREHW"))
					{
						result = "More Hot Water Successful";
					}
					else if(msgText.trim().equalsIgnoreCase("ERROR"))
					{
						result = "Failed. Please try again !";
					}
	            	
	            	Log.i("intuition-android", "msg recvd2 : "+result);
	            	showAlert(result);
	            }
            	break;
            // Posted by performActionNext when sendChatMsg returns false, so pd has already been
            // shown at that point.
            case MSG_NOT_SENT:
            	pd.dismiss();
            	showAlert("Failed to send message. Please try again !");
            	break;
            // Posted from the Timer thread 20 seconds after a send when no reply has cancelled the
            // timer.
            case TIMEOUT:
            	pd.dismiss();
            	showAlert("Timeout ! Please try again.");
            	break;
        default:
                super.handleMessage(msg);
                break;
            }
        }
    };
    /**
     * Connects the service and the screen: on connect it stores the service, registers
     * mStatusBcListener, and queues three refreshes.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.i("intuition-android", "service connected...");
            // The cast requires the service's onBind to return an
            // ElectricControlService.BoilerControlBinder; any other binder type throws
            // ClassCastException here.
            ElectricControlService.BoilerControlBinder b = (ElectricControlService.BoilerControlBinder) binder;
            mService = b.getService();
            mBound = true;
            
            Log.i("intuition-android", "Adding Listener");
            mService.addListener(mStatusBcListener);

            // Ensure we update screen as it may already be available
            // and we won't get notified for the update
            mHandler.sendEmptyMessage(MSG_SYSTEM_ONLINE_STATE_UPDATED);
            mHandler.sendEmptyMessage(MSG_COMMS_STATE_UPDATED);
            mHandler.sendEmptyMessage(MSG_STATUS_UPDATED);
        }

        // Clears only the flag; mService keeps its last reference, and the listener is not removed
        // here.
        public void onServiceDisconnected(ComponentName arg0) {
            Log.i("intuition-android", "service disconnected...");
            mBound = false;
        }
    };

    
    /**
     * Binds through the application context; onStop unbinds through the same context, because
     * Android requires unbindService on the context that did the binding.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i("intuition-android", "SystemView:onStart");
        Intent i = new Intent(SystemViewActivity.this, ElectricControlService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the result arrives later in
        // onServiceConnected, not before this method returns.
        getApplicationContext().bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Removes the listener before unbinding, so no status events post messages to this activity
     * while it is stopped. onStart binds again when the activity returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i("intuition-android", "SystemView:onStop");
        clearStatusScreen();
        // Guards the unbind, because unbindService throws IllegalArgumentException for a
        // connection that is not bound.
        if (mBound) {
        	if(mConnection == null)
        		Log.i("intuition-android", "mConnection == null");
            mService.removeListener(mStatusBcListener);
            getApplicationContext().unbindService(mConnection);
            Log.i("intuition-android", "Done");
            mBound = false;
        }
        Log.i("intuition-android", "onStop() done");
    }
    

    @Override
    public void onPause() {
        super.onPause();
        Log.i("intuition-android", "systemView:onPause");
    }
    
    /**
     * Only logs; no view is reset when the activity stops.
     */
    private void clearStatusScreen() {
        Log.i("intuition-android", "clearing screen");
    }

    
    /**
     * Main refresh, called from the handler after connection or status events and from
     * updateViewPager. It needs mService to be set, and it finds every widget through the
     * activity, so it depends on the pager keeping all pages alive. View lookups and chart data
     * happen before the control-object null check; value formatting happens after it.
     */
    public void updateStatusScreen()
	{ 
    	//rebuild the pager when the service flags a change
    	if(ElectricControlService.isUpdate){
    		// The flag is cleared before posting, so the rebuild (which calls this method again)
    		// does not post another rebuild in a loop.
    		ElectricControlService.isUpdate=false;
    		mHandler.sendEmptyMessage(MSG_SCREEN_CHANGE);
    	}
    	
        ((TextView)this.findViewById(R.id.philip_road)).setText(mService.getSelectedBoilerControlLabel());
        // The label is set above even when no control object exists, but the graph data is
        // generated only when one does.
        if(mService.mBoilerControl != null)
        	GraphM.GenerateData(mService.mBoilerControl.getId());
        
        //three phase views
        if(isThreePhase){
        	// The three-phase widgets are looked up on every refresh, because the pager can
        	// rebuild and replace its page views.
        	Log.i("intuition-android", "in 3phase");
        	phase1=(TextView) this.findViewById(R.id.electricityPhase1);
    		phase2=(TextView) this.findViewById(R.id.electricityPhase2);
    		phase3=(TextView) this.findViewById(R.id.electricityPhase3);
    		phase1_today=(TextView) this.findViewById(R.id.phase1_today);
    		phase2_today=(TextView) this.findViewById(R.id.phase2_today);
    		phase3_today=(TextView) this.findViewById(R.id.phase3_today);
    		tyesterdayPhase1 =(TextView) this.findViewById(R.id.yesterday_phase1);
    		tyesterdayPhase2 =(TextView) this.findViewById(R.id.yesterday_phase2);
    		tyesterdayPhase3=(TextView) this.findViewById(R.id.yesterday_phase3);
    		tlastWeekPhase1=(TextView) this.findViewById(R.id.lastweek_phase1);
    		tlastWeekPhase2=(TextView) this.findViewById(R.id.lastweek_phase2);
    		tlastWeekPhase3 =(TextView) this.findViewById(R.id.lastweek_phase3);
    		tlastMonthPhase1=(TextView) this.findViewById(R.id.lastmonth_phase1);
    		tlastMonthPhase2 =(TextView) this.findViewById(R.id.lastmonth_phase2);
    		tlastMonthPhase3=(TextView) this.findViewById(R.id.lastmonth_phase3);
    		
    		// The chart is updated only when data exists; when TriData is null the chart keeps
    		// whatever it showed before.
    		if(GraphManager.TriData!=null){
				ThreeBC = (BarChart) findViewById(R.id.chart);
				ThreeBC.setData(GraphManager.TriData);
			}
            
    		}
    	
        //electricity main menu
        if(isElectricity){
        	// Widgets are looked up on every refresh, so a page rebuilt by updateViewPager gets
        	// its new views filled.
        	electricity =(TextView) this.findViewById(R.id.electricity);
    		pricing =(TextView) this.findViewById(R.id.pricing);
    		today_energy =(TextView) this.findViewById(R.id.energy_today);
    		yesterday_energy =(TextView) this.findViewById(R.id.energy_yesterday);
    		last_7_energy =(TextView) this.findViewById(R.id.energy_last_7_days);
    		last_30_energy =(TextView) this.findViewById(R.id.energy_last_30_days);
    		today_cost =(TextView) this.findViewById(R.id.cost_today);
    		yesterday_cost =(TextView) this.findViewById(R.id.cost_yesterday);
    		last_7_cost =(TextView) this.findViewById(R.id.cost_last_7_days);
    		last_30_cost =(TextView) this.findViewById(R.id.cost_last_30_days);
    		
       
	    System.out.println("first2");
	    
		image3 =(ImageView) this.findViewById(R.id.imageView3);
		image4 =(ImageView) this.findViewById(R.id.imageView4);
		image5 =(ImageView) this.findViewById(R.id.imageView5);
		 
		battery_level=(ImageView) this.findViewById(R.id.battery);
		signal=(ImageView) this.findViewById(R.id.signal);
        
        //setting graph
        Log.i("intuition-android", "updating screen");
    	
    	// Fills the chart from ElecData only when that data is non-null.
    	if(GraphManager.ElecData!=null){
    		ElecBC = (BarChart) findViewById(R.id.chart);
    		ElecBC.setData(GraphManager.ElecData);
    	}
        }
        
		// Yesterday statistics and CO2 views are looked up whatever the switches are; they are
		// only written later when solar, electricity or three phase is enabled.
		max_2 =(TextView) this.findViewById(R.id.maxenergy);
		min_2 =(TextView) this.findViewById(R.id.minenergy);
		avg_2 =(TextView) this.findViewById(R.id.aveenergy);
		yesterday_co2 =(TextView) this.findViewById(R.id.yesterdayco);
		week_co2 =(TextView) this.findViewById(R.id.sevenco);
		month_co2 =(TextView) this.findViewById(R.id.thirtyco);

		generated_max_solar =(TextView) this.findViewById(R.id.generatedmaxsolar);
		generated_ave_solar =(TextView) this.findViewById(R.id.generatedavesolar);
		imported_total =(TextView) this.findViewById(R.id.importestotalsolar);
		
		//solar Main Menu
		if(isSolar){
			
		// Solar widgets and the chart are looked up only when the solar page exists.
		image13 =(ImageView) this.findViewById(R.id.imageView13);
		image14 =(ImageView) this.findViewById(R.id.imageView14);
		image15 =(ImageView) this.findViewById(R.id.imageView15);
		
		zero_main =(TextView) this.findViewById(R.id.zero_watt);
		exporting_zero_watt =(TextView) this.findViewById(R.id.exporting);
		
		today_genrated =(TextView) this.findViewById(R.id.genrated_today);
		yesterday_genrated =(TextView) this.findViewById(R.id.genrated_yesterday);
		last_7_genrated =(TextView) this.findViewById(R.id.genrted_last_7_days);
		last_30_genrated =(TextView) this.findViewById(R.id.genrated_last_30_days);
		since_genrated =(TextView) this.findViewById(R.id.genrated_since_install);
		today_export =(TextView) this.findViewById(R.id.exported_today);
		yesterday_export =(TextView) this.findViewById(R.id.exported_yesterday);
		last_7_export =(TextView) this.findViewById(R.id.exported_last_7_days);
		last_30_export =(TextView) this.findViewById(R.id.exported_last_30_days);
		since_export =(TextView) this.findViewById(R.id.exported_since_install);
		
		// Fills the chart from SolData only when that data is non-null.
		if(GraphManager.SolData!=null){
			SolarBC = (BarChart) findViewById(R.id.chart);
			SolarBC.setData(GraphManager.SolData);
		}
		}
        
        // With no control object, the refresh stops here and the text views keep their previous
        // contents.
        if(mService.mBoilerControl == null)
        {
        	Log.i("intuition-android", "Invalid Boiler Control");
			return;
        }
        
    	if(isThreePhase){
    		Log.i("intuition-android", "in 3phase1");
    		}
        	
        
        
    	// Snapshots of the static switches; the local isWater shadows the static field for the
    	// rest of the method.
    	boolean Electricity = isElectricity;
    	boolean Solar= isSolar;
    	boolean Heat = isHeat;
    	boolean isWater = SystemViewActivity.isWater;
    	
        // All readings are taken once at the start of the refresh, so each section below formats
        // values from the same snapshot.
        double xdayTotalWatts = mService.mBoilerControl.getXdayTotalWatts();
        double xweekTotalWatts = mService.mBoilerControl.getXweekTotalWatts();
        double xmonthTotalWatts = mService.mBoilerControl.getXmonthTotalWatts();
        long xsignalRssi = mService.mBoilerControl.getXsignalRssi();
        long xsignalLgi = mService.mBoilerControl.getXsignalLgi();
        int xbatteryLevel = mService.mBoilerControl.getXbatteryLevel();
        double xcurrentCost = mService.mBoilerControl.getXcurrentCost();
        double xdayCost = mService.mBoilerControl.getXdayCost();
        
        double xcurrentExport = mService.mBoilerControl.getXcurrentExport();
        double xdayExport = mService.mBoilerControl.getXdayExport();
        double xcurrentGenerated = mService.mBoilerControl.getXcurrentGenerated();
        double xdayGenerated = mService.mBoilerControl.getXdayGenerated();
        
		double hyesterday = mService.mBoilerControl.getHyesterday();
		double hdayBefore = mService.mBoilerControl.getHdayBefore();
		double hlastWeek =  mService.mBoilerControl.getHlastWeek();
		double hweekBefore = mService.mBoilerControl.getHweekBefore();
		double hlastMonth = mService.mBoilerControl.getHlastMonth();
		double hmonthBefore = mService.mBoilerControl.getHmonthBefore();
		double hyesterdayCost = mService.mBoilerControl.getHyesterdayCost();
		double hdayBeforeCost = mService.mBoilerControl.getHdayBeforeCost();
		double hlastWeekCost =  mService.mBoilerControl.getHlastWeekCost();
		double hweekBeforeCost = mService.mBoilerControl.getHweekBeforeCost();
		double hlastMonthCost = mService.mBoilerControl.getHlastMonthCost();
		double hmonthBeforeCost = mService.mBoilerControl.getHmonthBeforeCost();
		double hyesterdayCo2 = mService.mBoilerControl.getHyesterdayCo2();
		double hdayBeforeCo2 = mService.mBoilerControl.getHdayBeforeCo2();
		double hlastWeekCo2 =  mService.mBoilerControl.getHlastWeekCo2();
		double hweekBeforeCo2 = mService.mBoilerControl.getHweekBeforeCo2();
		double hlastMonthCo2= mService.mBoilerControl.getHlastMonthCo2();
		double hmonthBeforeCo2 = mService.mBoilerControl.getHmonthBeforeCo2();
		
		
		long heatsignalRssi = mService.mBoilerControl.getHeatsignalRssi();
        long heatsignalLgi = mService.mBoilerControl.getHeatsignalLgi();
        int heatbatteryLevel = mService.mBoilerControl.getHeatbatteryLevel();
        int heattempFlag = mService.mBoilerControl.getHeattempFlag();
        long heattempUntill = mService.mBoilerControl.getHeattempUntill();
        int heattempState = mService.mBoilerControl.getHeattempState();
        int heattempZone = mService.mBoilerControl.getHeattempZone();
        double heatcurrentHeat = mService.mBoilerControl.getHeatcurrentHeat();
        double heatrequiredHeat = mService.mBoilerControl.getHeatrequiredHeat();
        int heatConfFlags = mService.mBoilerControl.getHeatConfFlags();
        
        long watersignalRssi = mService.mBoilerControl.getWatersignalRssi();
        long watersignalLgi = mService.mBoilerControl.getWatersignalLgi();
        int waterbatteryLevel = mService.mBoilerControl.getWaterbatteryLevel();
        int watertempFlag = mService.mBoilerControl.getWatertempFlag();
        long watertempUntill = mService.mBoilerControl.getWatertempUntill();
        int watertempState = mService.mBoilerControl.getWatertempState();
        double watercurrentHeat = mService.mBoilerControl.getWatercurrentHeat();
        double waterrequiredHeat = mService.mBoilerControl.getWaterrequiredHeat();

        //three phase values
        if(isThreePhase){
        	// Live phase power uses the common watts rule: a value of 1000 or more is shown in kW
        	// with two decimals, for example 1234 gives "P1 : 1.23 kW"; 1 to 999 gives whole
        	// watts; zero or less gives "0.0 Watts".
        	Log.i("intuition-android", "in 3phase2");
        	double phase1Watts = mService.mBoilerControl.getPhase1();
        	double phase2Watts = mService.mBoilerControl.getPhase2();
        	double phase3Watts = mService.mBoilerControl.getPhase3();
        	double todayPhase1 = mService.mBoilerControl.getTodayPhase1();
        	double todayPhase2 = mService.mBoilerControl.getTodayPhase2();
        	double todayPhase3 = mService.mBoilerControl.getTodayPhase3();
        	double yesterdayPhase1 = mService.mBoilerControl.getYesterdayPhase1();
        	double yesterdayPhase2 = mService.mBoilerControl.getYesterdayPhase2();
        	double yesterdayPhase3 = mService.mBoilerControl.getYesterdayPhase3();
        	double lastWeekPhase1 = mService.mBoilerControl.getLastWeekPhase1();
        	double lastWeekPhase2 = mService.mBoilerControl.getLastWeekPhase2();
        	double lastWeekPhase3 = mService.mBoilerControl.getLastWeekPhase3();
        	double lastMonthPhase1 = mService.mBoilerControl.getLastMonthPhase1();
        	double lastMonthPhase2 = mService.mBoilerControl.getLastMonthPhase2();
        	double lastMonthPhase3 = mService.mBoilerControl.getLastMonthPhase3();
        	
        	Log.i("intuition-android", "+" + phase1Watts + "-" + phase2Watts + "-" + phase3Watts);
        	Log.i("intuition-android", "+" + todayPhase1 + "-" + todayPhase2 + "-" + todayPhase3);
        	
        	if(phase1Watts > 0)
        	{
        		double kw = phase1Watts / 1000;
        		Log.i("baz", "kw = " + Double.toString(kw));
        		if(phase1Watts >= 1000)
        			phase1.setText(" P1 : " + f2.format(kw) + " kW");
        		else
        			phase1.setText(" P1 : " + f3.format(phase1Watts) + " Watts");
        	}
        	else
        		phase1.setText(" P1 : 0.0 Watts");
        	
        	if(phase2Watts > 0)
        	{
        		double kw = phase2Watts / 1000;
        		Log.i("baz", "kw = " + Double.toString(kw));
        		if(phase2Watts >= 1000)
        			phase2.setText(" P2 : " + f2.format(kw) + " kW");
        		else
        			phase2.setText(" P2 : " + f3.format(phase2Watts) + " Watts");
        	}
        	else
        		phase2.setText(" P2 : 0.0 Watts");
        	
        	if(phase3Watts > 0)
        	{
        		double kw = phase3Watts / 1000;
        		Log.i("baz", "kw = " + Double.toString(kw));
        		if(phase3Watts >= 1000)
        			phase3.setText(" P3 : " + f2.format(kw) + " kW");
        		else
        			phase3.setText(" P3 : " + f3.format(phase3Watts) + " Watts");
        	}
        	else
        		phase3.setText(" P3 : 0.0 Watts");
        	
        	// Today's phase totals are divided by 1000 with one decimal and no unit, for example
        	// 2340 gives "2.3"; zero or less gives "0.0".
        	if(todayPhase1 > 0)
        	{
        		double kw = todayPhase1 / 1000;
        		Log.i("baz", "xPhase1_today " + Double.toString(kw));
        		phase1_today.setText(f1.format(kw));
        	}
        	else
        		phase1_today.setText("0.0");
        	
        	if(todayPhase2 > 0)
        	{
        		double kw = todayPhase2 / 1000;
        		Log.i("baz", "xPhase2_today" + Double.toString(kw));
        		phase2_today.setText(f1.format(kw));
        	}
        	else
        		phase2_today.setText("0.0");
        	
        	if(todayPhase3 > 0)
        	{
        		double kw = todayPhase3 / 1000;
        		Log.i("baz", "xPhase3_today" + Double.toString(kw));
        		phase3_today.setText(f1.format(kw));
        	}
        	else
        		phase3_today.setText("0.0");
        	
        	Log.i("baz", " In Yesterdays Values");
        	// Yesterday, last week and last month values for each phase follow the same rule:
        	// divide by 1000, one decimal, "0.0" when not positive.
        	if(yesterdayPhase1 > 0)
        	{
        		System.out.println("phase 1 yesterday" + f1.format(yesterdayPhase1 / 1000));
        		tyesterdayPhase1.setText(f1.format(yesterdayPhase1 / 1000));
        	}
        	else
        		tyesterdayPhase1.setText("0.0");
        	
        	if(yesterdayPhase2 > 0)
        		tyesterdayPhase2.setText(f1.format(yesterdayPhase2 / 1000));
        	else
        		tyesterdayPhase2.setText("0.0");
        	
        	if(yesterdayPhase3 > 0)
        		tyesterdayPhase3.setText(f1.format(yesterdayPhase3 / 1000));
        	else
        		tyesterdayPhase3.setText("0.0");
        	
        	Log.i("baz", " In last week Values");
        	if(lastWeekPhase1 > 0)
        		tlastWeekPhase1.setText(f1.format(lastWeekPhase1 / 1000));
        	else
        		tlastWeekPhase1.setText("0.0");
        	
        	if(lastWeekPhase2 > 0)
        		tlastWeekPhase2.setText(f1.format(lastWeekPhase2 / 1000));
        	else
        		tlastWeekPhase2.setText("0.0");
        	
        	if(lastWeekPhase3 > 0)
        		tlastWeekPhase3.setText(f1.format(lastWeekPhase3 / 1000));
        	else
        		tlastWeekPhase3.setText("0.0");
        	
        	Log.i("baz", " In last month Values");
        	if(lastMonthPhase1 > 0)
        		tlastMonthPhase1.setText(f1.format(lastMonthPhase1 / 1000));
        	else
        		tlastMonthPhase1.setText("0.0");
        	
        	if(lastMonthPhase2 > 0)
        		tlastMonthPhase2.setText(f1.format(lastMonthPhase2 / 1000));
        	else
        		tlastMonthPhase2.setText("0.0");
        	
        	if(lastMonthPhase3 > 0)
        		tlastMonthPhase3.setText(f1.format(lastMonthPhase3 / 1000));
        	else
        		tlastMonthPhase3.setText("0.0");
        }
        
			//electricity
			if(Electricity && !isMulti_Tx){
				
				// Runs only for the single-transmitter setup; with multiple transmitters the
				// totals are filled in the isMulti_Tx block further down.
				double xcurrentUsage = mService.mBoilerControl.getCurrentElectricityWatts();
				if(xcurrentUsage > 0)
				{
					double kw = xcurrentUsage / 1000;
		        	Log.i("baz", "kw = " + Double.toString(kw));
		        	if(xcurrentUsage >= 1000)
		        	{
		        		if(electricity != null)
		        			electricity.setText(f2.format(kw) + " kW");
		        	}
		        	else if(electricity != null)
		        		electricity.setText(f3.format(xcurrentUsage) + " Watts");
				}
				else
				{
					electricity.setText("0.0 Watts");
				}
	        
	        // Cost is taken as minor units. At 100 or more it is shown in major units, for example
	        // 250 gives major symbol + "2.50 /hr". Below 100 it shows the minor amount with the
	        // minor-unit suffix, for example 45 gives "45.00" + minor + " /hr".
	        if(xcurrentCost>0){
	        	double pr=xcurrentCost/100;
	        	Log.i("baz", "pr = " + Double.toString(pr));
	        	if(xcurrentCost >= 100)
	        		pricing.setText(Get_Currency()+""+f2.format(pr)+" /hr");
	        	else
	        		pricing.setText(f2.format(xcurrentCost)+Get_Currency_SubUnits()+" /hr");
	        }
	        else
	    		pricing.setText(Get_Currency()+"0.0"+Get_Currency_SubUnits()+" /hr");
	        
	        // Battery icon by range: under 25 gives the 20 icon, 25–44 the 40 icon, 45–64 the 60
	        // icon, 65–84 the 80 icon, 85 and up full; for example 50 selects battery_level_60.
	        if(xbatteryLevel < 25)
	        battery_level.setBackgroundResource(R.drawable.battery_level_20);
	        else if(xbatteryLevel >= 25 && xbatteryLevel < 45)
	        battery_level.setBackgroundResource(R.drawable.battery_level_40);
	        else if(xbatteryLevel >= 45 && xbatteryLevel < 65)
	        battery_level.setBackgroundResource(R.drawable.battery_level_60);
	        else if(xbatteryLevel >= 65 && xbatteryLevel < 85)
	        battery_level.setBackgroundResource(R.drawable.battery_level_80);
	        else if(xbatteryLevel >= 85)
	        battery_level.setBackgroundResource(R.drawable.battery_level_100);
	        
	        // Signal icon by RSSI band: below -90 shows no signal, each 10-wide band above adds a
	        // step, and -60 or higher is full; for example -75 selects signal_strength_50.
	        if(xsignalRssi < -90)
	        	signal.setBackgroundResource(R.drawable.signal_strength_x);
	        else if(xsignalRssi >= -90 && xsignalRssi < -80)
	        	signal.setBackgroundResource(R.drawable.signal_strength_25);
	        else if(xsignalRssi >= -80 && xsignalRssi < -70)
	        	signal.setBackgroundResource(R.drawable.signal_strength_50);
	        else if(xsignalRssi >= -70 && xsignalRssi < -60)
	        	signal.setBackgroundResource(R.drawable.signal_strength_75);
	        else if(xsignalRssi >= -60)
	        	signal.setBackgroundResource(R.drawable.signal_strength_100);
	        
	        // For cost, yesterday not higher than the day before counts as good and gets the green
	        // down arrow; a higher yesterday gets the red up arrow. Equal costs also give green.
	        if(hyesterdayCost <= hdayBeforeCost)
	        	{
	        	image3.setBackgroundResource(R.drawable.arrow_down);
		        // setBackground exists only from API 16; on older devices the call throws
		        // NoSuchMethodError, an Error, and the catch falls back to the older
		        // setBackgroundDrawable.
		        try {
			            Drawable drawable = arrow_dn_grn.createPictureDrawable(40,45);
			            image3.setBackground(drawable);
			        } catch (Error e) {
			            Drawable drawable = arrow_dn_grn.createPictureDrawable(40,45);
			            image3.setBackgroundDrawable(drawable);
			        }
	        	}
	        else{
	        	try {
		            Drawable drawable = arrow_up_red.createPictureDrawable(40,45);
		            image3.setBackground(drawable);
		        } catch (Error e) {
		            Drawable drawable = arrow_up_red.createPictureDrawable(40,45);
		            image3.setBackgroundDrawable(drawable);
		        }
	        }
	        
	        
	        if(hlastWeekCost <= hweekBeforeCost)
	        	{
		        try {
			            Drawable drawable = arrow_dn_grn.createPictureDrawable(40,45);
			            image4.setBackground(drawable);
			        } catch (Error e) {
			            Drawable drawable = arrow_dn_grn.createPictureDrawable(40,45);
			            image4.setBackgroundDrawable(drawable);
			        }
	        	}
	        else{
	        	try {
		            Drawable drawable = arrow_up_red.createPictureDrawable(40,45);
		            image4.setBackground(drawable);
		        } catch (Error e) {
		            Drawable drawable = arrow_up_red.createPictureDrawable(40,45);
		            image4.setBackgroundDrawable(drawable);
		        }
	        }
	        
	        
	        if(hlastMonthCost <= hmonthBeforeCost)
	        	{
		        try {
			            Drawable drawable = arrow_dn_grn.createPictureDrawable(40,45);
			            image5.setBackground(drawable);
			        } catch (Error e) {
			            Drawable drawable = arrow_dn_grn.createPictureDrawable(40,45);
			            image5.setBackgroundDrawable(drawable);
			        }
	        	}
	        else{
	        	try {
		            Drawable drawable = arrow_up_red.createPictureDrawable(40,45);
		            image5.setBackground(drawable);
		        } catch (Error e) {
		            Drawable drawable = arrow_up_red.createPictureDrawable(40,45);
		            image5.setBackgroundDrawable(drawable);
		        }
	        }
	        
	        // Today's energy is shown in kWh with one decimal from 1000 up, for example 2340 gives
	        // "2.3 kWh". Below 1000 it is shown as whole "Watts".
	        if(xdayTotalWatts > 0)
	        	{
	        	double tkw = xdayTotalWatts / 1000;
	        	Log.i("baz", "tkw = " + Double.toString(tkw));
	        	if(xdayTotalWatts >= 1000)
	        		today_energy.setText(f1.format(tkw) + " kWh");
	        	else
	        		today_energy.setText(f3.format(xdayTotalWatts) + " Watts");
	        	}
	        else
	        	today_energy.setText("0.0 Watts");
	        
	        // Daily and period costs are always divided by 100 and shown in major units with two
	        // decimals, for example 1234 gives major symbol + "12.34".
	        if(xdayCost>0)
	        	today_cost.setText(Get_Currency()+""+f2.format(xdayCost/100));
	        else
	        	today_cost.setText(Get_Currency()+"0.0");
	        
	        // Period energy totals are divided by 1000 and shown in kWh with one decimal; zero or
	        // less shows "0.0 kWh".
	        if(hyesterday > 0)
	        	yesterday_energy.setText(f1.format(hyesterday / 1000) + " kWh");
	        else
	        	yesterday_energy.setText("0.0 kWh");

	        if(hlastWeek > 0)
	        	last_7_energy.setText(f1.format(hlastWeek / 1000) + " kWh");
	        else
	        	last_7_energy.setText("0.0 kWh");

	        if(hlastMonth > 0)
	        	last_30_energy.setText(f1.format(hlastMonth / 1000) + " kWh");
	        else
	        	last_30_energy.setText("0.0 kWh");
	       
	        
	        if(hyesterdayCost > 0)
	        	yesterday_cost.setText(Get_Currency()+""+f2.format(hyesterdayCost/100));
	        else
	        	yesterday_cost.setText(Get_Currency()+"0.0");

	        if(hlastWeekCost > 0)
	        	last_7_cost.setText(Get_Currency()+""+f2.format(hlastWeekCost/100));
	        else
	        	last_7_cost.setText(Get_Currency()+"0.0");

	        if(hlastMonthCost > 0)
	        	last_30_cost.setText(Get_Currency()+""+f2.format(hlastMonthCost/100));
	        else
	        	last_30_cost.setText(Get_Currency()+"0.0");
	        
		}else if(Electricity || Solar || isThreePhase){
			// Reached when the single electricity block did not run, that is in multi-transmitter
			// mode or with electricity off, while at least one energy source is enabled; it
			// reveals the yesterday electricity section.
			LinearLayout eleLayout = (LinearLayout) findViewById(R.id.ElectricityYest);
			eleLayout.setVisibility(View.VISIBLE);
		}
		
        
        
        // All multi-transmitter views and sums sit in one try, so any failure in lookup,
        // arithmetic or the adapter refresh is printed and stops the rest of this block.
        if(isMulti_Tx){
			try {
				
				TextView Current_Us = (TextView) findViewById(R.id.CurrentUsage);
				TextView Current_Cost = (TextView) findViewById(R.id.CurrentCost);
				TextView Total_Us = (TextView) findViewById(R.id.TotalUsage);
				TextView Total_Cost = (TextView) findViewById(R.id.TotalCost);
				
				// Live total usage follows the same watts and kW rule as the single-transmitter
				// view.
				double xcurrentUsage = mService.mBoilerControl.getCurrentElectricityTotal();
				
				if(xcurrentUsage > 0)
				{
					double kw = xcurrentUsage / 1000;
		        	Log.i("baz", "kw = " + Double.toString(kw));
		        	if(xcurrentUsage >= 1000)
		        		Current_Us.setText(f2.format(kw) + " kW");
		        	else
		        		Current_Us.setText(f3.format(xcurrentUsage) + " Watts");
				}
				else
				{
					Current_Us.setText("0.0 Watts");
				}
				
		        if(xcurrentCost>0){
		        	double pr=xcurrentCost/100;
		        	Log.i("baz", "pr = " + Double.toString(pr));
		        	if(xcurrentCost >= 100)
		        		Current_Cost.setText(Get_Currency()+""+f2.format(pr)+" /hr");
		        	else
		        		Current_Cost.setText(f2.format(xcurrentCost)+Get_Currency_SubUnits()+" /hr");
		        }
		        else
		        	Current_Cost.setText(Get_Currency()+"0.0"+Get_Currency_SubUnits()+" /hr");
		        
		        // Today's total is the sum of the six channel values in the newest
		        // ElectricityEvent, the last entry of Main.EZones; with an empty list it stays 0
		        // and shows "0.0 Wh".
		        double txdayTotalWatts = 0;
		        if(Main.EZones.size() > 0)
		        {
			        ElectricityEvent ele = Main.EZones.get(Main.EZones.size() - 1);
			        txdayTotalWatts = ele.todayPhase1 + ele.todayPhase2 + ele.todayPhase3 + ele.todayPhase4 + ele.todayPhase5 + ele.todayPhase6;
		        }
		        // For example, a sum of 1500 shows "1.50 kWh" and 640 shows "640 Wh".
		        if(txdayTotalWatts > 0)
					{
						double kw1 = txdayTotalWatts / 1000;
			        	Log.i("baz", "kw = " + Double.toString(kw1));
			        	if(txdayTotalWatts >= 1000)
			        		Total_Us.setText(f2.format(kw1) + " kWh");
			        	else
			        		Total_Us.setText(f3.format(txdayTotalWatts) + " Wh");
					}
					else
					{
						Total_Us.setText("0.0 Wh");
					}
		        
		        // Today's cost is the sum of the six channel costs from the same newest event, in
		        // minor units; an empty list leaves it at 0.
		        double txdayCost = 0;
		        if(Main.EZones.size() > 0)
		        {
			        ElectricityEvent ele = Main.EZones.get(Main.EZones.size() - 1);
			        txdayCost = ele.todayCost1 + ele.todayCost2 + ele.todayCost3 + ele.todayCost4 + ele.todayCost5 + ele.todayCost6;
		        }
			        // From 100 up it shows major units with " /hr", for example 350 gives major
			        // symbol + "3.50 /hr". Below 100 it shows the minor amount without a rate
			        // suffix.
			        if(txdayCost > 0)
			        {
			        	double pr = txdayCost / 100;
			        	Log.i("baz", "pr = " + Double.toString(pr));
			        	if(txdayCost >= 100)
			        		Total_Cost.setText(Get_Currency()+""+f2.format(pr) + " /hr");
			        	else
			        		Total_Cost.setText(f2.format(txdayCost) + Get_Currency_SubUnits());
			        }
			        else
			        {
			        	Total_Cost.setText(Get_Currency()+""+"0.0"+Get_Currency_SubUnits());
			        }
			        // Refreshes the transmitter list after the totals, so the list rows show data
			        // from the same refresh.
			        Main.Txadapter.notifyDataSetChanged();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        
      
        //Heating menu
		if(Heat){
		// Multi-zone mode shows the zone list and hides the single-zone scroll view and its signal
		// and battery icons; INVISIBLE keeps their layout space.
		if(Main.MZHeat)
		{
			((ListView) findViewById(R.id.MultizoneList)).setVisibility(View.VISIBLE);
			((ScrollView) findViewById(R.id.scrollViewHeat1)).setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.signal1)).setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.battery1)).setVisibility(View.INVISIBLE);
		}
		else
		{
			((ListView) findViewById(R.id.MultizoneList)).setVisibility(View.INVISIBLE);
			((ScrollView) findViewById(R.id.scrollViewHeat1)).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.signal1)).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.battery1)).setVisibility(View.VISIBLE);
		}
		// Feeds the zone adapter from the shared device array; failures are printed so the
		// single-zone fields below are still filled.
		try {
			Main.MZadapter.process(IntuitionZonePrivateData.mDeviceArray);
			Main.MZadapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// The heating widgets and command buttons are looked up on every refresh, so a rebuilt
		// page gets its new views wired up.
		heat_current =(TextView) this.findViewById(R.id.heat_current);
		heat_status =(TextView) this.findViewById(R.id.heat_status);
		heat_required =(TextView) this.findViewById(R.id.heat_required);
		heat_untill =(TextView) this.findViewById(R.id.heat_untill);
		
		heat_battery=(ImageView) this.findViewById(R.id.battery1);
        heat_signal=(ImageView) this.findViewById(R.id.signal1);
        heat_mark=(ImageView) this.findViewById(R.id.heat_mark);
        
        comfort =(ImageButton) this.findViewById(R.id.comfort_button);
        boost =(ImageButton) this.findViewById(R.id.boost_button);
        standby =(ImageButton) this.findViewById(R.id.standby_button);
        away =(ImageButton) this.findViewById(R.id.away_button);
        
        pendingimg = (ImageView) this.findViewById(R.id.HeatPending);
        pendingtxt = (TextView) this.findViewById(R.id.HeatPendingText);
        
        // show the pending marker when any flag outside 0xC0000 is set
        if(pendingimg != null && pendingtxt != null)
        {
        	// For example, flags equal to 0x40000 hide the marker, while 0x40001 shows it, because
        	// bit 0 lies outside the masked pair.
        	if((heatConfFlags & ~786432) != 0)
        	{
        		pendingimg.setVisibility(View.VISIBLE);
        		pendingtxt.setVisibility(View.VISIBLE);
        	}else
        	{
        		pendingimg.setVisibility(View.INVISIBLE);
        		pendingtxt.setVisibility(View.INVISIBLE);
        	}
        }
        
    	// The current temperature is shown with one decimal, such as "21.5 °C"; zero or below
    	// shows "0.0 °C".
    	if(heatcurrentHeat > 0)
		{
  			Log.i("Heat-data", "current : " + heatcurrentHeat);
  			heat_current.setText(f1.format(heatcurrentHeat)+" "+degreeSign+"C");
		}
		else
		{
			heat_current.setText("0.0 "+degreeSign+"C");
		}
  
    	  Log.i("Heat-data", "heat_state : " + heattempState);
    	  Log.i("Heat-data", "heat_flag : " + heattempFlag);
  
    		// The label comes from the state index, then at most one flag rule applies in priority
    		// order: 0x10 replaces it with "Away", 0x20 with "Holiday", 0x4 appends " (Boost)",
    		// and 0x1000 appends " (Safety Switch)". For example, state 1 with flags 0x4 gives
    		// "Comfort (Running) (Boost)".
    		String label = "Unknown";
    		if(heattempState <= 7)
 			{
    			label = state_labels[heattempState];
 			}
    		// flag keeps the 0x10 result so the "until" logic below can show "-" for the same
    		// case.
    		int flag = heattempFlag & 0x10;
    		if (flag != 0)
 			{
    			label = "Away";
 			}
    		else if ((heattempFlag & 0x20) != 0)
 			{
    			label = "Holiday";
 			}
    		else if ((heattempFlag & 0x4) != 0)
 			{
    			label = label + " (Boost)";
 			}
    		else if ((heattempFlag & 0x1000) != 0)
 			{
    			label = label + " (Safety Switch)";
 			}
  			heat_status.setText(label);
  		
  
  			// Mask 0x30 covers both the 0x10 and 0x20 bits, so either one shows the disabled icon.
  			// Otherwise states 1, 5 and 7 count as running.
  			if((heattempFlag & 0x30) != 0)
  				heat_mark.setBackgroundResource(R.drawable.heating_disabled);
  			else if(heattempState == 1 || heattempState == 5|| heattempState == 7)
  				heat_mark.setBackgroundResource(R.drawable.heating_running);
  			else
  				heat_mark.setBackgroundResource(R.drawable.heating_off);
  		
  			
  			// With the 0x10 bit set, no end time is shown; otherwise a positive timestamp is
  			// formatted and zero or less shows "-".
  			if (flag != 0)
			{
				heat_untill.setText("-");
			}
  			else if(heattempUntill > 0)
  			{
  				
  				// df and format2 are configured but never used to format anything; only format1
  				// and format3 produce the shown text.
  				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  				df.setTimeZone(TimeZone.getTimeZone("GMT"));
  				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
  				
 		       	// The until value is in seconds and is turned into milliseconds; all formatting
 		       	// below uses GMT, so the shown time is UTC, not local time.
 		       	long time = heattempUntill * 1000L;
 		       	cal.setTimeInMillis(time);
 		       	
 		       	Log.i("Heat-data", "heat_until : " + heattempUntill);
 		       	
 		       	
 		       	Date d = cal.getTime();
 		       	
 		       	Log.i("Heat-data", "heat_until : " + d.toGMTString());
 		       
 		       
 		       
 		      SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
 		      SimpleDateFormat format2 = new SimpleDateFormat("dd");
 		      format2.setTimeZone(TimeZone.getTimeZone("GMT"));
		 	  format1.setTimeZone(TimeZone.getTimeZone("GMT"));
		 	  String heat_final_date = format1.format(d);
		 	 Log.i("Heat-data", "heat_format_date : " + heat_final_date);
		 	SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");
		 	format3.setTimeZone(TimeZone.getTimeZone("GMT"));
		 	String heat_final_time = format3.format(d);
		 	
		 	Date d1 = new Date();
		 	Log.i("Heat-data", "heat_format_date : " + d.toGMTString());
		 	Log.i("Heat-data", "heat_format_date : " + d1.toString());
		 	
		 	// Whole UTC days since the epoch for the target and for now. For example, a target of
		 	// 90,000,000 ms and a now of 100,000,000 ms both give day 1, so dif is 0 and the date
		 	// reads "Today". Other differences keep the dd/MM/yyyy date.
		 	int intd = (int) (time / 86400000);
 	        Log.i("Heat-data", "total days from date : " + intd);
 	       int intd1 = (int) (d1.getTime() / 86400000);
 	      Log.i("Heat-data", "total days from today : " + intd1);
 	      
 	     int dif = intd - intd1;
 	    Log.i("Heat-data", "total differnce : " + dif);
 	    

 	   if(dif == 0)
 	   {
 		  heat_final_date = "Today";  
 	   }else if(dif == -1)
 	   {
 		  heat_final_date = "Yesterday";
 	   }
 	   else if(dif == 1)
 	   {
 		  heat_final_date = "Tomorrow";
 	   }
 	
		 	
 	      // The result reads like "14:30, Tomorrow".
 	      heat_untill.setText(heat_final_time+", "+heat_final_date);
  			}
  			else
  			{
  				heat_untill.setText("-");
  			}
    	  
  		
  		if(heatrequiredHeat > 0)
 		{
   			Log.i("Heat-data", "required : " + heatrequiredHeat);
   			heat_required.setText(f1.format(heatrequiredHeat)+" "+degreeSign+"C");
 		}
 		else{
 			heat_required.setText("0.0 "+degreeSign+"C");
 		}
    	  
    	  
    	  Log.i("Heat-data", "heat_battery : " + heatbatteryLevel);
        // Heating battery icon by value range: under 1800 gives the lowest icon, then breaks at
        // 2100, 2500 and 2900; for example 2200 selects battery_level_60.
        if(heatbatteryLevel < 1800)
        heat_battery.setBackgroundResource(R.drawable.battery_level_20);
        else if(heatbatteryLevel >= 1800 && heatbatteryLevel < 2100)
            heat_battery.setBackgroundResource(R.drawable.battery_level_40);
        else if(heatbatteryLevel >= 2100 && heatbatteryLevel < 2500)
            heat_battery.setBackgroundResource(R.drawable.battery_level_60);
        else if(heatbatteryLevel >= 2500 && heatbatteryLevel < 2900)
            heat_battery.setBackgroundResource(R.drawable.battery_level_80);
        else if(heatbatteryLevel >= 2900)
            heat_battery.setBackgroundResource(R.drawable.battery_level_100);
        
        Log.i("Heat-data", "heat_signal : " + heatsignalRssi);
        // Same RSSI bands as the electricity signal icon.
        if(heatsignalRssi < -90)
        heat_signal.setBackgroundResource(R.drawable.signal_strength_x);
        else if(heatsignalRssi >= -90 && heatsignalRssi < -80)
            heat_signal.setBackgroundResource(R.drawable.signal_strength_25);
        else if(heatsignalRssi >= -80 && heatsignalRssi < -70)
            heat_signal.setBackgroundResource(R.drawable.signal_strength_50);
        else if(heatsignalRssi >= -70 && heatsignalRssi < -60)
            heat_signal.setBackgroundResource(R.drawable.signal_strength_75);
        else if(heatsignalRssi >= -60)
            heat_signal.setBackgroundResource(R.drawable.signal_strength_100);
        
        
        // The buttons are looked up again on every refresh, so the listener is set again to cover
        // newly created button views.
        comfort.setOnClickListener(this);
        boost.setOnClickListener(this);
        standby.setOnClickListener(this);
        away.setOnClickListener(this);
		}
		
		//water menu
		if(isWater){
			// Water multi-zone mode works like heating, except the hidden views use GONE and give
			// up their layout space.
			if(Main.MZWater)
		{
			((ListView) findViewById(R.id.MultizoneWaterList)).setVisibility(View.VISIBLE);
			((ScrollView) findViewById(R.id.scrollViewWater1)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.signal2)).setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.battery2)).setVisibility(View.INVISIBLE);
		}
		else
		{
			((ListView) findViewById(R.id.MultizoneWaterList)).setVisibility(View.GONE);
			((ScrollView) findViewById(R.id.scrollViewWater1)).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.signal2)).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.battery2)).setVisibility(View.VISIBLE);
		}
		// Feeds the water zone adapter from the second shared device array before the single-zone
		// fields are filled.
		try {
			Main.WMZadapter.process(IntuitionZonePrivateData.mDeviceArray2);
			Main.WMZadapter.notifyDataSetChanged();
		} catch (Error e) {
			e.printStackTrace();
		}
		
		
		
		water_current =(TextView) this.findViewById(R.id.water_current);
		water_status =(TextView) this.findViewById(R.id.water_status);
		water_required =(TextView) this.findViewById(R.id.water_required);
		water_untill =(TextView) this.findViewById(R.id.water_untill);
		
		water_battery=(ImageView) this.findViewById(R.id.battery2);
        water_signal=(ImageView) this.findViewById(R.id.signal2);
        water_mark=(ImageView) this.findViewById(R.id.water_mark);
       
        
    	if(watercurrentHeat > 0)
		{
  			Log.i("Water-data", "current : " + watercurrentHeat);
  			water_current.setText(f1.format(watercurrentHeat)+" "+degreeSign+"C");
		}
		else
		{
			water_current.setText("0.0 "+degreeSign+"C");
		}
  
    	  Log.i("Water-data", "water_state : " + watertempState);
    	  Log.i("Water-data", "water_flag : " + watertempFlag);
  
    		// Same label rules as heating but with water_labels, except that 0x4 replaces the
    		// label with "More Hot Water" instead of appending to it.
    		String label = "Unknown";
    		if(watertempState <= 7)
 			{
    			label = water_labels[watertempState];
 			}
    		int flag = watertempFlag & 0x10;
    		if (flag != 0)
 			{
    			label = "Away";
 			}
    		else if ((watertempFlag & 0x20) != 0)
 			{
    			label = "Holiday";
 			}
    		else if ((watertempFlag & 0x4) != 0)
 			{
    			label = "More Hot Water";
 			}
    		else if ((watertempFlag & 0x1000) != 0)
 			{
    			label = label + " (Safety Switch)";
 			}
  			water_status.setText(label);
  		
  
  			// The same 0x30 mask and running states 1, 5 and 7 pick the water icon.
  			if((watertempFlag & 0x30) != 0)
  				water_mark.setBackgroundResource(R.drawable.waterdisabled);
  			else if(watertempState == 1 || watertempState == 5|| watertempState == 7)
  				water_mark.setBackgroundResource(R.drawable.waterrunning);
  			else
  				water_mark.setBackgroundResource(R.drawable.wateroff);
  		
  			
  			if (flag != 0)
			{
				water_untill.setText("-");
			}
  			else if(watertempUntill > 0)
  			{
  				
  				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  				df.setTimeZone(TimeZone.getTimeZone("GMT"));
  				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
 		       	long time = watertempUntill * 1000L;
 		       	cal.setTimeInMillis(time);
 		       
 		       	Log.i("water-data", "water_until : " + watertempUntill);
 		       	
 		       	
 		       	Date d = cal.getTime();
 		       	Log.i("water-data", "water_until : " + d.toGMTString());
 		      SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
 		     SimpleDateFormat format2 = new SimpleDateFormat("dd");
 		     format2.setTimeZone(TimeZone.getTimeZone("GMT"));
		 	 format1.setTimeZone(TimeZone.getTimeZone("GMT"));
		 	 
		 	 String water_final_date = format1.format(d);
		 	Log.i("water-data", "water_format_date : " + water_final_date);
		 	SimpleDateFormat format3 = new SimpleDateFormat("HH:mm");
		 	format3.setTimeZone(TimeZone.getTimeZone("GMT"));
		 	String water_final_time = format3.format(d);
		 	
		 	Date d1 = new Date();
		 	
		 	Log.i("water-data", "water_format_date : " + d.toGMTString());
		 	Log.i("water-data", "water_format_date : " + d1.toString());
		 	
		 	
		 	
 		 // Same UTC day-difference rule as heating: dif 0, -1 and 1 become Today, Yesterday and
 		 // Tomorrow; other values keep dd/MM/yyyy.
 		 int intd = (int) (time / 86400000);
	        Log.i("Water-data", "total days from date : " + intd);
	       int intd1 = (int) (d1.getTime() / 86400000);
	       Log.i("Water-data", "total days from today : " + intd1);
	       
	     int dif = intd - intd1;
	     Log.i("Heat-data", "total differnce : " + dif);
	     

	   if(dif == 0)
	   {
		   water_final_date = "Today";  
	   }else if(dif == -1)
	   {
		   water_final_date = "Yesterday";
	   }
	   else if(dif == 1)
	   {
		   water_final_date = "Tomorrow";
	   }
	
		 	
	       water_untill.setText(water_final_time+", "+water_final_date);
  			}
  			else
  			{
  				water_untill.setText("-");
  			}
    	  
  		
  		if(waterrequiredHeat > 0)
 		{
   			Log.i("water-data", "required : " + waterrequiredHeat);
   			water_required.setText(f1.format(waterrequiredHeat)+" "+degreeSign+"C");
 		}
 		else{
 			water_required.setText("0.0 "+degreeSign+"C");
 		}
    	  
    	  
    	  Log.i("water-data", "water_battery : " + waterbatteryLevel);
        // Same value bands as the heating battery icon.
        if(waterbatteryLevel < 1800)
        water_battery.setBackgroundResource(R.drawable.battery_level_20);
        else if(waterbatteryLevel >= 1800 && waterbatteryLevel < 2100)
            water_battery.setBackgroundResource(R.drawable.battery_level_40);
        else if(waterbatteryLevel >= 2100 && waterbatteryLevel < 2500)
            water_battery.setBackgroundResource(R.drawable.battery_level_60);
        else if(waterbatteryLevel >= 2500 && waterbatteryLevel < 2900)
            water_battery.setBackgroundResource(R.drawable.battery_level_80);
        else if(waterbatteryLevel >= 2900)
            water_battery.setBackgroundResource(R.drawable.battery_level_100);
        
        Log.i("water-data", "water_signal : " + watersignalRssi);
        if(watersignalRssi < -90)
        water_signal.setBackgroundResource(R.drawable.signal_strength_x);
        else if(watersignalRssi >= -90 && watersignalRssi < -80)
            water_signal.setBackgroundResource(R.drawable.signal_strength_25);
        else if(watersignalRssi >= -80 && watersignalRssi < -70)
            water_signal.setBackgroundResource(R.drawable.signal_strength_50);
        else if(watersignalRssi >= -70 && watersignalRssi < -60)
            water_signal.setBackgroundResource(R.drawable.signal_strength_75);
        else if(watersignalRssi >= -60)
            water_signal.setBackgroundResource(R.drawable.signal_strength_100);
		}

        // These yesterday min, max and average values are read even when no energy page is
        // enabled, but they are shown only inside the block below.
        double hyesterdayWattsMin = mService.mBoilerControl.getHyesterdayWattsMin();
		double hyesterdayWattsMax = mService.mBoilerControl.getHyesterdayWattsMax();
		double hyesterdayWattsave = mService.mBoilerControl.getHyesterdayWattsave();
		
		double syesterdayWattsMin = mService.mBoilerControl.getSyesterdayWattsMin();
		double syesterdayWattsMax = mService.mBoilerControl.getSyesterdayWattsMax();
		double syesterdayWattsave = mService.mBoilerControl.getSyesterdayWattsave();
		double syesterdayWattsImort = mService.mBoilerControl.getSyesterdayWattsImort();
        
        // This block writes views found earlier, whether or not the solar page exists; each value
        // is divided by 1000 and shown with two decimals, for example 3456 gives "3.46 kW".
        if(isSolar || isElectricity || isThreePhase)
        {
        if(syesterdayWattsMax > 0)
			generated_max_solar.setText(""  + f2.format(syesterdayWattsMax / 1000) + " kW");
		else
			generated_max_solar.setText("0.0 kW");
		
		if(syesterdayWattsave > 0)
			generated_ave_solar.setText("" + f2.format(syesterdayWattsave / 1000) + " kW");
		else
			generated_ave_solar.setText("0.0 kW");
		
		if(syesterdayWattsImort > 0)
			imported_total.setText("" + f2.format(syesterdayWattsImort / 1000) + " kWh");
		else
			imported_total.setText("0.0 kW");
			
		
		if(hyesterdayWattsMax > 0)
			max_2.setText(f2.format(hyesterdayWattsMax / 1000) + " kW");
		else
			max_2.setText("0.0 kW");
		
		if(hyesterdayWattsMin > 0)
			min_2.setText(f2.format(hyesterdayWattsMin / 1000) + " kW");
		else
			min_2.setText("0.0 kW");
		
		if(hyesterdayWattsave > 0)
			avg_2.setText(f2.format(hyesterdayWattsave / 1000) + " kW");
		else
			avg_2.setText("0.0 kW");
		
		// CO2 values are shown as given with two decimals in kg, without dividing by 1000.
		if(hyesterdayCo2 > 0)
			yesterday_co2.setText(f2.format(hyesterdayCo2) + " kg");
		else
			yesterday_co2.setText("0.0 kg");
		
		if(hlastWeekCo2 > 0)
			week_co2.setText(f2.format(hlastWeekCo2) + " kg");
		else
			week_co2.setText("0.0 kg");
		
		if(hlastMonthCo2 > 0)
			month_co2.setText(f2.format(hlastMonthCo2) + " kg");
		else
			month_co2.setText("0.0 kg");
			
        }
        
		
		//solar menu
		if(isSolar){
			// The local syesterday shadows the public field of the same name, which this method
			// does not change.
			double syesterday = mService.mBoilerControl.getSyesterday();
			double sdayBefore = mService.mBoilerControl.getSdayBefore();
			double slastWeek = mService.mBoilerControl.getSlastWeek();
			double sweekBefore = mService.mBoilerControl.getSweekBefore();
			double slastMonth = mService.mBoilerControl.getSlastMonth();
			double smonthBefore = mService.mBoilerControl.getSmonthBefore();
			double syesterdayExported = mService.mBoilerControl.getSyesterdayExported();
			double sdayBeforeExported = mService.mBoilerControl.getSdayBeforeExported();
			double slastWeekExported = mService.mBoilerControl.getSlastWeekExported();
			double sweekBeforeExported = mService.mBoilerControl.getSweekBeforeExported();
			double slastMonthExported = mService.mBoilerControl.getSlastMonthExported();
			double smonthBeforeExported = mService.mBoilerControl.getSmonthBeforeExported();
			double sLifeTimeSolar = mService.mBoilerControl.getsLifeTimeSolar();
			double sLifeTimeExported = mService.mBoilerControl.getsLifeTimeExported();
			
	        // Live generation follows the watts rule: 1000 or more gives kW with two decimals, 1
	        // to 999 gives whole watts, and zero or less gives "0.0 Watts".
	        if(xcurrentGenerated > 0)
	        {
	        	double kw = xcurrentGenerated / 1000;
	        	Log.i("baz", "skw = " + Double.toString(kw));
	        	if(xcurrentGenerated >= 1000)
	        		zero_main.setText(f2.format(kw) + " kW");
	        	else
	        		zero_main.setText(f3.format(xcurrentGenerated) + " Watts");
	        }
	        else
	        {
	        	zero_main.setText("0.0 Watts");
	        }
	        
	        // Export text starts with "Exporting" only when export is positive; with zero it shows
	        // just "0.0 Watts".
	        if(xcurrentExport > 0)
	        {
					double kw = xcurrentExport / 1000;
		        	Log.i("baz", "sekw = " + Double.toString(kw));
					if(xcurrentExport >= 1000)
						exporting_zero_watt.setText("Exporting "+ f2.format(kw) + " kW");
					else
						exporting_zero_watt.setText("Exporting "+ f3.format(xcurrentExport) + " Watts");
						
			        }
			        else
			        {
			        	exporting_zero_watt.setText("0.0 Watts");
			        }
	        
	        //solar others
	        if(xdayGenerated > 0)
	        {
	        	// Today's generation and export totals show kWh with one decimal from 1000 up, and
	        	// whole "Watts" below 1000.
	        	double kw = xdayGenerated / 1000;
	        	Log.i("baz", "stkw = " + Double.toString(kw));
	        	if(xdayGenerated >= 1000)
	        		today_genrated.setText(f1.format(kw) + " kWh");
	        	else
	        		today_genrated.setText(f3.format(xdayGenerated) + " Watts");
	        }
	        else
	        {
	        	today_genrated.setText("0.0 Watts");
	        }
	        if(xdayExport > 0)
	        {
	        	double kw = xdayExport / 1000;
	        	Log.i("baz", "stkew = " + Double.toString(kw));
	        	if(xdayExport >= 1000)
	        		today_export.setText(f1.format(kw) + " kWh");
	        	else
	        		today_export.setText(f3.format(xdayExport) + " Watts");
	        }
	        else
	        {
	        	today_export.setText("0.0 Watts");
	        }
	        	
	        // Period and lifetime solar totals are divided by 1000 and shown in kWh with one
	        // decimal.
	        if(syesterday > 0)
	        	yesterday_genrated.setText(f1.format(syesterday / 1000) + " kWh");
	        else
	        	yesterday_genrated.setText("0.0 kWh");

	        if(slastWeek > 0)
	        	last_7_genrated.setText(f1.format(slastWeek / 1000) + " kWh");
	        else
	        	last_7_genrated.setText("0.0 kWh");

	        if(slastMonth > 0)
	        	last_30_genrated.setText(f1.format(slastMonth / 1000) + " kWh");
	        else
	        	last_30_genrated.setText("0.0 kWh");
	        
	        if(sLifeTimeSolar > 0)
	        	since_genrated.setText(f1.format(sLifeTimeSolar / 1000) + " kWh");
	        else
	        	since_genrated.setText("0.0 kWh");

	        if(syesterdayExported > 0)
	        	yesterday_export.setText(f1.format(syesterdayExported / 1000) + " kWh");
	        else
	        	yesterday_export.setText("0.0 kWh");

	        if(slastWeekExported > 0)
	        	last_7_export.setText(f1.format(slastWeekExported / 1000) + " kWh");
	        else
	        	last_7_export.setText("0.0 kWh");

	        if(slastMonthExported > 0)
	        	last_30_export.setText(f1.format(slastMonthExported / 1000) + " kWh");
	        else
	        	last_30_export.setText("0.0 kWh");
	        
	        if(sLifeTimeExported > 0)
	        	since_export.setText( f1.format(sLifeTimeExported / 1000) + " kWh");
	        	else
	        	since_export.setText("0.0 kWh");
			
	        

	        // For generation the colours are the reverse of cost: a rise is good and gets the
	        // green up arrow, while no rise (equal included) gets the red down arrow. The same API
	        // 16 fallback applies.
	        if(syesterday <= sdayBefore)
	        {
			        try {
			            Drawable drawable = arrow_dn_red.createPictureDrawable(40,45);
			            image13.setBackground(drawable);
			        } catch (Error e) {
			            Drawable drawable = arrow_dn_red.createPictureDrawable(40,45);
			            image13.setBackgroundDrawable(drawable);
			        }
	        }
	        else
		        {
			        try {
	                    Drawable drawable = arrow_up_grn.createPictureDrawable(40,45);
	                    image13.setBackground(drawable);
	                } catch (Error e) {
	                    Drawable drawable = arrow_up_grn.createPictureDrawable(40,45);
	                    image13.setBackgroundDrawable(drawable);
	                }
			        
		        }
	        if(slastWeek <= sweekBefore)
		        {
			        try {
			            Drawable drawable = arrow_dn_red.createPictureDrawable(40,45);
			            image14.setBackground(drawable);
			        } catch (Error e) {
			            Drawable drawable = arrow_dn_red.createPictureDrawable(40,45);
			            image14.setBackgroundDrawable(drawable);
			        }
		        }
	        else
		        {  
			        try {
	                    Drawable drawable = arrow_up_grn.createPictureDrawable(40,45);
	                    image14.setBackground(drawable);
	                } catch (Error e) {
	                    Drawable drawable = arrow_up_grn.createPictureDrawable(40,45);
	                    image14.setBackgroundDrawable(drawable);
	                }
		        }
	        if(slastMonth<=smonthBefore)
		        {
			        try {
			            Drawable drawable = arrow_dn_red.createPictureDrawable(40,45);
			            image15.setBackground(drawable);
			        } catch (Error e) {
			            Drawable drawable = arrow_dn_red.createPictureDrawable(40,45);
			            image15.setBackgroundDrawable(drawable);
			        }
		        }
	        else
		        {
			        try {
	                    Drawable drawable = arrow_up_grn.createPictureDrawable(40,45);
	                    image15.setBackground(drawable);
	                } catch (Error e) {
	                    Drawable drawable = arrow_up_grn.createPictureDrawable(40,45);
	                    image15.setBackgroundDrawable(drawable);
	                }
		        }
	        

		}else if(isSolar || isElectricity || isThreePhase){
			// Reached when the solar page is off but another energy source is on; it reveals the
			// yesterday solar section on another page.
			LinearLayout eleLayout = (LinearLayout) findViewById(R.id.SolarYest);
			eleLayout.setVisibility(View.VISIBLE);
		}
    }
	
	
	/**
	 * Reads the currency index each time from the "CurrCode" preference, with index 0 when none is
	 * stored. Main.Currencies must hold that index, or get throws.
	 */
	private String Get_Currency(){
		SharedPreferences pref=getSharedPreferences(PREFSFILE_NAME,Context.MODE_PRIVATE);
		int ct=pref.getInt("CurrCode", 0);
			return Main.Currencies.get(ct).Major;
	}
	
	/**
	 * Same index as Get_Currency, but returns the minor-unit suffix used for sub-unit amounts.
	 */
	private String Get_Currency_SubUnits(){
		SharedPreferences pref=getSharedPreferences(PREFSFILE_NAME,Context.MODE_PRIVATE);
		int ct=pref.getInt("CurrCode", 0);
			return Main.Currencies.get(ct).Minor;
	}

	
	/**
	 * Needs a control object, because the zone is read before the switch.
	 */
	public void onClick(View view){
		// Commands go to the zone of the last heating reading, as Controls_Activity_Step2 words them.
		String zone = "," + mService.mBoilerControl.getHeattempZone();
		// Each button opens the confirm dialog with its own title, icon, description and command
		// text; nothing is sent until the dialog's action button is pressed.
		switch(view.getId()){
		case R.id.comfort_button:
			performAction("Comfort", R.drawable.comfort, "The 'Comfort' command will forward the next heating period as per the timeclock for your selected zone.", "COMFORT" + zone);
			break;
		case R.id.boost_button:
			performAction("Boost", R.drawable.boost, "The 'Boost' command will toggle boost mode on or off for the zone you select below. Tick or untick a zone to toggle boost mode on or off respectively.", "BOOST,ON" + zone);
			break;
		case R.id.standby_button:
			performAction("Standby", R.drawable.standby, "The 'Standby' command will take the selected zone out of the current heating period.", "STANDBY" + zone);
			break;
		case R.id.away_button:
			// Away sends "SET,AWAY" with no zone suffix, unlike the other three commands.
			performAction("Away", R.drawable.away, "Away mode will put all zones into a low-power mode; turning off heating and hot water and saving unit battery life.", "SET,AWAY");
			break;
		}
		
	}

	/**
	 * Sends a command and arranges that exactly one of three handler messages ends the wait:
	 * MSG_RECIEVED from the service, MSG_NOT_SENT, or TIMEOUT. With mService null nothing is shown
	 * or sent.
	 */
	public void performActionNext(String cmd){
		
		if(mService != null){
			// The last argument false makes the progress dialog non-cancelable, so only a handler
			// message removes it.
			pd = ProgressDialog.show(SystemViewActivity.this, null, "Performing Action ....", true, false);
			// Only when the send is accepted does a 15000 + 5000 = 20000 ms timer start; a reply
			// before then cancels it in the MSG_RECIEVED case.
			if(mService.sendChatMsg(cmd)){
				timer = new Timer();
				// TimerTask runs on the Timer's own thread, so it posts a message instead of
				// touching the dialog directly.
				timer.schedule(new TimerTask() {
					public void run() {
						if(pd != null)
							mHandler.sendEmptyMessage(TIMEOUT);
						
					}
				}, 15000 + 5000);
			}
			else
			{
				// A rejected send is also sent through the handler, so pd is dismissed and the
				// alert shown on the main thread.
				if(pd != null)
					mHandler.sendEmptyMessage(MSG_NOT_SENT);
			}
		}
	}
	
	
	//Alert Dialog at Square Center
	public void performAction(String text, int btnImg, String msg,final String cmd){
		// Builds a centred, wrap-content custom dialog from customdialog. Close only dismisses it;
		// the action button dismisses it and then sends cmd.
		final Dialog dialog = new Dialog(SystemViewActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.customdialog);
		Window window=dialog.getWindow();
		
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		
		TextView tv=(TextView)dialog.findViewById(R.id.text);
		tv.setText(text);
		TextView tvd=(TextView)dialog.findViewById(R.id.message);
		tvd.setText(msg);		
		ImageButton Done_Button =(ImageButton) dialog.findViewById(R.id.action_button);
		Done_Button.setImageResource(btnImg);
		
		ImageButton close= (ImageButton) dialog.findViewById(R.id.close_button);
		
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// The dialog is dismissed before the send, so the progress dialog from performActionNext
		// is not stacked under it.
		Done_Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				performActionNext(cmd);
			}
		});
		
		dialog.show();
	}

	public void showAlert(String result)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Alert!").setMessage(result)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				// Left empty because the Ok button of an AlertDialog dismisses it without extra
				// code.
				public void onClick(DialogInterface dialog,int id) {
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
		return;
	}

	
	//shared preference
	public void clearpreference(){
		 // commit writes synchronously, so the blanked credentials are saved before the handler
		 // opens Login.
		 if(getSharedPreferences(PREFSFILE_NAME, Context.MODE_PRIVATE) != null)
	        	getSharedPreferences(PREFSFILE_NAME, Context.MODE_PRIVATE).edit().putString(SystemViewActivity.PREF_NAME, "")
	            	.putString(SystemViewActivity.PREF_PASS, "")
	            	.putString(SystemViewActivity.PREF_UID, "")
	            	.commit();
	}

	
}
