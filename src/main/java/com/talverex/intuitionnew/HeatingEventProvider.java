/*
 * Walks one heating element, starting a new HeatingEvent at each zone tag and filling it from the
 * signal, battery, conf, temperature, current and required children. A zone enters the result list
 * only when its required element is read, so required must come last for the zone to be complete.
 * The list sets Main.MZHeat and is then passed to ProcessZones, which updates or appends Device
 * entries in Main.Zones.mDeviceArray by zone id. The returned event is the last zone parsed, or an
 * empty one if no zone tag appeared.
 */
package com.talverex.intuitionnew;

import android.util.Log;

import com.talverex.controls.Device;
import com.talverex.controls.DeviceType;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a heating extension into one HeatingEvent per zone, then merges them into
 * Main.Zones.mDeviceArray.
 */
public class HeatingEventProvider implements PacketExtensionProvider {
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {

        HeatingEvent event = new HeatingEvent();
        int tkn;
        String tagName = null;
        boolean done = false;

        // Capacity 1 is only an initial size; the list grows with each zone.
        ArrayList<HeatingEvent> Events = new ArrayList<HeatingEvent>(1);
        tkn = parser.getEventType();

        while (!done) {
            if (tkn == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                if ("zone".equals(tagName)) {
                    event = new HeatingEvent();
                    event.ID = parser.getAttributeValue(null, "id");
                    Log.d("zone-debug", "" + event.ID);
                }

                // A missing or non-numeric attribute throws NumberFormatException out of
                // parseExtension.
                if ("signal".equals(tagName)) {
                    event.signalRssi = Long.parseLong(parser.getAttributeValue(null, "rssi"));
                    event.signalLgi = Long.parseLong(parser.getAttributeValue(null, "lqi"));
                } else if ("battery".equals(tagName)) {
                    event.batteryLevel = Integer.parseInt(parser.getAttributeValue(null, "level"));
                } else if ("conf".equals(tagName)) {
                    event.confFlags = Integer.parseInt(parser.getAttributeValue(null, "flags"));
                } else if ("temperature".equals(tagName)) {
                    event.tempFlag = Integer.parseInt(parser.getAttributeValue(null, "flags"));
                    event.tempUntill = Long.parseLong(parser.getAttributeValue(null, "until"));
                    event.tempState = Integer.parseInt(parser.getAttributeValue(null, "state"));
                    event.tempZone = Integer.parseInt(parser.getAttributeValue(null, "zone"));
                } else if ("current".equals(tagName)) {
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the following next() moves past that tag and the END_TAG branch is not
                    // reached for it.
                    event.currentHeat = Double.parseDouble(parser.nextText());
                } else if ("required".equals(tagName)) {
                    event.requiredHeat = Double.parseDouble(parser.nextText());
                    // Adding here ties a zone to its required element: a zone without one is never
                    // merged, and a second required element in the same zone would add the event
                    // twice.
                    Events.add(event);
                }
            } else if (tkn == XmlPullParser.END_TAG) {
                tagName = null;
                if ("heating".equals(parser.getName())) {
                    done = true;
                }
            } else if (tkn == XmlPullParser.TEXT) {
                Log.i("intuition-android-parsetext", "Text " + parser.getText() + " tag:" + tagName);
            }
            // Unlike the other providers, this loop advances even after done, which moves the
            // parser one event past the closing heating tag.
            tkn = parser.next();
        }
        // More than one zone shows the multizone list
        Main.MZHeat = Events.size() > 1;
        ProcessZones(Events);
        Log.i("intuition-android", "Finished parsing heating pubsub");
        return event;
    }

    //Merge parsed zones into the shared device list; a zone named by intuition:zones keeps its name

    public void ProcessZones(ArrayList<HeatingEvent> Events) {

        for (HeatingEvent event : Events) {
            Device zone = null;
            // Linear scan that skips devices with a null ID; if several devices share the id, the
            // last match is the one updated.
            for (Device RoomByID : Main.Zones.mDeviceArray) {
                if (RoomByID.ID != null && RoomByID.ID.equals(event.ID)) {
                    zone = RoomByID;
                }
            }

            if (zone == null) {
                zone = new Device();
                // An unknown zone is named by its 1-based place in this batch, so the second
                // parsed zone becomes Heating Zone 2; a zone already in the list keeps its name.
                zone.Name = "Heating Zone " + (1 + Events.indexOf(event));
                zone.ID = event.ID;
                Main.Zones.mDeviceArray.add(zone);
            }
            // Every field is overwritten from the latest report. For pending, the mask 3 << 18 is
            // 0xC0000, so flags 0xC0000 leave 0 and the zone is not pending, while 0x40001 keeps
            // bit 0 and the zone is pending.
            zone.Type = DeviceType.ROOM_SENSOR;
            zone.State = event.tempState;
            zone.currentHeat = event.currentHeat;
            zone.requiredHeat = event.requiredHeat;
            zone.signalLgi = event.signalLgi;
            zone.signalRssi = event.signalRssi;
            zone.tempFlag = event.tempFlag;
            zone.tempUntill = event.tempUntill;
            zone.tempZone = event.tempZone;
            zone.batteryLevel = event.batteryLevel;
            // Pending when any conf flag bit other than bits 18 and 19 is set.
            zone.pending = (event.confFlags & ~(3 << 18)) != 0;
        }

    }
}
