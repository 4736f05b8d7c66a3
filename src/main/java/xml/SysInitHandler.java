/*
 * Reads the app's initialization response, copying each element's text into static fields on
 * RingtoneApi and UpGrade or into preferences through PrefHelper. startElement records the element
 * name and empties the text buffer, characters picks a target by that name on each chunk, and
 * endElement clears the name and marks first init as done.
 */
package xml;

import android.content.Context;

import cn.a8.android.mz.api.RingtoneApi;
import cn.a8.android.mz.api.model.UpGrade;
import cn.a8.android.mz.utils.PrefHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 软件初始化
 *
 */
public class SysInitHandler extends DefaultHandler {
    /**
     * Passed to every PrefHelper call made during the parse.
     */
    Context context;
    public SysInitHandler(Context context) {
        this.context = context;
    }

    String tagName;
    StringBuilder text = new StringBuilder();

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Targets are written on every chunk with the text gathered so far, so the last chunk of
        // an element leaves its full value.
        String value = text.append(ch, start, length).toString();

        if (tagName.equals("userserv")) {
            RingtoneApi.ht = value;
        } else if (tagName.equals("musicserv")) {
            // 忽略
        } else if (tagName.equals("updtag")) {
            UpGrade.updTag = value;
        } else if (tagName.equals("updver")) {
            UpGrade.updVer = value;
        } else if (tagName.equals("updurl")) {
            UpGrade.updUrl = value;
        } else if (tagName.equals("updinfo")) {
            UpGrade.updInfo = value;
        } else if (tagName.equals("uid") || tagName.equals("bandtag")) {
            // 忽略
        } else if (tagName.equals("scenetm")) {
            UpGrade.scenetm = value;
        } else if (tagName.equals("rbtstoretm")) {
            UpGrade.rbtstoretm = value;
        }

        else if (tagName.equals("phn")) {
            // A non-empty number is saved and turns on the phone-change check, while an empty
            // value turns the check off.
            if (value != null && !"".equals(value)) {
                // 记录电话和检测是否改变电话号码
                PrefHelper.setOwnPhone(context, value);
                PrefHelper.setCheckPhoneNumber(context, true);
            } else {// 没获得电话
                PrefHelper.setCheckPhoneNumber(context, false);
            }

        } else if (tagName.equals("pushserv")) {
            PrefHelper.setPushServ(context, value);
        } else if (tagName.equals("pushstatus")) {
            // Only the exact text "1" enables push; "0" or any other text disables it.
            PrefHelper.setOpenPush(context, value.equals("1") ? true : false);
        } else if (tagName.equals("qaurl")) {
            PrefHelper.setQaurl(context, value);
        } else if (tagName.equals("protocalurl")) {
            PrefHelper.setProtocalurl(context, value);
        }

        else if (tagName.equals("presendsms")) {
            PrefHelper.setPresendSMS(context, value);
        } else if (tagName.equals("share_weixin")) {
            PrefHelper.setSyncToWX(context, value);
        } else if (tagName.equals("share_weibo")) {
            PrefHelper.setSyncToWB(context, value);
        } else if (tagName.equals("share_sms")) {
            PrefHelper.setShareSMS(context, value);
        } else if (tagName.equals("cardtag")) {
            // Integer.parseInt throws NumberFormatException on empty or non-numeric text, which
            // stops the parse; 1 turns uploading on and any other number turns it off.
            int num = Integer.parseInt(value);
            if (num == 1) {
                PrefHelper.setUploadSpirit(context, true);
            } else {
                PrefHelper.setUploadSpirit(context, false);
            }
        } else if (tagName.equals("rbtopen")) {
            int num = Integer.parseInt(value);
            // Both 1 and 2 count as open, while 0 or 3, for example, count as closed.
            if (num == 1 || num == 2) {
                PrefHelper.setRbtOpen(context, true);
            } else {
                PrefHelper.setRbtOpen(context, false);
            }
        }
        super.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("root")) {

        }
        // Clearing the name keeps whitespace between tags from reaching the last field.
        tagName = "";
        // Written at every closing tag, so the first-init flag is cleared as soon as any element
        // ends, even if a later element fails.
        PrefHelper.setInitFirst(context, false);

        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        tagName = localName;
        text.setLength(0);
        if (localName.equals("root")) {

        } else if (localName.equals("phn")) {
            // An empty element brings no text, so the check is off until a number arrives.
            PrefHelper.setCheckPhoneNumber(context, false);
        }
        super.startElement(uri, localName, qName, attributes);

    }
}
