package com.mathworks.toolbox.coder.app;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.workflowui.WorkflowSplitPane;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.wfa.core.Animation;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.util.Holder;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base class for the main panel of stereotypical Coder Application analysis
 * tabs. Includes toolbox-specific code pane and tabbed output pane, both of
 * which are kept up-to-date with changes in active build status.
 */
public abstract class AbstractCodeInfoView {
    static { MJUtilities.initJIDE(); }

    private final Window fParent;
    private final GlassPaneManager fGlassPane;
    private final Animator fAnimator;
    private final MJPanel fComponent;
    private final NotificationManager fNotificationManager;
    private final EditorView fCodePane;
    private final OutputPane fOutputPane;
    private final MulticastChangeListener fChangeListeners;
    private final BuildManager fBuildManager;
    private final WorkflowSplitPane fSplitPane;
    private final FindAdapter fFindAdapter;
    private final PopupBarManager fPopupBarManager;
    private final MJPanel fSplitPaneAndPopupBar;
    private int fPreferredWidth;
    private boolean fActivated;
    private boolean fPopupBarStretched;

    /**
     * Create a new details view.
     *
     * @param parent            parent window that contains the view
     * @param glassPane         the container glass pane
     * @param animator          service object for showing animations
     * @param preFlagOutputPane passed on to the output pane
     */
    protected AbstractCodeInfoView(final Window parent,
                                   final GlassPaneManager glassPane,
                                   final Animator animator,
                                   boolean preFlagOutputPane) {
        fParent = parent;
        fGlassPane = glassPane;
        fNotificationManager = new NotificationManager(glassPane);
        fAnimator = animator;

        // Create the UI components.
        fComponent = new MJPanel() {
            @Override
            public void removeNotify() {
                super.removeNotify();
                // The popup is closed whenever the panel leaves its component hierarchy.
                fPopupBarManager.closePopup();
            }

            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // The preferred width comes only from fPreferredWidth plus 10 pixels, ignoring the
                // superclass width. The height comes from the superclass.
                return new Dimension(fPreferredWidth + 10, size.height);
            }
        };
        fNotificationManager.setComponent(fComponent);

        fChangeListeners = new MulticastChangeListener();

        // fCodePane is not yet assigned here. The adapter reads the field only when a search runs,
        // which happens after construction.
        fFindAdapter = new FindAdapter() {
            @Override
            public int find(String text) {
                // Subclass content is filtered before the code pane searches. The code pane's
                // result is returned as the adapter's result.
                AbstractCodeInfoView.this.filterInfo(text);
                return fCodePane.find(text);
            }

            @Override
            public void findNext() {
                fCodePane.findNext();
            }

            @Override
            public void clearSearch() {
                // Both the subclass filter and the code search are cleared, so the content
                // filtered by find is shown again.
                clearInfoFilter();
                fCodePane.clearSearch();
            }
        };

        fPopupBarManager = new PopupBarManager(fAnimator, fFindAdapter);
        // This abstract factory, like those called below, runs inside this constructor before any
        // subclass constructor body or field initializer. An override must not rely on subclass
        // fields.
        fPopupBarManager.setHintProvider(createHintProvider(fPopupBarManager, fFindAdapter));

        fPopupBarManager.getPopupBar().addPopupBarListener(new PopupBarAdapter() {
            @Override
            public void popupBarWillCollapse(PopupBar popupBar) {
                // Collapsing the popup bar always drops the stretched state, with nothing to run
                // afterwards.
                setPopupBarStretched(false, null);
            }
        });

        // The editor needs the popup bar manager, so the manager must be created first.
        fCodePane = new EditorView(glassPane, null, fPopupBarManager, createEditorFileViewProvider(), createEntityLocator(), false, true) {
            @Override
            protected void selectionChanged(Function function) {
                handleFunctionSelectionFromCode(function);
            }

            @Override
            protected void postInitializeTextPane(SyntaxTextPane textPane, Function function) {
                setPopupController(createCodePopupController(fParent, this, textPane, function));
            }

            @Override
            protected void preShowContextMenu() {
                preShowCodeContextMenu();
            }
        };

        fOutputPane = new OutputPane(fPopupBarManager, fCodePane, preFlagOutputPane, new ParameterRunnable<TabbedPane>() {
            @Override
            public void run(TabbedPane tabbedPane) {
                initializeTabbedPane(tabbedPane);
            }
        }, new ParameterRunnable<BuildError>() {
            @Override
            public void run(BuildError buildError) {
                showBuildError(buildError);
            }
        });

