/*
 * Checks that getFileNameFromUrl returns the last path segment without its extension. A segment
 * with no dot is returned whole, even under a dotted folder.
 */
package cn.a8.android.mz.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FilesUtilTest {

	@Test
	public void aFileNameWithoutExtensionIsTakenWhole() {
		assertEquals("song", FilesUtil.getFileNameFromUrl("http://host/mz/song.mp3"));
		assertEquals("song", FilesUtil.getFileNameFromUrl("/sdcard/v1.2/song"));
		assertEquals("song", FilesUtil.getFileNameFromUrl("song"));
	}
}
