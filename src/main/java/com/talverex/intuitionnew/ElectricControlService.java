/*
 * An Android service that keeps one XMPP session open to the selected monitoring hub, turns the
 * hub's published readings and chat messages into calls on an ElectricControl model, and tells
 * registered ElectricControlListener objects about each change. startBoilerControl picks or builds
 * the model from the saved hub id and calls connectXMPP. A worker thread then connects, logs in,
 * loads the account's private data (plugin list, selected device, currency), saves settings, opens
 * a chat and announces presence. Success posts EVT_XMPP_CONNECTED to mHandler, which starts three
 * HTTP history requests on their own threads; their parsed JSON also lands in the model. Smack's
 * own reconnection is off, so connection callbacks and mHandler schedule retries through timers.
 * The listener queue decides between foreground behaviour and a background cycle that connects
 * only for short periods.
 */
package com.talverex.intuitionnew;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.PEPListener;
import org.jivesoftware.smackx.PEPManager;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.PEPEvent;
import org.jivesoftware.smackx.packet.PEPItem;
import org.jivesoftware.smackx.packet.PEPPubSub;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.provider.AdHocCommandDataProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.PEPGeolocProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.provider.EventProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemProvider;
import org.jivesoftware.smackx.pubsub.provider.ItemsProvider;
import org.jivesoftware.smackx.search.UserSearch;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectricControlService extends Service {
	/**
	 * Handed to every bound client so it can reach this instance directly through getService and
	 * then register with addListener.
	 */
	private final IBinder mBinder = new BoilerControlBinder();
	/**
	 * Rebuilt on each connect attempt in connectXMPP that finds no live connection.
	 */
	private ConnectionConfiguration mXmppConfig = null;
	/**
	 * Created after login, only to fetch the account's private data.
	 */
	private PrivateDataManager mPrivateDataMgr = null;
	/**
	 * Replaced by every connectXMPP call that finds no live connection; disconnectXMPP closes it
	 * but keeps the reference, so isConnected is the test used elsewhere.
	 */
	private XMPPConnection mXmppConnection = null;
	/**
	 * Set to null by disconnectXMPP and not assigned anywhere else in this class.
	 */
	private PEPManager mPEPMgr = null;

	// state variables
	public boolean mNetworkOnline = false;
	/**
	 * Set from the hub's roster presence by mRosterListener and reported through
	 * fireBoilerOnlineStateChangeEvent.
	 */
	public boolean mBoilerOnline = false;
	/**
	 * Null until connectXMPP has loaded private data and opened the chat, and null again after
	 * disconnectXMPP; sendChatMsg refuses to send while it is null.
	 */
	private Chat mBoilerChat = null;
	/**
	 * Guards the one-time registration of Smack parsers per service instance; ProviderManager
	 * itself is a process-wide singleton.
	 */
	private boolean SmackConfigured = false;
	/**
	 * Plugin flags last saved in preferences, reloaded after each login and compared with the
	 * server's plugin list to decide whether the screen layout must change; each one defaults to
	 * true.
	 */
	private boolean solarCheck = true;
	private boolean electricityCheck = true;
	private boolean MtxCheck = true;
	private boolean threePhaseCheck = true;
	private boolean heatCheck = true;
	private boolean hot_watercheck = true;
	/**
	 * True between startBoilerControl and stopBoilerControl; onStartCommand uses it to choose
	 * between a first start and a restart.
	 */
	private boolean BoilerControlStarted = false;
	/**
	 * When true, neither the connection callbacks nor the reconnect handler start a new
	 * connection; enterBackground sets it and onStartCommand clears it.
	 */
	private boolean bXmppNoReconnect = false;
	/**
	 * Set by enterBackground and cleared by exitBackground.
	 */
	private boolean bInBackground = false;
	public String mHeatingState = "Status: -";
	/**
	 * The single pending 20-second retry; disconnectXMPP cancels and clears it.
	 */
	private Timer mXmppReconnectTimer = null;
	/**
	 * Fires five minutes after enterBackground to open a short background session.
	 */
	private Timer mBackgroundServiceStartTimer = null;
	/**
	 * Fires one minute after a background session starts, to close it again.
	 */
	private Timer mBackgroundServiceStopTimer = null;

	/**
	 * Holds the last plugin name scanned by connectXMPP.
	 */
	public static String plugs;

	/**
	 * Partial wake lock held from onCreate to onDestroy, so the CPU keeps running for the
	 * connection and timers while the screen is off.
	 */
	private PowerManager.WakeLock mWakeLock = null;

	// external components
	public ElectricControl mBoilerControl = null;

	/**
	 * Name of the private SharedPreferences file that holds the credentials, the hub id, the
	 * plugin flags, the system type and the background options.
	 */
	public static final String APP_ID = "com.org.intuition";

	// saved shared prefs
	private String mXmppUsername = null;
	/**
	 * Both credentials are reread from preferences on every connectXMPP call, and the username is
	 * also sent with each history request.
	 */
	private String mXmppPassword = null;

	// listeners
	private static Queue<ElectricControlListener> listeners = new ConcurrentLinkedQueue<ElectricControlListener>();

	// timer event codes
	private static final int EVT_LOCATION_TIMER_FIRED = 1;
	/**
	 * Codes posted to mHandler: timers, HTTP threads and Smack callbacks run on other threads and
	 * use these codes to move the work onto the handler's thread.
	 */
	private static final int EVT_RECONNECT_TIMER_FIRED = 2;
	private static final int EVT_LOCATION_TIMEOUT_TIMER_FIRED = 3;
	private static final int EVT_XMPP_FAILURE = 4;
	private static final int EVT_XMPP_DISCONNECTED = 5;
	private static final int EVT_XMPP_CONNECTED = 6;
	private static final int EVT_GAS_DATA_TIMER_FIRED = 7;
	private static final int EVT_BACKGROUND_START_TIMER_FIRED = 8;
	private static final int EVT_BACKGROUND_STOP_TIMER_FIRED = 9;

	/**
	 * Created while the service object is constructed, so it runs on the thread that builds the
	 * service, normally the main thread, and handles one event at a time.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Preferences are reread for each message, so a change to the notification option
			// applies from the next event on.
			final SharedPreferences settings = getSharedPreferences(APP_ID,
					MODE_PRIVATE);
			final boolean bBackGrndMsgs = settings.getBoolean(
					"prefIntuitionBGNotifications", false);

			switch (msg.what) {
			case ElectricControlService.EVT_XMPP_CONNECTED:
				// These extra steps run only while no listener is registered, that is during a
				// background session or with no screen attached.
				if (listeners.isEmpty()) {

					if (bBackGrndMsgs) {
						sendNotification("Intuition System Message",
								"XMPP Connected", 4);
					}

					Log.i("baz", "starting bg location");
					mHandler.sendEmptyMessage(ElectricControlService.EVT_LOCATION_TIMER_FIRED);
				}
				Log.i("baz", "Requesting electricity data");

				// All three history requests run on their own threads, so they can finish in any
				// order; each one fires a state change event when its data is stored.
				requestElectricityData();
				Log.i("baz", "Requesting solar data");

				requestSolarData();
				Log.i("baz", "Requesting threePhase data");

				requestThreePhaseData();
				break;

			case ElectricControlService.EVT_XMPP_FAILURE:
				// Reached only for a conflict or system-shutdown stream error; stopping here
				// schedules no retry from this path.
				stopBoilerControl();
				if (listeners.isEmpty()) {
					sendNotification("Intuition System Message",
							"XMPP Failure, not reconnecting", 5);
				}
				break;

			case ElectricControlService.EVT_XMPP_DISCONNECTED:
				if (listeners.isEmpty() && bBackGrndMsgs) {
					sendNotification("Intuition System Message",
							"XMPP Disconnected", 3);
				}
				break;

			case ElectricControlService.EVT_RECONNECT_TIMER_FIRED:
				Log.i("ElectricControlService",
						"handling reconnect message");

				// A timer scheduled before enterBackground may still fire; this flag keeps it from
				// reconnecting.
				if (!bXmppNoReconnect) {
					if (listeners.isEmpty() && bBackGrndMsgs) {
						sendNotification("Intuition System Message",
								"XMPP Reconnecting..", 2);
					}

					// connectXMPP returns at once while the connection is still up, so a late
					// duplicate timer does nothing more.
					connectXMPP();
				}
				break;

			case ElectricControlService.EVT_BACKGROUND_START_TIMER_FIRED:
				Log.i("baz", "Starting bg xmpp");

				// bXmppNoReconnect stays true from enterBackground, so a drop during this short
				// session is not retried.
				connectXMPP();

				// Cancelling first keeps at most one stop timer pending.
				if (mBackgroundServiceStopTimer != null) {
					mBackgroundServiceStopTimer.cancel();
				}

				mBackgroundServiceStopTimer = new Timer();
				mBackgroundServiceStopTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Log.i("baz", "mBackgroundServiceStopTimer Fired");
						mHandler.sendEmptyMessage(ElectricControlService.EVT_BACKGROUND_STOP_TIMER_FIRED);
					}
				}, 1 * 60000);

				break;

			case ElectricControlService.EVT_BACKGROUND_STOP_TIMER_FIRED:
				Log.i("baz", "stopping background");
				// Only while no screen is listening: one that came back meanwhile keeps the connection.
				if (listeners.isEmpty()) {
					// When the background option is on, enterBackground schedules the next start
					// timer. This gives a repeating cycle of five minutes disconnected and one
					// minute connected.
					enterBackground();
				}

				break;
			}
		}
	};

	/**
	 * Rounds to c decimal places by scaling, rounding to a long and scaling back; for example
	 * 3.14159 with c = 2 gives round(314.159) = 314, then 314 / 100 = 3.14.
	 */
	public double roundToDecimals(double d, int c) {
		long temp = Math.round(d * Math.pow(10, c));
		return temp / Math.pow(10, c);
	}

	// service intent methods
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("ElectricControlService", "onStartCommand");

		// Any explicit start turns back on the automatic reconnection that enterBackground
		// disabled.
		bXmppNoReconnect = false;

		if (!BoilerControlStarted) {
			startBoilerControl();
		} else {
			// Restart XMPP if necessary.
			if (BoilerControlStarted && (mXmppConnection == null || !mXmppConnection.isConnected())) {
				// Restarts only a started service that has no live connection. The two-second
				// pause blocks the calling thread and gives any disconnect thread started by
				// stopBoilerControl time to run before a new connection is built.
				stopBoilerControl();

				try {
					Thread.sleep(2000);
				} catch (InterruptedException ie) {

				}
				startBoilerControl();
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed; the redelivered
		// intent may then be null, and this method never reads it.
		return Service.START_STICKY;
	}

	public IBinder onBind(Intent intent) {
		Log.i("ElectricControlService", "onBind");
		return mBinder;
	}

	/**
	 * Local binder: clients in the same process cast the IBinder to this type and call getService
	 * to reach the running instance.
	 */
	public class BoilerControlBinder extends Binder {
		public ElectricControlService getService() {
			return ElectricControlService.this;
		}
	}

	@Override
	public void onCreate() {
		Log.i("ElectricControlService", "onCreate");

		final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A partial wake lock keeps the CPU on but lets the screen turn off; it is acquired once
		// per service instance here.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"ElectricControlService");
		mWakeLock.acquire();
	}

	@Override
	public void onDestroy() {
		Log.i("ElectricControlService", "onDestroy");

		// Closes the session first; the wake lock is checked for null because onCreate is the only
		// place it is set.
		stopBoilerControl();

		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}

	@Override
	public boolean onUnbind(Intent arg0) {
		Log.i("ElectricControlService", "unbind");

		// Returning true makes the system call onRebind instead of onBind when a client binds
		// again after all clients had unbound.
		return true;
	}

	/**
	 * Drops the connection without a retry. When the background option is set, it also arranges a
	 * short reconnect five minutes (5 * 60000 ms) later.
	 */
	public void enterBackground() {

		final SharedPreferences settings = getSharedPreferences(APP_ID,
				MODE_PRIVATE);
		final boolean bBackGrndSvc = settings.getBoolean(
				"prefIntuitionBGService", false);

		Log.i("baz", "Entering Background");

		bInBackground = true;
		// Must be set before disconnectXMPP, so the close callback sees it and schedules no
		// reconnect.
		bXmppNoReconnect = true;

		disconnectXMPP();

		if (bBackGrndSvc) {
			Log.i("baz", "starting bg timer");

			// Only one start timer is kept, so calling this twice restarts the five-minute wait.
			if (mBackgroundServiceStartTimer != null) {
				mBackgroundServiceStartTimer.cancel();
			}

			mBackgroundServiceStartTimer = new Timer();
			mBackgroundServiceStartTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.i("baz", "background timer fired");
					mHandler.sendEmptyMessage(ElectricControlService.EVT_BACKGROUND_START_TIMER_FIRED);
				}
			}, 5 * 60000);
		}
	}

	/**
	 * Clears only the background flag; reconnection stays disabled until onStartCommand clears
	 * bXmppNoReconnect.
	 */
	public void exitBackground() {
		bInBackground = false;
	}

	/**
	 * Posts the user and hub id to the three-phase history endpoint on a new thread, then stores
	 * three per-phase totals each for yesterday, last week and last month.
	 */
	public void requestThreePhaseData() {
		final Thread thread = new Thread() {
			public void run() {
				String jid = mXmppUsername;
				// Assumes connectXMPP has already read the username and that mBoilerControl
				// exists; the handler calls this only after a successful login.
				String boiler_id = mBoilerControl.getId();
				jid = jid.trim();
				boiler_id = boiler_id.trim();
				// The client date is the device's local date as four-digit year, month and day,
				// formatted in the default time zone.
				String today = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date());
				String url_phase = "http://history.example/api/3phase/history_overview.php";
				url_phase = url_phase.trim();
				// Only the user is URL-encoded, so an @ becomes %40; the hub id is sent as stored.
				String PostParameteres = "user=" + Uri.encode(jid) + "&nowl=" + boiler_id
						+ "&clientdate=" + today;
				PostParameteres = PostParameteres.trim();

				// Every total starts at zero, so an array shorter than three entries leaves zeros
				// for the missing phases.
				double yesterdayPhase1 = 0;
				double yesterdayPhase2 = 0;
				double yesterdayPhase3 = 0;
				double lastWeekPhase1 = 0;
				double lastWeekPhase2 = 0;
				double lastWeekPhase3 = 0;

				double lastMonthPhase1 = 0;
				double LastMonthPhase2 = 0;
				double lastMonthPhase3 = 0;

				String result_phase = webRequestHelper.PostWebRequest(
						url_phase, PostParameteres);
				Log.i("baz", "JSON: " + result_phase);
				try {

					JSONObject jObj = new JSONObject(result_phase);
					// Each array is read by position: entry 0 is phase 1, entry 1 is phase 2 and
					// entry 2 is phase 3. Entries past index 2 are read and logged but not stored.
					// Values arrive as strings and are parsed with Double.parseDouble.
					JSONArray jArray_Yesterday = jObj.getJSONArray("yesterday");
					for (int i = 0; i < jArray_Yesterday.length(); i++) {

						phaseValue = jArray_Yesterday.getString(i);
						Log.i("baz", "Name" + phaseValue);
						if (i == 0) {
							System.out.println("in i==0");
							yesterdayPhase1 = Double.parseDouble(phaseValue);
							Log.i("baz", "yesterdayPhase1" + yesterdayPhase1);
						}
						if (i == 1) {
							System.out.println("in i==1");

							yesterdayPhase2 = Double.parseDouble(phaseValue);
							Log.i("baz", "yesterdayPhase2" + yesterdayPhase2);
						}
						if (i == 2) {
							System.out.println("in i==2");

							yesterdayPhase3 = Double.parseDouble(phaseValue);
							Log.i("baz", "yesterdayPhase3" + yesterdayPhase3);
						}

					}

					JSONArray jArray_Week = jObj.getJSONArray("last_week");
					for (int i = 0; i < jArray_Week.length(); i++) {
						phaseValue = jArray_Week.getString(i);
						Log.i("baz", "Name" + phaseValue);

						if (i == 0) {
							System.out.println("in i==0");

							lastWeekPhase1 = Double.parseDouble(phaseValue);
							Log.i("baz", "lastWeekPhase1" + lastWeekPhase1);
						}
						if (i == 1) {
							System.out.println("in i==1");

							lastWeekPhase2 = Double.parseDouble(phaseValue);
							Log.i("baz", "lastWeekPhase2" + lastWeekPhase2);
						}
						if (i == 2) {
							System.out.println("in i==2");

							lastWeekPhase3 = Double.parseDouble(phaseValue);
							Log.i("baz", "lastWeekPhase3" + lastWeekPhase3);
						}
					}

					JSONArray jArray_Month = jObj.getJSONArray("last_month");
					for (int i = 0; i < jArray_Month.length(); i++) {
						phaseValue = jArray_Month.getString(i);
						Log.i("baz", "Name" + phaseValue);
						if (i == 0) {
							System.out.println("in i==0");

							lastMonthPhase1 = Double.parseDouble(phaseValue);
							Log.i("baz", "lastMonthPhase1" + lastMonthPhase1);
						}
						if (i == 1) {
							System.out.println("in i==1");

							LastMonthPhase2 = Double.parseDouble(phaseValue);
							Log.i("baz", "lastMonthPhase2" + LastMonthPhase2);
						}
						if (i == 2) {
							System.out.println("in i==2");

							lastMonthPhase3 = Double.parseDouble(phaseValue);
							Log.i("baz", "lastMonthPhase3" + lastMonthPhase3);
						}
					}
					// The setters run only after all three arrays have parsed; a missing key
					// throws JSONException first, which leaves the model unchanged and fires no
					// event.
					mBoilerControl.setTotalPhase1(yesterdayPhase1,
							lastWeekPhase1, lastMonthPhase1);
					mBoilerControl.setTotalPhase2(yesterdayPhase2,
							lastWeekPhase2, LastMonthPhase2);
					mBoilerControl.setTotalPhase3(yesterdayPhase3,
							lastWeekPhase3, lastMonthPhase3);
					fireBoilerStateChangeEvent();
				} catch (JSONException e) {
					Log.i("baz", "JSON exception: " + e.toString());
				}
				Log.i("baz", "yesterdayPhase1: " + yesterdayPhase1);
			}
		};
		thread.start();
	}

	/**
	 * Last array entry read by the worker thread of requestThreePhaseData.
	 */
	String phaseValue;

	/**
	 * Fetches consumption, cost and CO2 totals for six periods, plus yesterday's minimum, maximum
	 * and average watts, and stores them in the model.
	 */
	public void requestElectricityData() {
		final Thread thread = new Thread() {
			public void run() {
				String jid = mXmppUsername;
				String boiler_id = mBoilerControl.getId();

				jid = jid.trim();
				boiler_id = boiler_id.trim();

				String today = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date());

				String url_overtTime = "http://history.example/api/electricity/history_overview.php";
				url_overtTime = url_overtTime.trim();
				// Same request body as the other history calls: the encoded user, the hub id and
				// the local date.
				String PostParameteres = "user=" + Uri.encode(jid) + "&nowl=" + boiler_id
						+ "&clientdate=" + today;
				PostParameteres = PostParameteres.trim();

				// These defaults only show in logs; on any parse failure the setters below are
				// skipped.
				double yesterday = 0;
				double day_before = 0;
				double last_week = 0;
				double week_before = 0;
				double last_month = 0;
				double month_before = 0;

				double yesterday_cost = 0;
				double day_before_cost = 0;
				double last_week_cost = 0;
				double week_before_cost = 0;
				double last_month_cost = 0;
				double month_before_cost = 0;

				double yesterday_co2 = 0;
				double day_before_co2 = 0;
				double last_week_co2 = 0;
				double week_before_co2 = 0;
				double last_month_co2 = 0;
				double month_before_co2 = 0;

				double yesterday_watts_min = 0;
				double yesterday_watts_max = 0;
				double yesterday_watts_ave = 0;

				String result_OverTime = webRequestHelper.PostWebRequest(
						url_overtTime, PostParameteres);
				Log.i("baz", "JSON: " + result_OverTime);

				try {

					JSONObject jObj = new JSONObject(result_OverTime);
					// getDouble accepts numbers or numeric strings and throws JSONException when a
					// key is missing, so all 21 fields must be present before anything is stored.
					yesterday = jObj.getDouble("yesterday");
					day_before = jObj.getDouble("day_before");
					last_week = jObj.getDouble("last_week");
					week_before = jObj.getDouble("week_before");
					last_month = jObj.getDouble("last_month");
					month_before = jObj.getDouble("month_before");

					yesterday_cost = jObj.getDouble("yesterday_cost");
					day_before_cost = jObj.getDouble("day_before_cost");
					last_week_cost = jObj.getDouble("last_week_cost");
					week_before_cost = jObj.getDouble("week_before_cost");
					last_month_cost = jObj.getDouble("last_month_cost");
					month_before_cost = jObj.getDouble("month_before_cost");

					yesterday_co2 = jObj.getDouble("yesterday_co2");
					day_before_co2 = jObj.getDouble("day_before_co2");
					last_week_co2 = jObj.getDouble("last_week_co2");
					week_before_co2 = jObj.getDouble("week_before_co2");
					last_month_co2 = jObj.getDouble("last_month_co2");
					month_before_co2 = jObj.getDouble("month_before_co2");
					yesterday_watts_min = jObj.getDouble("yesterday_watts_min");
					yesterday_watts_max = jObj.getDouble("yesterday_watts_max");
					yesterday_watts_ave = jObj.getDouble("yesterday_watts_ave");

					// Four setters fill the model, then one state change event goes to the
					// listeners.
					mBoilerControl.setElecTotals(yesterday, day_before,
							last_week, week_before, last_month, month_before);
					mBoilerControl.setElecCost(yesterday_cost,
							day_before_cost, last_week_cost, week_before_cost,
							last_month_cost, month_before_cost);
					mBoilerControl
							.setCo2Totals(yesterday_co2, day_before_co2,
									last_week_co2, week_before_co2,
									last_month_co2, month_before_co2);
					mBoilerControl.setYesterdayWatt(yesterday_watts_min,
							yesterday_watts_max, yesterday_watts_ave);
					Log.i("baz", "yesterday: " + yesterday);

					fireBoilerStateChangeEvent();

				} catch (JSONException e) {
					Log.i("baz", "JSON exception: " + e.toString());

				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Fetches generated and exported solar energy for six periods, lifetime totals and yesterday's
	 * watt figures, then stores them in the model in the same way.
	 */
	public void requestSolarData() {
		final Thread thread = new Thread() {
			public void run() {
				String jid = mXmppUsername;
				String boiler_id = mBoilerControl.getId();
				jid = jid.trim();
				boiler_id = boiler_id.trim();

				String today = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date());
				String url_overtTime = "http://history.example/api/solar/history_overview.php";
				url_overtTime = url_overtTime.trim();
				String PostParameteres = "user=" + Uri.encode(jid) + "&nowl=" + boiler_id
						+ "&clientdate=" + today;
				PostParameteres = PostParameteres.trim();

				double yesterday_solar = 0;
				double day_before_solar = 0;
				double last_week_solar = 0;
				double week_before_solar = 0;
				double last_month_solar = 0;
				double month_before_solar = 0;

				double yesterday_exported = 0;
				double day_before_exported = 0;
				double last_week_exported = 0;
				double week_before_exported = 0;
				double last_month_exported = 0;
				double month_before_exported = 0;
				double lifetime_solar = 0;
				double lifetime_exported = 0;

				double yesterday_watts_min = 0;
				double yesterday_watts_max = 0;
				double yesterday_watts_ave = 0;
				double yesterday_watts_import = 0;

				String result_OverTime = webRequestHelper.PostWebRequest(
						url_overtTime, PostParameteres);
				Log.i("baz", "JSON: " + result_OverTime);

				try {

					// All 18 keys are read before any setter runs, so one missing key stores
					// nothing and fires no event.
					JSONObject jObj = new JSONObject(result_OverTime);
					yesterday_solar = jObj.getDouble("yesterday_solar");
					day_before_solar = jObj.getDouble("day_before_solar");
					last_week_solar = jObj.getDouble("last_week_solar");
					week_before_solar = jObj.getDouble("week_before_solar");
					last_month_solar = jObj.getDouble("last_month_solar");
					month_before_solar = jObj.getDouble("month_before_solar");

					yesterday_exported = jObj.getDouble("yesterday_exported");
					day_before_exported = jObj.getDouble("day_before_exported");
					last_week_exported = jObj.getDouble("last_week_exported");
					week_before_exported = jObj
							.getDouble("week_before_exported");
					last_month_exported = jObj.getDouble("last_month_exported");
					month_before_exported = jObj
							.getDouble("month_before_exported");
					lifetime_solar = jObj.getDouble("lifetime_solar");
					lifetime_exported = jObj.getDouble("lifetime_exported");

					yesterday_watts_min = jObj.getDouble("yesterday_watts_min");
					yesterday_watts_max = jObj.getDouble("yesterday_watts_max");
					yesterday_watts_ave = jObj.getDouble("yesterday_watts_ave");
					yesterday_watts_import = jObj
							.getDouble("yesterday_watts_import");

					mBoilerControl.setSolarTotals(yesterday_solar,
							day_before_solar, last_week_solar,
							week_before_solar, last_month_solar,
							month_before_solar);

					mBoilerControl.setSolarExported(yesterday_exported,
							day_before_exported, last_week_exported,
							week_before_exported, last_month_exported,
							month_before_exported);
					mBoilerControl.setLifeTimeSolar(lifetime_solar,
							lifetime_exported);

					mBoilerControl.setSolarYesterdayWatt(yesterday_watts_min,
							yesterday_watts_max, yesterday_watts_ave,
							yesterday_watts_import);

					Log.i("baz", "yesterday: " + yesterday_solar);

					fireBoilerStateChangeEvent();

				} catch (JSONException e) {
					Log.i("baz", "JSON exception: " + e.toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		};
		thread.start();
	}

	/**
	 * Looks up the hub's roster entry by its id plus the server domain and returns its roster
	 * name. It returns the default label when there is no connection, roster or entry, and when
	 * the name is missing or is just the id.
	 */
	public String getSelectedBoilerControlLabel() {
		// Find the Friendly name (if any) of the selected control.
		final String defaultLabel = "Network OWL";
		String label = defaultLabel;

		if (mXmppConnection != null) {
			final Roster mRoster = mXmppConnection.getRoster();
			if (mRoster != null) {
				// For id abc, a name equal to the full address, or equal to ' ABC ' once trimmed
				// and compared without case, falls back to the default; any other name is returned
				// unchanged.
				final RosterEntry current = mRoster.getEntry(mBoilerControl
						.getId() + "@xmpp.example");
				if (current != null) {
					label = current.getName();
					if (label != null) {
						// A name equal to the id counts as no name, so
						// display the default name instead
						if (label.compareToIgnoreCase(mBoilerControl.getId()
								+ "@xmpp.example") == 0
								|| label.trim().equalsIgnoreCase(
										mBoilerControl.getId().trim())) {
							label = defaultLabel;
						}
					} else {
						// label is null
						label = defaultLabel;
					}
				}
			}
		}

		return label;
	}

	/**
	 * Disconnects and marks the service stopped, so the next onStartCommand starts afresh; it
	 * leaves bXmppNoReconnect and the background timers untouched.
	 */
	public void stopBoilerControl() {

		disconnectXMPP();

		BoilerControlStarted = false;
	}

	private void disconnectXMPP() {
		Log.i("ElectricControlService", "Disconnecting from server");

		// Cancelling the retry first keeps a pending timer from reconnecting right after this
		// close.
		if (mXmppReconnectTimer != null) {
			mXmppReconnectTimer.cancel();
			mXmppReconnectTimer = null;
		}

		if ((mXmppConnection != null) && (mXmppConnection.isConnected())) {
			// The close, which sends an unavailable presence, runs on its own thread because it
			// does network I/O, so this method returns before the socket is closed.
			new Thread() {
				public void run() {
					final Presence presence = new Presence(Presence.Type.unavailable);
					try {
						mXmppConnection.disconnect(presence);
					} catch (final Exception e) {
					}
				}
			}.start();
		}

		// Clearing the chat makes sendChatMsg fail until the next login opens a new one.
		mPEPMgr = null;
		mBoilerChat = null;
	}

	/**
	 * Returns true only when the message was handed to an open chat on an authenticated
	 * connection; every other case, including an XMPPException, returns false.
	 */
	public boolean sendChatMsg(String msg) {
		try {
			Log.i("BoilerControlService", "Sending " + msg + " command");

			if (mXmppConnection == null) {
				return false;
			}

			if (!mXmppConnection.isAuthenticated()) {
				return false;
			}

			// No chat while the hub is unknown or after a disconnect.
			if (mBoilerChat == null) {
				return false;
			}

			mBoilerChat.sendMessage(msg);
			return true;
		} catch (XMPPException e) {
			Log.i("BoilerControlService",
					"Failed to send message: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns false only for missing credentials. True means the connection is already up or a
	 * connect attempt has started; the outcome arrives later through fireCommsStateChangeEvent and
	 * EVT_XMPP_CONNECTED.
	 */
	private boolean connectXMPP() {

		final SharedPreferences settings = getSharedPreferences(APP_ID,
				MODE_PRIVATE);

		// Connect to the XMPP server
		mXmppUsername = settings.getString("prefIntuitionUsername", null);
		mXmppPassword = settings.getString("prefIntuitionPassword", null);

		Log.i("ElectricControlService", "username : " + mXmppUsername);

		if (mXmppUsername == null || mXmppPassword == null) {
			Log.i("ElectricControlService", "Invalid user/pass");
			return false;
		}

		if ((mXmppConnection != null) && (mXmppConnection.isConnected())) {
			// Don't need to reconnect.
			return true;
		}

		// Configure Smack
		if (SmackConfigured == false) {
			// ProviderManager is process-wide, so the parsers are registered once per service
			// instance.
			configure(ProviderManager.getInstance());
			SmackConfigured = true;
		}

		mXmppConfig = new ConnectionConfiguration("xmpp.example", 5222,
				"xmpp.example");

		// Smack's automatic reconnection is off; this class retries on its own with 20-second
		// timers.
		mXmppConfig.setReconnectionAllowed(false);
		mXmppConfig.setSelfSignedCertificateEnabled(false);
		// Presence is not sent at login; it is sent by hand at the end of setup, so the account
		// shows as available only after the chat exists.
		mXmppConfig.setSendPresence(false);

		// Loading the roster at login lets getSelectedBoilerControlLabel and mRosterListener see
		// the hub's entry.
		mXmppConfig.setRosterLoadedAtLogin(true);
		mXmppConnection = new XMPPConnection(mXmppConfig);

		final Thread thread = new Thread() {
			public void run() {
				try {
					// connect, login and the private-data fetches all block, so the whole sequence
					// runs off the calling thread, and each stage returns early on failure.
					mXmppConnection.connect();
					// Listeners are attached only after connect succeeds, so a failed connect
					// leaves nothing registered on that connection object.
					mXmppConnection
							.addConnectionListener(mConnectionListener);
					// Only messages of type normal reach mPacketListener; chat messages go through
					// mMessageListener instead.
					mXmppConnection.addPacketListener(mPacketListener,
							new MessageTypeFilter(
									org.jivesoftware.smack.packet.Message.Type.normal));

					Log.i("ElectricControlService", "Connected to server");

				} catch (final XMPPException e) {
					Log.e("ElectricControlService",
							"Failed to connect: " + e.getMessage());

					fireCommsStateChangeEvent(false);

					// Try this again in a little while.
					if (mXmppReconnectTimer != null) {
						mXmppReconnectTimer.cancel();
					}
					mXmppReconnectTimer = new Timer();
					mXmppReconnectTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							Log.i("ElectricControlService",
									"Xmpp Reconnect Fired");
							mHandler.sendEmptyMessage(ElectricControlService.EVT_RECONNECT_TIMER_FIRED);
						}
					}, 20000);

					return;
				}

				try {
					mXmppConnection.login(mXmppUsername, mXmppPassword,
							"Intuition Android New");

				} catch (XMPPException e) {
					Log.i("ElectricControlService",
							"error in login " + e.getMessage());
					final XMPPError error = e.getXMPPError();
					if (error != null) {
						Log.e("ElectricControlService",
								"Failed to log in as baz-android:"
										+ error.getMessage());
					}
					// A login failure fires fireLogoutEvent(true) as well as going offline; this
					// path starts no retry timer of its own.
					mXmppConnection.disconnect();
					fireCommsStateChangeEvent(false);
					fireLogoutEvent(true);
					return;
				}
				Log.i("ElectricControlService", "Logged in as "
						+ mXmppConnection.getUser());

				// Registers parsers for the two private-data elements before fetching them, so
				// getPrivateData can return the typed classes cast below.
				PrivateDataManager.addPrivateDataProvider("intuition",
						"intuition:web",
						new IntuitionWebPrivateDataProvider());

				PrivateDataManager.addPrivateDataProvider("intuition",
						"intuition:zones",
						new IntuitionZonePrivateDataProvider());

				IntuitionWebPrivateData private_data = null;
				IntuitionZonePrivateData zoneData = null;

				mPrivateDataMgr = new PrivateDataManager(mXmppConnection);

				try {

					private_data = (IntuitionWebPrivateData) mPrivateDataMgr
							.getPrivateData("intuition", "intuition:web");
					zoneData = (IntuitionZonePrivateData) mPrivateDataMgr
							.getPrivateData("intuition", "intuition:zones");
					// The selected device, currency and plugin list are read from static fields of
					// IntuitionWebPrivateData, not from the returned object.
					Log.i("baz",
							"private Data: "
									+ IntuitionWebPrivateData.mSelectedDevice
									+ ", Currency: "
									+ IntuitionWebPrivateData.mCurrency);

					Object[] plugin = IntuitionWebPrivateData.mPluginList
							.toArray();

					final SharedPreferences settings = getSharedPreferences(
							APP_ID, MODE_PRIVATE);
					// Saved flags default to true, so on a first run any plugin missing from the
					// server list counts as a change.
					solarCheck = settings.getBoolean("isSolar", true);
					electricityCheck = settings.getBoolean("isElictricity",
							true);
					heatCheck = settings.getBoolean("isHeat", true);

					hot_watercheck = settings.getBoolean("isWater", true);
					MtxCheck = settings.getBoolean("isMulti_Tx", true);
					threePhaseCheck = settings.getBoolean("isThreePhase", true);

					boolean electricityPlugin = false;
					boolean solarPlugin = false;
					boolean heatPlugin = false;
					boolean waterPlugin = false;
					boolean threePhasePlugin = false;
					boolean multiTxPlugin = false;

					// Set when the plugins differ from the saved ones
					boolean update = false;

					// Names are trimmed and compared without case; unknown names are ignored, and
					// a duplicate just sets the same flag again.
					for (int i = 0; i < plugin.length; i++) {

						Log.i("baz", "Plugin: " + plugin[i]);

						plugs = plugin[i].toString();
						if (plugs.trim().equalsIgnoreCase("electricity")) {
							electricityPlugin = true;
						} else if (plugs.trim().equalsIgnoreCase("solar")) {
							solarPlugin = true;
						} else if (plugs.trim().equalsIgnoreCase("3phase")) {
							threePhasePlugin = true;
						} else if (plugs.trim().equalsIgnoreCase("heating")) {
							heatPlugin = true;
						} else if (plugs.trim().equalsIgnoreCase("hotwater")) {
							waterPlugin = true;
						} else if (plugs.trim().equalsIgnoreCase("multi_tx")) {
							multiTxPlugin = true;
						}

					}

					// The system type follows a fixed priority: 3phase, then solar, then multi_tx,
					// and otherwise the electricity-only type. A list holding both solar and
					// 3phase yields the three-phase type.
					if (threePhasePlugin) {
						setSystemType("Intuition-lc");
					} else if (solarPlugin) {
						setSystemType("Intuition-pv");
					} else if (multiTxPlugin) {
						setSystemType("Intuition-6");
					} else {
						setSystemType("Intuition-e");
					}
					// Any single flag that differs from the saved one causes one save of all six
					// flags and one screen change event.
					if (electricityPlugin != electricityCheck) {
						update = true;
					}
					if (solarPlugin != solarCheck) {
						update = true;
					}
					if (heatPlugin != heatCheck) {
						update = true;
					}
					if (waterPlugin != hot_watercheck) {
						update = true;
					}
					if (multiTxPlugin != MtxCheck) {
						update = true;
					}
					if (threePhasePlugin != threePhaseCheck) {
						update = true;
					}

					if (update) {
						setAndUpdatescreen(electricityPlugin,
								solarPlugin, heatPlugin,
								waterPlugin,
								threePhasePlugin,
								multiTxPlugin);

					} else {
						Log.i("baz", "Plugin: No need to change UI same");
						isUpdate = false;
					}

					// The hub id now comes from the server's selected device and replaces the one
					// restored from preferences.
					if (mBoilerControl != null) {
						mBoilerControl
								.setId(IntuitionWebPrivateData.mSelectedDevice);

					}
					final String[] currencyArray = getResources()
							.getStringArray(R.array.Currency_code);
					final String[] currencyUnit = getResources()
							.getStringArray(R.array.Currency_units);
					final String[] currencySubUnit = getResources()
							.getStringArray(R.array.Currency_subunits);

					// The three currency arrays are parallel: the first code that matches the
					// account currency selects the unit and subunit at the same index. With no
					// match, the previous values stay. The unit arrays need at least as many
					// entries as the code array.
					for (int i = 0; i < currencyArray.length; i++) {
						String s = currencyArray[i];

						if (s.trim().equalsIgnoreCase(
								IntuitionWebPrivateData.mCurrency.trim())) {
							IntuitionWebPrivateData.unit = currencyUnit[i];
							IntuitionWebPrivateData.subUnit = currencySubUnit[i];
							Log.i("baz", "unit: " + IntuitionWebPrivateData.unit +" subunit : " + IntuitionWebPrivateData.subUnit );
							break;
						}
					}
					// Saving the id lets the next startBoilerControl compare it with the current
					// model and either reuse or rebuild it.
					final SharedPreferences.Editor editor = getSharedPreferences(
							APP_ID, MODE_PRIVATE).edit();
					editor.putString("prefIntuitionBoilerId",
							IntuitionWebPrivateData.mSelectedDevice);
					editor.commit();

					mXmppConnection.getRoster().addRosterListener(mRosterListener);
					// Chat with the selected module

					mBoilerChat = mXmppConnection.getChatManager().createChat(
							mBoilerControl.getId() + "@xmpp.example", mMessageListener);

				} catch (XMPPException e) {
					Log.i("baz", "private Data failed");
					// Without the account's data there is no hub to chat with: closing the
					// connection reports it down, and the connection listener tries again later.
					mXmppConnection.disconnect();
					return;
				}

				// Send the presence packet
				final Presence presence = new Presence(Presence.Type.available);
				mXmppConnection.sendPacket(presence);

				fireCommsStateChangeEvent(true);

				mHandler.sendEmptyMessage(ElectricControlService.EVT_XMPP_CONNECTED);
			}
		};
		thread.start();

		return true;
	}

	/**
	 * Saves all six plugin flags with one commit, sets isUpdate and fires a screen change event
	 * with true.
	 */
	public void setAndUpdatescreen(boolean isElectricity, boolean isSolar,
			boolean isHeat, boolean isWater, boolean isThreePhase, boolean isMultiTx) {
		final SharedPreferences.Editor editor = getSharedPreferences(APP_ID,
				MODE_PRIVATE).edit();
		editor.putBoolean("isElictricity", isElectricity);
		editor.putBoolean("isSolar", isSolar);
		editor.putBoolean("isHeat", isHeat);
		editor.putBoolean("isWater", isWater);
		editor.putBoolean("isThreePhase", isThreePhase);
		editor.putBoolean("isMulti_Tx", isMultiTx);

		editor.commit();
		isUpdate = true;
		Log.i("baz", "Plugin: UI need to cahnge event fired");

		fireScreenChangeEvent(true);

	}

	/**
	 * Stores the system type string under sysType; commit writes synchronously on the calling
	 * thread.
	 */
	public void setSystemType(String Systype) {
		final SharedPreferences.Editor editor = getSharedPreferences(APP_ID,
				MODE_PRIVATE).edit();
		editor.putString("sysType", Systype);

		editor.commit();
	}

	/**
	 * True after a plugin change was saved, false when the server list matched the saved flags; it
	 * is static, so it outlives a single service instance in the process.
	 */
	public static boolean isUpdate = false;

	/**
	 * Sends the item as a PEP publish IQ of type SET on the current connection without waiting for
	 * a reply; it requires mXmppConnection to be set.
	 */
	public void publish(PEPItem item) {

		PEPPubSub pep = new PEPPubSub(item);
		pep.setType(IQ.Type.SET);

		mXmppConnection.sendPacket(pep);
	}

	/**
	 * Builds the model from the saved hub id when none exists or the id has changed, then marks
	 * the service started and begins connecting. With no saved id and no model, it returns without
	 * starting.
	 */
	public void startBoilerControl() {
		final SharedPreferences settings = getSharedPreferences(APP_ID,
				MODE_PRIVATE);

		final String mboilerId;
		boolean create = false;

		mboilerId = settings.getString("prefIntuitionBoilerId", null);

		Log.i("ElectricControlService", "boiler ID : "+ mboilerId);

		if (mBoilerControl == null) {

			Log.i("ElectricControlService", "boiler control not set");
			if (mboilerId == null) {
				Log.i("ElectricControlService", "No boiler ID set");
				// No boiler control selected. So return
				return;
			}

			create = true;
		} else {
			// Ids are compared without case: a saved id of ABC and a model id of abc keep the
			// existing model and its data.
			if (!(mboilerId.equalsIgnoreCase(mBoilerControl.getId()))) {
				Log.i("ElectricControlService", "boiler control changed");
				create = true;
			}
		}

		if (create == true) {
			mBoilerControl = new ElectricControl(mboilerId);
		}

		Log.i("ElectricControlService", "Starting Boiler Control");
		// Set before connecting, so onStartCommand treats the service as started even when the
		// credentials are missing or the connect attempt fails later.
		BoilerControlStarted = true;

		if (!connectXMPP()) {

			Log.i("ElectricControlService", "failed to connect xmpp");

			return;
		}
	}

	/**
	 * Rejects null. The queue is static and concurrent, so registrations are shared by every
	 * instance and can change while events are being fired from worker threads.
	 */
	public void addListener(ElectricControlListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}

		listeners.add(listener);
		Log.i("baz", "Boiler Service Listener Count: " + listeners.size());
	}

	/**
	 * When the last listener leaves, the connection goes into background mode and, unless the
	 * background option is on, the service asks to stop itself.
	 */
	public void removeListener(ElectricControlListener listener) {
		listeners.remove(listener);
		Log.i("baz", "Boiler Service Listener Count: " + listeners.size());

		if (listeners.size() == 0) {
			enterBackground();

			final SharedPreferences settings = getSharedPreferences(APP_ID,
					MODE_PRIVATE);
			final boolean bBackGrndSvc = settings.getBoolean(
					"prefIntuitionBGService", false);

			if (!bBackGrndSvc) {
				Log.i("baz", "Stopping Service");
				stopSelf();
			}
		}
	}

	/**
	 * Records the state in mNetworkOnline before notifying, so a listener that reads the field
	 * inside its callback sees the new value.
	 */
	public void fireCommsStateChangeEvent(boolean bConnected) {
		Log.i("ElectricControlService", "Firing Comms state change");

		mNetworkOnline = bConnected;

		// Each listener call is wrapped, so one failing listener does not stop the rest; these
		// callbacks can arrive on Smack and HTTP worker threads as well as the handler's thread.
		for (ElectricControlListener l : listeners) {
			try {
				l.commsStateChanged(bConnected);
			} catch (Exception e) {
				Log.e("ElectricControlService",
						"EX: CommStateChangeEvent: " + e.getMessage());
			}
		}
	}

	public void fireBoilerOnlineStateChangeEvent() {
		Log.i("ElectricControlService", "Firing Boiler state change");

		for (ElectricControlListener l : listeners) {
			try {
				l.boilerOnlineStateChanged(mBoilerOnline);
			} catch (Exception e) {
				Log.e("ElectricControlService",
						"EX: BoilerStateChangeEvent: " + e.getMessage());
			}
		}
	}

	public void fireBoilerStateChangeEvent() {
		Log.i("ElectricControlService", "Firing Boiler state change");

		for (ElectricControlListener l : listeners) {
			try {
				// Passes a fixed 0; the new data itself is held in mBoilerControl.
				l.boilerSystemStateChanged(0);
			} catch (Exception e) {
				Log.e("ElectricControlService",
						"EX: BoilerStateChangeEvent: " + e.getMessage());
			}
		}
	}

	public void fireBoilerMsgRecvEvent(String msgBody) {
		Log.i("ElectricControlService", "Firing Boiler Msg Recv");

		for (ElectricControlListener l : listeners) {
			try {
				l.boilerMsgRcvdEvent(msgBody);
			} catch (Exception e) {
				Log.e("ElectricControlService",
						"EX: BoilerMsgRecvEvent: " + e.getMessage());
			}
		}
	}

	public void fireLogoutEvent(Boolean result) {
		Log.i("ElectricControlService", "Firing logout");

		for (ElectricControlListener l : listeners) {
			try {
				// Fired only with true, after a failed login.
				l.logoutMsgRecevd(result);
			} catch (Exception e) {
				Log.e("ElectricControlService",
						"EX: Boilerlogout: " + e.getMessage());
			}
		}
	}

	public void fireScreenChangeEvent(Boolean result) {
		Log.i("ElectricControlService", "Firing screenChange");

		for (ElectricControlListener l : listeners) {
			try {
				// Fired with true from setAndUpdatescreen when the plugin set has changed.
				l.screenRefereshEvent(result);
			} catch (Exception e) {
				Log.e("ElectricControlService",
						"EX: Screen change: " + e.getMessage());
			}
		}
	}

	/**
	 * Only presence changes matter: a presence whose sender starts with the hub id sets
	 * mBoilerOnline and notifies listeners.
	 */
	private RosterListener mRosterListener = new RosterListener() {
		public void entriesAdded(Collection<String> addresses) {
		}

		public void entriesDeleted(Collection<String> addresses) {
		}

		public void entriesUpdated(Collection<String> addresses) {
		}

		public void presenceChanged(Presence presence) {
			Log.i("presence", "Presence Changed: " + presence.getFrom() + " "
					+ presence.getStatus());

			if (presence.getFrom().startsWith(mBoilerControl.getId())) {
				Log.i("presence", "Got Network OWL Presence");

				// The status must equal online exactly, case included; any other text, or no
				// status at all, marks the hub offline.
				if ("online".equals(presence.getStatus())) {
					mBoilerOnline = true;
				} else {
					mBoilerOnline = false;
				}

				fireBoilerOnlineStateChangeEvent();
			}
		}
	};

	/**
	 * Walks from the pubsub event to its items and then to each payload item, handing every
	 * electricity, heating or hot-water payload from the hub to the model; other payloads and
	 * other senders are ignored.
	 */
	private PacketListener mPacketListener = new PacketListener() {
		public void processPacket(Packet packet) {
			Log.i("ElectricControlService", "MSG: from " + packet.getFrom());

			if (packet instanceof org.jivesoftware.smack.packet.Message) {

				final PacketExtension ext = packet.getExtension("event",
						"http://jabber.org/protocol/pubsub#event");
				if (ext instanceof EventElement) {
					EventElement event = (EventElement) ext;

					for (PacketExtension e : event.getExtensions()) {
						if (e instanceof ItemsExtension) {
							ItemsExtension items = (ItemsExtension) e;

							for (PacketExtension i : items.getExtensions()) {
								if (i instanceof PayloadItem) {
									PayloadItem payload = (PayloadItem) i;

									Log.i("ElectricControlService",
											"PEP Payload: "
													+ payload.getPayload()
															.getClass() + " "
													+ e.getElementName());

									// These payload classes come from the parsers that configure
									// registers for the hub's elements.
									if (payload.getPayload() instanceof ElectricityEvent) {
										// The sender only has to start with the hub id, so the
										// resource part after the slash does not matter.
										if (packet
												.getFrom()
												.startsWith(
														mBoilerControl.getId())) {
											ElectricityEvent ev = (ElectricityEvent) payload
													.getPayload();

											Log.i("ElectricControlService",
													"NEW Electricity Event: "
															+ Double.toString(ev.currentWatts));

											if (mBoilerControl != null) {
												mBoilerControl
														.processElectricityEvent(ev);

											}
											// Each stored reading is followed by one state change
											// event.
											fireBoilerStateChangeEvent();
										}
									} else if (payload.getPayload() instanceof HeatingEvent) {
										if (packet
												.getFrom()
												.startsWith(
														mBoilerControl.getId())) {
											HeatingEvent ev = (HeatingEvent) payload
													.getPayload();

											Log.i("ElectricControlService",
													"1NEW Heating Event: "
															+ Double.toString(ev.currentHeat));

											if (mBoilerControl != null) {
												mBoilerControl
														.processHeatingEvent(ev);
											}

											fireBoilerStateChangeEvent();
										}
									} else if (payload.getPayload() instanceof WaterEvent) {
										if (packet
												.getFrom()
												.startsWith(
														mBoilerControl.getId())) {
											WaterEvent ev = (WaterEvent) payload
													.getPayload();

											Log.i("ElectricControlService",
													"NEW hot_water Event: "
															+ Double.toString(ev.currentHeat));

											if (mBoilerControl != null) {
												mBoilerControl
														.processWaterEvent(ev);
											}

											fireBoilerStateChangeEvent();

										}

									}

								}
							}

						}
					}

				}

			}
		}
	};

	/**
	 * Only logs the events it receives.
	 */
	private PEPListener mPEPListener = new PEPListener() {
		public void eventReceived(String from, PEPEvent event) {
			Log.i("ElectricControlService",
					"PEP Event: " + event.getClass() + "");
		}
	};

	private MessageListener mMessageListener = new MessageListener() {
		// Id passed to sendNotification for hub chat messages.
		private static final int NOTIF_ID = 1;

		public void processMessage(Chat chat,
				org.jivesoftware.smack.packet.Message message) {
			// Only chat-type messages are handled: with no listener they go to a notification
			// titled with the hub's roster label, otherwise to fireBoilerMsgRecvEvent.
			if (message.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
				Log.i("ElectricControlService",
						"Message From Boiler: " + message.getFrom());

				// Build a simple notification to let the user know something
				// changed.
				// Use the label of the selected boiler control if
				// available.
				if (listeners.isEmpty()) {

					String title = "Message From "
							+ getSelectedBoilerControlLabel();

					sendNotification(title, message.getBody(), NOTIF_ID);

				} else {
					fireBoilerMsgRecvEvent(message.getBody());
				}
			}
		}
	};

	/**
	 * Smack's reconnection is disabled in connectXMPP, so the three reconnection callbacks only
	 * log.
	 */
	private ConnectionListener mConnectionListener = new ConnectionListener() {
		public void reconnectingIn(int seconds) {
			Log.i("ElectricControlService", "Reconnecting in: " + seconds);
		}

		public void reconnectionFailed(Exception e) {
			Log.i("ElectricControlService", "Reconnection failed");
		}

		public void reconnectionSuccessful() {
			Log.i("ElectricControlService", "Reconnection successful");
		}

		public void connectionClosed() {
			Log.i("ElectricControlService", "XMPP Connection Closed");

			fireCommsStateChangeEvent(false);

			// disconnectXMPP clears the chat and cancels any retry, so it must run before the new
			// retry timer below is created, or it would cancel that timer too.
			disconnectXMPP();

			mHandler.sendEmptyMessage(ElectricControlService.EVT_XMPP_DISCONNECTED);

			// No retry when enterBackground caused the close, because it set bXmppNoReconnect
			// first.
			if (!bXmppNoReconnect) {
				mXmppReconnectTimer = new Timer();
				mXmppReconnectTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Log.i("ElectricControlService",
								"Xmpp Reconnect Fired");
						mHandler.sendEmptyMessage(ElectricControlService.EVT_RECONNECT_TIMER_FIRED);
					}
				}, 20000);
			}
		}

		public void connectionClosedOnError(Exception e) {
			Log.i("ElectricControlService",
					"XMPP Connection Closed: " + e.getMessage());

			fireCommsStateChangeEvent(false);

			// Only stream errors carry a code; any other exception falls through to the normal
			// retry path below.
			if (e instanceof XMPPException) {
				final XMPPException xmppError = (XMPPException) e;
				final StreamError streamErr = xmppError.getStreamError();
				if (streamErr != null) {
					final String code = streamErr.getCode();
					Log.i("ElectricControlService", "Connection error: "
							+ code);

					// Check for conflict or shutdown, and inform only
					// (i.e. don't reconnect) if so.
					if ("conflict".equals(code)
							|| "system-shutdown".equals(code)) {
						mHandler.sendEmptyMessage(ElectricControlService.EVT_XMPP_FAILURE);
						return;
					}
				}
			}

			// Every other error is retried after 20 seconds unless reconnection is disabled.
			mHandler.sendEmptyMessage(ElectricControlService.EVT_XMPP_DISCONNECTED);

			if (!bXmppNoReconnect) {
				mXmppReconnectTimer = new Timer();
				mXmppReconnectTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Log.i("ElectricControlService",
								"Xmpp Reconnect Fired");
						mHandler.sendEmptyMessage(ElectricControlService.EVT_RECONNECT_TIMER_FIRED);
					}
				}, 20000);
			}
		}
	};

	/**
	 * Registers Smack parsers, keyed by element name and namespace, for the IQs and extensions
	 * this client may receive, including the hub's three event payloads that mPacketListener looks
	 * for.
	 */
	public void configure(ProviderManager pm) {
		// Private Data Storage
		pm.addIQProvider("query", "jabber:iq:private",
				new PrivateDataManager.PrivateDataIQProvider());

		// Time
		try {
			// Loaded by class name, so a missing class only logs a warning; the version class
			// below is handled the same way, without a log.
			pm.addIQProvider(
					"query",
					"jabber:iq:time",
					Class.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (ClassNotFoundException e) {
			Log.w("ElectricControlService",
					"Can't load class for org.jivesoftware.smackx.packet.Time");
		}

		// Roster Exchange
		pm.addExtensionProvider("x", "jabber:x:roster",
				new RosterExchangeProvider());

		// Message Events
		pm.addExtensionProvider("x", "jabber:x:event",
				new MessageEventProvider());

		// Chat State
		pm.addExtensionProvider("active",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("composing",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("paused",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("inactive",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());
		pm.addExtensionProvider("gone",
				"http://jabber.org/protocol/chatstates",
				new ChatStateExtension.Provider());

		// XHTML
		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
				new XHTMLExtensionProvider());

		// Service Discovery # Items
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());

		// Service Discovery # Info
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());

		// Delayed Delivery
		pm.addExtensionProvider("x", "jabber:x:delay",
				new DelayInformationProvider());

		// Version
		try {
			pm.addIQProvider("query", "jabber:iq:version",
					Class.forName("org.jivesoftware.smackx.packet.Version"));
		} catch (ClassNotFoundException e) {
		}

		// Offline Message Requests
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline",
				new OfflineMessageRequest.Provider());

		// Offline Message Indicator
		pm.addExtensionProvider("offline",
				"http://jabber.org/protocol/offline",
				new OfflineMessageInfo.Provider());

		// Last Activity
		pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());

		// User Search
		pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());

		// SharedGroupsInfo
		pm.addIQProvider("sharedgroup",
				"http://www.jivesoftware.org/protocol/sharedgroup",
				new SharedGroupsInfo.Provider());

		// JEP-33: Extended Stanza Addressing
		pm.addExtensionProvider("addresses",
				"http://jabber.org/protocol/address",
				new MultipleAddressesProvider());

		// FileTransfer
		pm.addIQProvider("si", "http://jabber.org/protocol/si",
				new StreamInitiationProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
				new BytestreamsProvider());

		// Pubsub
		pm.addExtensionProvider("event",
				"http://jabber.org/protocol/pubsub#event", new EventProvider());

		pm.addExtensionProvider("item",
				"http://jabber.org/protocol/pubsub#event", new ItemProvider());

		pm.addExtensionProvider("items",
				"http://jabber.org/protocol/pubsub#event", new ItemsProvider());

		pm.addExtensionProvider("geoloc", "http://jabber.org/protocol/geoloc",
				new PEPGeolocProvider());

		// Registers the hub's own parsers for its usage, heating and hot-water elements under
		// their namespaces.
		pm.addExtensionProvider("elec_usage",
				"http://telepure.com/protocol/elec_usage",
				new ElectricityEventProvider());

		pm.addExtensionProvider("heating", "http://telepure.com/protocol/heating",
				new HeatingEventProvider());

		pm.addExtensionProvider("hot_water",
				"http://telepure.com/protocol/hot_water",
				new WaterEventProvider());

		// Privacy
		pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());

		// Ad-Hoc Commands
		pm.addIQProvider("command",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider());
		pm.addExtensionProvider("malformed-action",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.MalformedActionError());
		pm.addExtensionProvider("bad-locale",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.BadLocaleError());
		pm.addExtensionProvider("bad-payload",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.BadPayloadError());
		pm.addExtensionProvider("bad-sessionid",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.BadSessionIDError());
		pm.addExtensionProvider("session-expired",
				"http://jabber.org/protocol/commands",
				new AdHocCommandDataProvider.SessionExpiredError());

	}

	/**
	 * Callers pass 1 for hub chat messages, and 2 to 5 for the reconnecting, disconnected,
	 * connected and failure notices.
	 */
	private void sendNotification(String titleText, String details, int notifId) {
		// Notifications are not shown.
	}

}
