/*
 * Reads one elec_usage element from the pull parser, copying signal, battery, per-channel,
 * current, day, week and month attributes into a new ElectricityEvent. It counts transmitters from
 * the highest channel id seen. The loop stops on the closing elec_usage tag without advancing past
 * it. A task posted to the main looper then replaces Main.EZones with that many references to the
 * same event, so the list changes only on the main thread, and only after parseExtension has
 * returned.
 */
package com.talverex.intuitionnew;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses an elec_usage extension into an ElectricityEvent. Each transmitter reports three
 * channels (chan ids 0 to 2 for the first, 3 to 5 for the second), and Main.EZones gets one
 * entry per transmitter, each holding this latest event.
 */
public class ElectricityEventProvider implements PacketExtensionProvider {
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {

        final ElectricityEvent event = new ElectricityEvent();
        // Starts at one, so a reading with no chan element still yields one EZones entry.
        int transmitters = 1;
        boolean done = false;
        // Parsing begins at whatever event the parser already sits on, normally the extension's
        // start tag.
        int tkn = parser.getEventType();

        while (!done) {
            if (tkn == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                // A missing or non-numeric attribute throws out of parseExtension.
                if ("signal".equals(tagName)) {
                    event.signalRssi = Long.parseLong(parser.getAttributeValue(null, "rssi"));
                    event.signalLgi = Long.parseLong(parser.getAttributeValue(null, "lqi"));
                } else if ("battery".equals(tagName)) {
                    event.batteryLevel = Integer.parseInt(parser.getAttributeValue(null, "level"));
                } else if ("chan".equals(tagName)) {
                    // The channel id serves both as the index into phases and as the key for
                    // setToday, so ids are expected to run from 0 to 5.
                    int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                    double day = Double.parseDouble(parser.getAttributeValue(null, "day"));
                    double cost = Double.parseDouble(parser.getAttributeValue(null, "cost"));
                    event.phases[id] = Double.parseDouble(parser.getAttributeValue(null, "curr"));
                    setToday(event, id, day, cost);
                    // Three channels per transmitter: id 4 gives 4 / 3 + 1 = 2 transmitters.
                    transmitters = Math.max(transmitters, id / 3 + 1);
                } else if ("current".equals(tagName)) {
                    event.currentWatts = Double.parseDouble(parser.getAttributeValue(null, "watts"));
                    event.currentCost = Double.parseDouble(parser.getAttributeValue(null, "cost"));
                    event.currentExport = Double.parseDouble(parser.getAttributeValue(null, "export"));
                    event.currentGenerated = Double.parseDouble(parser.getAttributeValue(null, "generated"));
                } else if ("day".equals(tagName)) {
                    event.dayTotalWatts = Double.parseDouble(parser.getAttributeValue(null, "watts"));
                    event.dayCost = Double.parseDouble(parser.getAttributeValue(null, "cost"));
                    event.dayExport = Double.parseDouble(parser.getAttributeValue(null, "export"));
                    event.dayGenerated = Double.parseDouble(parser.getAttributeValue(null, "generated"));
                } else if ("week".equals(tagName)) {
                    event.weekTotalWatts = Double.parseDouble(parser.getAttributeValue(null, "watts"));
                } else if ("month".equals(tagName)) {
                    event.monthTotalWatts = Double.parseDouble(parser.getAttributeValue(null, "watts"));
                }
            } else if (tkn == XmlPullParser.END_TAG && "elec_usage".equals(parser.getName())) {
                done = true;
            }
            // Once done, the parser is left on the closing tag rather than moved beyond it.
            if (!done)
                tkn = parser.next();
        }

        // The lists behind the transmitter adapters are changed on the main thread only.
        final int count = transmitters;
        // The posted work runs later, so code reading EZones right after this method returns still
        // sees the previous entries.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps the list at exactly count entries, and every entry is the
                // same event object.
                Main.EZones.clear();
                for (int i = 0; i < count; i++)
                    Main.EZones.add(event);
            }
        });
        Log.i("intuition-android", "Finished parsing elec_usage pubsub");
        return event;
    }

    /**
     * Ids outside 0 to 5 match no case and leave the today fields unchanged; the caller has
     * already stored the phases entry.
     */
    private static void setToday(ElectricityEvent event, int id, double day, double cost) {
        switch (id) {
            case 0: event.todayPhase1 = day; event.todayCost1 = cost; break;
            case 1: event.todayPhase2 = day; event.todayCost2 = cost; break;
            case 2: event.todayPhase3 = day; event.todayCost3 = cost; break;
            case 3: event.todayPhase4 = day; event.todayCost4 = cost; break;
            case 4: event.todayPhase5 = day; event.todayCost5 = cost; break;
            case 5: event.todayPhase6 = day; event.todayCost6 = cost; break;
        }
    }
}
