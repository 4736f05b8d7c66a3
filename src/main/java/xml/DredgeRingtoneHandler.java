/*
 * Parses the same rescode and resinfo as SetRingtoneHandler but reports them through
 * setDredgeRingtoneResult when the document ends.
 */
package xml;

import cn.a8.android.mz.view.fragment.MainHomeSceneFragment;

import org.xml.sax.SAXException;

/**
 * 开通彩铃: hands rescode and resinfo of the openRbt answer back to the scene page.
 */
public class DredgeRingtoneHandler extends SetRingtoneHandler {

	public DredgeRingtoneHandler(MainHomeSceneFragment fragment) {
		super(fragment);
	}

	@Override
	public void endDocument() throws SAXException {
		fragment.setDredgeRingtoneResult(resCode, resInfo);
	}
}
