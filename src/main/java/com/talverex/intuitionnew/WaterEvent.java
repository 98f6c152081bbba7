/*
 * Carries one hot-water zone's readings as filled by WaterEventProvider: ID, signal, battery,
 * configuration and temperature flags, until time, and current and required temperatures. As a
 * Smack packet extension it serialises to an empty hot_water element.
 */
package com.talverex.intuitionnew;

import org.jivesoftware.smack.packet.PacketExtension;

public class WaterEvent implements PacketExtension {
    /**A class to store hot water sensor data*/
    public long signalRssi, signalLgi;
    public int confflag, batteryLevel, tempState, tempFlag;
    public long tempUntill;
    public double currentHeat;
    public double requiredHeat;
    public String ID;

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(">");
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    @Override
    public String getElementName() {
        return "hot_water";
    }

    @Override
    public String getNamespace() {
        return "http://telepure.com/protocol/hot_water";
    }


}
