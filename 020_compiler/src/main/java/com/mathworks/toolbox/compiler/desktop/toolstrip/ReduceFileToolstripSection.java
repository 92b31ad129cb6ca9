/*
 * Single-file toolstrip section bound to the configuration's "fileset.reducer", supplying the
 * reduce-file watermark and tooltips.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import static com.mathworks.toolbox.compiler.CompilerResourceUtils.getString;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;

public class ReduceFileToolstripSection extends AbstractSingleFileToolstripSection {
    public ReduceFileToolstripSection(DeploytoolToolstripClient client, Configuration config) {
        super(client, config, config.getFileSet("fileset.reducer"), "deploytool_reducefile", getString("toolstrip.reducefile"));
        // The inherited button gets a reducer-specific component name, so it is distinct from the
        // mapper section's button.
        getButton().setName("ts.add.remove.reducer.button");
    }

    @Override
    protected String getEmptyFilesString() {
        return getString("details.reducefilewatermark");
    }

    @Override
    protected String getRemoveTooltip() {
        return getString("toolstrip.removereducefile.tooltip");
    }

    @Override
    protected String getAddTooltip() {
        return getString("toolstrip.addreducefile.tooltip");
    }

    @Override
    protected String getFileTooltip() {
        return getString("details.reducefile");
    }
}
