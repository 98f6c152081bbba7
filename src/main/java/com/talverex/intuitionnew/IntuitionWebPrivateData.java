package com.talverex.intuitionnew;

import java.util.ArrayList;

import org.jivesoftware.smackx.packet.PrivateData;

/**
 * The account settings stored as private data (intuition:web): the selected hub, the currency
 * code and the enabled plugins. unit and subUnit are filled from the currency arrays.
 */
public class IntuitionWebPrivateData implements PrivateData {
	public static String mSelectedDevice = "";
	public static String mCurrency = "";
	public static ArrayList<String> mPluginList = new ArrayList<String>();
	public static String unit = "";
	public static String subUnit = "";

	@Override
	public String getElementName() {
		return "intuition";
	}

	@Override
	public String getNamespace() {
		return "intuition:web";
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<intuition xmlns=\"intuition:web\"><device>").append(mSelectedDevice).append("</device>");
		buf.append("<currency>").append(mCurrency).append("</currency><plugins>");
		for (String plugin : mPluginList) {
			buf.append("<plugin>").append(plugin).append("</plugin>");
		}
		buf.append("</plugins></intuition>");
		return buf.toString();
	}
}
