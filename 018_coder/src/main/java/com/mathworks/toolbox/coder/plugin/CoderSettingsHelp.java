/*
 * Turns a settings section, or null for all settings, into a help identifier whose suffix depends
 * on the active profile and, for the C profile, on whether Embedded Coder features are on.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Profile;
import com.mathworks.util.Converter;

import java.util.Set;

/**
 * Generates a help_id for a project settings section.
 */
public final class CoderSettingsHelp implements Converter<ParamSet, String> {

    private final Configuration fConfiguration;

    /**
     * Sections whose help differs when Embedded Coder features are enabled under the C profile.
     */
    private static final Set<String> PARAMSETS_AFFECTED_BY_E_CODER = Utilities.constantSet(new String[] {
        "paramset.code.appearance",
        "paramset.memory",
        "paramset.hardware",
        "paramset.c.hardware",
        "paramset.debug"
    });

    public CoderSettingsHelp(Configuration configuration) {
        fConfiguration = configuration;
    }

    /**
     * For example, "paramset.c.hardware" with profile.c and UseECoderFeatures on gives
     * "help_button_hardware_ecoder". With that flag off, or for a section outside the set, the
     * suffix is "_c". A null or different profile gives "_mex".
     */
    @Override public final String convert(ParamSet paramSet) {

        final Profile profile = fConfiguration.getActiveProfile();

        String helpId =
            "help_button" +
            "_" + ((paramSet == null) ? "all_settings" : helpIdTokenFromParamSetName(paramSet.getKey()));
        if (profile != null && profile.getKey().equals("profile.c")) {
            boolean affectedByECoder = paramSet == null || PARAMSETS_AFFECTED_BY_E_CODER.contains(paramSet.getKey());
            if (!affectedByECoder || (!fConfiguration.getParamAsBoolean("param.UseECoderFeatures"))) {
                helpId += "_c";
            } else {
                helpId += "_ecoder";
            }
        } else {
            helpId += "_mex";
        }
        return helpId;
    }

    /**
     * Converts a param set name to a shorter string suitable for use with help_id.
     * Protected to allow unit-testing
     *
     * @param paset_key param set name
     * @return shortened param set name
     */
    protected String helpIdTokenFromParamSetName(String paset_key) {
        // Removes the first ".c." and the "paramset." prefix, then swaps dots for underscores, so
        // "paramset.code.appearance" becomes "code_appearance". A key shorter than that prefix
        // throws StringIndexOutOfBoundsException.
        return paset_key.replaceFirst("\\.c\\.", ".").substring("paramset.".length()).replace(".", "_");
    }
}
