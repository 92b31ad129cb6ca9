/*
 * Builds and caches two import dialogs. Each offers one combined filter over every supported data
 * extension plus one filter per format group, and starts in the directory that MatlabPath.getCWD()
 * gives on first use. Each static chooser is created lazily on first use. The per-platform chooser
 * serves the listener-based dialog and the getSelectedFile and getState queries. The plain chooser
 * serves the blocking dialog that returns a file. Because a chooser is built once and kept, its
 * title, filters and start directory are set only once. ImportFileFilter matches extensions and
 * builds the filter labels and glob patterns.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;

import java.awt.Component;
import java.io.File;

import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser for importing data files into the workspace.
 */
public class ImportFileChooser {
    /* member variables */
    static private MJFileChooser sMJFC = null;
    /**
     * Built by initMJFCPP and shared by the listener dialog and both query methods, so
     * getSelectedFile and getState always read this same chooser.
     */
    static private MJFileChooserPerPlatform sMJFCPP = null;

    /**
     * Lists the same 23 extensions that sFilters holds in total, so a new format must be added to
     * both lists. It is built with show false, so its label omits the long pattern list.
     */
    static private ImportFileFilter sAllRecognizedTypes =
        new ImportFileFilter("Recognized Data Files", new String[] {
                ".gif", ".cur", ".hdf", ".ico", ".jpg", ".jpeg", ".mat", ".avi",
                ".png", ".au", ".snd", ".wav", ".csv", ".xls", ".wk1", ".tif",
                ".tiff", ".txt", ".dat", ".dlm", ".tab", ".bmp", ".pcx"
            }, false);

    /**
     * One filter per format group, added to each chooser in this order after the combined filter.
     * Each is built with show true, so its label carries its patterns, e.g. 'Sound (*.au, *.snd,
     * *.wav)'.
     */
    static private ImportFileFilter[] sFilters =
        {
            new ImportFileFilter("CompuServe Graphics Interchange", new String[] {
                        ".gif"
                    }),
            new ImportFileFilter("Cursor Format", new String[] {
                        ".cur"
                    }),
            new ImportFileFilter("HDF or HDF-EOS", new String[] {
                        ".hdf"
                    }),
            new ImportFileFilter("Icon Format", new String[] {
                        ".ico"
                    }),
            new ImportFileFilter("JPEG Compilant", new String[] {
                        ".jpg", ".jpeg"
                    }),
            new ImportFileFilter("MATLAB Data File", new String[] {
                        ".mat"
                    }),
            new ImportFileFilter("Movie", new String[] {
                        ".avi"
                    }),
            new ImportFileFilter("Portable Network Graphics", new String[] {
                        ".png"
                    }),
            new ImportFileFilter("Sound", new String[] {
                        ".au", ".snd", ".wav"
                    }),
            new ImportFileFilter("Spreadsheet", new String[] {
                        ".csv", ".xls", ".wk1"
                    }),
            new ImportFileFilter("Tagged Image File Format", new String[] {
                        ".tif", ".tiff"
                    }),
            new ImportFileFilter("Text", new String[] {
                        ".txt", ".dat", ".dlm", ".tab"
                    }),
            new ImportFileFilter("Windows or OS/2 Bitmap", new String[] {
                        ".bmp"
                    }),
            new ImportFileFilter("Zsoft Paintbrush", new String[] {
                        ".pcx"
                    })
        };

    /***************************************************************************************************
     * constructor
     **************************************************************************************************/
    private ImportFileChooser() {
    }


    /***************************************************************************************************
     * all the filters
     **************************************************************************************************/
    private static void initMJFC() {
        // Only the first call builds the chooser. Later calls reuse the same object and whatever
        // state it kept from earlier dialogs.
        if (sMJFC != null) {
            return;
        }

        // The start directory is read once, when the chooser is created, not on each dialog.
        MJFileChooser mjfc = new MJFileChooser(MatlabPath.getCWD());
        mjfc.setDialogTitle(WorkspaceResources.getResource("dialog.import.title"));
        // The combined filter is added ahead of the per-format filters.
        mjfc.addChoosableFileFilter(sAllRecognizedTypes);

        for (int i = 0; i < sFilters.length; i++) {
            mjfc.addChoosableFileFilter(sFilters[i]);
        }

        // Makes the dialog open on all recognized types. initMJFCPP makes no such call for the
        // per-platform chooser.
        mjfc.setFileFilter(sAllRecognizedTypes);
        // Assigned last, so the null check above never sees a partly set-up chooser.
        sMJFC = mjfc;
    }

