/*
 * Read-only code viewer for a workflow step, built on an embedded Nide instance that shows one
 * file with variable and expression popups. The constructor wires together an adapter over the
 * configuration's entry points, a minimal app model (AppModelImpl) that the IDE reads its current
 * model from, and popup factories that consult that same model. setInferenceModel swaps in a model
 * and listens for ConversionResult changes. Each swap, change or activation runs updateEditor,
 * which picks the file to show, swaps it into the single artifact set, fires the app model's
 * change event and refreshes code info. The editor the IDE hands back is placed in fEditorWrapper
 * and made non-editable.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.BuildErrorTable;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.app.PopupHintProvider;
import com.mathworks.toolbox.coder.app.TabbedPane;
import com.mathworks.toolbox.coder.app.ide.IDEContentPane;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupFrame;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.ConversionResult;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointCodePopupContentView;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.HDLCoderDataAdapter;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideArtifactSet;
import com.mathworks.toolbox.coder.nide.NideClient;
import com.mathworks.toolbox.coder.nide.NideEditorIntegrationContext;
import com.mathworks.toolbox.coder.nide.NideException;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUtils;
import com.mathworks.toolbox.coder.nide.impl.CodeInfoUtilities;
import com.mathworks.toolbox.coder.nide.impl.CoderNideModelBridge;
import com.mathworks.toolbox.coder.nide.impl.DefaultPopupController;
import com.mathworks.toolbox.coder.nide.impl.TooltipWindowPopupContainerFactory;
import com.mathworks.toolbox.coder.screener.ProjectScreenerModel;
import com.mathworks.toolbox.coder.wfa.build.InferenceCodePopupContentView;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.text.Document;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves as its own NideClient, identity function converter and error viewer, so the IDE's
 * callbacks and the output pane's error calls arrive here; the error-viewer methods do nothing.
 */
final class CodeInfoView extends IDEContentPane implements NideClient, Converter<Function,Function>, OutputPane.ErrorViewer
{
    //
    // Models
    //
    private final Nide fIde;
    /**
     * updateEditor adds each newly shown file here and removes the one shown before it.
     */
    private final NideArtifactSet fArtifactSet;
    private final CoderNideModelBridge fModelBridge;
    private final FixedPointDataAdapter fDataAdapter;

    /**
     * Re-runs updateEditor whenever the model fires a property change named ConversionResult; any
     * other property name is ignored.
     */
    private final PropertyChangeListener fConversionModelListener;
    private final ParameterRunnable<TabbedPane> fTabbedPaneInitializer;
    /**
     * Created before fModelBridge and the popup providers, all of which read the current model
     * through it.
     */
    private final AppModelImpl fAppModel;
    private final JComponent fEditorWrapper;
    /**
     * Null until setInferenceModel gives a model; while it is null, AppModelImpl falls back to its
     * placeholder model.
     */
    private InferenceModel fInferenceModel;

