package cn.a8.android.mz.utils;

import java.util.Vector;

/**
 * 类 OperateString 提供一系列操作字符串的方法
 */

public class OperateString {

	/**
	 * 查找 strStart 与 strEnd 之间的内容（不区分大小写），找不到 strEnd 时取到字符串末尾
	 */
	public static String find(String strContent, String strStart, String strEnd) {
		// Matching ignores case, but the result is cut from the original text, so its case is
		// kept.
		strStart = strStart.toLowerCase();
		strEnd = strEnd.toLowerCase();
		int start = strContent.toLowerCase().indexOf(strStart);
		if (start < 0) {
			return null;
		}
		int end = strContent.toLowerCase().indexOf(strEnd,
				strStart.length() + start);
		if (end < 0)
			end = strContent.length();
		return strContent.substring(strStart.length() + start, end);
	}

	/**
	 * 在字符串中替换字符串 例如: 在一个字符串中有关键字A,现在要把A关键字换成B,则可通过本方法实现
	 */
	public static String replaceAll(String strContent, String strSource,
			String strObject) {
		if (!isNullString(strContent)) {
			StringBuffer msgBuffer = new StringBuffer(strContent);
			// The search goes on after each replacement, so a replacement is not replaced again.
			// strSource must be non-empty.
			int pos = msgBuffer.toString().indexOf(strSource);
			while (pos >= 0) {
				msgBuffer.delete(pos, strSource.length() + pos);
				msgBuffer.insert(pos, strObject);
				pos = msgBuffer.toString().indexOf(strSource, pos + strObject.length());
			}
			strContent = msgBuffer.toString();
		}
		return strContent;
	}

	/**
	 * 查找所有 strStart 与 strEnd 之间的内容（不区分大小写）
	 */
	public static String[] findAll(String strContent, String strStart,
			String strEnd) {
		strStart = strStart.toLowerCase();
		strEnd = strEnd.toLowerCase();

		Vector vecContent = new Vector();
		for (int end = 0;;) {
			int start = strContent.toLowerCase().indexOf(strStart, end);
			if (start < 0) {
				break;
			}
			// Unlike find, a start marker with no strEnd after it ends the search and is left out.
			// The next search resumes at the start of the end marker.
			end = strContent.toLowerCase().indexOf(strEnd,
					strStart.length() + start);
			if (end < 0) {
				break;
			}
			String strFind = strContent.substring(strStart.length() + start,
					end);
			vecContent.addElement(strFind);
		}

		String str[] = new String[vecContent.size()];
		for (int i = 0; i < str.length; i++) {
			str[i] = (String) vecContent.elementAt(i);
		}

		return str;
	}

	/**
	 * 返回分隔号前的字段值
	 */
	public static final String getBeginOfSeparator(String str,
			String separatorChar) {
		// The search starts at index 1, so a separator at position 0 is skipped. For example,
		// ",a,b" gives ",a".
		int beginIndex = str.indexOf(separatorChar, 1);
		if (beginIndex < 0) {
			return null;
		} else {
			return new String(str.substring(0, beginIndex));
		}
	}

	/**
	 * 返回分隔号后的字段值
	 */
	public static final String getEndOfSeparator(String str,
			String separatorChar) {
		int index = str.indexOf(separatorChar, 1);
		if (index < 0) {
			return null; // no match
		}
		index += separatorChar.length();
		return new String(str.substring(index));
	}

	/**
	 * 返回指定字段的尾字符位置
	 */
	public static final int endIndexOfField(String f, String separatorChar,
			int start) {
		int index = start;
		index = f.indexOf(separatorChar, index);
		if (index == -1) {
			index = f.length();
		}
		return index;
	}

	/**
	 * 返回指定字段的值
	 * 
	 */
	public static final String getField(String str, int fieldNo,
			String separatorChar, String endChar) {
		int beginIndex = beginIndexOfField(str, fieldNo, separatorChar);
		if (beginIndex == -1) {
			return null; // no match
		} else {
			int endIndex = endIndexOfField(str, endChar, beginIndex);
			return new String(str.substring(beginIndex, endIndex));
		}
	}

	public static String[] getLines(String strContent) {
		return split(strContent, '\n');
	}

	public static String[] split(String strContent, char splitChar) {
		// Appending splitChar makes the last segment get emitted. For example, "a,,b" gives
		// ["a","","b"] and "" gives [""].
		strContent += splitChar;
		Vector vecContent = new Vector();
		int start = 0;
		for (int i = 0; i < strContent.length(); i++) {
			if (strContent.charAt(i) == splitChar) {
				String str = strContent.substring(start, i);
				vecContent.addElement(str);

				start = i + 1;
			}
		}

		String str[] = new String[vecContent.size()];
		for (int i = 0; i < str.length; i++) {
			str[i] = (String) vecContent.elementAt(i);
		}

		return str;
	}

