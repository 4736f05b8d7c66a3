// Part of the backend stand-in: the push server, a WebSocket server speaking Draft 76 (hixie-76) as
// WebSocketService's client does, on 127.0.0.1 at the address that the init answer gives as pushserv.
// A client says "connect|<IMSI>|<last notify id>"; the server keeps each IMSI's client and sends it
// the four messages, made from the push section of data.xml, when a command or a test asks.
package backend;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_76;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.w3c.dom.Element;

public class PushServer extends WebSocketServer {

	private final BackendServer backend;
	private final Map<String, WebSocket> clients = new HashMap<String, WebSocket>();
	private final List<String> connects = new ArrayList<String>();

	PushServer(BackendServer backend, int port) throws Exception {
		super(new InetSocketAddress("127.0.0.1", port), Collections.<Draft> singletonList(new Draft_76()));
		this.backend = backend;
		start();
		// the server binds on its own thread: wait until it takes connections
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(20);
			}
		}
	}

	public String url() {
		return "ws://127.0.0.1:" + getPort() + "/";
	}

	/** The connect messages that clients sent, in order. */
	public synchronized List<String> connects() {
		return new ArrayList<String>(connects);
	}

	public synchronized boolean connected(String imsi) {
		return clients.containsKey(imsi);
	}

	/** Sends the text to the IMSI's client; false when it has none. */
	public synchronized boolean send(String imsi, String message) {
		WebSocket client = clients.get(imsi);
		if (client != null) {
			client.send(message);
		}
		return client != null;
	}

	/** notify,<text>,<id>: the notice of that id. */
	public boolean notify(String imsi, String id) {
		return send(imsi, "notify," + backend.find("notice", "id", id).getTextContent().trim() + "," + id);
	}

	/** updcard,<xml>: the contact's card of that id, with its image. */
	public boolean updcard(String imsi, String cardId) {
		Element card = backend.find("card", "id", cardId);
		return send(imsi, "updcard,<text>" + card.getTextContent().trim() + "</text><phn>" + card.getAttribute("phone")
				+ "</phn><cardid>" + cardId + "</cardid><img>" + backend.url() + "/cover/" + cardId + ".png</img>");
	}

	/** chagestatus,<xml>: the change of that id, a contact's new scene. */
	public boolean chagestatus(String imsi, String changeId) {
		Element change = backend.find("change", "id", changeId);
		String scene = change.getAttribute("scene");
		return send(imsi, "chagestatus,<sceneid>" + scene + "</sceneid><phn>" + change.getAttribute("phone")
				+ "</phn><scenename>" + backend.find("scene", "id", scene).getAttribute("title") + "</scenename>");
	}

	/** callback,<latest version>,<delay>: asks the app to check for an upgrade. */
	public boolean callback(String imsi) {
		return send(imsi, "callback," + backend.app().getAttribute("latest") + ",5000");
	}

	/** Closes the IMSI's connection, as a server that drops a client. */
	public synchronized boolean drop(String imsi) {
		WebSocket client = clients.remove(imsi);
		if (client != null) {
			client.close(1001);
		}
		return client != null;
	}

	/**
	 * The command "notify|updcard|chagestatus <IMSI> <id>", "callback <IMSI>" or "drop <IMSI>"; gives
	 * what was done.
	 */
	public String command(String line) {
		String[] words = line.trim().split("\\s+");
		String imsi = words.length > 1 ? words[1] : "";
		String id = words.length > 2 ? words[2] : "";
		boolean sent;
		try {
			if (words[0].equals("notify")) {
				sent = notify(imsi, id);
			} else if (words[0].equals("updcard")) {
				sent = updcard(imsi, id);
			} else if (words[0].equals("chagestatus")) {
				sent = chagestatus(imsi, id);
			} else if (words[0].equals("callback")) {
				sent = callback(imsi);
			} else if (words[0].equals("drop")) {
				sent = drop(imsi);
			} else {
				return "commands: notify|updcard|chagestatus <IMSI> <id>, callback <IMSI>, drop <IMSI>";
			}
		} catch (NullPointerException e) {
			return "no " + words[0] + " of id " + id + " in data.xml";
		}
		return sent ? "sent" : "no client of IMSI " + imsi;
	}

	/**
	 * Java-WebSocket 1.3.0's stop closes each connection while it holds the set of connections that a
	 * closing connection takes too (a deadlock when a client is closing): close them first.
	 */
	@Override
	public void stop(int timeout) throws java.io.IOException, InterruptedException {
		List<WebSocket> open;
		synchronized (connections()) {
			open = new ArrayList<WebSocket>(connections());
		}
		for (WebSocket client : open) {
			client.close(1001);
		}
		for (int i = 0; i < 100 && !connections().isEmpty(); i++) {
			Thread.sleep(20);
		}
		super.stop(timeout);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public synchronized void onMessage(WebSocket conn, String message) {
		String[] parts = message.split("\\|");
		if (parts[0].equals("connect") && parts.length > 2) {
			connects.add(message);
			clients.put(parts[1], conn);
		}
	}

	@Override
	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		clients.values().remove(conn);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			ex.printStackTrace();
		}
	}
}
