/*
 * Pins two string helpers: findAll, which collects text between paired markers and drops a
 * trailing item that is never closed, and explainURL, which decodes percent escapes.
 */
package cn.a8.android.mz.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OperateStringTest {

	@Test
	public void findAllReturnsTheItemsBeforeOneLeftOpen() {
		assertArrayEquals(new String[] { "a", "b" }, OperateString.findAll("<i>a</i><i>b</i><i>c", "<i>", "</i>"));
	}

	@Test
	public void explainUrlDecodesEachEscapeOnceAndKeepsALonePercent() {
		// Traced: %25 gives a literal %, the 41 after it is left alone, %20 gives a space and %41
		// gives an A. Decoding runs once, not repeatedly.
		assertEquals("100%41 A", OperateString.explainURL("100%2541%20%41"));
		assertEquals("50% off, 100%", OperateString.explainURL("50% off, 100%"));
	}
}
