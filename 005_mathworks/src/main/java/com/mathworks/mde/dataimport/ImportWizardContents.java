package com.mathworks.mde.dataimport;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.widgets.wizard.AbstractSimpleWizardContents;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JPanel;

/**
 * Provide "TabContents" for the ImportWizard. The majority of the work is
 * farmed out to the three sub panels. This really provides the glue
 * to link the panels together so that they can communicate and
 * with the ImportProxy.
 */
public class ImportWizardContents extends AbstractSimpleWizardContents implements PropertyChangeListener, PrefListener
{

    private volatile DataSourceSelectionPanel    fPanel0;
    private volatile DataInterpretationPanel     fPanel1;
    private volatile VariableSourceSelectionPanel fPanel2;
    private          ImportProxy                 fImportProxy;
    /**
     * Minus one means the header line count is not known; while it is, navigation skips the
     * interpretation panel at index 1.
     */
    private          int                         fHeaderLines;
    private          String                      fDelim;
    private          String                      fPreviewText;
    private          File                        fSuppliedFile;
    private          boolean                     fForceClipboard;

    private String[] fVariableNames,
              fVariableSizes,
              fVariableClasses,
              fColHeadersClean,
              fRowHeadersClean,
              fExistingMatlabVariables;
     private long[]      fVariableByteses;
    /**
     * Index of the panel on show, from 0 to 2. It stays at minus one until getStartupPanel runs.
     */
    private int      fCounter;

    public ImportWizardContents()
    {
        // With no file, no clipboard and header lines of minus one, getStartupPanel always opens
        // on the data source panel.
        this(false, null, null, -1, null, null, null, null, null, null, null, null);
    }

    /**
     * main constructor
     * @param forceClipboard should we use the clipboard?
     * @param file what file are we importing?
     * @param delim delimiter - undetermined (null) or set, for example, by a wrapper
     * @param headerLines presumably set by wrapper
     * @param previewText some preview text delivered from the wrapper
     * @param variableNames a set of variable names for the initial preview
     * @param variableSizes a set of variable sizes corresponding to the names
     * @param variableByteses sizes in bytes
     * @param variableClasses classes of the supplied variables
     * @param colHeadersClean column header specs
     * @param rowHeadersClean row header specs
     * @param existingMatlabVariables variables currently in the workspace
     */
    public ImportWizardContents(boolean forceClipboard, File file,
                                String delim, int headerLines, String previewText,
                                String[] variableNames, String[] variableSizes, long[] variableByteses,  String[] variableClasses,
                                String[] colHeadersClean, String[] rowHeadersClean, String[] existingMatlabVariables)
    {
        fForceClipboard = forceClipboard;
        fSuppliedFile = file;
        fDelim = delim;
        fHeaderLines = headerLines;
        fPreviewText = previewText;
        fVariableNames = variableNames;
        fVariableSizes = variableSizes;
        fVariableByteses = variableByteses;
        fVariableClasses = variableClasses;
        fColHeadersClean = colHeadersClean;
        fRowHeadersClean = rowHeadersClean;
        fCounter = -1;
        fExistingMatlabVariables = existingMatlabVariables;
        fImportProxy = new ImportProxy(this);

        // These listeners are removed only in cleanup, which runs on cancel or on a finish that
        // returns true.
        ColorPrefs.addColorListener("ColorsBackground", this);
        ColorPrefs.addColorListener("ColorsText", this);
    }

