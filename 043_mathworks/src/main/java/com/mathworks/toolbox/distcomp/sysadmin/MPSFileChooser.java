/*
 * Sets up a single-selection file chooser that offers only the MPS extension filter, hides hidden
 * files, and labels its buttons with localized import and export text. getSelectedFile always
 * returns a path ending in ".mps", adding the extension when the user leaves it off.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

class MPSFileChooser extends MJFileChooser {

    MPSFileChooser() {
        setAcceptAllFileFilterUsed(false);
        setFileFilter(new FileExtensionFilter(
            ResourceStatics.sRes.getString("mps.filter.descr"),
            new String[] { "MPS", "mps" }, 
            true)
        );
        setFileHidingEnabled(true);
        setMultiSelectionEnabled(false);
    }

    /**
     * Both dialogs go through showDialog with a localized approve-button label in place of the
     * standard open or save text.
     */
    public int showOpenDialog(Component c) throws HeadlessException {
        return super.showDialog(c, ResourceStatics.sRes.getString("mps.import"));
    }

    public int showSaveDialog(Component c) throws HeadlessException {
        // The overwrite prompt is switched on here and stays on for this instance afterwards.
        setShowOverwriteDialog(true);
        return super.showDialog(c, ResourceStatics.sRes.getString("mps.export"));
    }

    @Override
    public File getSelectedFile() {
        return getMPSFile(super.getSelectedFile());
    }

    private File getMPSFile(File file) {
        // The extension check ignores case, so "data.MPS" is kept as is, while "report" becomes
        // "report.mps" in the same parent directory.
        if (file != null && !file.getName().toLowerCase().endsWith(".mps"))
            return new File(file.getParent(), file.getName() + ".mps");
        return file;
    }
}
