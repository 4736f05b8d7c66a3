/*
 * Keeps the text of the rescode and resinfo elements in protected fields and hands both to the
 * fragment when the document ends. Subclasses override endDocument to use another callback, and
 * override endElement, calling super, to read more elements.
 */
package xml;

import cn.a8.android.mz.view.fragment.MainHomeSceneFragment;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 设置彩铃: hands rescode and resinfo of the setRbt answer back to the scene page. The handlers of
 * the other answers with rescode and resinfo extend it.
 */
public class SetRingtoneHandler extends DefaultHandler {
	protected MainHomeSceneFragment fragment;
	protected StringBuilder value = new StringBuilder();
	protected String resCode;
	protected String resInfo;

	public SetRingtoneHandler(MainHomeSceneFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// At an end tag, value then holds only the text since the latest start tag, which is the
		// element's own text.
		value.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// One element's text may arrive in several pieces, so the pieces are appended.
		value.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("rescode".equals(localName)) {
			resCode = value.toString();
		} else if ("resinfo".equals(localName)) {
			resInfo = value.toString();
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// A value stays null if its element was missing from the answer.
		fragment.setRingtoneBackResult(resCode, resInfo);
	}
}