        // The output pane's constructor needs the popup bar manager, so the manager only gets the
        // output pane once the pane exists.
        fPopupBarManager.setOutputPane(fOutputPane);

        fSplitPane = new WorkflowSplitPane(fCodePane.getComponent(), fOutputPane.getComponent(), 200);
        // Any view change while the output pane runs a task makes the bottom pane visible. This
        // listener never hides the pane.
        fChangeListeners.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                if (fOutputPane.isRunningTask()) {
                    fSplitPane.setBottomVisible(true);
                }
            }
        });
        fBuildManager = createBuildManager(fOutputPane);

        // Lay out the components.
        fComponent.setLayout(new BorderLayout(0, 0));
        fSplitPaneAndPopupBar = new MJPanel(new BorderLayout(0, 0));
        fSplitPaneAndPopupBar.add(fPopupBarManager.getPopupBarComponent(), BorderLayout.NORTH);
        fSplitPaneAndPopupBar.add(fSplitPane.getComponent(), BorderLayout.CENTER);
        fComponent.add(fSplitPaneAndPopupBar, BorderLayout.CENTER);

        // Output pane changes are forwarded as view changes, which also drives the split pane
        // listener above.
        fOutputPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                fireChange();
            }
        });
        installFindSupport();

        // Initialize widget state.
        fireChange();
    }

    /**
     * Return this view as a Swing component.
     *
     *
     * @return the details panel
     */
    public final JComponent getComponent() {
        return fComponent;
    }

    /**
     * Release any resources being held by this view.
     */
    public void dispose() {
        fCodePane.dispose();
        fOutputPane.dispose();
    }

    /**
     * Activate the view and run the initial build if necessary.
     */
    public final void activate() {
        // The flag is set before the build starts. Repeated calls leave the decision to run a
        // build to the build manager.
        fActivated = true;
        fBuildManager.doInitialBuildIfNecessary();
    }

    /**
     * Determine if the pane has been activated or not.
     *
     *
     * @return true if the pane has been activated
     */
    public final boolean isActivated() {
        return fActivated;
    }

    /**
     * Reset the activation state of the view.
     */
    public final void resetActivation() {
        // Only the flag is cleared. No build is undone or cancelled.
        fActivated = false;
    }

    /**
     * Return the build process currently held by the output pane.
     *
     *
     * @return the current process
     */
    public final DeploymentProcess getCurrentProcess() {
        return fOutputPane.getCurrentProcess();
    }

    /**
     * Return the output pane.
     *
     *
     * @return the output pane
     */
    public final OutputPane getOutputPane() {
        return fOutputPane;
    }

    /**
     * Return the build manager.
     *
     *
     * @return the build manager
     */
    public final BuildManager getBuildManager() {
        return fBuildManager;
    }

    /**
     * Return the source code view.
     *
     *
     * @return the source code view
     */
    public final EditorView getEditorView() {
        return fCodePane;
    }

    /**
     * Return the parent window for this view.
     *
     *
     * @return the parent window for this view
     */
    public final Window getParent() {
        return fParent;
    }

    /**
     * Return the glass pane used by this view.
     *
     *
     * @return the glass pane used by this view
     */
    public final GlassPaneManager getGlassPaneManager() {
        return fGlassPane;
    }

    /**
     * Return the notification manager for this view.
     *
     *
     * @return the notification manager for this view
     */
    public final NotificationManager getNotificationManager() {
        return fNotificationManager;
    }

    /**
     * Return the popup bar manager for this view.
     *
     *
     * @return the popup bar manager for this view
     */
    public final PopupBarManager getPopupBarManager() {
        return fPopupBarManager;
    }

    /**
     * Add a listener for view state changes.
     *
     *
     * @param listener listener to add
     */
    public final void addChangeListener(final ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    /**
     * Remove a listener for view state changes.
     *
     *
     * @param listener listener to remove
     */
    public final void removeChangeListener(final ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    /**
     * Notify all listeners of a view state change.
     */
    public final void fireChange() {
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    /**
     * Increment preferred width by some number of pixels.
     *
     * @param increment the number of pixels  to add
     */
    public final void incrementPreferredWidth(final double increment) {
        // The double is added to an int with a compound assignment, so the fraction is cut off
        // each call. For example, 300 plus 2.7 gives 302, and two calls of 0.6 add nothing.
        fPreferredWidth += increment;
    }

    /**
     * Subclasses must provide subclass-specific popup hint content.
     *
     *
     * @param popupBarManager the popup bar manager to which hints will be issued
     * @param findAdapter     the find adapter
     *
     * @return a hint provider
     */
    protected abstract PopupHintProvider createHintProvider(PopupBarManager popupBarManager, FindAdapter findAdapter);

    /**
     * Determine if the specified function is part of the code base that the user
     * is interested in. The default implementation always returns false.
     *
     * @param function the function to search for
     *
     * @return true if the function belongs to the code base of interest
     */
    protected boolean isFunctionInTargetCodeBase(final Function function) {
        // Returning false means every function outside the entry point counts as external in
        // showBuildError.
        return false;
    }

    /**
     * Subclasses may override this to filter out non-matching content
     * as a search string is typed.
     * The default implementation does nothing.
     *
     * @param searchString string to use for filtering
     */
    protected void filterInfo(final String searchString) {
    }

    /**
     * Subclasses may override this to remove any previously filtered content.
     * The default implementation does nothing.
     */
    protected void clearInfoFilter() {

    }

    /**
     * Subclasses may override this method to adjust context menu content right
     * before it is shown. The default implementation does nothing.
     */
    protected void preShowCodeContextMenu() {
    }

    /**
     * Subclasses may override this in order to override the normal behavior
     * when the user forces viewing a function. The default implementation
     * adds nothing to the normal behavior.
     *
     * @param function function to view
     */
    protected void forceFunctionSelection(final Function function) {
    }

    /**
     * Subclasses may override this in order to respond to selection of a function
     * in the code view.
     * @param function the selected function
     */
    protected void handleFunctionSelectionFromCode(final Function function) {
    }

    /**
     * provide a subclass-specific build manager.
     *
     * @param outputPane the output pane
     *
     * @return the build manager
     */
    protected abstract BuildManager createBuildManager(OutputPane outputPane);

    /**
     * provide a subclass-specific popup controller.
     *
     * @param parent         the popup parent
     * @param codePane       the code pane
     * @param syntaxTextPane the text pane
     * @param function       the function
     *
     * @return a popup controller
     */
    protected abstract CodePopupController createCodePopupController(Window parent, EditorView codePane, SyntaxTextPane syntaxTextPane, Function function);

    /**
     * provide a function-scoped entity locator.
     *
     * @return an entity locator
     */
    protected abstract FunctionScopedEntityLocator createEntityLocator();

    /**
     * Put your tabbed pane setup here.
     *
     * @param tabbedPane tab pane to be setup
     */
    protected abstract void initializeTabbedPane(TabbedPane tabbedPane);

    /**
     * Provide a custom file view provider.
     *
     *
     * @return a file view provider
     */
    protected EditorFileViewProvider createEditorFileViewProvider() {
        return new EditorFileViewProvider();
    }

    /**
     * Display the specified build error in the code pane.
     *
     * @param error error to display
     */
    protected final void showBuildError(final BuildError error) {
        FileLocation fileLocation = new FileLocation(error.getFunction().getFile());
        // The extension is lowercased, so upper-case extensions match too. A "p" extension, or any
        // extension containing "mex", is skipped entirely: no error is shown and no function is
        // selected.
        String extension = fileLocation.getExtension().toLowerCase();

        // Don't navigate to binary files. Else, nav will work like usual.
        if (!(extension.equals("p") || extension.contains("mex"))) {
            // The error is external only if its file is not the entry point and its function is
            // not in the target code base. With the default isFunctionInTargetCodeBase, every file
            // other than the entry point is external.
            final boolean isExternal = !isEntryPoint(error.getFunction().getFile()) && !isFunctionInTargetCodeBase(error.getFunction());
            fCodePane.displayError(error, isExternal);
            // Selection is forced after the error is displayed, so overrides see the error already
            // in the code pane.
            forceFunctionSelection(error.getFunction());
        }
    }

    /**
     * Determine if the specified file is the entry point that represents the
     * application being analyzed.
     *
     * @param file the file to analyze
     *
     * @return true if the file is the entry point
     */
    protected abstract boolean isEntryPoint(File file);


    private void installFindSupport() {
        // Find is Command+F on the Mac and Ctrl+F elsewhere. Both bindings are active while focus
        // is anywhere inside the panel.
        if (PlatformInfo.isMacintosh()) {
            fComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.META_DOWN_MASK), "find");
        } else {
            fComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "find");
        }
        // Escape closes the popup from anywhere inside the panel.
        fComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closePopup");
        fComponent.getActionMap().put("find", new MJAbstractAction("find") {
            public void actionPerformed(final ActionEvent ev) {
                fPopupBarManager.doFind();
            }
        });
        fComponent.getActionMap().put("closePopup", new MJAbstractAction("closePopup") {
            public void actionPerformed(final ActionEvent ev) {
                fPopupBarManager.closePopup();
            }
        });
    }

    /**
     * Configure the popup bar stretched state.
     *
     * @param stretched the new state to use
     * @param continuation the code to run when the state changing operation completes
     */
    public void setPopupBarStretched(final boolean stretched,
                                     final Runnable continuation) {
        // A call that asks for the state already held changes nothing and runs the continuation at
        // once. Because fPopupBarStretched is updated before the animation finishes, a second call
        // with the same value during an animation returns here and does not wait for that
        // animation.
        if (stretched == fPopupBarStretched) {
            if (continuation != null) {
                continuation.run();
            }

            return;
        }

        fPopupBarStretched = stretched;
        final Component popupBar = fPopupBarManager.getPopupBarComponent();

        // Create an object to maintain the current animation phase.
        final Holder<Double> phase = new Holder<Double>(0.0); // Phase from 0 to 1.

        // Determine the animation phase heights. 0 => collapsed or in transition.
        // 1 => fully stretched.
        final int contractedHeight =
                stretched ? fPopupBarManager.getPopupBarComponent().getHeight() :
                        popupBar.getPreferredSize().height;

        // Create a panel for managing the animation of the popup bar.
        final MJPanel popupBarStretchWrapper = new MJPanel() {
            @Override
            public void doLayout() {
                super.doLayout();

                // After a collapse the bar is moved back into fSplitPaneAndPopupBar, but this
                // wrapper may still be laid out later. Without this check it would resize a bar it
                // no longer holds.
                if (popupBar.getParent() == this) {
                    // The bar grows from its contracted height toward the full wrapper height in
                    // step with the phase. For example, with a 400 pixel wrapper, a 30 pixel
                    // contracted height and phase 0.5, the bar is 30 + 370 * 0.5 = 215 pixels
                    // tall.
                    final int stretchHeight = getHeight() - contractedHeight;
                    fPopupBarManager.getPopupBarComponent()
                            .setBounds(0, 0, getWidth(), (int) (contractedHeight +
                                    stretchHeight * phase.get()));
                }
            }
        };

        // With a null layout the wrapper does not position its children itself, so the bounds set
        // in doLayout are the only ones the bar gets.
        popupBarStretchWrapper.setLayout(null);
        popupBarStretchWrapper.add(popupBar);

        // While the bar is stretched or animating, the split pane is taken out and the wrapper
        // fills the whole center, so the stretched bar covers the code and output panes.
        fSplitPaneAndPopupBar.removeAll();
        fSplitPaneAndPopupBar.add(popupBarStretchWrapper, BorderLayout.CENTER);
        fSplitPaneAndPopupBar.revalidate();
        fSplitPaneAndPopupBar.repaint();

        // Fire off the animation.
        fAnimator.animate(AnimationTrack.ACCELERATING, new Animation() {
            public void step(final double t) {
                // The phase runs from 0 to 1 when stretching and from 1 to 0 when collapsing.
                // doLayout reads it on the next layout pass.
                phase.set(stretched ? t : 1 - t);

                // Only the last collapse step restores the normal layout, with the bar at NORTH
                // and the split pane at CENTER as built in the constructor. After a stretch the
                // wrapper stays in place at full height.
                if (t == 1 && !stretched) {
                    fSplitPaneAndPopupBar.removeAll();
                    fSplitPaneAndPopupBar.add(popupBar, BorderLayout.NORTH);
                    fSplitPaneAndPopupBar.add(fSplitPane.getComponent(), BorderLayout.CENTER);
                    fSplitPaneAndPopupBar.revalidate();
                    fSplitPaneAndPopupBar.repaint();
                } else {
                    popupBarStretchWrapper.revalidate();
                    popupBarStretchWrapper.repaint();
                }

                // The continuation runs only on the step where t equals 1, after the final layout
                // change.
                if (t == 1 && continuation != null) {
                    continuation.run();
                }
            }
        });
    }
}