    /**
     * Constructs a <code>CodeInfoView</code> instance.
     *
     * @param frame
     * @param configuration
     * @param tabbedPaneInitializer
     */
    CodeInfoView( final @NotNull JFrame frame,
                  final @NotNull Configuration configuration,
           @Nullable final ParameterRunnable<TabbedPane> tabbedPaneInitializer)
    {
        // The glass pane manager comes from the registry, so all views in the same frame share one
        // manager.
        super(frame,
              HDLGlassPaneRegistry.getInstance().getGlassPaneManager(frame),
              new Animator(),
              true);


        // Every file choice in updateEditor ends in a fallback to this adapter's entry points.
        fDataAdapter = new HDLCoderDataAdapter(configuration);
        fTabbedPaneInitializer = tabbedPaneInitializer;

        // IDE model
        fAppModel = new AppModelImpl();

        fModelBridge = new CoderNideModelBridge(fAppModel);
        fConversionModelListener = new PropertyChangeListener()
                                   {
                                     @Override
                                     public void propertyChange(PropertyChangeEvent evt)
                                     {
                                       if (evt.getPropertyName().equals("ConversionResult")) {
                                           updateEditor();
                                       }
                                     }
                                   };
        // Receives the IDE's editor in setIntegratedEditor; getEditorComponent returns this panel,
        // so the split pane built at the end of the constructor shows it.
        fEditorWrapper = new MJPanel(new BorderLayout());

        // Create new IDE instance
        fIde = new Nide(new NideEditorIntegrationContext(){
                            @Override
                            public String getContextTitle()
                            {
                                // getAppTitle returns the same title.
                                return TargetInterfacePanel.class.getName();
                            }

                            @Override
                            public boolean isManagedDocument(BackingStore<Document> docInfo)
                            {
                                // Every document counts as managed by this context.
                                return true;
                            }
                        }, CoderEditorUtils.createBasicEditorApplicationFactory(), this);

        fArtifactSet = fIde.addArtifactSet("files.input", "Files");

        // Chooses the popup body on each request from the current model: a fixed-point view for a
        // ConversionModel, otherwise an inference view. For example, once HDLGenerateEditorPanel
        // sets a ConversionModel, popups use FixedPointCodePopupContentView.
        ReturnRunnable<CodePopupFrame.CodePopupContentView> popupContentViewProvider = new ReturnRunnable<CodePopupFrame.CodePopupContentView>()
                                                                        {
                                                                            @Override
                                                                            public CodePopupFrame.CodePopupContentView run()
                                                                            {
                                                                                UnifiedModel model = fAppModel.getCurrentModel();
                                                                                if (model instanceof ConversionModel) {
                                                                                    return new FixedPointCodePopupContentView((ConversionModel)model,
                                                                                                                              null,
                                                                                                                              true,
                                                                                                                              false);
                                                                                }
                                                                                return new InferenceCodePopupContentView(model);
                                                                            }
                                                                        };

        // Returns fInferenceModel itself, so it gives null before any model is set;
        // getCurrentModel would instead give the placeholder.
        ReturnRunnable<UnifiedModel> modelProvider = new ReturnRunnable<UnifiedModel>()
                                                    {

                                                        @Override
                                                        public UnifiedModel run()
                                                        {
                                                            return fInferenceModel;
                                                        }
                                                    };

        // Install variable and expression support with popup factories
        fModelBridge.getVariableSupport().setViewProvider(
        CodeInfoUtilities.viewProvider(new CodeInfoUtilities.VariablePopupFactory(fIde.getCodeInfoModel(),this,popupContentViewProvider, modelProvider),null));
        fModelBridge.getExpressionSupport().setViewProvider(
        CodeInfoUtilities.viewProvider(new CodeInfoUtilities.ExpressionPopupFactory(fIde.getCodeInfoModel(),this,popupContentViewProvider),null));

        // Both supports go into the IDE's code info model, which updateEditor later refreshes with
        // updateAll.
        fIde.getCodeInfoModel().install(fModelBridge.getVariableSupport());
        fIde.getCodeInfoModel().install(fModelBridge.getExpressionSupport());

        // Show popups in tooltip windows
        final DefaultPopupController defaultPopupController = new DefaultPopupController();
        defaultPopupController.setPopupContainerFactory(new TooltipWindowPopupContainerFactory());
        fIde.setPopupController(defaultPopupController);

        setPopupBarOnBottom(true);
        // When no tabbed pane initializer is given, an empty label takes the output pane's place;
        // HDLGenerateEditorPanel passes null and gets this layout.
        rebuildSplitPane(getEditorComponent(), fTabbedPaneInitializer != null ? getOutputPane().getComponent() : new MJLabel());
    }


    /**
     * Swaps the model, registers fConversionModelListener on the new one, and refreshes the
     * editor. Passing null makes updateEditor use the first configured entry point.
     */
    void setInferenceModel(@Nullable InferenceModel model)
    {
        if (fInferenceModel != null) {
            fInferenceModel.removeChangeListener(fConversionModelListener);
        }
        fInferenceModel = model;
        if (fInferenceModel != null) {
            fInferenceModel.addPropertyChangeListener(fConversionModelListener);
        }
        updateEditor();
    }

