/*
 * Collects one MusicMode per music element of the search answer, filling its fields from the text
 * of the child elements. When the document ends, the whole list goes to the fragment's LeftState.
 * The text of each element is gathered in value, which is cleared at every start tag.
 */
package xml;

import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.view.fragment.MyShopListFragment;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 搜索结果: the songs of the search answer replace the song list of the search tab's LeftState.
 */
public class SearchResultStateHandler extends DefaultHandler {
	private MyShopListFragment fragment;
	private ArrayList<MusicMode> musicModeList;
	private MusicMode musicMode;
	private StringBuilder value = new StringBuilder();

	public SearchResultStateHandler(MyShopListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void startDocument() throws SAXException {
		// A new list is made for each parse, so an answer without music elements gives an empty
		// list.
		musicModeList = new ArrayList<MusicMode>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Cleared at every start tag, so at an end tag value holds only the text that came after
		// the last start tag.
		value.setLength(0);
		if ("music".equals(localName)) {
			musicMode = new MusicMode();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// One element's text may come in several calls, so it is appended.
		value.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String text = value.toString();
		// A song is added when its music element closes, after its child fields have been set.
		if ("music".equals(localName)) {
			musicModeList.add(musicMode);
		} else if (musicMode == null) {
			// Elements before the first music element are ignored.
			return;
		} else if ("sceneid".equals(localName)) {
			musicMode.setSceneId(text);
		} else if ("musicid".equals(localName)) {
			musicMode.setMusicId(text);
		} else if ("songname".equals(localName)) {
			musicMode.setMusicTitle(text);
		} else if ("singer".equals(localName)) {
			musicMode.setSinger(text);
		} else if ("stream".equals(localName)) {
			musicMode.setStreamUrl(text);
		} else if ("image".equals(localName)) {
			musicMode.setImageUrl(text);
		} else if ("price".equals(localName)) {
			musicMode.setMusicPrice(text);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		fragment.getLeftState().setMusicModeList(musicModeList);
	}
}
