package com.mathworks.instwiz;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Chooses a licence file (.lic or .dat), starting where the given path points.
 */
public class WILicenseFileChooser extends JFileChooser {

    public WILicenseFileChooser(InstWizardIntf app, String path) {
        super(path == null || path.length() == 0 ? null : new File(path).getAbsoluteFile().getParentFile());
        setFileFilter(new FileNameExtensionFilter(app.getResources().getString("license.file.filter"), "lic", "dat"));
        setAcceptAllFileFilterUsed(false);
        setApproveButtonText(app.getResources().getString("button.select"));
    }
}