    /**
     * Picks a file in four tiers, and the first hit wins. First, the converted file of the first
     * entry point the conversion result knows. Second, an entry-point function whose file base
     * name equals the first entry point's base name plus the generated suffix; with suffix S,
     * entry point foo.m matches a function in fooS.m. Third, the file of the model's first
     * entry-point function. Last, the first configured entry point. The second and last tiers call
     * iterator().next(), so at least one entry point must exist.
     */
    void updateEditor() {
        File file = null;
        if (fInferenceModel != null) {
            if (fInferenceModel instanceof ConversionModel) {
                ConversionResult result = ((ConversionModel)fInferenceModel).getConversionResult();
                if (result != null) {
                    for (File entryFile : fDataAdapter.getEntryPoints()) {
                        file = result.getConvertedFile(entryFile);
                        if (file != null) {
                            break;
                        }
                    }
                }
            }
            if (file == null) {//We don't have a converted file.
                // Only the first element of the entry-point set is used, so the set's iteration
                // order decides which file name is expected.
                String generatedFileBaseName = FilenameUtils.getBaseName(fDataAdapter.getEntryPoints().iterator().next().getName()) + fDataAdapter.getGeneratedFileSuffix();
                for (Function f : fInferenceModel.getFunctions()) {
                    // Compares base names only, so the function file's directory and extension are
                    // ignored.
                    if (f.isEntryPointFunction() && FilenameUtils.getBaseName(f.getFile().getName()).equals(generatedFileBaseName)) {
                        file = f.getFile();
                        break;
                    }
                }
            }
            // Reached when the model came from files that differ from the current entry points;
            // only the first entry-point function's file is used.
            if (file == null) {//The inferred model is based on a different set of files than the current entry points.
                Collection<Function> entryPoints = fInferenceModel.getEntryPointFunctions();
                if (!entryPoints.isEmpty()) {
                    file = entryPoints.iterator().next().getFile();
                }
            }
        }
        if (file == null) {
            file = fDataAdapter.getEntryPoints().iterator().next();
        }

        boolean isRemoveFileFromArtifactSetRequired = false;
        File currentFile = fIde.getActiveFile();
        // Only a file that differs from the active one is added. When it is the same file, the
        // artifact set is left alone, but the update, show and refresh below still run.
        if (file != null && !file.equals(currentFile)) {

            //keep track if we add the new entry point before we remove the old one from
            //the artifact set this will prevent the tab from getting removed from the editor
            isRemoveFileFromArtifactSetRequired = currentFile != null;

            try {
                // A NideException from adding the file is rethrown as an unchecked
                // IllegalStateException.
                fArtifactSet.addSourceArtifact(file);
            }
            catch (NideException e) {
                //This should never happen.
                throw new IllegalStateException(e);
            }
        }

        // Tells the app model's listeners about the current model before the file is shown and
        // code info is refreshed.
        fAppModel.triggerUpdate();
        fIde.showFile(file);

        //clear the state of the ide
        //this will cause the code info to be updated
        fIde.getCodeInfoModel().updateAll();

        //remove the old file after we have refreshed code info
        if (isRemoveFileFromArtifactSetRequired) {
            // Removal comes last, after the new file is shown and code info updated. The flag is
            // set only when currentFile was non-null, so it is non-null here.
            fArtifactSet.removeArtifact(currentFile);
        }
    }


    @Override
    public Function convert(Function function)
    {
        // Identity conversion: every function is returned unchanged.
        return function;
    }

    @Override
    public void setNide(Nide nide)
    {
    }

    @Override
    public boolean isSupportsEditor(NideArtifact artifact)
    {
          return true;
    }

    @Override
    public void setIntegratedEditor(Editor editor, NideArtifact artifact)
    {
         // Clears any previous editor first, so a null editor leaves the panel empty.
         fEditorWrapper.removeAll();
        if (editor != null) {
            //the view is read-only
            editor.setEditable(false);

            fEditorWrapper.add(editor.getComponent());
        }
        // Revalidate and repaint are needed after changing a visible Swing container's children,
        // or the layout and display would not update.
        fEditorWrapper.revalidate();
        fEditorWrapper.repaint();
    }

    @Override
    public void showFileLoadFailure(File file)
    {
        // A failed load leaves an empty panel rather than the previous file's editor.
        setIntegratedEditor(null, null);
    }

    @Override
    public void setSuppressCaretUpdates(boolean bSuppress)
    {
    }

    @Override
    public void activate() {
        super.activate();
        // Each activation picks the file again and refreshes code info, so the view follows the
        // current entry points and model.
        updateEditor();
    }

    @Override
    protected void initializeTabbedPane(TabbedPane tabbedPane)
    {
        //allow override to initialize as needed
        if (fTabbedPaneInitializer != null) {
            fTabbedPaneInitializer.run(tabbedPane);
        }
    }