    /***************************************************************************************************
     * all the filters for MJFC, PerPlatorm
     **************************************************************************************************/
    private static void initMJFCPP() {
        if (sMJFCPP != null) {
            return;
        }

        MJFileChooserPerPlatform mjfcPP = new MJFileChooserPerPlatform(MatlabPath.getCWD());
        mjfcPP.setDialogTitle(WorkspaceResources.getResource("dialog.import.title"));
        mjfcPP.addChoosableFileFilter(sAllRecognizedTypes);

        for (int i = 0; i < sFilters.length; i++) {
            mjfcPP.addChoosableFileFilter(sFilters[i]);
        }

        sMJFCPP = mjfcPP;
    }

    /**
     * Returns nothing. The outcome is read afterwards through getSelectedFile and getState, which
     * use the same per-platform chooser. The dialog is parented on the frame MJFrame.getFrame
     * gives for c.
     */
    public static void showImportFileDialog(Component c, final ChangeListener cl) {
        initMJFCPP();
        sMJFCPP.showOpenDialog(MJFrame.getFrame(c), cl);
    }

    public static File getSelectedFile() {
        initMJFCPP();
        return sMJFCPP.getSelectedFile();
    }

    public static int getState() {
        initMJFCPP();
        return sMJFCPP.getState();
    }

    /**
     * Blocking variant on the plain chooser. It returns the chosen file only when showOpenDialog
     * reports APPROVE_OPTION, and null for any other result, such as a cancelled dialog.
     */
    public static File showImportFileDialog(Component c) {
        File f = null;

        initMJFC();

        int result = sMJFC.showOpenDialog(c);

        if (result == MJFileChooser.APPROVE_OPTION) {
            f = sMJFC.getSelectedFile();
        }

        return f;
    }


    /**
     * Matches files by name suffix and derives both the Swing label and the glob patterns from one
     * extension list.
     */
    static class ImportFileFilter extends FileFilter
        implements FilePatternFilter {
        private String   fDescription;
        private String[] fExtensions;
        /**
         * When false, getDescription returns the bare description without a pattern list.
         */
        private boolean  fShow;

        ImportFileFilter(String description, String[] extensions) {
            this(description, extensions, true);
        }

        ImportFileFilter(String description, String[] extensions, boolean show) {
            this.fDescription = description;
            this.fExtensions = extensions;
            this.fShow = show;
        }

        public boolean accept(File f) {
            // Directories always pass so the user can navigate. Other files pass when the name
            // ends with any listed extension. Matching is case-sensitive, so 'scan.JPG' is
            // rejected by the JPEG filter.
            if (f.isDirectory()) {
                return true;
            }

            boolean result = false;
            String name = f.getName();

            for (int i = 0; i < fExtensions.length; i++) {
                // The loop visits every extension even after a match. The OR keeps result true
                // once it is set.
                result = result || name.endsWith(fExtensions[i]);
            }

            return result;
        }

        public String getDescription() {
            if (!fShow) {
                return fDescription;
            }

            String extString = "";

            // Several extensions are joined with ', ', e.g. {'.jpg', '.jpeg'} gives '*.jpg,
            // *.jpeg'. An empty list also takes this branch and yields an empty string, so the
            // label ends in ' ()'.
            if (fExtensions.length != 1) {
                StringBuffer buf = new StringBuffer();

                for (int i = 0; i < fExtensions.length; i++) {
                    buf.append("*").append(fExtensions[i]);

                    if (i < (fExtensions.length - 1)) {
                        buf.append(", ");
                    }
                }

                extString = buf.toString();
            } else {
                extString = new StringBuffer().append("*").append(fExtensions[0]).
                                               toString();
            }

            // The label has the form 'description (patterns)', e.g. 'Text (*.txt, *.dat, *.dlm,
            // *.tab)'.
            return new StringBuffer().append(fDescription).append(" (")
                                     .append(extString).append(")").toString();
        }

        // FilePatternFilter
        public String[] getPatterns() {
            // Each extension becomes a glob by prefixing '*', in the same order, e.g. '.tif'
            // becomes '*.tif'. A new array is built on every call.
            int numPatterns = fExtensions.length;
            String[] result = new String[numPatterns];

            for (int i = 0; i < numPatterns; i++) {
                result[i] = new StringBuffer().append("*").
                                              append(fExtensions[i]).toString();
            }

            return result;
        }
    }
}