	/**
	 * 返回指定字段的值
	 */
	public static final String getField(String str, int fieldNo,
			String separatorChar) {
		int beginIndex = beginIndexOfField(str, fieldNo, separatorChar);
		if (beginIndex == -1) {
			return null; // no match
		} else {
			int endIndex = endIndexOfField(str, fieldNo, separatorChar);
			return new String(str.substring(beginIndex, endIndex));
		}
	}

	/**
	 * 返回指定字段的首字符位置
	 */
	public static final int beginIndexOfField(String f, int n,
			String separatorChar) {
		// Fields are numbered from 1. For example, field 3 of "a|b|c" starts at index 4.
		if (n < 1) {
			// no such field
			return -1;
		} else if (n == 1) {
			// first field has no separator before it
			return 0;
		} else {
			// scan forward through each field until we reach the nth field
			int i = 0;
			int count = 1;
			for (;;) {
				i = f.indexOf(separatorChar, i);
				if (i == -1) {
					// not that many fields
					return -1;
				}
				count++;
				i += separatorChar.length();
				if (count == n) {
					break;
				}
			}
			return i;
		}
	}

	/**
	 * 返回指定字段的尾字符位置
	 */
	public static final int endIndexOfField(String f, int n,
			String separatorChar) {
		// Field 2 of "a|b|c" ends at 3. Asking for more fields than exist returns the length.
		if (n < 1) {
			// no such field
			return -1;
		} else {
			// scan forward through each field until we reach the nth field
			int i = 0;
			int count = 0;
			for (;;) {
				i = f.indexOf(separatorChar, i);
				count++;
				if (i == -1) {
					i = f.length();
					break;
				} else if (count == n) {
					break;
				}
				i += separatorChar.length();
			}
			return i;
		}
	}

	/**
	 * 返回指定字母在字符串中的第一个位置
	 */
	public static final int firstIndexOfString(String s, char c) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 返回指定字母在字符串中最后的位置
	 */
	public static final int lastIndexOfString(String s, char c) {
		int n = -1;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				n = i;
			}
		}
		return n;
	}

	/**
	 * 字符串是否为空
	 */
	public static boolean isNullString(String str) {
		if (str == null || str.trim().equals(""))
			return true;
		else
			return false;
	}

	/**
	 * 转换为整数
	 */
	public static final int string2int(String str, int defaultValue) {
		try {
			// Null or non-numeric input falls back to defaultValue.
			str = str.trim();
			defaultValue = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	 * 将xml字符转换为16进制形式
	 */
	public static String UnicodeEncode(String text) {

		char[] utfBytes = text.toCharArray();

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < utfBytes.length; i++) {
			if (utfBytes[i] == '&') {
				result.append("&amp;");
			} else if (utfBytes[i] == '<') {
				result.append("&lt;");
			} else if (utfBytes[i] == '>') {
				result.append("&gt;");
			} else if (utfBytes[i] == '"') {
				result.append("&quot;");
			} else if (utfBytes[i] == '\'') {
				result.append("&apos;");
			} else {
				String hexB = Integer.toHexString(utfBytes[i]);
				// Characters 128 to 255 have two hex digits and are padded, so 0xE9 becomes
				// "&#x00e9;". Code points from 0x100 up become, for example, "&#x4e2d;". Other
				// ASCII passes through unchanged.
				if (hexB.length() == 2 && utfBytes[i] > 127) {// ASCII码之外
					result.append("&#x").append("00").append(hexB).append(";");
				} else if (hexB.length() > 2) {
					result.append("&#x").append(hexB).append(";");
				} else {
					result.append(utfBytes[i]);
				}
			}
		}
		// Empty input returns a single space.
		if (result.length() == 0) {
			result.append(" ");
		}

		return result.toString();
	}

	/**
	 * 解析%类型网址
	 */
	public static String explainURL(String str) {
		String strContent = new String(str);
		for (int from = 0;;) {
			int index = strContent.indexOf((char) 37, from);
			if (index < 0) {
				break;
			}
			from = index + 1;
			// A '%' followed by two hex digits is decoded, so "%41" gives "A"; any other '%' stays, and
			// a decoded '%' is not decoded again. Each escape becomes one char, so multi-byte UTF-8
			// escapes are not combined into one character.
			String strEnd = strContent.substring(index + 1, Math.min(index + 3, strContent.length()));
			if (!strEnd.matches("[0-9a-fA-F]{2}")) {
				continue;
			}
			char c = (char) Integer.parseInt(strEnd, 16);
			strContent = strContent.substring(0, index) + c + strContent.substring(index + 3);
		}
		return strContent;
	}

	/**
	 * 解析网络编码
	 */
	public static String explainNetCode(String string) {
		String strContent = new String(string);
		strContent = OperateString.replaceAll(strContent, "&lt;", "<");
		strContent = OperateString.replaceAll(strContent, "&gt;", ">");
		strContent = OperateString.replaceAll(strContent, "&apos;", "'");
		strContent = OperateString.replaceAll(strContent, "&quot;", "\"");
		// "&amp;" is decoded last so that "&amp;lt;" becomes "&lt;" and not "<".
		strContent = OperateString.replaceAll(strContent, "&amp;", "&");
		return strContent;
	}

}
