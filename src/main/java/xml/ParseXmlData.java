/*
 * Runs a SAX parse of an answer string with the given handler. The handler delivers all its
 * results through its own callbacks, and nothing is returned here.
 */
package xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import cn.a8.android.mz.utils.RingtoneHelper;

public class ParseXmlData {

	/**
	 * Namespace-aware, so the handlers get the local name of each element. A broken answer or a
	 * handler's exception ends the parse and is only logged: no caller catches.
	 */
	public static void parseXml(DefaultHandler handler, String xml) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		} catch (Exception e) {
			// After a failure the handler's endDocument may not run, so its fragment may get no
			// callback.
			RingtoneHelper.getInstance().loge("ParseXmlData", "parse failed", e);
		}
	}
}
