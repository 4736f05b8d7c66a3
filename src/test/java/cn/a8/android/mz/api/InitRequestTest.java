/*
 * Sends the client's init and upgrade requests to the BackendServer and checks how the answers are
 * read. RingtoneApi.getClient builds the body, post sends it and returns the decoded text, and
 * ParseXmlData.parseXml runs SysInitHandler or UpgradeHandler over that text. The handlers write
 * into static UpGrade fields, PrefHelper settings and RingtoneApi.ht, so a test that checks an
 * overwrite seeds those values first. Further tests cover the transport: the leading byte that
 * marks a zlib body, bodies without a length, and a raw HttpPost through Network.getResponse.
 */
package cn.a8.android.mz.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.junit.Test;

import cn.a8.android.mz.PhoneTest;
import cn.a8.android.mz.api.model.UpGrade;
import cn.a8.android.mz.http.HttpGetString;
import cn.a8.android.mz.http.Network;
import cn.a8.android.mz.utils.PrefHelper;
import xml.ParseXmlData;
import xml.SysInitHandler;
import xml.UpgradeHandler;

public class InitRequestTest extends PhoneTest {

	/**
	 * Rewrites the versionName the package manager reports, so the next request goes out as from
	 * that version and the server's upgrade answer changes with it.
	 */
	private void setVersion(String versionName) throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	@Test
	public void initAnswerFillsUpgradeSettingsAndServer() {
		// The trailing slash gives the check below its point: the init answer's server address
		// replaces ht, and equality with server.url() shows the slash is gone.
		RingtoneApi.ht = server.url() + "/";
		ParseXmlData.parseXml(new SysInitHandler(app), post(RingtoneApi.getClient(app).getInitInfo()));

		assertEquals(server.url(), RingtoneApi.ht);
		assertEquals("0", UpGrade.updTag);
		assertEquals("1.0.00", UpGrade.updVer);
		assertEquals("20261201", UpGrade.scenetm);
		assertTrue(PrefHelper.getPushServ(app).startsWith("ws://127.0.0.1:"));
		assertTrue(PrefHelper.isOpenPush(app));
		assertEquals("13800138000", PrefHelper.getOwnPhone(app));
		assertEquals(server.url() + "/page/protocol.html", PrefHelper.getProtocalurl(app));
		// The share text is formatted with two arguments, and both must come out in that order.
		assertTrue(String.format(PrefHelper.getShareSMS(app), "歌手", "歌名").matches(".*歌手.*歌名.*"));
		assertTrue(String.format(PrefHelper.getSyncToWX(app), "会议").contains("会议"));
		assertTrue(!PrefHelper.isRbtOpen(app));
		assertTrue(!PrefHelper.isInitFirst(app));
	}

	@Test
	public void olderClientIsOfferedTheUpgradeAndTooOldIsForced() throws Exception {
		// Against the served 1.0.00, version 0.9.50 gets updTag 1 and 0.8.10 gets 2; only these
		// two points are pinned.
		setVersion("0.9.50");
		ParseXmlData.parseXml(new SysInitHandler(app), post(RingtoneApi.getClient(app).getInitInfo()));
		assertEquals("1", UpGrade.updTag);
		assertEquals(server.url() + "/file/mz-1.0.00.apk", UpGrade.updUrl);

		setVersion("0.8.10");
		ParseXmlData.parseXml(new SysInitHandler(app), post(RingtoneApi.getClient(app).getInitInfo()));
		assertEquals("2", UpGrade.updTag);
	}

	@Test
	public void upgradeAnswerThroughUpgradeHandlerClearsEarlierValues() throws Exception {
		// Non-default values are seeded first, so the assertions prove the handler overwrites what
		// an earlier parse left.
		UpGrade.updTag = "2";
		UpGrade.updInfo = "stale";
		ParseXmlData.parseXml(new UpgradeHandler(app), post(RingtoneApi.getClient(app).getUpgradeInfo()));
		assertEquals("0", UpGrade.updTag);
		assertTrue(UpGrade.updInfo.startsWith("新版本"));

		setVersion("0.9.99");
		ParseXmlData.parseXml(new UpgradeHandler(app), post(RingtoneApi.getClient(app).getUpgradeInfo()));
		assertEquals("1", UpGrade.updTag);
	}

