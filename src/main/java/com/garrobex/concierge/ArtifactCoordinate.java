package com.garrobex.concierge;

import com.garrobex.concierge.module.Version;

/**
 * Class containing an id that identifies an Artifact.
 */
public class ArtifactCoordinate {
    private String coordinateString;
    private String group;
    private String mName;
    private Version version = null;

    /**
     * Default constructor for ArtifactCoordinate.
     */
    private ArtifactCoordinate() {
    }

    /**
     * Copy Constructor for ArtifactCoordinate.
     *
     * @param other The object to copy from.
     */
    ArtifactCoordinate(ArtifactCoordinate other) {
        coordinateString = other.coordinateString;
        group = other.group;
        mName = other.mName;
        version = other.version;
    }

    /**
     * Parses and returns an artifact coordinate.
     *
     * @param artifactStr Coordinate string which is to parsed.
     * @return ArtifactCoordinate which was parsed from the input string.
     */
    public static ArtifactCoordinate parse(String artifactStr) {
        if (artifactStr == null) {
            throw new IllegalArgumentException("Argument 'artifactStr' cannot be null");
        }
        ArtifactCoordinate artiCoordObj = new ArtifactCoordinate();
        // Only the stored string is trimmed; split works on the untrimmed input, so spaces around
        // the group or name stay in those fields.
        artiCoordObj.coordinateString = artifactStr.trim();
        String[] parts = artifactStr.split(":");
        // Accepts "group:name" or "group:name:version"; for example "a:b:1.2" has 3 parts, while
        // "a" or "a:b:c:d" throws.
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("Invalid artifact coordinate string");
        }
        artiCoordObj.group = parts[0];
        artiCoordObj.mName = parts[1];
        if (parts.length == 3) {
            // Trim the version string and replace the unspecified
            parts[2] = parts[2].trim().replaceFirst("unspecified", "");
            String versionStr = parts[2];
            if (versionStr == null) {
                throw new IllegalArgumentException("Argument 'versionStr' cannot be null");
            }

            // Remove the string from the first - delimiter on.
            int dashIndex = versionStr.indexOf('-');
            if (dashIndex > -1) {
                // A qualifier is dropped: "1.2.3-SNAPSHOT" becomes "1.2.3".
                versionStr = versionStr.substring(0, dashIndex);
            }

            if (!versionStr.matches("(\\d+)(\\.\\d+){0,3}")) {
                throw new IllegalArgumentException("Malformed 'versionStr' argument: " + versionStr);
            }
            String[] versionStringArr = versionStr.split("\\.");
            Version version = new Version();
            switch (versionStringArr.length) {
                // The cases fall through on purpose, so "1.2.3" sets patch 3, minor 2 and major 1,
                // and build is left at its default.
                case 4:
                    version.build = Integer.parseInt(versionStringArr[3]);
                case 3:
                    version.patch = Integer.parseInt(versionStringArr[2]);
                case 2:
                    version.minor = Integer.parseInt(versionStringArr[1]);
                case 1:
                    // Integer.parseInt can still throw NumberFormatException for digit runs too
                    // large for an int.
                    version.major = Integer.parseInt(versionStringArr[0]);
                    artiCoordObj.version = version;
                    break;
                default:
                    throw new IllegalArgumentException("Malformed 'versionStr' arg: " + versionStr);
            }
        }
        return artiCoordObj;
    }

    /**
     * Get the group of the artefact.
     *
     * @return A string with the group of the artefact.
     */
    public String getGroup() {
        return group;
    }

    /**
     * Get the name of the artefact.
     *
     * @return A string with the name of the artefact.
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the version of the artefact.
     *
     * @return Version of the artefact, or null if none was given.
     */
    public Version getVersion() {
        return this.version;
    }

    /**
     * Get the string representation of the coordinate.
     *
     * @return A string with the string representation of the coordinate.
     */
    @Override
    public String toString() {
        return this.coordinateString;
    }

    /**
     * Computes the hash of the coordinate's group and name.
     *
     * @return the hashcode to use for the current object
     */
    @Override
    public int hashCode() {
        // The hash uses only group and name, which equals always compares, so equal coordinates
        // such as "a:b:1-x" and "a:b:1" hash the same.
        return group.hashCode() * 31 + mName.hashCode();
    }

    /**
     * Method to compare two ArtifactCoordinate Objects.
     *
     * @param obj The Object to be compared with.
     * @return true if group, name and version are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ArtifactCoordinate)) {
            return false;
        }

        ArtifactCoordinate other = (ArtifactCoordinate) obj;
        // Versions are equal only if both are null or version.equals says so.
        return (version == null) ? (group.equals(other.group) && mName.equals(other.mName) &&
            other.version == null) : (group.equals(other.group) && mName.equals(other.mName)
            && version.equals(other.version));
    }
}
