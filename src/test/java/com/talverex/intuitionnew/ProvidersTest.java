/*
 * Feeds hand-built XML to the electricity, heating, hot-water and account private-data providers,
 * then checks the fields they fill and the shared static lists they change. Each payload goes
 * through at(), which leaves a namespace-aware parser on the root start tag. The providers write
 * to static lists: Main.EZones and the two IntuitionZonePrivateData device arrays. Those lists
 * outlive a single test, so lists() replaces them first. Electricity results in Main.EZones are
 * checked only after the main looper has been idled.
 */
package com.talverex.intuitionnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talverex.controls.Device;
import com.talverex.controls.DeviceType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/** Parsing the hub's events and the account's private data, as Smack hands them over. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	/**
	 * A leftover device or event from an earlier test would change every size asserted below, so
	 * each test starts with empty lists.
	 */
	@Before
	public void lists() {
		Main.EZones = new ArrayList<ElectricityEvent>();
		IntuitionZonePrivateData.mDeviceArray = new ArrayList<Device>();
		IntuitionZonePrivateData.mDeviceArray2 = new ArrayList<Device>();
	}

	/** A parser on the element's start tag, as Smack's providers get it. */
	static XmlPullParser at(String xml) throws Exception {
		// With namespace processing on, the xmlns attributes are read as namespaces and not as
		// plain attributes.
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		// A single next() moves from START_DOCUMENT to the root element's START_TAG, where
		// parseExtension and parsePrivateData begin.
		parser.next();
		return parser;
	}

	/**
	 * Signal, battery and the current, day, week and month totals are fixed, so each test varies
	 * only the chan elements it passes in.
	 */
	static String elec(String chans) {
		return "<elec_usage xmlns='http://telepure.com/protocol/elec_usage'><signal rssi='-62' lqi='48'/><battery level='90'/>"
				+ chans + "<current watts='1830' cost='27.5' export='310' generated='640'/>"
				+ "<day watts='9400' cost='141' export='1200' generated='5300'/><week watts='61000'/><month watts='270000'/></elec_usage>";
	}

	@Test
	public void electricityEventFillsEveryFieldAndOneEntryPerTransmitter() throws Exception {
		// Three channels with ids 0, 1 and 5, leaving ids 2 to 4 absent.
		ElectricityEvent event = (ElectricityEvent) new ElectricityEventProvider().parseExtension(at(elec(
				"<chan id='0' curr='1200' day='5000' cost='75'/><chan id='1' curr='800' day='3000' cost='45'/>"
						+ "<chan id='5' curr='300' day='1500' cost='22'/>")));
		// The channel id picks the slot in phases: ids 0, 1 and 5 fill slots 0, 1 and 5, and the
		// absent ids 2 to 4 stay 0.
		assertArrayEquals(new double[] { 1200, 800, 0, 0, 0, 300 }, event.phases, 0);
		// The field names count from one: chan id 0 gives todayPhase1, id 5 gives todayPhase6, and
		// id 1's cost gives todayCost2.
		assertEquals(5000, event.todayPhase1, 0);
		assertEquals(1500, event.todayPhase6, 0);
		assertEquals(45, event.todayCost2, 0);
		assertEquals(-62, event.signalRssi);
		assertEquals(48, event.signalLgi);
		assertEquals(90, event.batteryLevel);
		assertArrayEquals(new double[] { 1830, 27.5, 310, 640, 9400, 141, 1200, 5300, 61000, 270000 },
				new double[] { event.currentWatts, event.currentCost, event.currentExport, event.currentGenerated,
						event.dayTotalWatts, event.dayCost, event.dayExport, event.dayGenerated,
						event.weekTotalWatts, event.monthTotalWatts }, 0);
		// Runs what is queued on the main looper, so Main.EZones is read only after that work.
		shadowOf(Looper.getMainLooper()).idle();
		// After the three-channel event, the list holds two entries, and the parsed event is the
		// second one.
		assertEquals(2, Main.EZones.size());
		assertSame(event, Main.EZones.get(1));

		ElectricityEvent single = (ElectricityEvent) new ElectricityEventProvider().parseExtension(
				at(elec("<chan id='0' curr='1830' day='9400' cost='141'/>")));
		shadowOf(Looper.getMainLooper()).idle();
		// A following one-channel event leaves the list holding just that event; the entries from
		// the first event are gone.
		assertEquals(Arrays.asList(single), Main.EZones);
	}

	/**
	 * The id goes into both the zone id and the temperature zone attribute, so the returned
	 * event's tempZone shows which zone was parsed last.
	 */
	static String zone(String id, String rssi, int state, int conf) {
		return "<zone id='" + id + "'><signal rssi='" + rssi + "' lqi='50'/><battery level='2950'/><conf flags='" + conf
				+ "'/><temperature flags='4' until='1700000000' state='" + state + "' zone='" + id
				+ "'/><current>19.5</current><required>21.0</required></zone>";
	}

	@Test
	public void heatingZonesMergeIntoTheNamedZones() throws Exception {
		// A zone already named through the zones private data, before any heating event arrives.
		Device named = new Device();
		named.ID = "1";
		named.Name = "Living Room";
		IntuitionZonePrivateData.mDeviceArray.add(named);
		// Zone 1 matches the named device and zone 2 is unknown; the returned event is the one for
		// zone 2, the last zone.
		HeatingEvent last = (HeatingEvent) new HeatingEventProvider().parseExtension(at(
				"<heating xmlns='http://telepure.com/protocol/heating'>" + zone("1", "-55", 1, 0) + zone("2", "-75", 5, 1)
						+ "</heating>"));
		// MZHeat is set here and cleared by the next event, whose only zone has state 0 and conf
		// 0.
		assertTrue(Main.MZHeat);
		assertEquals(2, IntuitionZonePrivateData.mDeviceArray.size());
		// The existing Device object is updated in place: it keeps its name and gains type,
		// current heat and a cleared pending flag.
		assertSame(named, IntuitionZonePrivateData.mDeviceArray.get(0));
		assertEquals("Living Room", named.Name);
		assertEquals(DeviceType.ROOM_SENSOR, named.Type);
		assertEquals(19.5, named.currentHeat, 0);
		assertFalse(named.pending);
		// The unknown zone 2 is appended under the generated name "Heating Zone 2" and marked
		// pending.
		Device added = IntuitionZonePrivateData.mDeviceArray.get(1);
		assertEquals("Heating Zone 2", added.Name);
		assertEquals("2", added.ID);
		assertTrue(added.pending);
		assertEquals(5, added.State);
		assertEquals(-75, last.signalRssi);
		assertEquals(2, last.tempZone);
		assertEquals(4, last.tempFlag);
		assertEquals(1700000000L, last.tempUntill);
		assertEquals(21.0, last.requiredHeat, 0);

		// Parsing zone 1 again adds nothing; the device list stays at two, and the named device's
		// signal changes from -55 to -50.
		new HeatingEventProvider().parseExtension(
				at("<heating xmlns='http://telepure.com/protocol/heating'>" + zone("1", "-50", 0, 0) + "</heating>"));
		assertFalse(Main.MZHeat);
		assertEquals(2, IntuitionZonePrivateData.mDeviceArray.size());
		assertEquals(-50, named.signalRssi);
	}

	@Test
	public void malformedNumbersFailAsTheWaterProviderFails() throws Exception {
		// A non-numeric rssi makes both the heating and hot-water providers throw
		// NumberFormatException instead of skipping the field.
		String bad = "<zone id='1'><signal rssi='strong' lqi='50'/></zone>";
		assertThrows(NumberFormatException.class, () -> new HeatingEventProvider()
				.parseExtension(at("<heating xmlns='http://telepure.com/protocol/heating'>" + bad + "</heating>")));
		assertThrows(NumberFormatException.class, () -> new WaterEventProvider()
				.parseExtension(at("<hot_water xmlns='http://telepure.com/protocol/hot_water'>" + bad + "</hot_water>")));
		// A non-numeric curr on a channel fails the electricity provider the same way.
		assertThrows(NumberFormatException.class, () -> new ElectricityEventProvider().parseExtension(
				at(elec("<chan id='0' curr='lots' day='1' cost='1'/>"))));
	}

	@Test
	public void accountSettingsAndZoneNamesParse() throws Exception {
		// The intuition:web data fills the static fields of IntuitionWebPrivateData, with one list
		// entry for each plugin in order.
		new IntuitionWebPrivateDataProvider().parsePrivateData(at("<intuition xmlns='intuition:web'><device>hub1</device>"
				+ "<currency>GBP</currency><plugins><plugin>electricity</plugin><plugin>heating</plugin></plugins></intuition>"));
		assertEquals("hub1", IntuitionWebPrivateData.mSelectedDevice);
		assertEquals("GBP", IntuitionWebPrivateData.mCurrency);
		assertEquals(Arrays.asList("electricity", "heating"), IntuitionWebPrivateData.mPluginList);

		// The whitespace between zone elements adds no devices: two zones give two devices, each
		// with addr as ID and the element text as Name.
		new IntuitionZonePrivateDataProvider().parsePrivateData(at("<intuition xmlns='intuition:zones'><zones>\n"
				+ "  <zone addr='1'>Living Room</zone>\n  <zone addr='2'>Bedroom</zone>\n</zones></intuition>"));
		assertEquals(2, IntuitionZonePrivateData.mDeviceArray.size());
		assertEquals("2", IntuitionZonePrivateData.mDeviceArray.get(1).ID);
		assertEquals("Bedroom", IntuitionZonePrivateData.mDeviceArray.get(1).Name);
	}
}
