/*
 * A single-selection file chooser that shows only files with the MDCS extension and labels its
 * approve button with resource strings for import and export. getSelectedFile appends ".mdcs" when
 * the chosen name lacks it, so callers always receive a name that carries the extension.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

class MPSFileChooser extends MJFileChooser
{
    MPSFileChooser()
    {
        setAcceptAllFileFilterUsed(false);
        // The filter lists both upper- and lowercase spellings of the extension, and the all-files
        // filter is disabled above, so it is the only filter on offer.
        setFileFilter(new FileExtensionFilter(ResourceStatics.sRes.getString("mdcs.filter.descr"),
                                              new String[] {"MDCS", "mdcs"},
                                              false));
        setFileHidingEnabled(true);
        setMultiSelectionEnabled(false);
    }

    public int showOpenDialog(final Component aParent) throws HeadlessException
    {
        return super.showDialog(aParent, ResourceStatics.sRes.getString("mdcs.import"));
    }

    public int showSaveDialog(final Component aParent) throws HeadlessException
    {
        // This flag is set before every save dialog and is never reset, so it stays on for any
        // later open dialog on the same instance.
        setShowOverwriteDialog(true);
        return super.showDialog(aParent, ResourceStatics.sRes.getString("mdcs.export"));
    }

    // Appends the .mdcs extension to the selected file when it is missing.
    public File getSelectedFile()
    {
        return getMDCSFile(super.getSelectedFile());
    }

    private File getMDCSFile(final File aSelectedFile)
    {
        // The check ignores case: "cluster" becomes "cluster.mdcs" in the same parent directory,
        // "a.MDCS" is returned unchanged, and null passes through.
        if (aSelectedFile == null || aSelectedFile.getName().toLowerCase().endsWith(".mdcs")) {
            return aSelectedFile;
        } else {
            return new File(aSelectedFile.getParent(), aSelectedFile.getName() + ".mdcs");
        }
    }
}
