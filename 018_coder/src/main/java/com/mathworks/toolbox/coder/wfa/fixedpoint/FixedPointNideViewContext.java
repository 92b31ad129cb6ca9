package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.ide.EditorFileViewProvider;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupFrame;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointCodePopupContentView;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.PopupViewFactory;
import com.mathworks.toolbox.coder.nide.impl.CodeInfoUtilities;
import com.mathworks.toolbox.coder.nide.impl.DefaultCoderNideViewContext;
import com.mathworks.toolbox.coder.web.embed.WidgetFactory;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.files.FileSetViewCustomizer;
import com.mathworks.util.Converter;
import com.mathworks.util.ReturnRunnable;

import java.awt.Window;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for contexts that can render the multitude of Nide views and
 * classes involved in converting to fixed-point code.
 */
public class FixedPointNideViewContext extends DefaultCoderNideViewContext {

    private final NideAppModel fAppModel;
    private final Converter<Function,Function> fFunctionResolver;  // Looks up Functions.
    /**
     * Both popup factories stay null until init(Nide), so the getters below return null before
     * that.
     */
    private PopupViewFactory fExpressionPopupFactory;
    private PopupViewFactory fVariablePopupFactory;

    private final FileSetViewCustomizer fFileSetViewCustomizer;
    private final boolean fLocalFimathSupported;

    /**
     * Passes fileSetViewCustomizer=null and localFimathSupported=false to the
     * full constructor.
     */
    protected FixedPointNideViewContext(NideAppModel appModel,
                                        CoderApp app,
                                        EditorFileViewProvider fileViewProvider,
                                        Converter<Function, Function> functionResolver) {
        this(appModel, app, fileViewProvider, null, functionResolver, false);
    }

    /**
     * Constructs a new <tt>FixedPointNideViewContext</tt>.
     *
     * @param appModel Application's data model
     * @param app The {@linkplain CoderApp} in which the NIDE is running.
     * @param fileViewProvider The provider for editor views based on files.
     * @param fileSetViewCustomizer to set custom FileSetView behavior.
     * @param functionResolver resolves Function names to Function instances.
     * @param localFimathSupported true if local fimath settings are supported.
     */
    protected FixedPointNideViewContext(final NideAppModel appModel,
                                        CoderApp app,
                                        EditorFileViewProvider fileViewProvider,
                                        FileSetViewCustomizer fileSetViewCustomizer,
                                        Converter<Function, Function> functionResolver,
                                        boolean localFimathSupported) {
        super(appModel, app, fileViewProvider);
        fAppModel = appModel;
        fFunctionResolver = functionResolver;
        fFileSetViewCustomizer = fileSetViewCustomizer;
        fLocalFimathSupported = localFimathSupported;
    }

    /**
     * Constructs a new <tt>FixedPointNideViewContext</tt>.
     *
     * @param model The {@linkplain NideAppModel} describing the state of the NIDE.
     * @param window The containing window.
     * @param glassPaneManager The {@linkplain GlassPaneManager} for the window.
     * @param animator The animation factory.
     * @param widgetFactory Factory for creating HTML / web widgets.
     * @param functionResolver resolves Function names to Function instances.
     */
    public FixedPointNideViewContext(final NideAppModel model,
                                     Window window,
                                     GlassPaneManager glassPaneManager,
                                     Animator animator,
                                     WidgetFactory widgetFactory,
                                     Converter<Function,Function> functionResolver) {
        // This constructor always supports local fimath and has no file set view customizer.
        super(model, new EditorFileViewProvider(), window, glassPaneManager, animator, widgetFactory, null);
        fAppModel = model;
        fFunctionResolver = functionResolver;
        fFileSetViewCustomizer = null;
        fLocalFimathSupported = true;
    }

    /**
     * Called after the popup has updated its model.
     * <p>
     * By default, does nothing; subclasses may override as necessary.
     * </p>
     */
    protected void update() {}

    @Override
    public void init( Nide nide ) {
        super.init(nide);
        // Invoked each time a popup needs content. Every call builds a new view through the
        // overridable createPopupContentView.
        final ReturnRunnable<CodePopupFrame.CodePopupContentView> viewRunner =
                new ReturnRunnable<CodePopupFrame.CodePopupContentView>() {
                    @Override
                    public CodePopupFrame.CodePopupContentView run() {
                        return createPopupContentView();
                    }
                };

        // Reads the current model at call time, so popups follow model changes made after init.
        final ReturnRunnable<UnifiedModel> modelRunner =
                new ReturnRunnable<UnifiedModel>() {
                    @Override
                    public UnifiedModel run() {
                        return fAppModel.getCurrentModel();
                    }
                };
        fExpressionPopupFactory =
                new CodeInfoUtilities.ExpressionPopupFactory(nide.getCodeInfoModel(),
                        fFunctionResolver, viewRunner);
        // Unlike the expression popup, the variable popup also gets the model supplier.
        fVariablePopupFactory =
                new CodeInfoUtilities.VariablePopupFactory(nide.getCodeInfoModel(), fFunctionResolver,
                        viewRunner, modelRunner);
    }

    @Override
    public final PopupViewFactory getExpressionPopupFactory() {
      return fExpressionPopupFactory;
    }

    @Override
    public final PopupViewFactory getVariablePopupFactory() {
      return fVariablePopupFactory;
    }

    protected CodePopupFrame.CodePopupContentView createPopupContentView () {
      // The update hook runs after the popup changes its model. Editability is read from
      // isPopupEditable when each view is created.
      return new FixedPointCodePopupContentView(fAppModel.getConversionModel(),
            new Runnable() {
              @Override
              public void run() {
                update();
              }
            }, fLocalFimathSupported, isPopupEditable());
    }

    /**
     * Whether the popup content view is editable; subclasses may override.
     */
    protected boolean isPopupEditable() {
        return true;
    }

    @Override
    @Nullable
    public FileSetViewCustomizer getFileSetViewCustomizer() {
        // Non-null only when a customizer was passed to the six-argument constructor.
        return fFileSetViewCustomizer;
    }
}