    /**
     * Builds each panel on first request and reuses it after that. Any index outside 0 to 2 yields
     * null.
     */
    private JPanel getPanel(int i)
    {
        JPanel returnVal = null;
        File file;
        switch (i)
        {
            case 0:
                if(fPanel0 == null)
                {
                    // The supplied file and the clipboard flag are used only once. Afterwards
                    // panels 1 and 2 take their file from this panel's selection.
                    fPanel0 = new DataSourceSelectionPanel(fImportProxy, fSuppliedFile, fForceClipboard);
                    // null out the rawDataFile so that on a Back-Import transaction, it does the right thing
                    fSuppliedFile = null;
                    fForceClipboard = false;
                    fPanel0.addPropertyChangeListener(NAVIGATION_CHANGED, this);
                }
                returnVal = fPanel0;
                break;
            case 1:
                // This can still be true only when startup jumped straight to panel 1 or 2, before
                // panel 0 was ever built.
                if(fForceClipboard)
                {
                    file = null;
                }
                else
                {
                    file = (fPanel0 != null) ? fPanel0.getFileToImport() : fSuppliedFile;
                    if(file == null) // clipboard import for instance
                    {
                         // With no file, for example on a clipboard import, the current MATLAB
                         // folder is passed instead.
                         file = new File(MatlabPath.getCWD());
                    }
                }
                if (fPanel1 == null)
                {
                    fPanel1 = new DataInterpretationPanel(fImportProxy, file, fDelim,
                                                      fHeaderLines, fPreviewText, fVariableNames);
                    fPanel1.addPropertyChangeListener(NAVIGATION_CHANGED, this);
                }
                else
                {
                    // Fields may have been updated by setPreviewTextContents or setPreviewTabList
                    // since the panel was built, so it is refreshed on every visit.
                    fPanel1.reinitialize(file, fDelim, fHeaderLines, fPreviewText, fVariableNames);
                }
                returnVal = fPanel1;
                break;
            case 2:
                if(fForceClipboard)
                {
                    file = null;
                }
                else
                {
                file = (fPanel0 != null) ? fPanel0.getFileToImport() : fSuppliedFile;
                    if(file == null) // clipboard import for instance
                    {
                        file = new File(MatlabPath.getCWD());
                    }
                }
                if (fPanel2 == null)
                {
                    fPanel2 = new VariableSourceSelectionPanel(fImportProxy, file,
                                                                  fVariableNames, fVariableSizes, fVariableByteses,
                                                fVariableClasses, fColHeadersClean, fRowHeadersClean,
                                                fExistingMatlabVariables);
                    fPanel2.addPropertyChangeListener(NAVIGATION_CHANGED, this);
                }
                else
                {
                    fPanel2.reinitialize(file, fVariableNames,
                                          fVariableSizes, fVariableByteses, fVariableClasses,
                                          fColHeadersClean, fRowHeadersClean, fExistingMatlabVariables);
                }
                returnVal = fPanel2;
                break;
            default:
                returnVal = null;
                break;
        }
        return returnVal;
    }

    public JPanel getStartupPanel()
    {
        // Example: a readable file is given, header lines are minus one and variable names are
        // null. The index goes 1, then 2, then 0, so the wizard opens on the source panel.
        fCounter = ((fSuppliedFile != null && fSuppliedFile.isFile()) || fForceClipboard) ? 1 : 0;
        if (fCounter == 1 && fHeaderLines == (-1))
        {
            fCounter = 2;
        }

        if (fCounter == 2 && fVariableNames == null)
        {
            fCounter = 0;
        }

        return getPanel(fCounter);
    }

    public JPanel getNextPanel()
    {
        // With header lines of minus one, Next moves from 0 straight to 2. Moving past 2 makes
        // getPanel return null.
        fCounter += 1;
        if (fCounter == 1 && fHeaderLines == (-1))
        {
            fCounter += 1;
        }

        return getPanel(fCounter);
    }

    public JPanel getPreviousPanel()
    {
        // Mirrors getNextPanel, so Back moves from 2 straight to 0 when panel 1 is skipped.
        fCounter -= 1;
        if (fCounter == 1 && fHeaderLines == (-1))
        {
            fCounter -= 1;
        }

        return getPanel(fCounter);
    }

    public ImportProxy getImportProxy()
    {
        return fImportProxy;
    }

