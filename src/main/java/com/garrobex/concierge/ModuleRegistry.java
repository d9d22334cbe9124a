package com.garrobex.concierge;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class used to store the status of all modules the application declares as needing as determined by the system.
 */
public final class ModuleRegistry {
    /**
     * Keeps modules in insertion order, so getModules iterates in the order they were added.
     */
    final LinkedHashMap<String, ModuleInfo> modules = new LinkedHashMap<String, ModuleInfo>(0);
    /**
     * Package-private so the owning package can update it after construction.
     */
    boolean enabled;

    ModuleRegistry(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Indicate if BBCI service is enabled or not.
     *
     * @return true if enabled, false if disabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Convenience method to indicate if any of the
     * modules need infrastructure to be updated.
     */
    @Deprecated
    public boolean needsInfrastructureUpdate() {
        // Only the first entry with the infrastructure package name is considered. It needs an
        // update if it is missing or not up to date.
        for (final ModuleInfo module : modules.values()) {
            if ("com.garrobex.infrastructure".equals(module.packageName)) {
                return !module.isInstalled() || !module.isUpdated();
            }
        }
        // Returns false when no infrastructure module is registered.
        return false;
    }

    /**
     * @return a copy of the set of module information
     */
    public LinkedHashSet<ModuleInfo> getModules() {
        // A new set on each call; changing it does not affect the registry.
        return new LinkedHashSet<ModuleInfo>(modules.values());
    }

    /**
     * Wrapper class to represent the status of a module (aar artifact or app apk).
     */
    public final static class ModuleInfo {
        String packageName;
        String label;

        /**
         * Treated as booleans: any non-zero value means true.
         */
        int installed;
        int updated;
        int disabledFlag;
        /**
         * Defaults to started until something sets it otherwise.
         */
        boolean mStarted = true;
        ArtifactCoordinate parent;
        /**
         * Public and mutable. getDependents only wraps it in a read-only view, which still
         * reflects later changes.
         */
        public final Set<ArtifactCoordinate> dependents = new HashSet<ArtifactCoordinate>();

        public ModuleInfo(String packageName, String label, ArtifactCoordinate parent) {
            this.packageName = packageName;
            this.label = label;
            this.parent = parent;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Return true if it is installed.
         */
        public boolean isInstalled() {
            return installed != 0;
        }

        /**
         * Return true if it is updated.
         */
        public boolean isUpdated() {
            return updated != 0;
        }

        /**
         * Returns true if the disabled flag is zero, as it is for a package the user disabled.
         */
        public boolean isDisabledByUser() {
            return (disabledFlag == 0);
        }

        public boolean isStarted(){
            return this.mStarted;
        }

        /**
         * Return the set of Artifacts that depend on this module.
         *
         * @return the dependents set
         */
        public Set<ArtifactCoordinate> getDependents() {
            return Collections.unmodifiableSet(dependents);
        }

        /**
         * Return the set of artifacts that depend on this module.
         */
        @Deprecated
        public Set<ArtifactCoordinate> getDependentsCompat() {
            return getDependents();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(packageName).append("\n");
            for (ArtifactCoordinate dep : dependents) {
                // Each dependent is listed on its own indented bullet line under the package name.
                sb.append("   \u2022 ").append(dep).append("\n");
            }
            return sb.toString();
        }
    }
}
