/*
 * Fills the static fields of UpGrade from the upgrade answer, so code reading UpGrade after the
 * parse sees the result; nothing is returned or called back. Each field is reset when a parse
 * starts and then set from the text of its element.
 */
package xml;

import android.content.Context;

import cn.a8.android.mz.api.model.UpGrade;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 升级信息: the elements updtag, updver, updurl and updinfo of the upgrade answer.
 */
public class UpgradeHandler extends DefaultHandler {
	Context context;
	private StringBuilder value = new StringBuilder();

	public UpgradeHandler(Context context) {
		this.context = context;
	}

	@Override
	public void startDocument() throws SAXException {
		// An answer without an element must not leave the value of an earlier answer.
		UpGrade.updTag = "";
		UpGrade.updVer = "";
		UpGrade.updUrl = "";
		UpGrade.updInfo = "";
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Cleared at every start tag, so the text at an end tag is that element's own.
		value.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Appended, since one element's text may arrive in more than one call.
		value.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Other elements are ignored, and a repeated element leaves the text of its last
		// occurrence.
		if (localName.equals("updtag")) {
			UpGrade.updTag = value.toString();
		} else if (localName.equals("updver")) {
			UpGrade.updVer = value.toString();
		} else if (localName.equals("updurl")) {
			UpGrade.updUrl = value.toString();
		} else if (localName.equals("updinfo")) {
			UpGrade.updInfo = value.toString();
		}
	}
}
