/*
 * Runs as plain JUnit without Robolectric, since these ToolUtil and pinyin helpers are static and
 * need no Android context.
 */
package com.drametro.android.kone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Q10 bind expiry, box command prefix, contact checks and pinyin letters: plain rules. */
public class ToolUtilRulesTest {

	/**
	 * One hour in milliseconds, the unit judgmentDate compares in.
	 */
	private static final long HOUR = 60L * 60 * 1000;

	@Test
	public void q10BindExpiresAfter24Hours() {
		long bind = 1_700_000_000_000L;
		assertFalse(ToolUtil.judgmentDate(bind, bind + 23 * HOUR));
		// Exactly 24 hours is not yet expired; one millisecond more is, so the limit is strict.
		assertFalse(ToolUtil.judgmentDate(bind, bind + 24 * HOUR));
		assertTrue(ToolUtil.judgmentDate(bind, bind + 24 * HOUR + 1));
		assertTrue(ToolUtil.judgmentDate(bind, bind + 30 * 24 * HOUR));
	}

	@Test
	public void commandPrefixIsFirstEightHexOfMd5PlusHash() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ToolUtil.MD5("abc"));
		// as BindActivity builds AppConfig.MD5 from a room code
		String prefix = ToolUtil.MD5("12345678" + "xgsnetwork-2012").trim().substring(0, 8) + "#";
		assertEquals(9, prefix.length());
		assertTrue(prefix.matches("[0-9a-f]{8}#"));
		// Changing one digit of the room code changes the prefix.
		assertNotEquals(prefix, ToolUtil.MD5("12345679" + "xgsnetwork-2012").substring(0, 8) + "#");
	}

	@Test
	public void ipEmailAndDigitChecks() {
		assertTrue(ToolUtil.isIPFormat("127.0.0.1"));
		assertTrue(ToolUtil.isIPFormat("192.168.1.255"));
		// Each part must be within 0 to 255.
		assertFalse(ToolUtil.isIPFormat("256.1.1.1"));
		assertFalse(ToolUtil.isIPFormat("1.2.3"));
		assertFalse(ToolUtil.isIPFormat("1.2.3.4.5"));
		assertFalse(ToolUtil.isIPFormat("a.b.c.d"));

		assertTrue(ToolUtil.isEMailFormat("user.name@mail.example.com"));
		// The domain must contain a dot.
		assertFalse(ToolUtil.isEMailFormat("user@host"));
		assertFalse(ToolUtil.isEMailFormat("user.example.com"));
		assertFalse(ToolUtil.isEMailFormat("a b@example.com"));

		assertTrue(ToolUtil.isAllDigitFormat("13800138000"));
		assertFalse(ToolUtil.isAllDigitFormat("1380013800a"));
		// An empty string does not count as all digits.
		assertFalse(ToolUtil.isAllDigitFormat(""));
	}

	@Test
	public void pinyinFirstLettersAndFullSpelling() {
		assertEquals("PY", Pinyin4jUtil.converterToFirstSpell("朋友"));
		// Characters that are not Chinese, such as "(Live)", are kept as they are.
		assertEquals("YQNYH(Live)", Pinyin4jUtil.converterToFirstSpell("一千年以后(Live)"));
		// getSelling gives the full lowercase pinyin with no separators.
		assertEquals("shanghaishi", CharacterParserUtil.getInstance().getSelling("上海市"));
	}
}