	@Test
	public void longAnswersComeZlibFramedAndShortOnesPlain() throws Exception {
		// The first byte of the raw body is a flag: 1 on the long init answer, 0 on the short
		// upgrade answer. The contains check shows that post strips the flag and inflates
		// accordingly.
		byte[] init = new Network().getHttpClientData(app, RingtoneApi.ht, RingtoneApi.getClient(app).getInitInfo(), "post");
		byte[] upgrade = new Network().getHttpClientData(app, RingtoneApi.ht, RingtoneApi.getClient(app).getUpgradeInfo(), "post");
		assertEquals(1, init[0]);
		assertEquals(0, upgrade[0]);
		assertTrue(post(RingtoneApi.getClient(app).getInitInfo()).contains("<userserv>" + server.url() + "</userserv>"));
	}

	@Test
	public void anIndentedInitAnswerInPiecesKeepsWholeValues() {
		RingtoneApi.ht = server.url() + "/";
		// Splitting the address at the character reference makes the parser deliver it in pieces.
		// SysInitHandler must join those pieces, or ht and the protocol URL would stop at the
		// reference.
		ParseXmlData.parseXml(new SysInitHandler(app), indented(post(RingtoneApi.getClient(app).getInitInfo())));
		assertEquals(server.url(), RingtoneApi.ht);
		assertEquals(server.url() + "/page/protocol.html", PrefHelper.getProtocalurl(app));
	}

	/** A server that answers one GET without a length, in two writes: the body ends as it closes. */
	private static String answerOnce(byte[] body, int firstPart) throws Exception {
		// Backlog 1 on loopback: the thread serves one connection, then the try block closes both
		// sockets.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (ServerSocket s = socket; Socket c = s.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
				while (!in.readLine().isEmpty()) {
				}
				ByteArrayOutputStream first = new ByteArrayOutputStream();
				// HTTP/1.0 with no Content-Length, so the client can find the end of the body only
				// when the socket closes.
				first.write("HTTP/1.0 200 OK\r\n\r\n".getBytes("ISO-8859-1"));
				first.write(body, 0, firstPart);
				OutputStream out = c.getOutputStream();
				out.write(first.toByteArray());
				out.flush();
				// The pause makes the first part arrive alone, so a client that stopped after one
				// read would get just those bytes.
				Thread.sleep(300);
				out.write(body, firstPart, body.length - firstPart);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	@Test
	public void answersWithoutALengthOrInflatingPast100KbComeWhole() throws Exception {
		// Each of the three characters takes three bytes in UTF-8, so 60 000 characters make 180
		// 000 bytes, past 100 KB.
		String xml = "<root><updinfo>" + "新版本".repeat(20000) + "</updinfo></root>";
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		plain.write(0);
		plain.write(xml.getBytes("UTF-8"));
		assertEquals(xml, HttpGetString.httpGetXMLString(app, answerOnce(plain.toByteArray(), 100), null, "get"));

		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		zipped.write(1);
		DeflaterOutputStream zlib = new DeflaterOutputStream(zipped);
		zlib.write(xml.getBytes("UTF-8"));
		zlib.close();
		byte[] body = zipped.toByteArray();
		// The compressed body goes out in the first write, so this half tests inflating past 100
		// KB rather than a split body.
		assertEquals(xml, HttpGetString.httpGetXMLString(app, answerOnce(body, body.length), null, "get"));
	}

	@Test
	public void getResponseSendsTheRequest() throws Exception {
		HttpPost post = new HttpPost(RingtoneApi.ht);
		post.setEntity(new StringEntity(RingtoneApi.getClient(app).getUpgradeInfo(), "UTF-8"));
		assertEquals(200, new Network().getResponse("net", post).getStatusLine().getStatusCode());
	}

	@Test
	public void brokenAnswerIsSwallowedByTheParser() {
		UpGrade.updTag = "";
		// The unclosed oops element makes the document malformed. The handler has already stored
		// updTag 1 when the parser fails, and parseXml does not throw.
		ParseXmlData.parseXml(new UpgradeHandler(app), "<root><updtag>1</updtag><oops></root>");
		assertEquals("1", UpGrade.updTag);
	}
}