    /**
     * Panels 0 and 1 decide for themselves. The last panel never offers Next, and any other index
     * gives false.
     */
    public boolean isNextAvailable()
    {
        boolean result = false;

        switch (fCounter)
        {
            case 0:
                result =  fPanel0.isNextAvailable();
                break;
            case 1:
                result =  fPanel1.isNextAvailable();
                break;
            case 2:
                result =  false;
                break;
        }

        return result;
    }

    public boolean isBackAvailable()
    {
        boolean result = false;

        switch (fCounter)
        {
            case 0:
                result =  false;
                break;
            case 1:
                result =  fPanel1.isBackAvailable();
                break;
            case 2:
                result =  fPanel2.isBackAvailable();
                break;
        }

        return result;
    }

    /**
     * Finish is offered only on the variable selection panel.
     */
    public boolean isFinishAvailable()
    {
        boolean result = false;

        switch (fCounter)
        {
            case 0:
                result =  false;
                break;
            case 1:
                result =  false;
                break;
            case 2:
                result =  true;
                break;
        }

        return result;
    }

    public boolean needsBothNextAndFinish()
    {
        return true;
    }

    public String getName()
    {
        return ImportUtils.getResource("dialog.title");
    }

    /**
     * Resources are released only when panel 2 reports true. Otherwise the wizard stays open and
     * usable.
     */
    public boolean finish()
    {
        boolean discard = false;

        discard = fPanel2.finish();
        if (discard)
        {
            cleanup();
        }
        return discard;
    }

    public void cancel()
    {
        // the ML side of things gets cancelled first, then local resources are released
        fImportProxy.requestCancel();
        cleanup();
    }

    /**
     * clean local and non-local resources
     */
    private void cleanup()
    {
        ColorPrefs.removeColorListener("ColorsBackground", this);
        ColorPrefs.removeColorListener("ColorsText", this);

        if(fPanel0 != null)
        {
            fPanel0.cleanup();
            fPanel0 = null;
        }

        if(fPanel1 != null)
        {
            fPanel1.cleanup();
            fPanel1 = null;
        }

        if(fPanel2 != null)
        {
            fPanel2.cleanup();
            fPanel2 = null;
        }

        fImportProxy.cleanup();
        fImportProxy = null;
    }

    public java.awt.Dimension getPreferredSize()
    {
        // Fixed preferred size of 300 by 200 pixels.
        return new java.awt.Dimension(300, 200);
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        // Only NAVIGATION_CHANGED is registered on the panels. Any such event makes the wizard
        // re-query the next, back and finish states.
        notifyNavigationListeners();
    }


// Methods for data source selection panel interaction
// These methods abstract the communication with the panels through this wrapper.



    /**
     * changes the preview text on the data request/data source panel
     * @param text new preview text
     * @param headerLines know from dialogs, rather than from wrapper spec
     * @param delim or delim from dialogs
     */
    void setPreviewTextContents(String text, int headerLines, String delim)
    {
        // The stored values reach panel 1 on its next getPanel call. The new header line count
        // also decides whether panel 1 is skipped. Panel 0 must already exist.
        fPreviewText = text;
        fHeaderLines = headerLines;
        fDelim = delim;
        fPanel0.setPreviewTextContents(text, true);
    }

