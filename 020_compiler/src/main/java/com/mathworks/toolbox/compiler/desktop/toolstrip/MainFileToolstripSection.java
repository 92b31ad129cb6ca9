/*
 * Single-file toolstrip section bound to the configuration's "fileset.main", supplying the
 * watermark and tooltip strings for the main file.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import static com.mathworks.toolbox.compiler.CompilerResourceUtils.getString;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;

/**
 * Add and remove behaviour comes from AbstractSingleFileToolstripSection; this subclass only picks
 * the fileset and strings.
 */
public class MainFileToolstripSection extends AbstractSingleFileToolstripSection {
    public MainFileToolstripSection(DeploytoolToolstripClient client, Configuration config) {
        super(client, config, config.getFileSet("fileset.main"), "deploytool_mainfile", getString("toolstrip.mainfile"));
    }

    @Override
    protected String getEmptyFilesString() {
        return getString("details.entrypointwatermark");
    }

    @Override
    protected String getRemoveTooltip() {
        return getString("toolstrip.removemainfile.tooltip");
    }

    @Override
    protected String getAddTooltip() {
        return getString("toolstrip.addmainfile.tooltip");
    }

    @Override
    protected String getFileTooltip() {
        return getString("details.mainfile");
    }
}
