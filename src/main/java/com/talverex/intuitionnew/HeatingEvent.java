package com.talverex.intuitionnew;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Holds one heating zone parsed by HeatingEventProvider. toXML writes only an empty heating
 * element, never the fields.
 */
public class HeatingEvent implements PacketExtension {
    /**A class to store room sensor data*/
    public long signalRssi, signalLgi;
    public int confFlags, batteryLevel, tempState, tempFlag, tempZone;
    public long tempUntill;
    public double currentHeat;
    public double requiredHeat;
    public String ID;

    @Override
    public String toXML() {
        return "<" + getElementName() + "></" + getElementName() + ">";
    }

    @Override
    public String getElementName() {
        return "heating";
    }

    @Override
    public String getNamespace() {
        return "http://telepure.com/protocol/heating";
    }
}
