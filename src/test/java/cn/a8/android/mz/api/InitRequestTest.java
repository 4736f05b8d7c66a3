package cn.a8.android.mz.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

	private String post(String body) {
		return HttpGetString.httpGetXMLString(app, RingtoneApi.ht, body, "post");
	}

	private void setVersion(String versionName) throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	@Test
	public void initAnswerFillsUpgradeSettingsAndServer() {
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
		assertTrue(String.format(PrefHelper.getShareSMS(app), "歌手", "歌名").matches(".*歌手.*歌名.*"));
		assertTrue(String.format(PrefHelper.getSyncToWX(app), "会议").contains("会议"));
		assertTrue(!PrefHelper.isRbtOpen(app));
		assertTrue(!PrefHelper.isInitFirst(app));
	}

	@Test
	public void olderClientIsOfferedTheUpgradeAndTooOldIsForced() throws Exception {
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
		byte[] init = new Network().getHttpClientData(app, RingtoneApi.ht, RingtoneApi.getClient(app).getInitInfo(), "post");
		byte[] upgrade = new Network().getHttpClientData(app, RingtoneApi.ht, RingtoneApi.getClient(app).getUpgradeInfo(), "post");
		assertEquals(1, init[0]);
		assertEquals(0, upgrade[0]);
		assertTrue(post(RingtoneApi.getClient(app).getInitInfo()).contains("<userserv>" + server.url() + "</userserv>"));
	}

	@Test
	public void brokenAnswerIsSwallowedByTheParser() {
		UpGrade.updTag = "";
		ParseXmlData.parseXml(new UpgradeHandler(app), "<root><updtag>1</updtag><oops></root>");
		assertEquals("1", UpGrade.updTag);
	}
}
