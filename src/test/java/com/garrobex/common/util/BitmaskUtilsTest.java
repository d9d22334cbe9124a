/*
 * Tests that BitmaskUtils.formatMask writes a column's include bits as an OR and its exclude bits
 * as an AND with their bitwise complement, and that parseMask reads the text back. Zero parts are
 * left out of the text and parse back as zero.
 */
package com.garrobex.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmaskUtilsTest {
    @Test
    public void formatThenParseGivesBackIncludeAndExclude() {
        // Include 5 becomes "| 5"; exclude 4 becomes "& -5" because ~4 is -5 in two's complement.
        String mask = BitmaskUtils.formatMask("state", 5, 4);
        assertEquals("state | 5 & -5", mask);
        BitmaskUtils.ParsedMask parsed = BitmaskUtils.parseMask("state", mask);
        assertEquals(5, parsed.include);
        assertEquals(4, parsed.exclude);
    }

    @Test
    public void zeroPartsAreLeftOutAndReadBackAsZero() {
        // Include 0 is left out; exclude 2 becomes "& -3" because ~2 is -3.
        assertEquals("state & -3", BitmaskUtils.formatMask("state", 0, 2));
        // A bare column name with no operators parses as include 0 and exclude 0.
        BitmaskUtils.ParsedMask parsed = BitmaskUtils.parseMask("state", "state");
        assertEquals(0, parsed.include);
        assertEquals(0, parsed.exclude);
    }
}
