/*
 * Supplies the editor-side view context for the Nide integration. Editors and non-text file views
 * are shown through one shared EditorContentWidget. Build errors appear as editor popups, as a
 * frozen error browser drawn as an overlay on that widget, and as an optional message bar above
 * the error table. The constructor builds the widget and the bar. init(nide) must run before the
 * error popup factory or the frozen error view is used, because it creates the factory and the
 * function converter and starts listening to the app model. The browser and the errors it shows
 * are shared by showFrozenError, getEditorWrapper and deactivate.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.BuildErrorTable;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.app.PopupBar;
import com.mathworks.toolbox.coder.app.PopupBarContent;
import com.mathworks.toolbox.coder.app.ide.EditorFileViewProvider;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CodableEntity;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.nide.CodeInfoModel;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.PopupView;
import com.mathworks.toolbox.coder.nide.PopupViewFactory;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.web.embed.WidgetFactory;
import com.mathworks.toolbox.coder.wfa.WorkflowAdvisor;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.files.FileSetViewCustomizer;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.Coloring;

public class DefaultCoderNideViewContext implements CoderNideViewContext {

    /**
     * The single content widget that every editor and non-text view is placed into; its component
     * is reused rather than rebuilt.
     */
    private final EditorContentWidget fContentWidget;
    private final EditorFileViewProvider fContentStrategy;
    private final NideAppModel fAppModel;

    /**
     * Bar that sits above the error table; its content object is fixed at construction and only
     * its label and background change.
     */
    private final PopupBar fTableBar;
    private final ErrorTablePopupContent fTableBarContent;

    private final Window fWindow;
    private final GlassPaneManager fGlassPaneManager;
    private final Animator fAnimator;
    private final WidgetFactory fWidgetFactory;
    private final WorkflowAdvisor fWorkflowAdvisor;

    /**
     * Created in init; until then it is null, so the error browser cannot map functions to
     * artifacts.
     */
    private Converter<Function, NideArtifact> fFunctionConverter;
    private BuildErrorPopupViewFactory fErrorPopupFactory;
    private ErrorBrowsingWidget fErrorBrowser;
    /**
     * The collection the caller passed when the current browser was built; showFrozenError
     * compares it with equals to decide whether to reuse that browser.
     */
    private Collection<BuildError> fViewedErrors;
    /**
     * Created on the first wrapErrorTable call that has a message, then emptied and refilled on
     * later calls.
     */
    private JComponent fTableWrapper;

    public DefaultCoderNideViewContext(NideAppModel appModel, CoderApp gui) {
        this(appModel, gui, new EditorFileViewProvider());
    }

    public DefaultCoderNideViewContext(NideAppModel appModel,
                                       CoderApp gui,
                                       EditorFileViewProvider contentStrategy) {
        // The window, glass pane manager, animator, widget factory and advisor are read from the
        // app once and kept as references from then on.
        this(appModel, contentStrategy, gui.getWindow(), gui.getGlassPaneManager(),
                gui.getAnimator(), gui.getWidgetFactory(), gui.getAdvisor());
    }

    public DefaultCoderNideViewContext(NideAppModel appModel,
                                       EditorFileViewProvider contentStrategy,
                                       Window window,
                                       GlassPaneManager glassPaneManager,
                                       Animator animator,
                                       WidgetFactory widgetFactory,
                                       @Nullable WorkflowAdvisor advisor) {
        fAppModel = appModel;
        fContentStrategy = contentStrategy;
        // The widget uses the same provider as isShowInEditor, so the text/non-text decision and
        // the view that gets shown stay consistent.
        fContentWidget = new EditorContentWidget(fContentStrategy);
        fWindow = window;
        fGlassPaneManager = glassPaneManager;
        fAnimator = animator;
        fWorkflowAdvisor = advisor;
        fWidgetFactory = widgetFactory;
        // The content is set at once so the bar can be extended by wrapErrorTable without further
        // setup.
        fTableBar = new PopupBar(fAnimator);
        fTableBarContent = new ErrorTablePopupContent();
        fTableBar.update(fTableBarContent);
    }

    @Override
    public void init(final Nide nide) {
        // Guards against a second init, which would add a second listener; it is only checked when
        // assertions are enabled.
        assert fErrorPopupFactory == null;
        fErrorPopupFactory = new BuildErrorPopupViewFactory(nide.getCodeInfoModel());
        // Maps a Function to the Nide artifact for its file; the error browser uses it to reach
        // the file an error belongs to.
        fFunctionConverter = new Converter<Function, NideArtifact>() {
            @Override
            public NideArtifact convert(Function entity) {
                return nide.getArtifactForFile(entity.getFile());
            }
        };

        // An errors change makes the code info model refresh its BuildError data, so popups match
        // the new error list; a call tree change resets the provider's disclaimer state.
        fAppModel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("ideappmodel-errors")) {
                    nide.getCodeInfoModel().update(BuildError.class);
                } else if (evt.getPropertyName().equals("ideappmodel-calltree")) {
                    fContentStrategy.resetDisclaimerState();
                }
            }
        });
    }

    @Override
    public void setNavigationForcedDisabled(boolean forcedDisabled) {
        // The advisor is nullable; with none, this call does nothing.
        if (fWorkflowAdvisor != null)
            fWorkflowAdvisor.setForcedDisabled(forcedDisabled);
    }

    /**
     * This context supplies no variable, expression or call tree popups, only build error popups.
     */
    @Override
    public PopupViewFactory getVariablePopupFactory() {
        return null;
    }

    @Override
    public PopupViewFactory getExpressionPopupFactory() {
        return null;
    }

    @Override
    public PopupViewFactory getCallTreePopupFactory() {
        return null;
    }

    /**
     * Null until init has run.
     */
    @Override
    public PopupViewFactory getBuildErrorPopupFactory() {
        return fErrorPopupFactory;
    }

    @Override
    public boolean isShowInEditor(NideArtifact artifact) {
        // An artifact with no file is never shown in the editor; otherwise the provider decides by
        // file.
        return artifact.getFile() != null && fContentStrategy.isShowTextView(artifact.getFile());
    }

    @Override
    public Component getNonTextView(NideArtifact artifact) {
        // The shared widget is switched to the artifact's file and its same component is returned,
        // so only one view is live at a time.
        fContentWidget.setNonTextContext(artifact.getFile());
        return fContentWidget.getComponent();
    }

    @Override
    public final Window getWindow() {
        return fWindow;
    }

    @Override
    public final Animator getAnimator() {
        return fAnimator;
    }

    @Override
    public final GlassPaneManager getGlassPaneManager() {
        return fGlassPaneManager;
    }

    @Override
    public WidgetFactory getWidgetFactory() {
        return fWidgetFactory;
    }

    @Override
    public Component getEditorWrapper(Editor editor) {
        // An open error browser is disposed before the widget switches to a new editor.
        if (fErrorBrowser != null) {
            fErrorBrowser.dispose();
        }

        fContentWidget.setEditor(editor);
        return fContentWidget.getComponent();
    }

    @Override
    public Component getFailedToLoadView(File file) {
        // A non-null hint from the subclass hook is added to the failure label; null gives the
        // plain label.
        String hint = handleFileLoadFailure(file);
        return hint != null ? GuiDefaults.createFailureToLoadLabel(file, hint) :
                GuiDefaults.createFailureToLoadLabel(file);
    }

    /** Returns an error message to display for the specified file */
    protected String handleFileLoadFailure(File file) {
        return null;
    }

    @Override
    public void showFrozenError(final BuildError selection,
                                Collection<BuildError> errors) {
        // The browser is reused only when one exists, a selection is given and the error
        // collection equals the one it was built from; it then moves to the selection and shows
        // the overlay again.
        if (fErrorBrowser != null && selection != null && fViewedErrors.equals(errors)) {
            fErrorBrowser.setCurrentError(selection);
            fContentWidget.showOverlay(fErrorBrowser.getComponent());
        } else {
            if (fErrorBrowser != null) {
                fErrorBrowser.dispose();
            }

            // A null selection with a different collection only disposes the old browser and opens
            // nothing.
            if (selection != null) {
                // The errors are copied into a new list for the browser. The first callback hides
                // the overlay and clears the browser and viewed errors, so the next call builds a
                // fresh browser. The second callback shows the overlay again only while a browser
                // is still set.
                fErrorBrowser = new ErrorBrowsingWidget(
                        fFunctionConverter,
                        new ArrayList<BuildError>(errors),
                        selection,
                        fContentWidget.getComponent(),
                        new Runnable() {
                            @Override
                            public void run() {
                                fContentWidget.hideOverlay();
                                fErrorBrowser = null;
                                fViewedErrors = null;
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                if (fErrorBrowser != null) {
                                    fContentWidget.showOverlay(fErrorBrowser.getComponent());
                                }
                            }
                        });
                // The caller's own collection is kept, not the copy, so the next equals test
                // compares like with like.
                fViewedErrors = errors;
                fContentWidget.showOverlay(fErrorBrowser.getComponent());
            }
        }
    }

    @Override
    public void setEditBlocking(boolean blocking) {
        fContentWidget.setBlockingEnabled(blocking);
    }

    @Override
    public Coloring getHighlightColoring(CodableEntity.Type type) {
        return null;
    }

    @Override
    public void activate() {

    }

    /**
     * Hides any overlay, then disposes an open browser.
     */
    @Override
    public void deactivate() {
        fContentWidget.hideOverlay();
        if (fErrorBrowser != null) {
            fErrorBrowser.dispose();
        }
    }

    @Override
    public JComponent wrapErrorTable(BuildErrorTable table) {
        // The message comes from a subclass hook; null means the table is returned bare and the
        // bar is collapsed.
        String msg = getErrorTableBuildMessage();
        if (msg == null) {

            fTableBar.collapse();
            return table.getComponent();

        } else {
            // On reuse, removeAll drops the previous table and bar before they are added again.
            if (fTableWrapper == null) {
                fTableWrapper = new MJPanel(new BorderLayout());
            } else {
                fTableWrapper.removeAll();
            }

            final Icon icon;
            final Color background;
            // For example, with no build errors the bar shows a checkmark on the success
            // background. If every error is non-fatal it shows the warning icon with no background
            // override. If there is any true error it shows the error icon on the error
            // background.
            if (fAppModel.getBuildErrors().isEmpty()) {
                icon = GuiDefaults.getCheckmarkIcon();
                background = GuiDefaults.SUCCESS_NOTIFICATION_BACKGROUND;

            } else if (Utilities.hasNoTrueErrors(fAppModel.getBuildErrors())) {
                icon = BuildErrorSeverity.WARNING.getIcon();
                background = null;

            } else {
                icon = BuildErrorSeverity.ERROR.getIcon();
                background = GuiDefaults.ERROR_COLORING.getBackColor();
            }

            fTableBarContent.updateLabel(msg, icon, background);
            
            // The table goes in the default centre region and the bar goes above it.
            fTableWrapper.add(table.getComponent());
            fTableWrapper.add(fTableBar.getComponent(), BorderLayout.NORTH);

            fTableBar.extend();

            return fTableWrapper;
        }
    }

    /**
     * Collapses the bar only when it is currently extended.
     */
    public void hideErrorTableMessage() {
        if (fTableBar.isExtended()) {
            fTableBar.collapse();
        }
    }

    @Override
    @Nullable
    public FileSetViewCustomizer getFileSetViewCustomizer() {
        return null;
    }

    /**
     * Hook for subclasses; the default null keeps the table without a message bar.
     */
    protected String getErrorTableBuildMessage() {
        return null;
    }

    /**
     * Builds popups for BuildError entries from the code info model. Each popup shows the error
     * message with its severity icon and is not bound to its anchor. The anchor -1 is outside any
     * interval, so DefaultPopupView moves it to the interval's middle.
     */
    private static class BuildErrorPopupViewFactory
            extends AbstractCodeInfoPopupViewFactory<BuildError> {

        private BuildErrorPopupViewFactory(CodeInfoModel model) {
            super(model, BuildError.class);
        }

        @Override
        protected PopupView createPopupView(MappedInfoLocation<BuildError> location) {
            final BuildError error = location.getCodeInfoLocation().getValue();
            return new DefaultPopupView(location,
                    HintPopupFrame.createPopupContent(error.getMessage(), error.getSeverity().getIcon(), true),
                    -1, false);
        }
    }

    /**
     * Content of the message bar above the error table: a label and the close button the bar
     * supplies. The background override is applied to the bar itself.
     */
    private class ErrorTablePopupContent implements PopupBarContent {

        /**
         * Columns: 3dlu margin, label, growing gap, close button, 1dlu margin; a single row with
         * 2dlu above and below.
         */
        private final JComponent fPanel = new MJPanel(
                new FormLayout("3dlu, fill:p, 3dlu:grow, p, 1dlu", "2dlu, p, 2dlu"));

        private final JLabel fLabel;

        ErrorTablePopupContent() {
            fPanel.setOpaque(false);

            fLabel = new MJLabel();
            fLabel.setIconTextGap(10);

            // Draws a 1-pixel line across the top in the coder border colour; the top inset
            // reserves that pixel.
            fPanel.setBorder(new Border() {
                @Override
                public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                    g.setColor(GuiDefaults.CODER_BORDER_COLOR);
                    g.fillRect(x, y, width, 1);
                }

                @Override
                public Insets getBorderInsets(Component c) {
                    return new Insets(1, 0, 0, 0);
                }

                @Override
                public boolean isBorderOpaque() {
                    return true;
                }
            });
        }

        @Override
        public void close() {
            // Nothing to do.
        }

        @Override
        public void activate() {
            // Nothing to do.
        }

        @Override
        public String getCloseButtonText() {
            return null;
        }

        @Override
        public JComponent createComponent(MJButton closeButton) {

            // The panel is emptied first so repeated calls do not add the label and button twice.
            // The label goes in column 2 and the button in column 4 of row 2.
            fPanel.removeAll();
            CellConstraints cc = new CellConstraints();
            fPanel.add(fLabel, cc.xy(2, 2));
            fPanel.add(closeButton, cc.xy(4, 2));
            return fPanel;
        }

        /**
         * A null background override is passed for the warning case.
         */
        void updateLabel(String message, Icon icon, Color backgroundOverride) {
            fLabel.setIcon(icon);
            fLabel.setText(message);
            fTableBar.setBackgroundOverride(backgroundOverride);
        }
    }
}
