/*
 * Checks that colon-separated artifact coordinates split into group, name and an optional version.
 * It also checks that versions compare part by part as numbers, and that malformed coordinates or
 * versions throw IllegalArgumentException.
 */
package com.garrobex.concierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garrobex.concierge.module.Version;

import org.junit.Test;

public class ModuleCoordinateTest {
    @Test
    public void coordinatesAndVersionsParseAndCompare() {
        ArtifactCoordinate coordinate = ArtifactCoordinate.parse("com.garrobex:pimclient:2.1-SNAPSHOT");
        assertEquals("com.garrobex", coordinate.getGroup());
        assertEquals("pimclient", coordinate.getName());
        assertEquals(Version.parse("2.1.0.0"), coordinate.getVersion());
        // With only two parts there is no version, and getVersion returns null rather than a
        // default.
        assertNull(ArtifactCoordinate.parse("com.garrobex:bbci").getVersion());
        assertEquals(ArtifactCoordinate.parse("a:b:1.0"), ArtifactCoordinate.parse("a:b:1"));

        assertTrue(Version.parse("1.10").isGreaterThan(Version.parse("1.9.9.9")));
        assertFalse(Version.parse("2.0").isGreaterThan(Version.parse("2.0.0.0")));
        // The "-RC1" qualifier does not lower the version, so "2.0-RC1" is at least "2".
        assertTrue(Version.parse("2.0-RC1").isAtLeast(Version.parse("2")));

        // A single part, a non-numeric version part and a fifth version part are each rejected.
        assertThrows(IllegalArgumentException.class, () -> ArtifactCoordinate.parse("a"));
        assertThrows(IllegalArgumentException.class, () -> ArtifactCoordinate.parse("a:b:1.x"));
        assertThrows(IllegalArgumentException.class, () -> Version.parse("1.2.3.4.5"));
    }
}
