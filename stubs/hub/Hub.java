/*
 * Stand-in for the home's hubs (devices), run by stubs/start:
 *   java -cp <Smack 3.2.1 jars> stubs/hub/Hub.java <stubs folder> <run folder>
 * For each line of hubs.txt it logs in as <hub id>@xmpp.example, accepts subscriptions, sends
 * presence "online", answers each chat command with "OK," + the command, a "SET,<rest>" command
 * with "OK,<rest>" (and logs each command as received to <run>/hub-commands.log), and every 3 s
 * sends the readings of <hub id>.xml to the owner as pubsub event messages. Its seed step, as the
 * hub's portal would, stores the owner's intuition:web and intuition:zones private data and the
 * owner's roster subscription to the hub.
 */

import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.packet.PrivateData;

public class Hub {
	static final String DOMAIN = "xmpp.example";

	/** Raw XML as private data or as a message extension. */
	static class Xml implements PrivateData, PacketExtension {
		final String name, ns, xml;

		Xml(String name, String ns, String xml) {
			this.name = name;
			this.ns = ns;
			this.xml = xml;
		}

		public String getElementName() { return name; }
		public String getNamespace() { return ns; }
		public String toXML() { return xml; }
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static XMPPConnection login(String user, String password, String resource) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSendPresence(false);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		connection.login(user, password, resource);
		return connection;
	}

	public static void main(String[] args) throws Exception {
		Path stubs = Path.of(args[0]);
		Path run = Path.of(args[1]);
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
		FileWriter commandLog = new FileWriter(run.resolve("hub-commands.log").toFile(), true);
		List<Runnable> senders = new ArrayList<>();

		for (String line : Files.readAllLines(stubs.resolve("hub/hubs.txt"), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\t");
			String user = f[0], userPass = f[1], hub = f[2], hubPass = f[3], label = f[4];
			String owner = user + "@" + DOMAIN;

			XMPPConnection hubConnection = login(hub, hubPass, "hub");
			hubConnection.getChatManager().addChatListener(new ChatManagerListener() {
				public void chatCreated(Chat chat, boolean createdLocally) {
					chat.addMessageListener((c, message) -> {
						if (message.getBody() == null)
							return;
						try {
							synchronized (commandLog) {
								commandLog.write(hub + " " + message.getBody() + "\n");
								commandLog.flush();
							}
							String command = message.getBody();
							c.sendMessage("OK," + (command.startsWith("SET,") ? command.substring(4) : command));
						} catch (Exception e) {
							e.printStackTrace();
						}
					});
				}
			});
			Presence online = new Presence(Presence.Type.available);
			online.setStatus("online");
			hubConnection.sendPacket(online);

			// Seed, as the hub's portal would
			StringBuilder web = new StringBuilder("<intuition xmlns=\"intuition:web\"><device>" + hub
					+ "</device><currency>" + f[5] + "</currency><plugins>");
			for (String plugin : f[6].split(","))
				web.append("<plugin>").append(plugin).append("</plugin>");
			web.append("</plugins></intuition>");
			StringBuilder zones = new StringBuilder("<intuition xmlns=\"intuition:zones\"><zones>");
			for (String zone : f[7].split(";")) {
				String[] z = zone.split("=", 2);
				zones.append("<zone addr=\"").append(esc(z[0])).append("\">").append(esc(z[1])).append("</zone>");
			}
			zones.append("</zones></intuition>");
			XMPPConnection seed = login(user, userPass, "seed");
			PrivateDataManager privateData = new PrivateDataManager(seed);
			privateData.setPrivateData(new Xml("intuition", "intuition:web", web.toString()));
			privateData.setPrivateData(new Xml("intuition", "intuition:zones", zones.toString()));
			seed.getRoster().createEntry(hub + "@" + DOMAIN, label, null);
			Thread.sleep(500);
			seed.disconnect();

			List<String> readings = Files.readAllLines(stubs.resolve("hub/" + hub + ".xml"), StandardCharsets.UTF_8);
			senders.add(() -> {
				int item = 0;
				for (String payload : readings) {
					if (payload.isBlank())
						continue;
					String node = payload.substring(1, payload.indexOf(' '));
					Message message = new Message(owner, Message.Type.normal);
					message.addExtension(new Xml("event", "http://jabber.org/protocol/pubsub#event",
							"<event xmlns=\"http://jabber.org/protocol/pubsub#event\"><items node=\"" + node
									+ "\"><item id=\"" + (++item) + "\">" + payload + "</item></items></event>"));
					hubConnection.sendPacket(message);
				}
			});
			System.out.println("hub " + hub + " online for " + owner);
		}
		System.out.println("hubs ready");
		while (true) {
			for (Runnable sender : senders)
				sender.run();
			Thread.sleep(3000);
		}
	}
}
