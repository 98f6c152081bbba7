/*
 * Parses a hot_water pubsub payload into one WaterEvent per zone and merges the zones into
 * Main.Zones.mDeviceArray2. parseExtension walks the XML until the closing hot_water tag and fills
 * the current zone from its child tags. It then sets Main.MZWater from the zone count and passes
 * the list to ProcessZones. ProcessZones updates matching devices in place or appends new tank
 * devices.
 */
package com.talverex.intuitionnew;

import android.util.Log;

import com.talverex.controls.Device;
import com.talverex.controls.DeviceType;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class WaterEventProvider implements PacketExtensionProvider {
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {


        // Gives child tags before any zone tag an object to fill; the method returns whichever
        // event was filled last, or this one if no zone tag came.
        WaterEvent event = new WaterEvent();
        int tkn;
        String tagName = null;
        boolean done = false;

        ArrayList<WaterEvent> Events = new ArrayList<WaterEvent>(1);
        tkn = parser.getEventType();

        // Starts at the parser's current event and stops at the hot_water end tag; a missing or
        // non-numeric attribute makes a parse call throw out of the method.
        while (!done) {
            if (tkn == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                // Each zone tag starts a new event; the separate if below then checks the same tag
                // against the child names.
                if ("zone".equals(tagName)) {
                    event = new WaterEvent();
                    event.ID = parser.getAttributeValue(null, "id");
                    Log.d("zone-debug", "" + event.ID);
                }

                if ("signal".equals(tagName)) {
                    event.signalRssi = Long.parseLong(parser.getAttributeValue(null, "rssi"));
                    event.signalLgi = Long.parseLong(parser.getAttributeValue(null, "lqi"));
                } else if ("battery".equals(tagName)) {
                    event.batteryLevel = Integer.parseInt(parser.getAttributeValue(null, "level"));
                } else if ("conf".equals(tagName)) {
                    event.confflag = Integer.parseInt(parser.getAttributeValue(null, "flags"));
                } else if ("temperature".equals(tagName)) {
                    event.tempFlag = Integer.parseInt(parser.getAttributeValue(null, "flags"));
                    event.tempUntill = Long.parseLong(parser.getAttributeValue(null, "until"));
                    event.tempState = Integer.parseInt(parser.getAttributeValue(null, "state"));
                } else if ("current".equals(tagName)) {
                    // nextText reads the element text and moves to its end tag, which the next
                    // loop step passes.
                    event.currentHeat = Double.parseDouble(parser.nextText());
                } else if ("required".equals(tagName)) {
                    event.requiredHeat = Double.parseDouble(parser.nextText());
                    // A zone is kept only once its required tag is read, so a zone without one is
                    // dropped.
                    Events.add(event);
                }
            } else if (tkn == XmlPullParser.END_TAG) {
                tagName = null;
                if ("hot_water".equals(parser.getName())) {
                    done = true;
                }
            } else if (tkn == XmlPullParser.TEXT) {
                Log.i("intuition-android-parsetext", "Text " + parser.getText() + " tag:" + tagName);
            }
            tkn = parser.next();
        }
        // process zones
        if (Events.size() > 1) {
            // Multi zone water
            Main.MZWater = true;
            // Both branches merge the same way and return the last parsed event; they differ only
            // in the MZWater flag.
            ProcessZones(Events);
            Log.i("intuition-android", "Finished parsing hot_water pubsub");
            return event;
        } else {
            // Single zone water
            Main.MZWater = false;
            Log.i("intuition-android", "Finished parsing hot_water pubsub");
            ProcessZones(Events);
            return event;
        }
    }


    //Merge parsed zones into the shared device list

    public void ProcessZones(ArrayList<WaterEvent> Events) {

        for (WaterEvent event : Events) {
            boolean updated = false;
            // Every device whose ID equals the zone ID is updated and marked confirmed; set at its
            // indexOf position stores the same object without changing the list size, so the loop
            // can go on.
            for (Device TankByID : Main.Zones.mDeviceArray2) {
                if (TankByID.ID.equals(event.ID)) {
                    int pos = Main.Zones.mDeviceArray2.indexOf(TankByID);
                    TankByID.Type = DeviceType.TANK_SENSOR;
                    TankByID.State = event.tempState;
                    TankByID.requiredHeat = event.requiredHeat;
                    TankByID.signalLgi = event.signalLgi;
                    TankByID.signalRssi = event.signalRssi;
                    TankByID.tempFlag = event.tempFlag;
                    TankByID.tempUntill = event.tempUntill;
                    TankByID.batteryLevel = event.batteryLevel;
                    TankByID.currentHeat = event.currentHeat;
                    TankByID.pending = false;
                    Main.Zones.mDeviceArray2.set(pos, TankByID);
                    updated = true;
                }
            }

            // An unmatched zone is appended after the scan and named by its order in this payload,
            // e.g. the second parsed zone becomes "Hot Water Zone 2".
            if (updated == false) {
                Device newzone = new Device();
                newzone.Name = "Hot Water Zone " + (1 + Events.indexOf(event));
                newzone.Type = DeviceType.TANK_SENSOR;
                newzone.ID = event.ID;
                newzone.batteryLevel = event.batteryLevel;
                newzone.currentHeat = event.currentHeat;
                newzone.requiredHeat = event.requiredHeat;
                newzone.signalLgi = event.signalLgi;
                newzone.signalRssi = event.signalRssi;
                newzone.tempFlag = event.tempFlag;
                newzone.State = event.tempState;
                newzone.tempUntill = event.tempUntill;
                // 3 << 18 is bits 18 and 19 (0xC0000); a new zone is pending if confflag has any
                // other bit set, e.g. 0x40000 gives not pending and 0x40001 pending.
                if ((event.confflag & ~(3 << 18)) != 0)
                    newzone.pending = true;
                else
                    newzone.pending = false;

                Main.Zones.mDeviceArray2.add(newzone);
            }
        }

    }
}
