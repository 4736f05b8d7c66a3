// Stand-in for the app's server, which can't be had. It speaks the app's protocol on 127.0.0.1:
// RingtoneApi's XML request is posted to /mz and answered with a flag byte (0 plain, 1 zlib) and
// compact XML, as HttpGetString.httpGetXMLString reads it. It serves what data.xml holds, keeps
// each IMSI's state in memory and answers each operation by doing its work.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Deflater;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BackendServer {

	/** Answers longer than this go out zlib-compressed (flag 1). */
	static final int COMPRESS_OVER = 512;

	private final HttpServer server;
	private final Element data;
	private final Map<String, User> users = new HashMap<String, User>();
	private PushServer push;

	/** What the server keeps for one IMSI. */
	static class User {
		final String imsi;
		boolean paid;
		String initCode;
		/** The scene that is current and, per scene id, the song set as its ring-back tone. */
		String currentScene = "1";
		final Map<String, String> sceneTones = new HashMap<String, String>();
		/** The user's own scenes: id to title, in the order added. */
		final Map<String, String> customScenes = new LinkedHashMap<String, String>();
		/** The songs bought, in order, and the presents sent (receiver's number, song, message). */
		final java.util.LinkedHashSet<String> tones = new java.util.LinkedHashSet<String>();
		final java.util.List<String[]> presents = new java.util.ArrayList<String[]>();

		User(String imsi) {
			this.imsi = imsi;
		}
	}

	/** One posted request: the operation, the caller's IMSI and version, and the arguments. */
	static class Request {
		String op;
		String imsi;
		String ver;
		final Map<String, String> args = new LinkedHashMap<String, String>();
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = new BackendServer(Integer.parseInt(System.getProperty("mz.port", "8090")));
		System.out.println("backend stand-in at " + server.url());
		PushServer push = server.startPush();
		System.out.println("push stand-in at " + push.url() + "; " + push.command("help"));
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			System.out.println(push.command(line));
		}
	}

	/** Port 0 takes a free port. */
	public BackendServer(int port) throws Exception {
		InputStream in = BackendServer.class.getResourceAsStream("data.xml");
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		in.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/mz", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/mz";
	}

	public void stop() {
		server.stop(0);
		try {
			if (push != null) {
				push.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Starts the push stand-in at the address that the init answer gives as pushserv. */
	public PushServer startPush() throws Exception {
		push = new PushServer(this, server.getAddress().getPort() + 1);
		return push;
	}

	/** A paid subscription; only a test's own call sets it. */
	public synchronized void setPaid(String imsi, boolean paid) {
		user(imsi).paid = paid;
	}

	public synchronized String getInitCode(String imsi) {
		return user(imsi).initCode;
	}

	/** The songs that the IMSI bought, in order. */
	public synchronized java.util.List<String> getTones(String imsi) {
		return new java.util.ArrayList<String>(user(imsi).tones);
	}

	/** The presents that the IMSI sent: receiver's number, song, message. */
	public synchronized java.util.List<String[]> getPresents(String imsi) {
		return new java.util.ArrayList<String[]>(user(imsi).presents);
	}

	private User user(String imsi) {
		User user = users.get(imsi);
		if (user == null) {
			user = new User(imsi);
			users.put(imsi, user);
		}
		return user;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (exchange.getRequestMethod().equals("POST")) {
				Request request = parse(readAll(exchange.getRequestBody()));
				String answer;
				synchronized (this) {
					answer = answer(request);
				}
				send(exchange, 200, frame(answer));
			} else if (path.startsWith("/mz/page/")) {
				Element page = find("page", "name", path.substring("/mz/page/".length()).replace(".html", ""));
				if (page == null) {
					send(exchange, 404, new byte[0]);
				} else {
					exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
					send(exchange, 200, ("<html><head><title>" + page.getAttribute("title") + "</title></head><body><h3>"
							+ page.getAttribute("title") + "</h3><p>" + page.getTextContent().trim()
							+ "</p></body></html>").getBytes("UTF-8"));
				}
			} else if (path.startsWith("/mz/cover/") && (find("song", "id", fileId(path)) != null
					|| find("card", "id", fileId(path)) != null || find("album", "id", fileId(path)) != null
					|| find("ad", "id", fileId(path)) != null)) {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				send(exchange, 200, Media.png(fileId(path)));
			} else if (path.startsWith("/mz/stream/") && find("song", "id", fileId(path)) != null) {
				exchange.getResponseHeaders().set("Content-Type", "audio/wav");
				send(exchange, 200, Media.wav(fileId(path)));
			} else if (path.startsWith("/mz/file/") && path.endsWith(app().getAttribute("file"))) {
				exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				send(exchange, 200, apk());
			} else {
				send(exchange, 404, new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0]);
		}
	}

	/** The operations of RingtoneApi, each done against this server's data and the caller's state. */
	String answer(Request request) {
		User user = user(request.imsi);
		String op = request.op;
		if (op.equals("getInitInfo")) {
			return initInfo(request, user);
		} else if (op.equals("getUpgradeInfo")) {
			return "<root>" + upgrade(request.ver) + "</root>";
		} else if (op.equals("getSceneStateInfo")) {
			return sceneStateInfo(user);
		} else if (op.equals("sendInitResult")) {
			user.initCode = request.args.get("code");
			return result("1", "ok");
		} else if (op.equals("addSceneInfo")) {
			return addScene(request, user);
		} else if (op.equals("getRbtStoreInfo")) {
			return rbtStoreInfo();
		} else if (op.equals("getSearchResultStateInfo")) {
			return searchResult(request.args.get("word"));
		} else if (op.equals("openRbt")) {
			// Opening the ring-back service is a paid subscription: the billing stand-in answers
			// unpaid unless a test marked the IMSI paid. The scene page reads "0" as opened.
			return user.paid ? result("0", "彩铃业务已开通") : result("M302003", "开通失败：彩铃业务需付费订购");
		}
		// The tones are sold: each operation below needs the service.
		String song = request.args.get("musicid");
		if (op.equals("getQueryRbtStateInfo")) {
			if (!user.paid) {
				return result("M301001", "您还没有开通彩铃业务");
			}
			StringBuilder xml = new StringBuilder("<root><rescode>1</rescode><resinfo>ok</resinfo><musiclist>");
			for (String id : user.tones) {
				xml.append("<music>").append(music(id, find("song", "id", id).getAttribute("scene"))).append("</music>");
			}
			return xml.append("</musiclist></root>").toString();
		} else if (!op.equals("setRbt") && !op.equals("setOrderRbt") && !op.equals("orderRbt")
				&& !op.equals("presentRbt")) {
			return result("M000001", "unknown operation " + op);
		} else if (!user.paid) {
			return result("M301001", "您还没有开通彩铃业务");
		} else if (find("song", "id", song) == null) {
			return result("M302001", "没有这首彩铃");
		} else if (op.equals("presentRbt")) {
			user.presents.add(new String[] { request.args.get("phone"), song, request.args.get("message") });
			return result("1", "赠送成功");
		}
		user.tones.add(song);
		if (op.equals("orderRbt")) {
			return result("1", "订购成功");
		}
		user.sceneTones.put(request.args.get("sceneid"), song);
		if (op.equals("setRbt")) {
			user.currentScene = request.args.get("sceneid");
		}
		return result("1", "设置成功");
	}

	private String initInfo(Request request, User user) {
		Element times = child(data, "times");
		Element init = child(data, "init");
		Element share = child(data, "share");
		Element subscriber = find("subscriber", "imsi", request.imsi);
		StringBuilder xml = new StringBuilder("<root>");
		tag(xml, "userserv", url());
		tag(xml, "pushserv", "ws://127.0.0.1:" + (server.getAddress().getPort() + 1) + "/");
		tag(xml, "pushstatus", find("off", "imsi", request.imsi) != null ? "0" : init.getAttribute("pushstatus"));
		xml.append(upgrade(request.ver));
		tag(xml, "scenetm", times.getAttribute("scenetm"));
		tag(xml, "rbtstoretm", times.getAttribute("rbtstoretm"));
		tag(xml, "phn", subscriber == null ? "" : subscriber.getAttribute("phone"));
		tag(xml, "qaurl", url() + "/page/help.html");
		tag(xml, "protocalurl", url() + "/page/protocol.html");
		tag(xml, "share_sms", share.getAttribute("sms"));
		tag(xml, "share_weixin", share.getAttribute("weixin"));
		tag(xml, "share_weibo", share.getAttribute("weibo"));
		tag(xml, "presendsms", share.getAttribute("presendsms"));
		tag(xml, "cardtag", init.getAttribute("cardtag"));
		tag(xml, "rbtopen", user.paid ? "1" : "0");
		return xml.append("</root>").toString();
	}

	/**
	 * The scenes, the current one active, each with its tone (activemusicid), then the user's own
	 * scenes; freemusiclist holds each catalogue scene's songs.
	 */
	private String sceneStateInfo(User user) {
		StringBuilder scenes = new StringBuilder("<scenelist>");
		StringBuilder songs = new StringBuilder("<freemusiclist>");
		NodeList list = child(data, "scenes").getElementsByTagName("scene");
		for (int i = 0; i < list.getLength(); i++) {
			Element scene = (Element) list.item(i);
			String id = scene.getAttribute("id");
			String[] ids = scene.getAttribute("songs").split(",");
			scene(scenes, user, id, scene.getAttribute("title"), ids[0]);
			for (String songId : ids) {
				songs.append("<freemusic>").append(music(songId, id)).append("</freemusic>");
			}
		}
		for (Map.Entry<String, String> custom : user.customScenes.entrySet()) {
			scene(scenes, user, custom.getKey(), custom.getValue(), standardTone(user));
		}
		return "<root>" + scenes.append("</scenelist>") + songs.append("</freemusiclist>") + "</root>";
	}

	private static void scene(StringBuilder xml, User user, String id, String title, String firstTone) {
		xml.append("<scene>");
		tag(xml, "id", id);
		tag(xml, "title", title);
		tag(xml, "scenetype", id);
		tag(xml, "activemusicid", user.sceneTones.containsKey(id) ? user.sceneTones.get(id) : firstTone);
		tag(xml, "active", id.equals(user.currentScene) ? "1" : "0");
		xml.append("</scene>");
	}

	/** The tone of the standard scene (1): the one set for it, else its first song. */
	private String standardTone(User user) {
		return user.sceneTones.containsKey("1") ? user.sceneTones.get("1")
				: find("scene", "id", "1").getAttribute("songs").split(",")[0];
	}

	/**
	 * 添加情景: the user's own scene, kept under its id as a number ("0731" is 731, as the app keeps
	 * it). A title or id that one of the user's scenes has is refused. The new scene's tone is the
	 * standard scene's until one is set for it.
	 */
	private String addScene(Request request, User user) {
		String title = request.args.get("scenetitle");
		String id = String.valueOf(Integer.parseInt(request.args.get("sceneid")));
		if (find("scene", "title", title) != null || user.customScenes.containsValue(title)) {
			return result("M303001", "已有同名的情景");
		} else if (find("scene", "id", id) != null || user.customScenes.containsKey(id)) {
			return result("M303002", "情景编号已被使用，请重试");
		}
		user.customScenes.put(id, title);
		StringBuilder xml = new StringBuilder("<root>");
		tag(xml, "rescode", "1");
		tag(xml, "resinfo", "情景「" + title + "」已添加");
		tag(xml, "activemusicid", standardTone(user));
		return xml.append("</root>").toString();
	}

	/**
	 * The shop of data.xml in the order that ShopStateHandler needs: the tabs (playlists), the hot
	 * words (the search tab), the ad, the albums, then the songs of each list and album.
	 */
	private String rbtStoreInfo() {
		StringBuilder xml = new StringBuilder("<root><playlist-units>");
		StringBuilder ad = new StringBuilder();
		StringBuilder albums = new StringBuilder();
		StringBuilder songs = new StringBuilder("<musiclist-units>");
		String hotwords = null;
		NodeList tabs = child(data, "shop").getElementsByTagName("tab");
		for (int i = 0; i < tabs.getLength(); i++) {
			Element tab = (Element) tabs.item(i);
			String id = tab.getAttribute("id");
			String type = tab.getAttribute("type");
			if (type.equals("search")) {
				hotwords = tab.getAttribute("hotwords");
				continue;
			}
			xml.append("<playlist sourceid=\"").append(id).append("\" type=\"").append(type).append("\">");
			tag(xml, "title", tab.getAttribute("title"));
			xml.append("</playlist>");
			songs(songs, id, tab.getAttribute("songs"));
			NodeList list = tab.getElementsByTagName("album");
			if (list.getLength() > 0) {
				albums.append("<units-ref sourceid=\"").append(id).append("\" units-type=\"").append(type).append("\"/>");
			}
			for (int j = 0; j < list.getLength(); j++) {
				Element album = (Element) list.item(j);
				String albumId = album.getAttribute("id");
				albums.append("<album sourceid=\"").append(albumId).append("\" id=\"").append(albumId).append("\">");
				tag(albums, "album-title", album.getAttribute("title"));
				tag(albums, "album-singer", album.getAttribute("singer"));
				tag(albums, "album-image", url() + "/cover/" + albumId + ".png");
				albums.append("</album>");
				songs(songs, albumId, album.getAttribute("songs"));
			}
			Element banner = child(tab, "ad");
			if (banner != null) {
				ad.append("<ad type=\"ad\">");
				tag(ad, "ad-title", banner.getAttribute("title"));
				tag(ad, "ad-image", url() + "/cover/" + banner.getAttribute("id") + ".png");
				tag(ad, "ad-url", url() + "/page/" + banner.getAttribute("page") + ".html");
				ad.append("</ad>");
			}
		}
		xml.append("</playlist-units>");
		if (hotwords != null) {
			tag(xml, "hotword", hotwords);
		}
		return xml.append(ad).append(albums).append(songs).append("</musiclist-units></root>").toString();
	}

	/** The songs (ids "101,102") of the list or album owner, each under its own scene. */
	private void songs(StringBuilder xml, String owner, String ids) {
		if (ids.length() == 0) {
			return;
		}
		xml.append("<units-ref sourceid=\"").append(owner).append("\"/>");
		for (String id : ids.split(",")) {
			xml.append("<music>").append(music(id, find("song", "id", id).getAttribute("scene"))).append("</music>");
		}
	}

	/** The catalogue's songs whose title or singer holds the word; an empty word finds none. */
	private String searchResult(String word) {
		word = word == null ? "" : word.trim();
		StringBuilder xml = new StringBuilder("<root><musiclist>");
		NodeList list = data.getElementsByTagName("song");
		for (int i = 0; i < list.getLength(); i++) {
			Element song = (Element) list.item(i);
			if (word.length() > 0 && (song.getAttribute("name").contains(word) || song.getAttribute("singer").contains(word))) {
				xml.append("<music>").append(music(song.getAttribute("id"), song.getAttribute("scene"))).append("</music>");
			}
		}
		return xml.append("</musiclist></root>").toString();
	}

	/** A song's elements as the handlers read them, for the scene sceneId. */
	String music(String songId, String sceneId) {
		Element song = find("song", "id", songId);
		StringBuilder xml = new StringBuilder();
		tag(xml, "sceneid", sceneId);
		tag(xml, "musicstatus", "1");
		tag(xml, "musicid", songId);
		tag(xml, "songname", song.getAttribute("name"));
		tag(xml, "singer", song.getAttribute("singer"));
		tag(xml, "stream", url() + "/stream/" + songId + ".wav");
		tag(xml, "image", url() + "/cover/" + songId + ".png");
		tag(xml, "price", song.getAttribute("price"));
		return xml.toString();
	}

	/** updtag 2 below the oldest supported version, 1 below the latest, else 0. */
	private String upgrade(String ver) {
		Element app = app();
		String tag = compareVersions(ver, app.getAttribute("oldest")) < 0 ? "2"
				: compareVersions(ver, app.getAttribute("latest")) < 0 ? "1" : "0";
		StringBuilder xml = new StringBuilder();
		tag(xml, "updtag", tag);
		tag(xml, "updver", app.getAttribute("latest"));
		tag(xml, "updurl", url() + "/file/" + app.getAttribute("file"));
		tag(xml, "updinfo", app.getTextContent().trim());
		return xml.toString();
	}

	/** "/mz/cover/101.png" gives "101". */
	static String fileId(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.substring(0, name.indexOf('.') < 0 ? name.length() : name.indexOf('.'));
	}

	/** Dotted versions compared part by part as numbers: "1.0.00" against "0.9.00" gives 1. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length && x[i].length() > 0 ? Integer.parseInt(x[i]) : 0;
			int n = i < y.length && y[i].length() > 0 ? Integer.parseInt(y[i]) : 0;
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

	/** The latest version's package: a zip whose one entry names the version. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out);
		zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
		zip.write(app().getAttribute("latest").getBytes("UTF-8"));
		zip.close();
		return out.toByteArray();
	}

	static String result(String code, String info) {
		StringBuilder xml = new StringBuilder("<root>");
		tag(xml, "rescode", code);
		tag(xml, "resinfo", info);
		return xml.append("</root>").toString();
	}

	static void tag(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The flag byte, then the XML: plain (0) when short, zlib (1) when longer than COMPRESS_OVER. */
	static byte[] frame(String xml) throws IOException {
		byte[] text = xml.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (text.length <= COMPRESS_OVER) {
			out.write(0);
			out.write(text);
		} else {
			out.write(1);
			Deflater deflater = new Deflater();
			deflater.setInput(text);
			deflater.finish();
			byte[] buffer = new byte[4096];
			while (!deflater.finished()) {
				out.write(buffer, 0, deflater.deflate(buffer));
			}
			deflater.end();
		}
		return out.toByteArray();
	}

	static Request parse(byte[] body) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
		Request request = new Request();
		request.op = child(root, "op").getTextContent();
		request.imsi = child(root, "imsi").getTextContent();
		request.ver = child(root, "ver").getTextContent();
		NodeList args = child(root, "args").getChildNodes();
		for (int i = 0; i < args.getLength(); i++) {
			if (args.item(i).getNodeType() == Node.ELEMENT_NODE) {
				request.args.put(args.item(i).getNodeName(), args.item(i).getTextContent());
			}
		}
		return request;
	}

	Element app() {
		return child(data, "app");
	}

	/** The first element of this name under parent, or null. */
	static Element child(Element parent, String name) {
		NodeList list = parent.getElementsByTagName(name);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	/** The element of this name in data.xml whose attribute has the value, or null. */
	Element find(String name, String attribute, String value) {
		NodeList list = data.getElementsByTagName(name);
		for (int i = 0; i < list.getLength(); i++) {
			if (((Element) list.item(i)).getAttribute(attribute).equals(value)) {
				return (Element) list.item(i);
			}
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
