/*
 * Shows Code Analyzer messages in a syntax pane by turning each message of a message model into
 * marks that three drawing layers paint as wavy underlines or a background highlight. enable
 * attaches everything only when shouldShow holds: it builds the model, the mark list and the
 * message bar contributor, starts the analyzer thread, and registers preference and document
 * listeners, which disable removes again. Edits invalidate the model and notify the thread; when
 * the model reports new messages, repositionMarksOnEDT rebuilds all marks on the event dispatch
 * thread. A filename listener stays on the document while the layer is disabled, so a rename can
 * switch the layer on or off, and cleanup detaches it and drops the pane.
 */
package com.mathworks.widgets.text.mcode.analyzer;

import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.matlab.api.editor.highlighting.EditorHighlighterProvider;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.messagepanel.MessageModelListener;
import com.mathworks.widgets.text.ColoringDrawLayer;
import com.mathworks.widgets.text.ColoringFactory;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.LayerMarkList;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.layer.EditorTip;
import com.mathworks.widgets.text.layer.LayerUtils;
import com.mathworks.widgets.text.mcode.CodeAnalyzerUtilities;
import com.mathworks.widgets.text.mcode.MEditorUI;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MSettingsInitializer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtEditorUI;

/**
 * Shows the messages of the MATLAB Code Analyzer in the MATLAB editor by underlining
 * or highlighting the text they refer to.
 *
 * <p> The Code Analyzer runs the code of the document through {@link MLint} and keeps
 * the messages that come back in a message model.  For each message a mark is put
 * into a list of marks (LayerMarks), which the drawing layers use to paint the text.
 *
 * <p> This class has more than 1 purpose.  It's an EditorLayer so that it can be controlled
 * by the plug-in facility.  It provides an EditorMessageBarContributor for the message bar.
 * It also contains the list of marks for the MATLAB editor.
 */
public final class CodeAnalyzerLayer implements EditorLayer {

    static {
        EditorTip.preInit();
    }

    public static final String LAYER_NAME = "Code Analyzer Layer";
    /**
     * Visibility passed to addLayer for the error and warning layers; the autofix layer is added
     * with 2100 instead.
     */
    public final static int CODE_ANALYZER_VISIBILITY   = 500000;

    /**
     * Stays false until setFollowingMLintPreference(true); while it is false shouldShow returns
     * false, so enable attaches nothing.
     */
    private boolean fFollowingMLintPreference = false;

    private PrefListener fColorPrefListener;
    private PrefListener fUseAutofixListener;
    private PropertyChangeListener fFilenameListener;
    private final ChangeListener fMLintConfigListener;
    private final DocumentListener fDocumentModificationListener;

    /**
     * True from a successful enable until disable. Most public methods check it because fModel,
     * fMarkList and fCodeAnalyzer are only created inside enable.
     */
    private boolean fEnabledWithTextPane;
    private CodeAnalyzerMessageModel fModel;

    // These layers highlight the text under a mark. A single instance of each
    // is used for all marks.
    //
    // The names of these objects must match the strings fed to the LayerMark
    // objects or the painter won't know what to paint!
    private final ColoringDrawLayer fMLintWarningLayer;
    private final ColoringDrawLayer fMLintErrorLayer;
    private final ColoringDrawLayer fMLintAutoFixLayer;

    private static final String ERROR_LAYER_NAME = "code-analyzer-error-layer";
    private static final String WARNING_LAYER_NAME = "code-analyzer-warning-layer";
    private static final String AUTOFIX_LAYER_NAME = "code-analyzer-autofix-layer";

    // Longest range that gets marked for a single message.
    private static final int MAX_SQUIGGLE_LENGTH = 150;

    /**
     * Holds (layer name, offset, length) marks; repositionMarksOnEDT rebuilds it from scratch, and
     * it is cleared on disable and on a change of underline mode.
     */
    private LayerMarkList fMarkList;
    private CodeAnalyzerThread fCodeAnalyzer;
    private boolean fShowEmlMessages = false;

    private STPBaseInterface fSyntaxPane;

    // UNDERLINE_UNSET is the default value.
    public static final int UNDERLINE_NONE = 0;
    public static final int UNDERLINE_ERRORS_ONLY = 1;
    public static final int UNDERLINE_ALL = 2;
    private static final int UNDERLINE_UNSET = -1;
    /**
     * Read from the "mlint-underlining" setting in enable and settingsChanged; while UNSET,
     * addUnderliningLayers installs no underline layer.
     */
    private int fUnderlineMode = UNDERLINE_UNSET;

