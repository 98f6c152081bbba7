/*
 * Plain data record for one device; the controls screens read Type to filter, Name and ID for
 * rows, and tempFlag for the boost tick.
 */
package com.talverex.controls;

public class Device {
    public String Name;
    public String ID;
    public DeviceType Type;
    public int State;
    public double currentHeat;
    public double requiredHeat;
    public long tempUntill;
    public int tempZone;
    public int tempFlag;
    public long signalRssi;
    public long signalLgi;
    public int batteryLevel;

    public boolean pending;
}
