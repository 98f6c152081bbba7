package com.talverex.intuitionnew;

import com.talverex.controls.Device;

import java.util.ArrayList;

import org.jivesoftware.smackx.packet.PrivateData;

/**
 * The zone names stored as private data (intuition:zones), and the shared zone lists: heating
 * zones in mDeviceArray and hot-water zones in mDeviceArray2.
 */
public class IntuitionZonePrivateData implements PrivateData {
	public static ArrayList<Device> mDeviceArray = new ArrayList<Device>();
	public static ArrayList<Device> mDeviceArray2 = new ArrayList<Device>();

	@Override
	public String getElementName() {
		return "intuition";
	}

	@Override
	public String getNamespace() {
		return "intuition:zones";
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<intuition xmlns=\"intuition:zones\"><zones>");
		for (Device device : mDeviceArray) {
			buf.append("<zone addr=\"").append(device.ID).append("\">").append(device.Name).append("</zone>");
		}
		buf.append("</zones></intuition>");
		return buf.toString();
	}
}
