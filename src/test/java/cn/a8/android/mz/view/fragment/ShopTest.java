/*
 * Covers the shop catalogue on the main screen: its tab bar, loading from the server and later
 * from the database, the error view and its retry, the page each tab opens, album, banner and ad
 * navigation with Back, search and its input rules, and the parse of the shop answer. Tests move
 * requests by assigning RingtoneApi.ht, to NOWHERE for failures and back to server.url() for
 * recovery, and read the screen through ShopPhone's shows, tap and page.
 */
package cn.a8.android.mz.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.a8.android.mz.R;
import xml.ShopStateHandler;
import xml.ParseXmlData;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.api.model.LeftState;
import java.util.List;
import java.lang.reflect.Field;
import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.wxapi.WXEntryActivity;

public class ShopTest extends ShopPhone {
	/**
	 * Loopback port 1, where requests are expected to fail to connect.
	 */
	private static final String NOWHERE = "http://127.0.0.1:1/mz";

	private String tabs() {
		RadioGroup group = (RadioGroup) main.findViewById(R.id.myshop_radio);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			titles.append(((TextView) group.getChildAt(i)).getText()).append(' ');
		}
		// Titles are joined with spaces and the trailing one trimmed, giving e.g. "最热 最新 专辑 个性
		// 搜索".
		return titles.toString().trim();
	}

	@Test
	public void theCatalogueComesFromTheStandInThenFromTheDatabase() throws Exception {
		openShop();
		assertEquals("最热 最新 专辑 个性 搜索", tabs());
		assertTrue(shows("春日来信") && shows("奔跑吧") && shows("夜色温柔"));

		// a later start with the server out of reach builds the shop from the database
		RingtoneApi.ht = NOWHERE;
		main = (FragmentActivity) launch(new Intent(app, WXEntryActivity.class));
		settle();
		click(R.id.nav_right_btn);
		assertEquals("最热 最新 专辑 个性 搜索", tabs());
		tap("专辑");
		assertTrue(shows("新歌速递：春日来信"));
		tap("在路上");
		assertTrue(shows("远方的路") && shows("海风吹过") && shows("山海之间"));
	}

	@Test
	public void aFailedLoadShowsTheErrorViewAndItsRetryLoads() throws Exception {
		openMain();
		// Set after openMain, so only requests made from here on, the shop's load among them,
		// fail.
		RingtoneApi.ht = NOWHERE;
		click(R.id.nav_right_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.errorLayout).getVisibility());
		RingtoneApi.ht = server.url();
		click(R.id.btn_retry);
		assertEquals(View.GONE, main.findViewById(R.id.errorLayout).getVisibility());
		assertEquals("最热 最新 专辑 个性 搜索", tabs());
	}

	@Test
	public void eachKindOfTabOpensItsPage() throws Exception {
		openShop();
		Class<?>[] pages = { MyShopListFragment.class, MyShopListFragment.class, MyShopAlbumGridView.class,
				MyShopIndividualityFramgment.class, SearchFragment.class };
		// check(i) passes the index as a RadioButton id, so this relies on the tab buttons' ids
		// being 0 to 4; the loop runs backwards to end on the first tab.
		for (int i = pages.length - 1; i >= 0; i--) {
			((RadioGroup) main.findViewById(R.id.myshop_radio)).check(i);
			settle();
			assertEquals(pages[i], page().getClass());
		}
		assertTrue(shows("春日来信"));
	}

	/** An album page made without its tab's state builds empty. */
	@Test
	public void anAlbumPageWithoutItsTabStateBuildsEmpty() throws Exception {
		openMain();
		MyShopAlbumGridView page = new MyShopAlbumGridView();
		// An empty Bundle carries no tab state.
		page.setArguments(new Bundle());
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		settle();
		assertEquals(0, ((GridView) page.getView().findViewById(R.id.album_grid)).getCount());
	}

	@Test
	public void albumsBannersAndTheAdOpenTheirPagesAndBackWalksBackThroughTheTabsPages() throws Exception {
		openShop();
		tap("个性");
		ListView banners = (ListView) main.findViewById(R.id.individuality_list);
		// Row 1 of the 个性 list opens its banner's song list.
		banners.performItemClick(banners.getChildAt(1), 1, 1);
		settle();
		assertTrue(shows("会议进行时") && shows("稍后回电"));
		// The banner's list page has no album header.
		assertNull(main.findViewById(R.id.album_header_title));

		tap("专辑");
		click(R.id.ad_image);
		Intent ad = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		// The ad opens the shop news page through ACTION_VIEW with the server's URL.
		assertEquals(server.url() + "/page/shop-news.html", ad.getDataString());
		tap("清晨与城市");
		assertTrue(shows("林晓 周远") && shows("晨光序曲") && shows("城市节拍"));
		assertTrue(main.findViewById(R.id.album_header_title).isShown());
		tap("城市节拍");
		assertEquals(MyShopDetailInfoFragment.class, page().getClass());
		// The detail page hides the tab bar, and Back brings it and the album's list back.
		assertFalse(main.findViewById(R.id.myshop_radio).isShown());
		main.onBackPressed();
		settle();
		assertTrue(shows("晨光序曲") && main.findViewById(R.id.myshop_radio).isShown());

		// each tab keeps its own pages: Back from a song of the banner's list comes to that list
		tap("个性");
		tap("稍后回电");
		main.onBackPressed();
		settle();
		assertTrue(shows("会议进行时"));
		main.onBackPressed();
		settle();
		// Back on a tab's first page stays on it and shows exitDialog instead.
		assertEquals(MyShopIndividualityFramgment.class, page().getClass());
		main.onBackPressed();
		settle();
		assertEquals(MyShopIndividualityFramgment.class, page().getClass());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("exitDialog"));
	}

	private void search(String word) throws InterruptedException {
		((EditText) main.findViewById(R.id.search_text)).setText(word);
		click(R.id.search_button);
	}

	@Test
	public void aSearchFindsTheCatalogueSongsByTitleOrSinger() throws Exception {
		openShop();
		tap("搜索");
		// The search page lists its hot words before anything is typed.
		assertTrue(shows("苏青") && shows("陈默") && shows("晚安"));
		tap("陈默");
		assertEquals(MyShopListFragment.class, page().getClass());
		assertTrue(shows("远方的路") && shows("星河漫步"));
		// 陈默 finds exactly two songs.
		assertEquals(2, ((ListView) page().getView().findViewById(R.id.detailLayout)).getCount());

		main.onBackPressed();
		settle();
		// The leading space in " 星河" does not stop the match.
		search(" 星河");
		assertTrue(shows("星河漫步"));
		main.onBackPressed();
		settle();
		search("没有这首歌");
		assertTrue(page().getView().findViewById(R.id.noDataLayout).isShown());

		main.onBackPressed();
		settle();
		RingtoneApi.ht = NOWHERE;
		// A failed search shows the error view, and its retry uses the restored address.
		search("晚安");
		assertTrue(page().getView().findViewById(R.id.errorLayout).isShown());
		RingtoneApi.ht = server.url();
		page().getView().findViewById(R.id.btn_retry).performClick();
		settle();
		assertTrue(shows("晚安电话"));
	}

	@Test
	public void aSearchWordMustHoldTextAndNoneOfTheRefusedCharacters() throws Exception {
		openShop();
		tap("搜索");
		// A word of only spaces counts as empty.
		search("  ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Each word holds one refused character, and the word is the assertion message so a
		// failure names it.
		for (String word : new String[] { "a*b", "星/河", "《星河》", "a&b" }) {
			ShadowToast.reset();
			search(word);
			assertEquals(word, "搜索内容不能包含以下字符：/\\*?:<>|&", ShadowToast.getTextOfLatestToast());
		}
		// A refused word leaves the search page in place.
		assertEquals(SearchFragment.class, page().getClass());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void anIndentedShopAnswerInPiecesKeepsTheHotWordsAndTheAd() throws Exception {
		openShop();
		MyshopGroupFragment shop = (MyshopGroupFragment) main.getSupportFragmentManager()
				.findFragmentByTag("main_home_shop_group_view");
		DBAdapter db = new DBAdapter(app);
		// Clearing the stored states first means the database copy counted below comes from this
		// parse.
		db.deleteAllState();
		String answer = post(RingtoneApi.getClient(app).getRbtStoreInfo());
		ParseXmlData.parseXml(new ShopStateHandler(shop), indented(answer));
		Field states = MyshopGroupFragment.class.getDeclaredField("stateList");
		states.setAccessible(true);
		int searchStates = 0;
		// Both the fragment's stateList and the database must hold the search state with all three
		// hot words, so exactly two are counted; List.of rejects a null stateList.
		for (List<LeftState> list : List.of((List<LeftState>) states.get(shop), db.getAllLeftState())) {
			for (LeftState state : list) {
				if ("search".equals(state.getSourceid())) {
					assertEquals("苏青,陈默,晚安", state.getHotWord());
					searchStates++;
				}
			}
		}
		assertEquals(2, searchStates);
		String ad = db.getAdMode().getAdUrl();
		// The stored ad URL is a page under the server's /page/ path ending in .html.
		assertTrue(ad, ad.startsWith(server.url() + "/page/") && ad.endsWith(".html"));
	}
}
