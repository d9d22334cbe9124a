package com.garrobex.concierge.module;

/**
 * This value object represents a Version of the API Concierge SDK or a module. The version is
 * comprised of the {major, minor, patch, build} quartext; so a version can be represented as
 * {1,2,3,4} or 1.2.3.4.
 */
public final class Version {

    /**
     * Parsing the version string from either of the following forms: 1.0 1.0.4 1.0.4.2919 1.0.4.2919-RC1 To a Version
     * object.
     * 
     * @param versionStr
     *            the version string to parse
     * @return the parsed version object
     */
    public static Version parse(final String versionStr) {
        if (versionStr == null)
            throw new IllegalArgumentException("Argument 'versionStr' cannot be null");
        String actualVersion = versionStr;
        // Everything from the first hyphen on is ignored, so "1.0.4.2919-RC1" parses the same as
        // "1.0.4.2919".
        final int hyphenIndex = versionStr.indexOf('-');
        // be a little lenient and tolerate such characters after the version format
        if (hyphenIndex > -1)
            actualVersion = versionStr.substring(0, hyphenIndex);
        // the format must be in one of the forms: major.minor.patch.build | major.minor.patch | major.minor |
        // | major
        if (!actualVersion.matches("(\\d+)(\\.\\d+){0,3}"))
            throw new IllegalArgumentException("Malformed 'versionStr' argument: " + actualVersion);
        final String[] versionParts = actualVersion.split("\\.");
        final Version version = new Version();
        switch (versionParts.length) {
        // The cases fall through on purpose: four parts set build, patch, minor and major, and
        // missing parts stay 0, so "1.2" becomes 1.2.0.0.
        case 4:
            // Integer.parseInt throws NumberFormatException on a part too large for an int, such
            // as "99999999999".
            version.build = Integer.parseInt(versionParts[3]);
        case 3:
            version.patch = Integer.parseInt(versionParts[2]);
        case 2:
            version.minor = Integer.parseInt(versionParts[1]);
        case 1:
            version.major = Integer.parseInt(versionParts[0]);
            break;
        default:
            throw new IllegalArgumentException("Malformed 'versionStr' arg: " + actualVersion);
        }
        return version;
    }

    public int major;
    public int minor;
    public int patch;
    public int build;

    /**
     * Tests whether this version is greater than the {@code other} version.
     * 
     * @param other
     *            the version to compare to
     * @return true if this version is newer than {@code other}, comparing {major, minor, patch, build} in order
     */
    public boolean isGreaterThan(final Version other) {
        if (other == null)
            throw new IllegalArgumentException("Argument 'other' cannot be null");
        return this.major != other.major ? this.major > other.major
                : this.minor != other.minor ? this.minor > other.minor
                        : this.patch != other.patch ? this.patch > other.patch : this.build > other.build;
    }

    /**
     * Tests whether this version is at least the {@code other} version, comparing {major, minor, patch, build} in order.
     * 
     * @param other
     *            the version to compare to
     * @return true if this version is the same as or newer than {@code other}
     */
    public boolean isAtLeast(final Version other) {
        if (other == null)
            throw new IllegalArgumentException("Argument 'other' cannot be null");
        return this.major != other.major ? this.major > other.major
                : this.minor != other.minor ? this.minor > other.minor
                        : this.patch != other.patch ? this.patch > other.patch : this.build >= other.build;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch + "." + build;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Version)) {
            return false;
        }
        final Version other = (Version)obj;

        return major == other.major && minor == other.minor && patch == other.patch && build == other.build;
    }
}
