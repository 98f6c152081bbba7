/*
 * Stand-in for the geoloc provider that no served Smack holds: parses
 * <geoloc xmlns="http://jabber.org/protocol/geoloc"> into a DefaultPacketExtension, one value per
 * child element (lat, lon, ...).
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class PEPGeolocProvider implements PacketExtensionProvider {
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		DefaultPacketExtension geoloc = new DefaultPacketExtension(parser.getName(), parser.getNamespace());
		int depth = parser.getDepth();
		int event = parser.next();
		while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				geoloc.setValue(name, parser.nextText());
			}
			event = parser.next();
		}
		return geoloc;
	}
}
