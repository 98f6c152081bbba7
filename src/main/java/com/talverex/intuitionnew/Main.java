/*
 * Shows a full-screen splash of two SVG images and then routes the user on from saved login data.
 * onCreate first creates the shared static event lists and the three adapters that other screens
 * read from this class. A tap on the layout, or a CountDownTimer reaching three seconds, reads the
 * saved name and password from the PREFSFILE_NAME preferences file. It opens the main view when
 * both are non-blank and Login otherwise, finishing the splash each time. onResume replaces the
 * timer and onPause cancels it, so routing happens only while the splash is in front.
 */
package com.talverex.intuitionnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class Main extends Activity{
	
	
		/**
		 * Built in onCreate; being static, it outlives this activity and is replaced each time
		 * onCreate runs.
		 */
		public static Intent ViewIntent;
    	/**
    	 * The one pending splash timer; onCreate, onResume, onPause and the tap handler all cancel
    	 * or replace whatever this field holds.
    	 */
    	CountDownTimer count;
		/**
		 * Read from the "display" preferences file on tap and only printed; routing does not
		 * depend on it.
		 */
		public boolean displayOn;
		/**
		 * These three keys hold the saved login in the PREFSFILE_NAME file; ManageAccount and
		 * Setting write the same keys.
		 */
		private static final String PREF_NAME = "prefIntuitionUsername";
		private static final String PREF_PASS = "prefIntuitionPassword";
		private static final String PREF_UID = "prefIntuitionBoilerId";
		public  static final String PREF_DISPLAY = "prefdisplay";
		public static final String PREFSFILE_NAME = "com.org.intuition";
		public static final String PREF_POWER = "display";
		public static MZAdapter MZadapter;
		public static WMZAdapter WMZadapter;
		public static TXAdapter Txadapter;
		 public static  IntuitionZonePrivateData Zones;
		 public static  ArrayList<ElectricityEvent> EZones;
		 public static  IntuitionZonePrivateData ZoneNames;
		 public static  boolean MZHeat;
		 public static  boolean MZWater;
		ImageView LogoView;
	    ImageView IntuitionView;
	    FrameLayout l1;
	    SharedPreferences prefDisp;
		public static SharedPreferences pref;
		
		public Intent loginIntent;
		public  String userName;
	    public  String userPassword;
	    public  String userBoilerId;

	    /**
	     * volatile makes a reassigned list visible across threads; adding to or removing from the
	     * list itself is not guarded.
	     */
	    public static volatile ArrayList<Currency> Currencies = new ArrayList<Currency>();
	
		   @Override
		   public void onCreate(Bundle savedInstanceState) {
		      super.onCreate(savedInstanceState);
		      // The shared lists and adapters are set up before anything else, because other
		      // screens read Main's static fields directly; Multi_Tx and hotwater set up their own
		      // only when they find them missing.
		      EZones = new ArrayList<ElectricityEvent>();
		      IntuitionZonePrivateData.mDeviceArray = new ArrayList<>();
		      IntuitionZonePrivateData.mDeviceArray2 = new ArrayList<>();
		      // Each adapter is bound to one of these lists. The lists are later emptied in place,
		      // as clearpreference does, so the adapters keep seeing the same objects. They outlive
		      // the splash, so they hold the application's context, not this activity.
		      MZadapter = new MZAdapter(getApplicationContext(), IntuitionZonePrivateData.mDeviceArray);
		      WMZadapter = new WMZAdapter(getApplicationContext(), IntuitionZonePrivateData.mDeviceArray2);
		      Txadapter = new TXAdapter(getApplicationContext(), EZones);
		      Localize.requestTariffSymbols();
		    	  
		      SVG svg = SVGParser.getSVGFromResource(getResources(),R.raw.owl_logo);
		      SVG svg1 = SVGParser.getSVGFromResource(getResources(),R.raw.intuitionsplash);
		      
		      // requestWindowFeature must run before setContentView, or Android throws because
		      // content was already added.
		      requestWindowFeature(Window.FEATURE_NO_TITLE);
		      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		      setContentView(R.layout.splash);
		      l1= (FrameLayout)findViewById(R.id.frameLayout1_splash);  
		       LogoView = (ImageView)findViewById(R.id.logo);
		       LogoView.setImageDrawable(svg.createPictureDrawable());
		       LogoView.setScaleType(ScaleType.CENTER_INSIDE);
		       IntuitionView = (ImageView)findViewById(R.id.text);
		       // The picture is drawn at a fixed 400 by 800 size, and FIT_START scales it to fit
		       // while aligning it to the top-left.
		       IntuitionView.setImageDrawable(svg1.createPictureDrawable(400, 800));
		       IntuitionView.setScaleType(ScaleType.FIT_START);  
		     
		       loginIntent = new Intent(Main.this, Login.class);
		       
		       ViewIntent = new Intent(Main.this, intuition.class);
		       

		      // A tap skips the wait; the timer is cancelled first so its onFinish cannot route a
		      // second time.
		      l1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						count.cancel();
						pref = getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE);
						prefDisp = getSharedPreferences(PREF_POWER, MODE_PRIVATE);
						if (prefDisp != null) {
						   displayOn =  prefDisp.getBoolean(PREF_POWER, false);
						   System.out.println("display value in main "+displayOn);
						   
						}
						if (pref != null) {
						   userName = pref.getString(PREF_NAME, null);
						   userPassword = pref.getString(PREF_PASS, null);
						   userBoilerId = pref.getString(PREF_UID, null);	
						}
						// Only name and password decide the target: a missing value goes to Login,
						// a name "bob" with password "  " trims to "" and goes to Login, and "bob"
						// with "pw" opens the main view.
						if(userName!=null&&userPassword!=null)
		                {
		                	 if(userName.trim().equalsIgnoreCase("")||userPassword.trim().equalsIgnoreCase("") )
		                	 {
		                		 System.out.println("in blank");
		                		 		// finish only marks the splash to close, so startActivity
		                		 		// still works and the splash is not left on the back
		                		 		// stack.
		                		 		finish();
		                		 		startActivity(loginIntent);
		                	 }
		                	 else
		                	 {
		                	 System.out.println("in auto login");
		                	 finish();
		                	 startActivity(ViewIntent);
		                	 }
		                }
		                else
		                {
		               	 System.out.println("in null");
		               		finish();
	                		startActivity(loginIntent);
		                }
					
					}
				});
		      
		      // Runs 3000 ms in all, ticking every 10 ms into an empty onTick; only onFinish does
		      // work.
		      count = new CountDownTimer(3000,10) {

					public void onTick(long millisUntilFinished) {

					}

					public void onFinish() 
					{
						count.cancel();
					
						pref = getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE);
						if (pref != null) {
							userName = pref.getString(PREF_NAME, null);
							userPassword = pref.getString(PREF_PASS, null);
							userBoilerId = pref.getString(PREF_UID, null);
						}
		                // Same three-way choice as the tap handler, on values read fresh when the
		                // timer ends.
		                if(userName!=null&&userPassword!=null)
		                {
		                	 if(userName.trim().equalsIgnoreCase("")||userPassword.trim().equalsIgnoreCase("") )
		                	 {
		                		 System.out.println("in blank");
		                		 		finish();
		                		 		startActivity(loginIntent);
		                	 }
		                	 else
		                	 {
		                	 System.out.println("in auto login");
		                	 finish();
		                	 startActivity(ViewIntent);
		                	 }
		                }
		                else
		                {
		               	 System.out.println("in null");
		               		finish();
	                		startActivity(loginIntent);
		                }
					}
				};
			   
		      	count.start();
		   }
		   
		   
		   @Override
		protected void onResume() {
			super.onResume();
			 System.out.println("%%%% in on resume");
			// stop the running splash timer so only one of them can fire
			if (count != null) {
				count.cancel();
			}
			// Each resume starts a full three seconds again, so a user coming back to the splash
			// waits the whole time.
			count = new CountDownTimer(3000,10) {

				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() 
				{
					count.cancel();
				
					pref = getSharedPreferences(PREFSFILE_NAME, MODE_PRIVATE);
					if (pref != null) {
						userName = pref.getString(PREF_NAME, null);
						userPassword = pref.getString(PREF_PASS, null);
						userBoilerId = pref.getString(PREF_UID, null);
					}
	                if(userName!=null&&userPassword!=null)
	                {
	                	 if(userName.trim().equalsIgnoreCase("")||userPassword.trim().equalsIgnoreCase("") )
	                	 {
	                		 System.out.println("in blank");
	                		 		finish();
	                		 		startActivity(loginIntent);
	                	 }
	                	 else
	                	 {
	                	 System.out.println("in auto login");
	                	 finish();
	                	 startActivity(ViewIntent);
	                	 }
	                }
	                else
	                {
	               	 System.out.println("in null");
	               		finish();
                		startActivity(loginIntent);
	                }
				}
			};
		   
	      	count.start();
		}

		@Override
		protected void onPause() {
			super.onPause();
			// The splash routes only while it is shown; onResume starts the three seconds again.
			count.cancel();
		}
		   
		   
			/**
			 * Ends the whole app process at once, so no open activity gets onPause or onDestroy.
			 */
			public static void Exit() {

				Process.killProcess(Process.myPid());
			}
}
