/*
 * Drives a three-page wizard built from DataSourceSelectionPanel, DataInterpretationPanel and
 * VariableSourceSelectionPanel, with fCounter holding the current page index. getStartupPanel
 * chooses the first page from the constructor inputs, and next and previous move through the
 * pages, skipping page 1 whenever fHeaderLines is -1. Panels are built on first visit and
 * reinitialized on later visits, and each one reports NAVIGATION_CHANGED back here. The wizard
 * owns an ImportProxy: panels send requests through it, and data reported back arrives in the set
 * and add methods, which store it and update the right panel. finish and cancel both tear down the
 * panels, color listeners and proxy.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.widgets.wizard.AbstractSimpleWizardContents;
import com.mathworks.widgets.wizard.ICodeGenerator;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JPanel;

public class ImportWizardContents extends AbstractSimpleWizardContents implements PropertyChangeListener, PrefListener, ICodeGenerator {

    /**
     * Each panel is built lazily by getPanel and set to null by cleanup.
     */
    private volatile DataSourceSelectionPanel fPanel0 = null;
    private volatile DataInterpretationPanel      fPanel1 = null;
    private volatile VariableSourceSelectionPanel    fPanel2 = null;

    /**
     * Created in the constructor with this wizard as its target; set to null by cleanup.
     */
    private ImportProxy fImportProxy;

    /**
     * -1 means no header line count is known, and navigation then skips page 1.
     */
    private int    fHeaderLines;
    /**
     * The remembered values are what page 1 gets when it is revisited. They are captured on
     * entering page 0 and taken from page 1's current settings on entering page 2.
     */
    private int    fRememberedHeaderLines;
    private String fDelim;
    private String fRememberedDelim;
    private String fPreviewText;

    private String[] fVariableNames;
    private String[] fVariableSizes;
    private long  [] fVariableByteses;
    private String[] fVariableClasses;
    /**
     * These hold origVarNames and cleanedVarNames respectively, and are passed to
     * VariableSourceSelectionPanel under those column and row header roles.
     */
    private String[] fColHeadersClean;
    private String[] fRowHeadersClean;

    /**
     * Used only while page 0 is first built, then cleared along with fForceClipboard so later
     * visits do not apply them again.
     */
    private File fSuppliedFile;
    private boolean fForceClipboard;
    private boolean fGenerateCode = false;

    /**
     * -1 until getStartupPanel runs, then a page index from 0 to 2.
     */
    private int fCounter;

    static final String NAVIGATION_CHANGED = "NAVIGATION_CHANGED";

    public ImportWizardContents() {
        // With no file, header lines -1 and no variable names, getStartupPanel resolves to page 0.
        this( false, null, null, -1, null, null, null, null, null, null, null );
    }

    public ImportWizardContents(
            boolean forceClipboard,
            File file,
            String delim,
            int headerLines,
            String previewText,
            String[] varNames,
            String[] varSizes,
            long  [] varByteses,
            String[] varClasses,
            String[] origVarNames,
            String[] cleanedVarNames)
    {
        fForceClipboard = forceClipboard;
        fSuppliedFile = file;
        fDelim = delim;
        fHeaderLines = headerLines;
        fRememberedHeaderLines = fHeaderLines;
        fRememberedDelim = fDelim;
        fPreviewText = previewText;
        fVariableNames = varNames;
        fVariableSizes = varSizes;
        fVariableByteses = varByteses;
        fVariableClasses = varClasses;
        fColHeadersClean = origVarNames;
        fRowHeadersClean = cleanedVarNames;
        fCounter = -1;
        fImportProxy = new ImportProxy( this );
        // Registered here and removed in cleanup; prefChanged handles these two keys.
        ColorPrefs.addColorListener( "ColorsBackground", this );
        ColorPrefs.addColorListener( "ColorsText", this );
    }

    /**
     * Any index other than 0, 1 or 2 gives null.
     */
    private JPanel getPanel( int i ) {
        MJPanel panel = null;
        switch( i ) {
            case 0:
                // Entering page 0 saves the current header lines and delimiter, which page 1 gets
                // back if it is reinitialized.
                fRememberedHeaderLines = fHeaderLines;
                fRememberedDelim = fDelim;
                if( fPanel0 == null) {
                    fPanel0 = new DataSourceSelectionPanel( fImportProxy, fSuppliedFile, fForceClipboard );
                    // After this, pages 1 and 2 take their file from fPanel0 and no longer force
                    // the clipboard.
                    fSuppliedFile = null;
                    fForceClipboard = false;
                    fPanel0.addPropertyChangeListener( NAVIGATION_CHANGED, this );
                }
                panel = fPanel0;
              break;

            case 1:
                File fileToUse = null;
                // When the clipboard is forced, the file stays null; otherwise a missing file
                // falls back to the directory from MatlabPath.getCWD.
                if( ! fForceClipboard ) {
                    fileToUse = ( fPanel0 != null ) ? fPanel0.getFileToImport() : fSuppliedFile;
                    if( fileToUse == null ) {
                        fileToUse = new File( MatlabPath.getCWD() );
                    }
                }

                if( fPanel1 == null) {
                    fPanel1 = new DataInterpretationPanel( fImportProxy,
                        fileToUse,
                        fDelim,
                        fHeaderLines,
                        fPreviewText,
                        fVariableNames );
                    fPanel1.addPropertyChangeListener( NAVIGATION_CHANGED, this );
                } else {
                    // A revisit passes the remembered values rather than fDelim and fHeaderLines,
                    // which later preview reports may have overwritten.
                    fPanel1.reinitialize( fileToUse,
                        fRememberedDelim,
                        fRememberedHeaderLines,
                        fPreviewText,
                        fVariableNames );
                }
                panel = fPanel1;
            break;

            case 2:

                File selectedFile = null;
                if( ! fForceClipboard ) {
                    selectedFile = ( fPanel0 != null ) ? fPanel0.getFileToImport() : fSuppliedFile;
                    if( selectedFile== null ) {
                        selectedFile = new File( MatlabPath.getCWD() );
                    }
                }
                // Moving on from page 1 captures the header lines and delimiter the user chose
                // there, so a return to page 1 restores them.
                if( fPanel1 != null ) {
                    fRememberedHeaderLines = fPanel1.getHeaderLines();
                    fRememberedDelim = fPanel1.getDelimiter();
                }
                if( fPanel2 == null ) {
                    fPanel2 = new VariableSourceSelectionPanel( fImportProxy, selectedFile,
                        fVariableNames,
                        fVariableSizes,
                        fVariableByteses,
                        fVariableClasses,
                        fColHeadersClean,
                        fRowHeadersClean,
                        fGenerateCode);
                    fPanel2.addPropertyChangeListener( NAVIGATION_CHANGED, this );
                } else {
                    fPanel2.reinitialize( selectedFile,
                            fVariableNames,
                            fVariableSizes,
                            fVariableByteses,
                            fVariableClasses,
                            fColHeadersClean,
                            fRowHeadersClean);
                }
                panel = fPanel2;
            break;
        }
        return panel;
    }

    public JPanel getStartupPanel() {
        // Trace: a supplied regular file, or a forced clipboard, gives 1; with fHeaderLines -1
        // that becomes 2; with no variable names it becomes 0. For example, a file with header
        // lines -1 and names given starts at 2.
        fCounter = (((fSuppliedFile != null) && fSuppliedFile.isFile()) || fForceClipboard) ? 1 : 0;
        if( fCounter == 1 && fHeaderLines == -1 ) {
            fCounter = 2;
        }
        if( fCounter == 2 && fVariableNames == null) {
            fCounter = 0;
        }
        return getPanel( fCounter );
    }

    public JPanel getNextPanel() {
        // Moving forward from page 0 with fHeaderLines -1 goes straight to page 2.
        fCounter++;
        if( fCounter == 1 && fHeaderLines == -1 ) {
            fCounter++;
        }
        return getPanel( fCounter );
    }

    public JPanel getPreviousPanel() {
        // Moving back from page 2 with fHeaderLines -1 goes straight to page 0.
        fCounter--;
        if( fCounter == 1 && fHeaderLines == -1 ) {
            fCounter--;
        }
        return getPanel( fCounter );
    }

    public ImportProxy getImportProxy() {
        return fImportProxy;
    }

    /**
     * Next is delegated on pages 0 and 1 only, so page 2 always answers false. Back works the same
     * way on pages 1 and 2, and Finish is offered only on page 2.
     */
    public boolean isNextAvailable() {
        boolean bAvailable = false;
        switch( fCounter ) {
            case 0:
                bAvailable = fPanel0.isNextAvailable();
                break;
            case 1:
                bAvailable = fPanel1.isNextAvailable();
                break;
        }
        return bAvailable;
    }

    public boolean isBackAvailable() {
        boolean bAvailable = false;
        switch( fCounter ) {
            case 1:
                bAvailable = fPanel1.isBackAvailable();
                break;
            case 2:
                bAvailable = fPanel2.isBackAvailable();
                break;
        }
        return bAvailable;
    }

    public boolean isFinishAvailable() {
        boolean bAvailable = false;
        switch( fCounter ) {
            case 2: bAvailable = true; break;
        }
        return bAvailable;
    }

    public boolean needsBothNextAndFinish() {
        return true;
    }

    public String getName() {
        return ImportUtils.getResource( "dialog.title" );
    }

    /**
     * Cleanup runs only when page 2 reports success; otherwise the wizard stays open and usable.
     */
    public boolean finish() {
        boolean finished = fPanel2.finish();
        if( finished ) {
            cleanup();
        }
        return( finished );
    }

    public void browse() {
        // Currently assumes this is called only from the frontmost panel.
        assert( fCounter == 0 );
        fPanel0.browse();
    }

    public void cancel() {
        // The cancel event must be fired before cleanup, because cleanup empties the proxy's
        // listener lists and drops the proxy.
        fImportProxy.requestCancel();
        cleanup();
    }

    /**
     * After this runs, every panel field and fImportProxy are null, and the proxy ignores any
     * later report calls.
     */
    private void cleanup() {
        ColorPrefs.removeColorListener( "ColorsBackground", this );
        ColorPrefs.removeColorListener( "ColorsText", this );
        if( fPanel0 != null ) {
            fPanel0.cleanup();
            fPanel0 = null;
        }
        if( fPanel1 != null ) {
            fPanel1.cleanup();
            fPanel1 = null;
        }
        if( fPanel2 != null ) {
            fPanel2.cleanup();
            fPanel2 = null;
        }
        fImportProxy.cleanup();
        fImportProxy = null;
    }

    public Dimension getPreferredSize() {
        return new Dimension( 300, 200 );
    }

    /**
     * Registered only for NAVIGATION_CHANGED on each panel, so any such change re-notifies the
     * navigation listeners.
     */
    public void propertyChange( PropertyChangeEvent evt ) {
        notifyNavigationListeners();
    }

    /**
     * Reached from ImportProxy.reportFilePreview. It stores the values page 1 is built from and
     * requires fPanel0 to exist.
     */
    void setPreviewTextContents( String previewText, int rowCount, String delim ) {
        fPreviewText = previewText;
        fHeaderLines = rowCount;
        fDelim = delim;
        fPanel0.setPreviewTextContents( previewText, true );
    }

    /**
     * Stores the variable metadata that page 2 is built from, and gives page 0 the delimiter index
     * and names; requires fPanel0.
     */
    void setPreviewTabList( int delimIndex,
            String[] varNames,
            String[] varSizes,
            long  [] varByteses,
            String[] varTypes,
            String[] inMemVarNames,
            String[] fileVarNames,
            String[] origVarNames,
            String[] cleanedVarNames)
    {
        fVariableNames = varNames;
        fVariableSizes = varSizes;
        fVariableByteses = varByteses;
        fVariableClasses = varTypes;
        fColHeadersClean = origVarNames;
        fRowHeadersClean = cleanedVarNames;
        fPanel0.setPreviewTabList( delimIndex, varNames );
    }

    /**
     * Stores the same metadata as setPreviewTabList but updates page 1, so fPanel1 must exist.
     */
    void setPreviewTabListDelimiter( String[] varNames,
            String[] varSizes,
            long  [] varByteses,
            String[] varTypes,
            String[] inMemVarNames,
            String[] fileVarNames,
            String[] origVarNames,
            String[] cleanedVarNames)
    {
        fVariableNames = varNames;
        fVariableSizes = varSizes;
        fVariableByteses = varByteses;
        fVariableClasses = varTypes;
        fColHeadersClean = origVarNames;
        fRowHeadersClean = cleanedVarNames;
        fPanel1.setPreviewTabList( varNames );
    }

    public boolean isHelpAvailable() {
      return true;
    }

    public void showHelp() {
        MLHelpServices.displayTopic( MLHelpServices.getMapfileName( "matlab", "matlab_prog" ), "matlab_env_import_wizard" );
    }

    /**
     * The preview data goes straight to the given model, and the wizard keeps no copy.
     */
    void addVariablePreviewData( IVariableContentsOwner variableModel, ValueSpecification vs, String previewData ) {
        variableModel.addVariablePreviewData( vs, previewData );
    }

    void addVariablePreviewData( IVariableContentsOwner variableModel, ValueSpecification vs, double[][] real, double[][] imag ) {
        variableModel.addVariablePreviewData( vs, real, imag );
    }

    void addVariablePreviewData( IVariableContentsOwner variableModel, ValueSpecification vs, int[][] real, int[][] imag ) {
        variableModel.addVariablePreviewData( vs, real, imag );
    }

    public void prefChanged( PrefEvent pref ) {
        String prefKey = pref.getPrefKey();
        // Only the two color keys registered in the constructor trigger a reset, and only on
        // panels that currently exist.
        if( prefKey.equals( "ColorsBackground" ) || prefKey.equals( "ColorsText" ) ) {
            if( fPanel0 != null ) {
                fPanel0.resetColors();
            }
            if( fPanel1 != null ) {
                fPanel1.resetColors();
            }
            if( fPanel2 != null ) {
                fPanel2.resetColors();
            }
        }
    }

    public void setGenerateCodeOnFinish( boolean bGenerateCode ) {
        // Kept for when page 2 is first built, and also pushed to page 2 if it already exists.
        fGenerateCode = bGenerateCode;
        if( fPanel2 != null ) {
            fPanel2.setCodeGenerationRequested( bGenerateCode );
        }
    }

    public boolean getGenerateCodeOnFinish() {
        return fGenerateCode;
    }
}
