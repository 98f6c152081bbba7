/*
 * Reads an intuition:web private-data element, storing the device and currency text and collecting
 * each plugin's text. It then swaps the collected list into IntuitionWebPrivateData.mPluginList.
 * The results go to static fields rather than to the returned object, so the returned instance's
 * toXML writes back whatever was just parsed.
 */
package com.talverex.intuitionnew;

import android.util.Log;

import java.util.ArrayList;

import org.jivesoftware.smackx.provider.PrivateDataProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses &lt;intuition xmlns="intuition:web"&gt; with its device, currency and plugin elements
 * into the statics of IntuitionWebPrivateData.
 */
public class IntuitionWebPrivateDataProvider implements PrivateDataProvider {
	public IntuitionWebPrivateDataProvider() {
	}

	@Override
	public IntuitionWebPrivateData parsePrivateData(XmlPullParser parser) throws Exception {
		IntuitionWebPrivateData data = new IntuitionWebPrivateData();
		ArrayList<String> plugins = new ArrayList<String>();
		boolean done = false;
		int eventType = parser.getEventType();

		// Stops at the closing intuition tag or at the document end; a missing device or currency
		// element leaves its previous static value.
		while (!done) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				Log.i("private-data", "Start tag " + tag);
				if ("device".equals(tag)) {
					IntuitionWebPrivateData.mSelectedDevice = parser.nextText();
				} else if ("currency".equals(tag)) {
					IntuitionWebPrivateData.mCurrency = parser.nextText();
				} else if ("plugin".equals(tag)) {
					plugins.add(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("intuition".equals(parser.getName())) {
					done = true;
				}
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
			if (!done)
				eventType = parser.next();
		}
		// The list is replaced whole, so plugins from an earlier parse do not carry over, and a
		// reply with no plugin elements leaves the list empty.
		IntuitionWebPrivateData.mPluginList = plugins;
		Log.i("private-data", "Complete");
		return data;
	}
}