    private CodeAnalyzerMessageBarContributor fMessageBarContributor;

    /**
     * Builds the three drawing layers once per instance: error and warning colors as wavy
     * underlines, the autofix color as a background highlight. They are only attached to a pane in
     * enable.
     */
    public CodeAnalyzerLayer(){
        fMLintErrorLayer = new ColoringDrawLayer(ERROR_LAYER_NAME,
            ColoringFactory.createWavyUnderline(EditorPrefsAccessor.getErrorsColoring().getForeColor()));
        fMLintWarningLayer = new ColoringDrawLayer(WARNING_LAYER_NAME,
            ColoringFactory.createWavyUnderline(CodeAnalyzerUtils.getWarningColor(MKit.class)));
        fMLintAutoFixLayer = new ColoringDrawLayer(AUTOFIX_LAYER_NAME, createAutoFixColoring(MKit.class));
        // Re-runs the analysis and rebuilds the marks when the Code Analyzer configuration
        // changes, but only while enabled, because the thread and mark list exist only then.
        fMLintConfigListener = new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                if(fEnabledWithTextPane) {
                    fCodeAnalyzer.refresh();
                    repositionMarksOnEDT();
                }
            }
        };
        // Inserts and removals trigger re-analysis, while attribute-only changes are ignored.
        fDocumentModificationListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent documentEvent) {
                handleDocumentModified();
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                handleDocumentModified();
            }

            public void changedUpdate(DocumentEvent documentEvent) {
                // Attribute changes don't affect the analysis
            }
        };
    }

    /**
     * Hands this layer to the editor UI's installLayer when it is not yet enabled and should now
     * show, or to disableLayer when it is enabled and should no longer show; otherwise nothing
     * happens.
     */
    private void possiblyEnableOrDisableLayer(MEditorUI editorUI){
        final STPBaseInterface syntax = (STPBaseInterface) editorUI.getComponent();
        if(!fEnabledWithTextPane && syntax != null && shouldShow(syntax)) {
            editorUI.installLayer(CodeAnalyzerLayer.this);
        } else if(fEnabledWithTextPane && !shouldShow(syntax)) {
             editorUI.disableLayer(CodeAnalyzerLayer.this);
        }
    }

    /**
     * After any edit, the model is flagged invalid (the message bar contributor's isValid then
     * reports false) and the analyzer thread is told that the text changed.
     */
    private void handleDocumentModified(){
        fModel.setValid(false);
        fCodeAnalyzer.documentModified();
    }

	/**
	 * Only takes effect if called before enable, because the flag is passed to the analyzer thread
	 * only when enable creates it.
	 */
	public void showEmlMessages()
	{
		fShowEmlMessages = true;
	}

    // Returns the underline preference for the given STPBaseInterface
    private static int getUnderlinePreference(STPBaseInterface pane) {
        // The setting is looked up for the kit class of the active text component, falling back to
        // the default in MSettingsInitializer.
        return SettingsUtil.getInteger(Utilities.getKitClass(pane.getActiveTextComponent()), "mlint-underlining", MSettingsInitializer.defaultMLintUnderlining);
    }

    private void repaintAll(){
        // Not having anything to repaint may not be a reason to throw an Exception.
        if(fSyntaxPane != null) {
            fSyntaxPane.getEditorUI().getComponent().repaint();
        }
    }

    /**
     * Needs a prior successful enable, because fCodeAnalyzer is created there.
     */
    public void setConfiguration(MLintConfiguration config) {
        fCodeAnalyzer.setConfiguration(config);
    }

    public boolean supportsHighlighting() {
        return false;
    }

    public EditorHighlighterProvider getEditorHighlighterProvider() {
        return null;
    }

    /**
     * Stores the pane, then does the full setup only if the layer should show and is not already
     * enabled; a repeated call while enabled only replaces the filename listener.
     */
    public void enable(JTextComponent component) {
        Validate.notNull(component);
        fSyntaxPane = (STPBaseInterface) component;

        if (shouldShow(fSyntaxPane) && !fEnabledWithTextPane) {
            // Set before addAutoFixLayer runs, because that method adds nothing unless this flag
            // is true.
            fEnabledWithTextPane = true;
            
            // Model and mark list are created before the analyzer thread starts, so the first
            // results find somewhere to go.
            fModel = createMessageModel(fSyntaxPane);
            fMarkList = new LayerMarkList(fSyntaxPane);

            fMessageBarContributor = new CodeAnalyzerMessageBarContributor(fModel);

            // Read before addUnderliningLayers, which picks the layers to install from this mode.
            fUnderlineMode = getUnderlinePreference(fSyntaxPane);
            addUnderliningLayers(fSyntaxPane);
            addAutoFixLayer(fSyntaxPane);

            //Make sure we are listening for document editing events
            fSyntaxPane.getDocument().addDocumentListener(fDocumentModificationListener);

            // The document listener is already attached, so edits made once the thread runs reach
            // it.
            fCodeAnalyzer = new CodeAnalyzerThread(fSyntaxPane, fModel);
            fCodeAnalyzer.showEMLMessages(fShowEmlMessages);
            fCodeAnalyzer.start();
            
            MLintPrefsUtils.addConfigurationListener(fMLintConfigListener);

            //Hook up event to change colors/highlighters in the editor
            fColorPrefListener = new PrefListener(){
                public void prefChanged(PrefEvent event) {
                    updateColors(event, fSyntaxPane);
                }
            };

            fUseAutofixListener = new PrefListener(){
                public void prefChanged(PrefEvent event) {
                    updateAutoFixLayer(fSyntaxPane);
                }
            };

            // updateColors handles only these two keys; the third listener only rebuilds the
            // autofix layer.
            ColorPrefs.addColorListener("Colors_M_", fColorPrefListener);
            ColorPrefs.addColorListener("ColorsMLintAutoFixBackground", fColorPrefListener);
            ColorPrefs.addUseMLintAutoFixBackgroundListener(fUseAutofixListener);
        }

        // The old listener is removed from the current document before it is replaced, so at most
        // one filename listener from this layer stays registered there.
        if (fFilenameListener != null) removeFilenameListener(fSyntaxPane.getDocument());
        fFilenameListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                possiblyEnableOrDisableLayer((MEditorUI)fSyntaxPane.getEditorUI());
                refresh();
            }
        };

        // Add a filename listener after enabling the layer, so we get
        // notice of changes in case we were disabled for the old
        // filename
        addFilenameListener(fSyntaxPane.getDocument());
    }

    /**
     * Reverses enable: stops the thread, drops the preference and document listeners, clears marks
     * and removes all three drawing layers. The filename listener stays, so a rename can enable
     * the layer again, and a later enable builds a new model, mark list and thread.
     */
    public void disable() {
        if (fEnabledWithTextPane) {
            fEnabledWithTextPane = false;

            fCodeAnalyzer.stop();

            ColorPrefs.removeColorListener("Colors_M_", fColorPrefListener);
            ColorPrefs.removeColorListener("ColorsMLintAutoFixBackground", fColorPrefListener);
            ColorPrefs.removeUseMLintAutoFixBackgroundListener(fUseAutofixListener);
            MLintPrefsUtils.removeConfigurationListener(fMLintConfigListener);

            //Remove all the MLint CLayers
            fMarkList.clear();
            removeUnderliningLayers(fSyntaxPane);
            removeAutoFixLayer(fSyntaxPane);

            fSyntaxPane.getDocument().removeDocumentListener(fDocumentModificationListener);
        }
    }

    /**
     * Last call for this instance: after it fSyntaxPane is null, so methods that use the pane
     * cannot run.
     */
    public void cleanup() {
        disable();
        removeFilenameListener(fSyntaxPane.getDocument());
        fSyntaxPane = null;
    }

    public EditorMessageBarContributor getMessageBarContributor(){
        return fMessageBarContributor;
    }

    /**
     * Recolors the error and warning layers from the pane's kit class; the autofix key is routed
     * to updateAutoFixLayer instead.
     */
    private void updateColors(PrefEvent prefEvent, STPBaseInterface pane){
        assert fEnabledWithTextPane : "Code Analyzer not enabled";
        assert prefEvent.getPrefKey().equals("Colors_M_") ||
               prefEvent.getPrefKey().equals("ColorsMLintAutoFixBackground");
        if(prefEvent.getPrefKey().equals("Colors_M_")){
            fMLintErrorLayer.setColoring(ColoringFactory.createWavyUnderline(
                CodeAnalyzerUtils.getErrorColor(fSyntaxPane.getEditorKit().getClass())));
            fMLintWarningLayer.setColoring(ColoringFactory.createWavyUnderline(
                CodeAnalyzerUtils.getWarningColor(fSyntaxPane.getEditorKit().getClass())));
        } else if(prefEvent.getPrefKey().equals("ColorsMLintAutoFixBackground")){
            updateAutoFixLayer(pane);
        }
    }

    private static Coloring createAutoFixColoring(Class<? extends EditorKit> kitClass){
        return ColoringFactory.createTextHighlight(CodeAnalyzerUtils.getAutofixBackgroundColor(kitClass));
    }

    /**
     * UNDERLINE_ALL installs both layers, UNDERLINE_ERRORS_ONLY only the error layer, and NONE or
     * UNSET neither.
     */
    private void addUnderliningLayers(STPBaseInterface pane){
        if(fUnderlineMode == UNDERLINE_ALL) {
            pane.getEditorUI().addLayer(fMLintWarningLayer, CODE_ANALYZER_VISIBILITY);
        }
        if(fUnderlineMode == UNDERLINE_ALL || fUnderlineMode == UNDERLINE_ERRORS_ONLY) {
            pane.getEditorUI().addLayer(fMLintErrorLayer, CODE_ANALYZER_VISIBILITY);
        }
    }

    /**
     * Removes by name, whether or not each layer is installed.
     */
    private static void removeUnderliningLayers(STPBaseInterface pane){
        pane.getEditorUI().removeLayer(ERROR_LAYER_NAME);
        pane.getEditorUI().removeLayer(WARNING_LAYER_NAME);
    }

    /**
     * Removing and re-adding picks up both the new color and the on/off preference; if autofix is
     * now off, the layer stays removed. The marks are then rebuilt so autofix marks appear or
     * vanish too.
     */
    private void updateAutoFixLayer(STPBaseInterface pane){
        removeAutoFixLayer(pane);
        addAutoFixLayer(pane);
        repositionMarksOnEDT();
    }

    private void addAutoFixLayer(STPBaseInterface pane){
        if(fEnabledWithTextPane && CodeAnalyzerUtils.isAutofixEnabled(pane.getEditorKit().getClass())){
            fMLintAutoFixLayer.setColoring(createAutoFixColoring(pane.getEditorKit().getClass()));
            pane.getEditorUI().addLayer(fMLintAutoFixLayer, 2100);
        }
    }

    private static void removeAutoFixLayer(STPBaseInterface pane){
        pane.getEditorUI().removeLayer(AUTOFIX_LAYER_NAME);
    }

    /**
     * Moves the listeners to a replacement document: the document listener only while enabled, the
     * filename listener always. refresh then re-analyses the new text if enabled.
     */
    public void updateDocuments(Document oldDocument, Document newDocument) {
        // Listen for document modifications, start and stop listening to the right doc
        if(oldDocument != null) {
            oldDocument.removeDocumentListener(fDocumentModificationListener);
            removeFilenameListener(oldDocument);
        }
        if(newDocument != null) {
            if(fEnabledWithTextPane){
                newDocument.addDocumentListener(fDocumentModificationListener);
            }
            addFilenameListener(newDocument);
        }
        refresh();
    }

    public String getLayerName() {
		return LAYER_NAME;
	}

    private boolean shouldShow(STPBaseInterface syntaxPane) {
        // All four conditions must hold; the native library check comes first, so without it
        // nothing else is consulted.
        return MLint.nativeLibraryExists() && fFollowingMLintPreference && isMLintEnabledInPreferences() && isMatlabCodeFile(syntaxPane);
    }

    private static boolean isMLintEnabledInPreferences() {
        return SettingsUtil.getBoolean(MKit.class, "mlint-display", MSettingsInitializer.defaultMLintDisplay);
    }

    /**
     * A document with no filename (unnamed, or not a PrintableDocument) counts as MATLAB code, as
     * do .m and .mlx files.
     */
    private static boolean isMatlabCodeFile(STPBaseInterface syntaxPane){
        String filename = getFilename(syntaxPane.getDocument());
        return filename == null || isDotMFile(filename) || MlxFileUtils.isMlxFile(filename);
    }

    /**
     * On Windows "Test.M" is lowercased to "test.m" and matches; elsewhere "Test.M" does not
     * match.
     */
    private static boolean isDotMFile(String filename) {
        // Windows files are case agnostic.
        return (PlatformInfo.isWindows() ? filename.toLowerCase() : filename).endsWith(".m");
    }

    // Required by EditorLayer
    public boolean supportsMessageBar() {
        return fEnabledWithTextPane;
    }
    
    // Required by EditorLayer.
    public void settingsChanged(String name, ExtEditorUI ui) {
		// A null name means settings changed in general, so whether to show is checked again, the
		// same as for "mlint-display".
		MEditorUI editorUI = (MEditorUI) ui;
    	if(name == null || "mlint-display".equals(name)){
    		possiblyEnableOrDisableLayer(editorUI);
    	} else if("mlint-underlining".equals(name) && fEnabledWithTextPane){
            final int newUnderlineMode = getUnderlinePreference((STPBaseInterface) ui.getComponent());
            // Only a real change rebuilds anything. For example, ALL to ERRORS_ONLY clears the
            // marks, removes both layers, re-adds only the error layer, and rebuilds marks without
            // warnings.
            if(newUnderlineMode != fUnderlineMode) {
                fUnderlineMode = newUnderlineMode;
                fMarkList.clear();
                removeUnderliningLayers(fSyntaxPane);
                if(fUnderlineMode != UNDERLINE_NONE){
                    addUnderliningLayers(fSyntaxPane);
                }
                repositionMarksOnEDT();
                repaintAll();
            }
        } else if(ColorPrefs.MatlabColor.WARNING.getKey().equals(name) && fEnabledWithTextPane){
            fMLintWarningLayer.setColoring(ColoringFactory.createWavyUnderline(
                CodeAnalyzerUtils.getWarningColor(fSyntaxPane.getEditorKit().getClass())));
            repaintAll();
        } else if(ColorPrefs.MatlabColor.ERROR.getKey().equals(name) && fEnabledWithTextPane){
            fMLintErrorLayer.setColoring(ColoringFactory.createWavyUnderline(
                CodeAnalyzerUtils.getErrorColor(fSyntaxPane.getEditorKit().getClass())));
            repaintAll();
        } else if(("ColorsMLintAutoFixBackground".equals(name) ||
                   "ColorsUseMLintAutoFixBackground".equals(name) ) && fEnabledWithTextPane) {
            updateAutoFixLayer(fSyntaxPane);
        }
    }

    public boolean isEnabled()
    {
        return fEnabledWithTextPane;
    }

    private void removeFilenameListener(Document d) {
        if(d instanceof PrintableDocument) {
            ((PrintableDocument) d).removePropertyChangeListener("filename", fFilenameListener);
        }
    }

    private void addFilenameListener(Document d) {
        if(d instanceof PrintableDocument) {
            ((PrintableDocument) d).addPropertyChangeListener("filename", fFilenameListener);
        }
    }

    /**
     * Does nothing while disabled, because the analyzer thread exists only after enable.
     */
    public void refresh() {
        if(fEnabledWithTextPane){
            fCodeAnalyzer.refresh();
        }
    }

    public void refreshSynchronously() {
        if(fEnabledWithTextPane){
            fCodeAnalyzer.refreshSynchronously();
        }
    }

    /**
     * True only while enabled and the current text selection lies inside one of the marks.
     */
    public boolean messageUnderSelection(){
        return fEnabledWithTextPane && fMarkList.textSelectionWithinAMark();
    }

    /**
     * Returns an empty list unless the layer is enabled, the analysis matches the current text and
     * some decoration is on. The filter keeps only messages that isShowingMessage accepts, which
     * are the same ones repositionMarksOnEDT marks.
     */
    public List<CodeAnalyzerMessageModel.CodeAnalyzerMessage> getMessagesAtPosition(int start, int end) {
        List<CodeAnalyzerMessageModel.CodeAnalyzerMessage> messages = Collections.emptyList();
        final Predicate<EditorMessage> filter = new Predicate<EditorMessage>() {
            public boolean accept(EditorMessage editorMessage) {
                return isShowingMessage(((CodeAnalyzerMessageModel.CodeAnalyzerMessage) editorMessage).getMLintMessage());
            }
        };

        if (fEnabledWithTextPane && !fCodeAnalyzer.isOutOfSync() && isDecoratingText() ) {
            messages = (List) LayerUtils.getMessagesFromModel(start, end, fModel, filter);
        }
        return messages;
    }

    /**
     * With ERRORS_ONLY and the autofix background on, a warning that has an autofix is shown and
     * one without is not; under UNDERLINE_ALL every message is shown.
     */
    private boolean isShowingMessage(MLint.Message mMessage){
        boolean messageShown = false;
        if (fUnderlineMode == UNDERLINE_ALL) {
            messageShown = true;
        } else if (fUnderlineMode == UNDERLINE_ERRORS_ONLY && CodeAnalyzerUtils.isError(mMessage)) {
            messageShown = true;
        } else if (ColorPrefs.isMLintAutoFixBackgroundEnabled()) {
            if (mMessage.hasAutoFix()) {
                messageShown = true;
            }
        }
        return messageShown;
    }

    /**
     * Each messagesUpdated from the model rebuilds the marks, which is how new analysis results
     * reach the screen.
     */
    private CodeAnalyzerMessageModel createMessageModel(STPBaseInterface syntaxPane){
        CodeAnalyzerMessageModel messageModel = new CodeAnalyzerMessageModel(syntaxPane);
        messageModel.addListener(new MessageModelListener() {
            public void messagesUpdated() {
                repositionMarksOnEDT();
            }
        });
        return messageModel;
    }

    /**
     * Counts the Code Analyzer layers installed in the editor.
     */
    private int getLayerCount(){
        int count = 0;
        if(fSyntaxPane.getEditorUI().findLayer(WARNING_LAYER_NAME) != null) count++;
        if(fSyntaxPane.getEditorUI().findLayer(ERROR_LAYER_NAME) != null) count++;
        if(fSyntaxPane.getEditorUI().findLayer(AUTOFIX_LAYER_NAME) != null) count++;
        return count;
    }

    /**
     * Puts a mark into the mark list for all Code Analyzer warnings and errors
     * that are shown.
     */
    private void repositionMarksOnEDT(){
        // Runs on the event dispatch thread because the mark list feeds the painting code. Marks
        // are rebuilt from the whole model each time, not patched.
        MJUtilities.runOnEventDispatchThread(new Runnable(){
            public void run(){
                // Nothing to do while the analysis is out of sync or no text is decorated.
                if(fCodeAnalyzer.isOutOfSync() || !isDecoratingText()) {
                    return;
                }
                fMarkList.clear();
                for(int i = 0; i < fModel.getMessageCount(); i++){
                    final MLint.Message mMessage = fModel.getMLintMessageAt(i);

                    try {
                        final int pos = CodeAnalyzerUtilities.getStartPosition(fSyntaxPane.getDocument(), mMessage);
                        // The mark length is clamped. For example, a message from offset 10 to 400
                        // gives a mark of length 150 starting at 10.
                        int len = CodeAnalyzerUtilities.getEndPosition(fSyntaxPane.getDocument(), mMessage) - pos;
                        if(len > MAX_SQUIGGLE_LENGTH){
                            len = MAX_SQUIGGLE_LENGTH;
                        }
                        final boolean isError = CodeAnalyzerUtils.isError(mMessage);
                        // Errors are underlined in any mode except NONE; warnings only under
                        // UNDERLINE_ALL.
                        if((isError && fUnderlineMode != UNDERLINE_NONE) || fUnderlineMode == UNDERLINE_ALL) {
                            final String layerName = isError ? ERROR_LAYER_NAME : WARNING_LAYER_NAME;
                            fMarkList.addMark(layerName, pos, len);
                        }
                        // The autofix mark is added on the same range in addition to any
                        // underline, so text can be both underlined and highlighted.
                        if(ColorPrefs.isMLintAutoFixBackgroundEnabled() && mMessage.hasAutoFix()){
                            fMarkList.addMark(AUTOFIX_LAYER_NAME, pos, len);
                        }
                    } catch (Exception ex){
                        // Log and go on with the next message.
                        Log.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * True when enabled and either some underlining is on or the autofix background is on.
     */
    private boolean isDecoratingText(){
        return fEnabledWithTextPane &&
               (fUnderlineMode != UNDERLINE_NONE || ColorPrefs.isMLintAutoFixBackgroundEnabled());
    }

    /**
     * Null for any document that is not a PrintableDocument, and whatever getFilename returns
     * otherwise.
     */
    static String getFilename(Document d) {
        String filename = null;
        if(d instanceof PrintableDocument) {
            filename = ((PrintableDocument) d).getFilename();
        }
        return filename;
    }

    /**
     * Must be true before enable for the layer to attach; changing it later only matters at the
     * next shouldShow check.
     */
    public void setFollowingMLintPreference(boolean showing) {
        fFollowingMLintPreference = showing;
    }
}
