/*
 * Loads a module registry from a content provider. `load` calls the provider's "getModuleList"
 * method and reads the created date, the common infrastructure id and the optional
 * "otherInfrastructures" ids from the returned Bundle. Each id is handed to `parseInfrastructure`,
 * which builds a `ModuleInfo` from keys made of that id plus a suffix. It also adds each dependent
 * module to `modulesByName`. `infrastructures` and `modulesByName` are never cleared here, so
 * calling `load` again adds to what earlier calls stored.
 */
package com.garrobex.concierge.module;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.garrobex.concierge.ArtifactCoordinate;
import com.garrobex.concierge.ModuleRegistry;
import com.garrobex.concierge.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a registry of modules and the infrastructures they belong to. It is loaded from
 * the Concierge content provider.
 */
public final class ModuleList {

    private static final String TAG = "ModuleList";
    /**
     * Only used as the initial capacity of `modulesByName`; the map still grows past 50 entries.
     */
    static final int moduleCapacity = 50;
    static final Uri modulesUri = Uri.parse("content://com.garrobex.concierge.service/modules");
    public String createdDate;
    public final Set<ModuleRegistry.ModuleInfo> infrastructures = new HashSet<>(3);
    public final Map<String, Pair<ArtifactCoordinate, ModuleRegistry.ModuleInfo>> modulesByName = new HashMap<>(
            moduleCapacity);
    public ModuleRegistry.ModuleInfo commonInfrastructure;
    public Context mContext;

    /**
     * Load the known modules from the Concierge content provider.
     */
    public void load(final Context applicationContext) {
        if (applicationContext == null)
            throw new IllegalArgumentException("Argument 'applicationContext' cannot be null");
        // This is set before any parsing because `parseInfrastructure` reads string resources
        // through `mContext`.
        mContext = applicationContext;
        Bundle moduleData;
        try {
            moduleData = applicationContext.getContentResolver().call(modulesUri, "getModuleList", null, null);
        } catch (IllegalArgumentException exc) {
            // No provider for the modules URI - treat this as no modules.
            Log.e(TAG, "Content resolver not found.");
            // A null Bundle skips all parsing below, leaving `createdDate`, `commonInfrastructure`
            // and both collections as they were.
            moduleData = null;
        }
        if (moduleData != null) {
            createdDate = moduleData.getString("createdDate");
            final String commonInfraName = moduleData.getString("commonInfrastructure");
            // Other infrastructures are read only when a common infrastructure is named; without
            // it, the "otherInfrastructures" list is ignored.
            if (null != commonInfraName) {
                commonInfrastructure = parseInfrastructure(moduleData, commonInfraName);
                infrastructures.add(commonInfrastructure);
                // parse (if it exists) another (than the commonInfrastructure) available infrastructures
                final List<String> infraIds = moduleData.getStringArrayList("otherInfrastructures");
                if (null != infraIds) {
                    for (final String infraId : infraIds) {
                        infrastructures.add(parseInfrastructure(moduleData, infraId));
                    }
                }
            }
        }
    }

    private ModuleRegistry.ModuleInfo parseInfrastructure(final Bundle moduleData, final String artifactList) {
        // Keys are the infrastructure id plus a suffix, so id "X" is looked up as "X.package",
        // "X.public-name" and "X.modules".
        final String infraPackage = moduleData.getString(artifactList + ".package");
        String infraPublicName = moduleData.getString(artifactList + ".public-name");
        // The provider's public name is replaced by the app's localized resource string only when
        // it equals this exact text.
        if ("BlackBerry Services".equals(infraPublicName))
            infraPublicName = mContext.getResources().getString(R.string.apiconcierge_blackberry_services_name);
        final ModuleRegistry.ModuleInfo infra = new ModuleRegistry.ModuleInfo(infraPackage, infraPublicName,
                ArtifactCoordinate.parse(artifactList));
        final List<String> moduleList = moduleData.getStringArrayList(artifactList + ".modules");
        if (null != moduleList) {
            for (final String coord : moduleList) {
                infra.dependents.add(ArtifactCoordinate.parse(coord));
            }

            // Index the dependents by group and name
            for (ArtifactCoordinate artifact : infra.dependents) {
                // The key is group and name joined with no separator, and the version is left out.
                // A later artifact with the same group and name replaces the earlier entry, even
                // one from another infrastructure.
                final String artifactCoordinate = artifact.getGroup() + artifact.getName();
                final Pair<ArtifactCoordinate, ModuleRegistry.ModuleInfo> stateInfo = new Pair<>(artifact, infra);
                modulesByName.put(artifactCoordinate, stateInfo);
            }
        }
        return infra;
    }
}
