/*
 * Single-file toolstrip section bound to the configuration's "fileset.mapper", supplying the
 * map-file watermark and tooltips.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import static com.mathworks.toolbox.compiler.CompilerResourceUtils.getString;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;

public class MapFileToolstripSection extends AbstractSingleFileToolstripSection {
    public MapFileToolstripSection(DeploytoolToolstripClient client, Configuration config) {
        super(client, config, config.getFileSet("fileset.mapper"), "deploytool_mapfile", getString("toolstrip.mapfile"));
        // The inherited button gets a mapper-specific component name, so it can be told apart from
        // the button in the reduce-file section.
        getButton().setName("ts.add.remove.mapper.button");
    }

    @Override
    protected String getEmptyFilesString() {
        return getString("details.mapfilewatermark");
    }

    @Override
    protected String getRemoveTooltip() {
        return getString("toolstrip.removemapfile.tooltip");
    }

    @Override
    protected String getAddTooltip() {
        return getString("toolstrip.addmapfile.tooltip");
    }

    @Override
    protected String getFileTooltip() {
        return getString("details.mapfile");
    }
}
