package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.NotificationManager;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.PopupBar;
import com.mathworks.toolbox.coder.app.PopupBarAdapter;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.app.PopupHintProvider;
import com.mathworks.toolbox.coder.app.TabbedPane;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowSplitPane;
import com.mathworks.toolbox.coder.wfa.core.Animation;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines the basic look of the IDE contents (which includes the editor,
 * the output pane, various status messages, etc.).
 */
public abstract class IDEContentPane {
    static {
        // Runs once when the class loads, so JIDE is initialized before any instance builds its
        // panels.
        MJUtilities.initJIDE();
    }

    /**
     * Layout: fComponent holds fSplitPaneAndPopupBar in CENTER. That panel holds the popup bar
     * (NORTH or SOUTH) and the split pane of editor over output pane.
     */
    private final Window fParent;
    private final GlassPaneManager fGlassPane;
    private final Animator fAnimator;

    private final MJPanel fComponent;

    private final NotificationManager fNotificationManager;
    private final MulticastChangeListener fChangeListeners;

    private final PopupBarManager fPopupBarManager;
    private final MJPanel fSplitPaneAndPopupBar;
    private final ChangeListener fOutputPaneListener;
    private final boolean fUseLeftBorder;

    private OutputPane fOutputPane;
    private WorkflowSplitPane fSplitPane;

    private int fPreferredWidth;
    private boolean fActivated;
    private boolean fPopupBarStretched;

