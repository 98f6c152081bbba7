/*
 * Hosts the app's tab screen (Monitor, an optional Controls tab, and Settings). On each start it
 * binds to and starts ElectricControlService and checks the subscription for the stored system id.
 * CheckSub builds a query URL. SubCheck sends it through webRequestHelper off the main thread,
 * parses the JSON reply and passes the outcome to cb_Subscription, which records it and posts a
 * message to mHandler. On the main thread mHandler shows a connection toast or, for a lapsed
 * subscription, ShowMessageSub, which uses getDaysDiffFromString to pick one of three notices.
 * Choosing OK on a suspended account blanks the stored credentials and opens Login.
 */
package com.talverex.intuitionnew;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.JsonReader;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.talverex.controls.Controls_Activity;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class intuition extends TabActivity
{
	/**
	 * Set by onServiceConnected and valid only while mBound is true, which onStop checks before
	 * unbinding and removing the listener.
	 */
	ElectricControlService mService;
	private boolean mBound = false;
	
	/**
	 * Keys in the "com.org.intuition" preferences that clearpreference blanks; PREF_UID also holds
	 * the id that CheckSub sends as MacID.
	 */
	private static final String PREF_NAME = "prefIntuitionUsername";
	private static final String PREF_PASS = "prefIntuitionPassword";
	private static final String PREF_UID = "prefIntuitionBoilerId";
	private String mMessageText = null;
	/**
	 * Built on the first ShowMessageSub call and reused afterwards, so later shows keep the first
	 * message text and the first days value.
	 */
	private AlertDialog subDialog = null;
	private AlertDialog alternateDialog = null;
	private boolean subChecked = false;
	/**
	 * Kept in a field so PassDataToMonitor can add extras to the Monitor tab's intent after
	 * onCreate.
	 */
	private Intent monitorIntent;
	/**
	 * What codes handled by mHandler; cb_Subscription and the listener post them from threads
	 * other than the main one.
	 */
	private static final int MSG_UPDATE_RCVD = 1;
	private static final int MSG_SUBBED_RCVD = 2;
	private static final int MSG_CONN_ERR_RCVD = 3;
	private boolean isSubscribed;
	/**
	 * Expiry string taken from the server's result field, in year-month-day form, which
	 * ShowMessageSub splits on '-' and getDaysDiffFromString parses.
	 */
	private String expiredDate;
	/**
	 * Read in onCreate; if either this or isWater is true, the Controls tab is added between
	 * Monitor and Settings.
	 */
	private boolean isHeat;
	private boolean isWater;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Log.i("intuition-android", "App Running...");
		// The display preference and the system-type flags from "com.org.intuition" decide which
		// tabs are built below.
		prefDisp= getSharedPreferences(PREF_POWER, MODE_PRIVATE);
		prefType = getSharedPreferences("com.org.intuition", MODE_PRIVATE);
			

		if(prefDisp != null)
		{
			
			Log.i("devlog", "display check");
			displayOn = prefDisp.getBoolean(PREF_DISPLAY, false);
			isHeat=prefType.getBoolean("isHeat", false);
			isWater=prefType.getBoolean("isWater", false);
			System.out.println("display value "+ displayOn);

		}
		TabHost tabHost = getTabHost();
		
		// Tab icons are drawn from raw SVG resources as PictureDrawables.
		SVG svg = SVGParser.getSVGFromResource(getResources(),R.raw.monitor);
		SVG svg2 = SVGParser.getSVGFromResource(getResources(),R.raw.control);
		SVG svg3 = SVGParser.getSVGFromResource(getResources(),R.raw.settings);
		
		PictureDrawable pd = svg.createPictureDrawable();
		PictureDrawable pd2 = svg2.createPictureDrawable();
		PictureDrawable pd3 = svg3.createPictureDrawable();
		
		TabSpec mspec = tabHost.newTabSpec("Monitor");
	       mspec.setIndicator("Monitor", pd);
	       monitorIntent = new Intent(this, SystemViewActivity.class);    
	       mspec.setContent(monitorIntent);
	       
	       // The controls tab is only shown for heating or hot water systems
	       TabSpec spec2 = null ;
	       if(isHeat||isWater)
	       {
	        spec2 = tabHost.newTabSpec("Controls");
	       spec2.setIndicator("Controls", pd2);
	        Intent controlsIntent = new Intent(this, Controls_Activity.class);
	        spec2.setContent(controlsIntent);
	       }
	       TabSpec spec3 = tabHost.newTabSpec("Settings");
	       spec3.setIndicator("Settings", pd3);
	       Intent setting = new Intent(this, Setting.class);
	       spec3.setContent(setting);
	     // Removing any existing tabs first keeps the order Monitor, Controls, Settings whenever
	     // the tabs are rebuilt.
	     tabHost.clearAllTabs();
	       tabHost.addTab(mspec);
	       if(isHeat||isWater)
	        tabHost.addTab(spec2);
	     tabHost.addTab(spec3);

	   }

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.i("intuition-android", "App Started");
		// Binding delivers mService through mConnection; the separate startService call keeps the
		// service running after onStop unbinds.
		Intent intent = new Intent(this, ElectricControlService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		Intent i1 = new Intent(getBaseContext(), ElectricControlService.class);
		startService(i1);
		// Runs on every start, so the subscription notice can appear again each time the activity
		// returns to the foreground.
		CheckSub();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		Log.i("intuition-android", "App Stopped");
		if(mBound)
		{
			unbindService(mConnection);
			mBound = false;
			// Removing the listener stops boilerMsgRcvdEvent from writing into this activity while
			// it is stopped.
			mService.removeListener(mAppBcListener);
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Takes the text stored by boilerMsgRcvdEvent as the title once, then clears it; a later
		// show with no new message keeps the previous title because the dialog object is reused.
		if((mMessageText != null))
		{
			dialog.setTitle(mMessageText);
			mMessageText = null;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id)
		{
			// Only id 0 is built; any other id returns null.
			case 0:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setIcon(R.drawable.icon_old);
				builder.setTitle("Unknown Message");
				builder.setPositiveButton("OK", null);
				dialog = builder.create();
				break;
			}
		}
		
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is not passed to super.onKeyDown, so the default back handling that would close the
		// tab activity never runs.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void PassDataToMonitor(Bundle bundle)
	{
			// Stores the bundle under "DataReceived" on the Monitor tab's intent.
			monitorIntent.putExtra("DataReceived", bundle);
	}
	
	public ElectricControlListener mAppBcListener = new ElectricControlListener()
	{
		@Override
		public void boilerOnlineStateChanged(boolean newState)
		{
			
		}

		@Override
		public void boilerMsgRcvdEvent(String msg)
		{
			// The text is kept for onPrepareDialog; the handler message posted here is only
			// logged.
			mMessageText = msg;
			mHandler.sendEmptyMessage(MSG_UPDATE_RCVD);	
		}

		@Override
		public void logoutMsgRecevd(boolean check) {
					
		}

		@Override
		public void boilerSystemStateChanged(int state)
		{
		
		}

		@Override
		public void commsStateChanged(boolean state) {
			
			
		}

		@Override
		public void screenRefereshEvent(boolean refresh) {
			
			
		}
	};

	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The binder is cast to the service's own binder class, so this connection works only
			// with the local ElectricControlService.
			ElectricControlService.BoilerControlBinder binder = (ElectricControlService.BoilerControlBinder) service;
			mService = binder.getService();
			mBound = true;
			mService.addListener(mAppBcListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			// Only the flag is cleared; the listener stays registered with the old service object.
			mBound = false;
		}
	};
	
	public boolean displayOn;
	SharedPreferences prefDisp, prefType;
	public static final String PREF_POWER = "display";
	public static final String PREF_DISPLAY = "prefdisplay";

	/**
	 * Created on the main thread, so messages posted from SubCheck's background thread are handled
	 * where dialogs and toasts can be shown.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_UPDATE_RCVD:
				{
					Log.i("intuition-android", "status updated");
					break;
				}
				
				case MSG_SUBBED_RCVD:
				{
					Log.i("intuition-android", "status updated");
					// A subscribed result is only logged; ShowMessageSub relies on expiredDate,
					// which cb_Subscription sets only when success is false.
					if(!isSubscribed)
						ShowMessageSub();
					
					
					break;
				}
				
				case MSG_CONN_ERR_RCVD:{
					{
						Toast.makeText(getApplicationContext(),"Unable to connect - check your internet connection.",Toast.LENGTH_LONG).show();
					}
				}
				// falls through to the default handling
				default:
					super.handleMessage(msg);
			}
		}
	};
	

	
	private void CheckSub(){
		
		subChecked = false;
		
		SharedPreferences prefIds = getSharedPreferences("com.org.intuition", 0);
		
		// A stored system id is required; when it is null the check is skipped entirely.
		String strMacID = prefIds.getString(PREF_UID, null);
		// This branch reposts CheckSub every 2000 ms on a fresh Handler until the id no longer
		// matches the empty literal.
		if(strMacID=="")
		{
			// Try again later until an id is available
			Handler mHandler = new Handler();
			Runnable rannable = new Runnable(){

				@Override
				public void run() {
					CheckSub();
					
				}
				
			};
			mHandler.postDelayed(rannable, 2000);
			return;
		}
		
		if(strMacID != null){
			
			StringBuilder sb = new StringBuilder();
			sb.append("https://www.monitor.example/api/system/sub_check_sajax.php");
			sb.append("?");
			StringBuilder postDataBuilder = new StringBuilder();
			// The id is sent as a single MacID query parameter; SubCheck later splits the URL at
			// '?' to separate the endpoint from this query.
			postDataBuilder.append("MacID=").append(strMacID);
			String query = postDataBuilder.toString().trim();
			sb.append(query);
			
			String url = sb.toString();
			
			SubCheck shTask = new SubCheck();
			
			try
			{
				// get() waits for doInBackground to finish before CheckSub returns; any failure is
				// only printed.
				shTask.execute(url).get();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
	private void cb_Subscription(boolean success, String subState){
		
		// "Conn" is the marker SubCheck sets when webRequestHelper returned CONNERROR; the toast
		// is queued, and the normal subscription handling still follows with success false.
		if(subState == "Conn")
		{
			mHandler.sendEmptyMessage(MSG_CONN_ERR_RCVD);
		}
		
		isSubscribed = success;
		// On failure the status string is kept as the expiry date that ShowMessageSub formats.
		if(!isSubscribed)
			expiredDate = subState;
				
		mHandler.sendEmptyMessage(MSG_SUBBED_RCVD);
	}
	
	private void ShowMessageSub(){
		
		String msg="";
		// Splitting year-month-day on '-' gives result[0] as the year, result[1] as the month and
		// result[2] as the day, which the notices print as day/month/year.
		String[] result = expiredDate.split("-");
		long days = getDaysDiffFromString(expiredDate);
		

		
	
		// Thresholds are applied as follows: 37 or more days means suspended, 30 to 36 days gives
		// a countdown of 37 minus days (33 days gives 4), and fewer than 30 days gives the general
		// notice.
		if(days>=37)
		{	
			msg = "Your subscription expired on " + result[2] + "/" + result[1] + "/" + result[0] + " and " +									
					"your access to the system has been suspended. Please purchase a subscription at " +									
					"http://www.vendor.example/index.php/subs to continue use of the Acme Monitor system.\n"+
					"\n"+
					"Subscribing will provide you with:\n"+
					"- unrestricted access to the online dashboard, including on-demand configuration " +
					"of your system from anywhere in the world\n\n"+
					"- real-time and historical data access to your electricity monitoring and/or heating system"+"\n\n"+
					"- all firmware and system updates as soon as they are released\n\n"+
					"- unlimited technical support from our dedicated support team\n\n"+"\n"+ 
					"If you have any issue subscribing, or believe that this message is in error, please " +
					"raise a support ticket at https://support.vendor.example";
		}
		else if(days>=30)
		{
			msg = "Your subscription expired on " + result[2] + "/" + result[1] + "/" + result[0] + " " +									
					"and your access to the system will be suspended in " + String.valueOf(37-days) + " days. Please purchase "+									
					"a subscription at http://www.vendor.example/index.php/subs to ensure continued use of " +									
					"the Acme Monitor system.\n\n"+
					"Subscribing will provide you with:\n"+
					"- unrestricted access to the online dashboard, including on-demand configuration " +
					"of your system from anywhere in the world\n\n"+
					"- real-time and historical data access to your electricity monitoring and/or heating system"+"\n\n"+
					"- all firmware and system updates as soon as they are released\n\n"+
					"- unlimited technical support from our dedicated support team"+"\n\n\n"+ 
					"If you have any issue subscribing, or believe that this message is in error, please " +
					"raise a support ticket at https://support.vendor.example";
		}	
		else
		{
			msg = "Your subscription has recently expired and your access to the system may be limited or " +									
					"suspended in future. Please purchase a subscription at http://www.vendor.example/index.php/subs to "+									
					"ensure continued use of the Acme Monitor system.\n";
					msg +="\nSubscribing will provide you with:\n"+
					"- unrestricted access to the online dashboard, including on-demand configuration " +
					"of your system from anywhere in the world\n\n"+
					"- real-time and historical data access to your electricity monitoring and/or heating system"+"\n\n"+
					"- all firmware and system updates as soon as they are released\n\n"+
					"- unlimited technical support from our dedicated support team"+"\n\n\n"+ 
					"If you have any issue subscribing, or believe that this message is in error, please " +
					"raise a support ticket at https://support.vendor.example";
		
		}
		if(subDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setIcon(R.drawable.icon);
			builder.setTitle("Subscription Expired");
			final SpannableString text = new SpannableString(msg);
			Linkify.addLinks(text,Linkify.WEB_URLS);
			builder.setMessage(text);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Only above 37 days does OK blank the stored credentials and return to Login
					// with CLEAR_TOP; at exactly 37 the suspended text shows, but OK only closes
					// the dialog, and the days value is the one captured when the dialog was first
					// built.
					if(days>37){
						Intent intent = new Intent(getApplicationContext(),Login.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						System.out.println("********here 2");
						clearpreference();
						
						finish();
						startActivity(intent);
						
					}
					
				}
			});
			
			subDialog = builder.create();
		}
		
		// The message view exists only after show(), so the movement method that makes the Linkify
		// spans clickable is set afterwards.
		subDialog.show();
		 ((TextView)subDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

	}
	public void clearpreference()
	{
		// Writes empty strings rather than removing the keys; commit() writes synchronously.
		SharedPreferences prefDeets=getSharedPreferences("com.org.intuition", 0);
		if(prefDeets != null){
			prefDeets.edit().
			putString(PREF_NAME ,"")
			.putString(PREF_PASS ,"")
			.putString(PREF_UID, "")
			.commit();
			
		}
	}
	/**
	 * Returns the whole days between today and the given yyyy-M-dd date, or 0 if parsing fails.
	 */
	public static long getDaysDiffFromString(String strMyDate){
		long days =0;
		try{
			/**
			 * Get the date in required format
			 */
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-M-dd");
			// Formatting and then parsing today drops the time of day, so both dates count from
			// midnight.
			Date currentDate = sd.parse(sd.format(new Date()));
			
			
			Date myDate = sd.parse(strMyDate);
			String str ="2019-04-04";
			Date maxPeriodDate = sd.parse(str);
			
			// Math.abs makes the order of the dates irrelevant: a date 10 days past and one 10
			// days ahead both give 10.
			long diff = Math.abs(currentDate.getTime() - myDate.getTime());
			/**
			 * Before 4th April 2019, count the time up to that date plus 30 days.
			 */
			if(currentDate.before(maxPeriodDate)){
				long total = Math.abs(maxPeriodDate.getTime() - currentDate.getTime());
				diff = 30L*24*60*60*1000 +total;
			}
			// Divides by 86,400,000 ms per day; integer division drops partial days.
			days = diff/(60*60*24*1000);
		}catch (Exception e) {
			System.out.println("exception "+e);
		}
		
		return days;
	}
	
	private class SubCheck extends AsyncTask<String,Integer,Long>
	{
		@Override
		protected Long doInBackground(String... urls)
		{
			// Splits the URL from CheckSub at '?'; query[1] is the MacID parameter string.
			String[] query = urls[0].split("\\?");
			String response = webRequestHelper.PostWebRequest(query[0], query[1]);
			
			String[] result = null;
			Boolean status = false;
			// Kept as the status when the reply has no result field or fails to parse.
			String subStatus = "0000-00-00";
			try
			{
				JsonReader reader = new JsonReader(new StringReader(response));
				reader.beginObject();
				
				while(reader.hasNext())
				{
					String name = reader.nextName();
					if(name.equals("success"))
						status = reader.nextBoolean();
					
					if(name.equals("result"))
					{
						// The result value is comma-separated, and only its first field is used,
						// as the expiry date.
						String subState = reader.nextString();   
						result = subState.split(",");
						
						subStatus = result[0];
						
						
					}
					if(name.equals("error"))
					{
						// The error text is read past and discarded.
						reader.nextString();
					}
				}
				
				reader.endObject();
			}
			
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// A connection failure replaces the status with "Conn", which cb_Subscription maps to
			// the connection toast.
			if(response=="CONNERROR")
				subStatus = "Conn";
			
			// Called on the background thread; cb_Subscription only sets fields and posts to
			// mHandler.
			cb_Subscription(status, subStatus);
			
			return null;
		}
	}
	
	
	

}
