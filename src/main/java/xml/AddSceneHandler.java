/*
 * Reuses SetRingtoneHandler's text collection and rescode and resinfo parsing, also keeps the text
 * of activemusicid, and reports all three to the fragment once the document ends.
 */
package xml;

import cn.a8.android.mz.view.fragment.MainHomeSceneFragment;

import org.xml.sax.SAXException;

/**
 * 添加情景: hands rescode, resinfo and the new scene's default song (activemusicid, as in the scene
 * list) of the addSceneInfo answer back to the scene page.
 */
public class AddSceneHandler extends SetRingtoneHandler {
	private String defaultMusicId;

	public AddSceneHandler(MainHomeSceneFragment fragment) {
		super(fragment);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// super runs first, so rescode and resinfo are still recorded.
		super.endElement(uri, localName, qName);
		if ("activemusicid".equals(localName)) {
			defaultMusicId = value.toString();
		}
	}

	@Override
	public void endDocument() throws SAXException {
		fragment.setAddSceneInfo(resCode, resInfo, defaultMusicId);
	}
}