    @Override
    protected OutputPane.ErrorViewer getErrorViewer()
    {
        return this;
    }
    @Override
    protected Component getEditorComponent()
    {
        // Falls back to a fresh label while fEditorWrapper has not yet been assigned.
        return fEditorWrapper != null ? fEditorWrapper : new MJLabel();
    }

    @Override
    @Nullable
    protected PopupHintProvider createHintProvider(@NotNull PopupBarManager manager)
    {
        // This view provides no popup hint provider.
        return null;
    }

    @Override
    public void clearAll()
    {

    }

    @Override
    public void setShowableErrors(List<BuildError> errors)
    {

    }

    @Override
    public void showError(BuildError error, BuildErrorTable errorTable)
    {

    }

    /**
     * Minimal NideAppModel that the IDE requires. It reports the outer view's current model, the
     * adapter's entry points as input and output files, no build errors or auxiliary models, and
     * always reports itself as built.
     */
    private class AppModelImpl implements NideAppModel
    {

        /**
         * triggerUpdate is the only method that fires events through this support.
         */
        private final PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

        //dummy implementation of a model
        //this is required since the IDE requires a model object
        private InferenceModel fTempModel = new InferenceModel();

        // The model that listeners last heard of; they start on the placeholder.
        private UnifiedModel fAnnouncedModel = fTempModel;

        /**
         * Fires the old model against the newly current one. PropertyChangeSupport drops the event
         * when both values are non-null and equal, so repeated calls with an unchanged model
         * notify no one.
         */
        void triggerUpdate() {
            final UnifiedModel oldModel = fAnnouncedModel;
            // Remembered so the next event carries the correct old value. For example, the first
            // call after setInferenceModel(m) fires placeholder to m, and a later
            // setInferenceModel(null) fires m back to the placeholder.
            fAnnouncedModel = getCurrentModel();
            fPropertyChangeSupport.firePropertyChange(
            new PropertyChangeEvent(this,
                                    "ideappmodel-current-unified-model",
                                    oldModel,
                                    fAnnouncedModel));
        }

        @Override
        public void setCurrentUnifiedModel(UnifiedModel model)
        {

        }

        @Override
        @Nullable
        public InferenceModel getInferenceModel()
        {
            return fTempModel;
        }

        @Override
        @Nullable
        public ConversionModel getConversionModel()
        {
            // Non-null only while the outer view's model is a ConversionModel.
            return getCurrentModel() instanceof ConversionModel ? (ConversionModel)getCurrentModel() : null;
        }

        @Override
        @NotNull
        public UnifiedModel getCurrentModel()
        {
            // Never null, because the placeholder stands in until a model is set.
            return fInferenceModel != null ? fInferenceModel : fTempModel;
        }

        @Override
        @Nullable
        public ProjectScreenerModel getScreenerModel()
        {
            return null;
        }

        @Override
        @Nullable
        public CodeCoverageModel getCodeCoverageModel()
        {
            return null;
        }

        @Override
        @Nullable
        public MessageBus getMessageBus()
        {
            return null;
        }

        @Override
        public boolean isInputFileActive(File file)
        {
            return false;
        }

        @Override
        @NotNull
        public Set<File> getInputFiles()
        {
            // Input files, active input files and output files all resolve to the adapter's entry
            // points.
            return getEntryPointFiles();
        }

        @Override
        @NotNull
        public Set<File> getActiveInputFiles()
        {
            return getInputFiles();
        }

        @Override
        @NotNull
        public Set<File> getOutputFiles()
        {
            return getEntryPointFiles();
        }

        @Override
        @NotNull
        public Set<File> getEntryPointFiles()
        {
            return fDataAdapter.getEntryPoints();
        }

        @Override
        @NotNull
        public Collection<BuildError> getBuildErrors()
        {
            // Always empty, so the IDE gets no build errors from this model.
            return Collections.emptyList();
        }

        @Override
        @Nullable
        public CallTree getCallTree()
        {
            return null;
        }

        @Override
        public String getAppTitle()
        {
            return TargetInterfacePanel.class.getName();
        }

        @Override
        public boolean isBuilt()
        {
            return true;
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener)
        {
            fPropertyChangeSupport.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener)
        {
            fPropertyChangeSupport.removePropertyChangeListener(listener);
        }

    }

}