    /**
     * a new tab has been selected in the data request panel
     * @param index which tab has been selected
     * @param variableNames names of the variables in this tab
     * @param variableSizes associated sizing.
     * @param variableByteses sizes, in bytes, of each of the objects
     * @param variableClasses what classes are the objects?
     * @param unused unused parameter
     * @param unused1 unused parameter
     * @param columnHeaders column headers
     * @param rowHeaders row headers
     * @param existingMatlabVariables variables currently in the workspace
     */
    void setPreviewTabList(final int index,
                           final String[] variableNames,
                           final String[] variableSizes,
                           final long[] variableByteses,
                           final String[] variableClasses,
                           final String[] unused,
                           final String[] unused1,
                           final String[] columnHeaders,
                           final String[] rowHeaders,
                           final String[] existingMatlabVariables)
    {
        // Stored for panel 2's next build or reinitialize, and only the names go to panel 0. Both
        // unused arrays are ignored.
        fVariableNames = variableNames;
        fVariableSizes = variableSizes;
        fVariableByteses = variableByteses;
        fVariableClasses = variableClasses;
        fColHeadersClean = columnHeaders;
        fRowHeadersClean = rowHeaders;
        fExistingMatlabVariables = existingMatlabVariables;
        fPanel0.setPreviewTabList(index, variableNames);

    }

    /**
     * if the delimiter on the data interpretation panel
     * is explicitly changed, we have to regen everything
     * @param variableNames the object names
     * @param variableSizes sizes
     * @param variableByteses sizes, in bytes, of the objects
     * @param variableClasses class types
     * @param unused1 unused parameter
     * @param unused2 unused parameter
     * @param columnHeaders may have changed
     * @param rowHeaders row headers
     * @param existingMatlabVariables variables currently in the workspace
     */
    void setPreviewTabListDelimiter(final String[] variableNames,
                                    final String[] variableSizes,
                                    final long[] variableByteses,
                                    final String[] variableClasses,
                                    final String[] unused1,
                                    final String[] unused2,
                                    final String[] columnHeaders,
                                    final String[] rowHeaders,
                                    final String[] existingMatlabVariables)
    {
        fVariableNames = variableNames;
        fVariableSizes = variableSizes;
        fVariableByteses = variableByteses;
        fVariableClasses = variableClasses;
        fColHeadersClean = columnHeaders;
        fRowHeadersClean = rowHeaders;
        fExistingMatlabVariables = existingMatlabVariables;
        // Panel 1 must already exist when the delimiter changes.
        fPanel1.setPreviewTabList(variableNames);
    }

// Methods for wizard help support

    /**
     * Implements wizard version of ML's built-in help. When a wizard
     * isHelpAvailable, there is a help menu item of the same name
     * @see #showHelp()
     */
    public boolean isHelpAvailable()
    {
        return true;
    }

    /**
     * Responds to a request for help
     * @see #isHelpAvailable()
     */
    public void showHelp()
    {
        String mapFile = MLHelpServices.getMapfileName("matlab", "matlab_prog");
        MLHelpServices.displayTopic(mapFile, "matlab_env_import_wizard");
    }

// Methods for variable contents viewer support

    void addVariablePreviewData(IVariableContentsOwner vco, ValueSpecification spec, String returnString)
    {
        vco.addVariablePreviewData(spec, returnString);
    }

    void addVariablePreviewData(IVariableContentsOwner vco, ValueSpecification spec, double[][] realData, double[][] imagData)
    {
        vco.addVariablePreviewData(spec, realData, imagData);
    }

    void addVariablePreviewData(IVariableContentsOwner vco, ValueSpecification spec, int[][] realData, int[][] imagData)
    {
        vco.addVariablePreviewData(spec, realData, imagData);
    }

    /**
     * implements pref change - just simple changes in color preferences
     * @param prefEvent the change event
     */
    public void prefChanged(PrefEvent prefEvent)
    {
            String prefKey = prefEvent.getPrefKey();
            // Only the two color keys registered in the constructor trigger a recolor. Panels not
            // yet built are skipped.
            if(prefKey.equals("ColorsBackground") || prefKey.equals("ColorsText"))
            {
                if (fPanel0 != null) { fPanel0.resetColors(); }
                if (fPanel1 != null) { fPanel1.resetColors(); }
                if (fPanel2 != null) { fPanel2.resetColors(); }
            }
    }

    /**
     * Property name the wizard listens for on all three panels.
     */
    static final String NAVIGATION_CHANGED = "NAVIGATION_CHANGED";
}
