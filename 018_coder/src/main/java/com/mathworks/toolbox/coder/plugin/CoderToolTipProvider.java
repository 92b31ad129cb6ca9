/*
 * Supplies the detailed HTML tooltip for a project parameter. It prefers the parameter's own
 * detailed description; otherwise it looks up a help topic in a context-sensitive help map under
 * the documentation root and reads that topic's HTML. The map ID comes from the parameter key and
 * the active profile, and null is returned when the map file or the ID is missing.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.html.HtmlSourceReader;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.CSHelpTopicMap;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.DetailedToolTipProvider;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.util.StringUtils;

import java.io.File;

/**
 * {@link DetailedToolTipProvider} for MATLAB Coder parameter tooltips.
 */
public final class CoderToolTipProvider implements DetailedToolTipProvider {
    private static final String MAP_FILE = "coder/csh/ch_tooltips.map";

    public String getContent(final Configuration config, final Param param) {
        final String content = param.getDetailedDescriptionHtml();
        if (content != null) {
            return content;
        }

        // Every key is assumed to start with "param."; that prefix is cut off before the case
        // conversion.
        final String paramKey = StringUtils.camelCaseToLowerCase(param.getKey().substring("param.".length()));
        final String profileKey = config.getActiveProfile().getKey();
        // Any profile other than profile.c gets the _mex suffix, so a derived key k maps to k_c or
        // to k_mex.
        final String mapId = profileKey.equals("profile.c") ? (paramKey + "_c") : (paramKey + "_mex");

        final File mapFile = new File(MLHelpServices.getDocRoot(), MAP_FILE);
        if (!mapFile.exists()) {
            return null;
        }

        final CSHelpTopicMap map = new CSHelpTopicMap(mapFile.toString());
        final String topic = map.mapID(mapId);
        if (topic == null) {
            return null;
        }

        final String url = HelpPrefs.replacePathWithInstalledDocPath(topic);
        return HtmlSourceReader.getSource(url);
    }
}
