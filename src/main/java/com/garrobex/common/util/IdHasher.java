package com.garrobex.common.util;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

/**
 * Turns a hardware identifier into a stable hex digest, so the raw value is never stored.
 */
public final class IdHasher {
    private IdHasher() {
    }

    /**
     * SHA-256 of the UTF-8 bytes, as 64 lowercase hex characters, so equal ids always give equal
     * digests.
     */
    public static String hash(final String value) {
        return Hashing.sha256().hashString(value, StandardCharsets.UTF_8).toString();
    }
}