    /**
     * Constructor.
     *
     * @param window          the parent AWT window
     * @param glassPaneManager provides control over glass pane overlay
     * @param animator        the animation engine
     * @param useLeftBorder   passed on to the default output pane
     */
    protected IDEContentPane(Window window,
                             GlassPaneManager glassPaneManager,
                             Animator animator,
                             boolean useLeftBorder) {
        fParent = window;
        fGlassPane = glassPaneManager;
        fNotificationManager = new NotificationManager(fGlassPane);
        fAnimator = animator;
        fUseLeftBorder = useLeftBorder;

        // Create the top level non-scrolling component.
        fComponent = new MJPanel() {
            @Override
            public void removeNotify() {
                super.removeNotify();

                // Close the popup once the component is removed.
                fPopupBarManager.closePopup();
            }
            // Width comes only from fPreferredWidth plus a 10 pixel margin; the layout's own width
            // is ignored. For example, a preferred width of 300 reports 310. Before any increment
            // it reports 10.
            @Override
            public Dimension getPreferredSize() {
                Dimension preferred = super.getPreferredSize();
                return new Dimension(fPreferredWidth + 10, preferred.height);
            }
        };
        // Needs fComponent to exist, so it must follow the panel's creation.
        fNotificationManager.setComponent(fComponent);

        // Construct the change listener facility.
        fChangeListeners = new MulticastChangeListener();

        // Construct the popup bar.
        fPopupBarManager = createPopupBarManager(animator);
        // The hint provider may be null, since createHintProvider is declared @Nullable.
        fPopupBarManager.setHintProvider(createHintProvider(fPopupBarManager));
        // Collapsing the bar also un-stretches it, with no callback to run.
        fPopupBarManager.getPopupBar().addPopupBarListener(new PopupBarAdapter() {
            @Override
            public void popupBarWillCollapse(PopupBar popupBar) {
                setPopupBarStretched(false, null);
            }
        });

        // Set up the popup bar and split pane.
        fSplitPaneAndPopupBar = new MJPanel(new BorderLayout(0, 0));
        // Places the bar at the top. Removing it first is harmless here because a component that
        // is not a child is simply not removed.
        setPopupBarOnBottom(false);
        // Reads fOutputPane and fSplitPane, which are only set by setOutputPane. No change may be
        // fired before that call, which is why the constructor fires last.
        fChangeListeners.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // While a task is running, reexpand the log pane if it was hidden.
                if (getOutputPane().isRunningTask()) {
                    fSplitPane.setBottomVisible(true);
                }
            }
        });

        // Set up the top-level component.
        fComponent.setLayout(new BorderLayout(0, 0));
        fComponent.add(fSplitPaneAndPopupBar, BorderLayout.CENTER);

        // Propagate output pane changes to component listeners.
        fOutputPaneListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fireChange();
            }
        };

        // Initialize the editor.
        initEditor();

        // Initialize the output pane.
        setOutputPane(null);

        // Initialize the view.
        fireChange();
    }

    /**
     * Removing before adding keeps the bar in exactly one BorderLayout slot when it moves between
     * top and bottom.
     */
    protected final void setPopupBarOnBottom(boolean bottom) {
        fSplitPaneAndPopupBar.remove(fPopupBarManager.getPopupBarComponent());
        fSplitPaneAndPopupBar.add(fPopupBarManager.getPopupBarComponent(), bottom ? BorderLayout.SOUTH : BorderLayout.NORTH);
    }

    /**
     * Called from the constructor, as are createHintProvider, initEditor, createOutputPane,
     * getEditorComponent and getErrorViewer. Overrides therefore run before subclass fields are
     * initialized.
     */
    PopupBarManager createPopupBarManager(Animator animator) {
        return new PopupBarManager(animator);
    }

    protected void initEditor() {
        // Nothing here by default.
    }

    /**
     * Makes the editor read-only and answers every edit-state event by reloading from disk. A save
     * request is reported as accepted before the reload.
     */
    protected void configureEditor(final EditorView editor) {
        EditManager editManager = new EditManager(null);
        editManager.setHandler(new EditManager.EditStateMediator() {
            @Override
            public void fileOutdated(EditorLoadContext editorLoadContext, boolean modal) {
                editor.reload();
            }

            @Override
            public void fileSaving(EditorLoadContext editorLoadContext, boolean saveAs,
                                   boolean modal, @NotNull ParameterRunnable<Boolean> saveCallback) {
                saveCallback.run(true);
                editor.reload();
            }

            @Override
            public void fileSavingErrored(EditorLoadContext editorLoadContext, IOException e) {
                editor.reload();
            }
        });
        editor.setEditManager(editManager);
        editor.setEditable(false);
    }


    /**
     * Provides a way to change the output pane dynamically.
     *
     * @param outputPane the new output pane; if null, a default one is constructed
     */
    protected void setOutputPane(@Nullable OutputPane outputPane) {
        // Detaches from the old pane so its changes stop reaching listeners here. The old pane is
        // not disposed.
        if (fOutputPane != null) {
            fOutputPane.removeChangeListener(fOutputPaneListener);
        }
        if (outputPane == null) {
            // Create a default output pane.
            outputPane = createOutputPane(fUseLeftBorder);
        }
        fOutputPane = outputPane;
        fOutputPane.addChangeListener(fOutputPaneListener);

        // The popup bar manager always follows the current output pane.
        fPopupBarManager.setOutputPane(fOutputPane);

        // Set up the main split pane.
        rebuildSplitPane(getEditorComponent(), fOutputPane.getComponent());

    }

    /**
     * The constructor path passes fUseLeftBorder as addVertPadding.
     */
    protected OutputPane createOutputPane(boolean addVertPadding) {
        return new OutputPane(fPopupBarManager,
                getErrorViewer(),
                addVertPadding, new ParameterRunnable<TabbedPane>() {
            @Override
            public void run(TabbedPane parameter) {
                initializeTabbedPane(parameter);
            }
        });
    }

    protected abstract OutputPane.ErrorViewer getErrorViewer();

    protected abstract Component getEditorComponent();

    /**
     * Only the previous split pane's component is removed; the popup bar stays in place.
     */
    protected void rebuildSplitPane(Component editor, Component output) {
        // Remove the previous split pane, if any.
        if (fSplitPane != null) {
            fSplitPaneAndPopupBar.remove(fSplitPane.getComponent());
        }

        // Create a new split pane.
        fSplitPane = new WorkflowSplitPane(editor, output, GuiUtils.scaleForDPI(200));
        // Added without a constraint, so BorderLayout puts it in CENTER.
        fSplitPaneAndPopupBar.add(fSplitPane.getComponent());
    }

    /**
     * @return the top-level component for this module's UI
     */
    public final JComponent getComponent() {
        return fComponent;
    }

    /**
     * Disposes only the current output pane; a replaced pane is not disposed here.
     */
    public void dispose() {
        fOutputPane.dispose();
    }

    /**
     * Called when this module's UI is made visible.
     */
    public void activate() {
        fActivated = true;
    }

    /**
     * @return true if this module's UI has been activated
     */
    public final boolean isActivated() {
        return fActivated;
    }

    /**
     * Clears this pane's activated state.
     */
    public final void resetActivation() {
        fActivated = false;
    }

    /**
     * @return the currently executing process if one exists, or null
     */
    public final DeploymentProcess getCurrentProcess() {
        return fOutputPane.getCurrentProcess();
    }

    /**
     * @return the bottom pane in the split pane layout
     */
    public final OutputPane getOutputPane() {
        return fOutputPane;
    }

    /**
     * @return the parent AWT window for this module's UI
     */
    public final Window getParent() {
        return fParent;
    }

    /**
     * @return the glass pane overlay manager
     */
    public final GlassPaneManager getGlassPaneManager() {
        return fGlassPane;
    }

    /**
     * @return the notification manager
     */
    public final NotificationManager getNotificationManager() {
        return fNotificationManager;
    }

    /**
     * @return the popup bar manager for the editor
     */
    public final PopupBarManager getPopupBarManager() {
        return fPopupBarManager;
    }

    /**
     * Adds a change listener to this model.
     *
     * @param listener the listener to add
     */
    public final void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    /**
     * Removes a change listener from this model.
     *
     * @param listener the listener to remove
     */
    public final void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    /**
     * Notifies all change listeners.
     */
    public final void fireChange() {
        fChangeListeners.stateChanged(new ChangeEvent(this));
    }

    /**
     * Increments this pane's preferred width.
     *
     * @param delta the delta to add to the preferred width
     */
    public final void incrementPreferredWidth(double delta) {
        // Compound assignment to an int drops the fraction on each call. For example, 100 plus 2.7
        // gives 102.
        fPreferredWidth += delta;
    }

    /**
     * Constructs a new {@code PopupHintProvider}.
     *
     * @param popupBarManager the popup bar manager
     * @return the new hint provider
     */
    @Nullable
    protected abstract PopupHintProvider createHintProvider(PopupBarManager popupBarManager);

    /**
     * Requests that information be filtered.
     *
     * @param pattern the filter pattern
     */
    protected void filterInfo(String pattern) {
        // Nothing here by default.
    }

    /**
     * Requests that information filtering be cleared.
     */
    protected void clearInfoFilter() {
        // Nothing here by default.
    }

    /**
     * Applies a GUI policy to the pane.
     *
     * @param pane the tabbed pane to initialize
     */
    protected abstract void initializeTabbedPane(TabbedPane pane);

    /**
     * Stretches or un-stretches the popup bar, so that it snaps to the bottom of the editor canvas
     * or back to the top.
     */
    public void setPopupBarStretched(boolean stretched, final Runnable callback) {
        // With no state change there is no animation, and the callback runs at once.
        if (stretched == fPopupBarStretched) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        fPopupBarStretched = stretched;
        final Component popupBar = fPopupBarManager.getPopupBarComponent();

        // Animation progress from 0 to 1, shared by the wrapper's layout and the animation steps.
        final Holder<Double> h = new Holder<Double>((double) 0);
        // Stretching starts from the bar's current height; un-stretching returns to its preferred
        // height.
        final int minHeight = stretched ? fPopupBarManager.getPopupBarComponent().getHeight() :
                popupBar.getPreferredSize().height;

        // Wrap the popup bar so that its height can be animated.
        final MJPanel stretchWrapper = new MJPanel() {
            @Override
            public void doLayout() {
                super.doLayout();
                // Sizes the bar only while the wrapper still owns it; after a collapse finishes,
                // the bar has moved back.
                if (popupBar.getParent() == this) {
                    int height = getHeight();
                    int heightExcess = height - minHeight;
                    // For example, a wrapper 500 tall with minHeight 40 and progress 0.5 gives a
                    // bar 40 + 230 = 270 tall.
                    fPopupBarManager.getPopupBarComponent().setBounds(0, 0, getWidth(),
                            (int) (minHeight + (heightExcess * h.get())));
                }
            }
        };
        // A null layout leaves the bar's bounds entirely to doLayout above.
        stretchWrapper.setLayout(null);
        stretchWrapper.add(popupBar);
        // This also removes the split pane. The wrapper fills the whole area until a collapse
        // completes.
        fSplitPaneAndPopupBar.removeAll();
        fSplitPaneAndPopupBar.add(stretchWrapper, BorderLayout.CENTER);
        fSplitPaneAndPopupBar.revalidate();
        fSplitPaneAndPopupBar.repaint();

        fAnimator.animate(AnimationTrack.ACCELERATING, new Animation() {
            @Override
            public void step(double fraction) {
                // Stretching runs progress 0 to 1; un-stretching runs it 1 to 0.
                h.set(stretched ? fraction : 1 - fraction);
                // On the last collapse frame the bar goes back to NORTH and the split pane to
                // CENTER.
                if (fraction == 1 && !stretched) {
                    fSplitPaneAndPopupBar.removeAll();
                    fSplitPaneAndPopupBar.add(popupBar, BorderLayout.NORTH);
                    fSplitPaneAndPopupBar.add(fSplitPane.getComponent(), BorderLayout.CENTER);
                    fSplitPaneAndPopupBar.revalidate();
                    fSplitPaneAndPopupBar.repaint();
                } else {
                    stretchWrapper.revalidate();
                    stretchWrapper.repaint();
                }
                // The callback runs only on the final frame, after any layout restore.
                if (fraction == 1 && callback != null) {
                    callback.run();
                }
            }
        });
    }
}
