/*
 * Parses an XML private-data block into a list of zone devices for a Smack private-data request.
 * The pull loop walks events until the closing intuition element or the end of the document.
 * Inside a zones element, each child element becomes one Device: its addr attribute is the ID and
 * its text is the Name. The list is published through the static
 * IntuitionZonePrivateData.mDeviceArray, which MZAdapter reads to label zones, rather than on the
 * returned instance.
 */
package com.talverex.intuitionnew;

import android.util.Log;

import com.talverex.controls.Device;

import java.util.ArrayList;

import org.jivesoftware.smackx.provider.PrivateDataProvider;
import org.xmlpull.v1.XmlPullParser;

public class IntuitionZonePrivateDataProvider implements PrivateDataProvider {
	public IntuitionZonePrivateDataProvider() {
	}

	@Override
	public IntuitionZonePrivateData parsePrivateData(XmlPullParser parser) throws Exception {
		IntuitionZonePrivateData data = new IntuitionZonePrivateData();
		Device device = new Device();
		ArrayList<Device> zones = new ArrayList<Device>();
		boolean done = false;
		String tag = null;

		int eventType = parser.getEventType();

		while (!done) {
			switch (eventType) {
				case XmlPullParser.START_TAG: {

					Log.i("private-data", "Start tag " + parser.getName());
					tag = parser.getName();
					if ("zones".equals(tag)) {
						parser.nextTag();
						tag = parser.getName();
						// nextText leaves the parser on each child's end tag, so the following
						// nextTag lands on the next child's start tag. After the last child it
						// lands on the zones end tag, whose name ends this loop.
						while (!"zones".equals(tag)) {
							device.ID = parser.getAttributeValue(null, "addr");
							device.Name = parser.nextText();
							zones.add(device);
							// A new Device for each child keeps each list entry a separate object.
							device = new Device();

							parser.nextTag();
							tag = parser.getName();
						}

					}

					break;

				}
				case XmlPullParser.END_TAG: {

					if ("intuition".equals(parser.getName())) {
						IntuitionZonePrivateData.mDeviceArray = zones;
						done = true;
					}
					tag = null;
					break;

				}
				case XmlPullParser.TEXT: {
					Log.i("private-data", "Text " + parser.getText() + " tag:" + tag);
					break;
				}
				case XmlPullParser.END_DOCUMENT: {

					done = true;
					break;

				}
			}
			if (!done)
				eventType = parser.next();
		}
		Log.i("private-data", "Complete");
		// Leaves the static field holding a fresh list of the same Device objects.
		IntuitionZonePrivateData.mDeviceArray = new ArrayList<Device>(IntuitionZonePrivateData.mDeviceArray);
		return data;
	}
}
