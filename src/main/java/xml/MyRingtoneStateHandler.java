/*
 * Parses a SAX music list into MusicMode objects for RingToneActivity. Each music element is
 * filled from its child text and appended to musicModeList. When the musiclist element ends, the
 * list is handed to the activity and bulk-inserted through DBAdapter with flag 2. endDocument then
 * drops the adapter and clears the list.
 */
package xml;

import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.view.RingToneActivity;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyRingtoneStateHandler extends DefaultHandler {
	private ArrayList<MusicMode>	musicModeList;
	private MusicMode						musicMode;
	private String							tagName;
	private StringBuilder					text = new StringBuilder();
	private DBAdapter						dbAdapter;
	private RingToneActivity				activity;

	public MyRingtoneStateHandler(RingToneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		musicModeList = new ArrayList<>();
		dbAdapter = new DBAdapter(activity);
	};

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		text.setLength(0);
		if ("music".equals(localName)) {
			musicMode = null;
			// A new MusicMode is made for each music element, so the list holds distinct objects.
			musicMode = new MusicMode();
		}
	};

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// The buffer is reset only in startElement, so split text is set cumulatively and the
		// final call holds the full value.
		String value = text.append(ch, start, length).toString();
		if ("sceneid".equals(tagName)) {
			musicMode.setSceneId(value);
		} else if ("musicid".equals(tagName)) {
			musicMode.setMusicId(value);
		} else if ("songname".equals(tagName)) {
			musicMode.setMusicTitle(value);
		} else if ("singer".equals(tagName)) {
			musicMode.setSinger(value);
		} else if ("stream".equals(tagName)) {
			musicMode.setStreamUrl(value);
		} else if ("image".equals(tagName)) {
			musicMode.setImageUrl(value);
		}else if(tagName.equals("price")&& musicMode!=null){
			musicMode.setMusicPrice(value);
		}
	};

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// tagName is emptied so text after an end tag matches no field.
		tagName = "";
		if ("music".equals(localName)) {
			musicModeList.add(musicMode);
		} else if ("musiclist".equals(localName)) {
			activity.addMusicModeList(musicModeList);
			dbAdapter.insertBulkMusicMode(musicModeList, 2);
		}
	};

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		dbAdapter = null;
		musicModeList.clear();
	}
}
