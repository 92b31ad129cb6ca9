package com.mathworks.widgets.text.mcode;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.mathworks.matlab.api.debug.Breakpoint;
import com.mathworks.matlab.api.debug.BreakpointMargin;
import com.mathworks.matlab.api.debug.BreakpointModel;
import com.mathworks.matlab.api.debug.ContextMenuListener;
import com.mathworks.widgets.SyntaxTextPaneMultiView.ViewProvider;
import com.mathworks.widgets.SyntaxTextPaneMultiView.ViewProviderKey;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.editor.breakpoints.BreakpointAdjustmentUtils;
import com.mathworks.widgets.editor.breakpoints.BreakpointView;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.DocumentEvent;

import org.apache.commons.lang.Validate;

/**
 * AbstractMBreakpointMargin provides base-line functionality for any MBreakpointMargin.
 * Subclasses supply the breakpoint model, the breakpoint views and the context menu listener.
 */
public abstract class AbstractMBreakpointMargin<T extends Breakpoint> implements BreakpointMargin<T> {
    /** The STP that is the backbone for this margin. */
    private final SyntaxTextPaneMultiView fSyntaxPane;

    /** The cmdManager object coupled with the mBreakpointMargin */
    private final CmdManager fCmdManager;

    /** The editor this margin belongs to. */
    private final Editor fEditor;

    /**
     * One view per key, created on the first getView for that key and removed and disposed by
     * clearView.
     */
    private final Map<ViewProviderKey, BreakpointView<T>> fBreakpointViews = new HashMap<ViewProviderKey, BreakpointView<T>>();

    /** EventList that references all the breakpoints or CurrentLine */
    private EventList<T> fViewBreakpoints;

    /** contains all breakpoint information */
    private final BreakpointModel<T> fBreakpointModel = createBreakpointModel();

    /**
     * These initializers run inside this constructor, before any subclass field is assigned, so
     * the overridable factories must not rely on subclass state.
     */
    private final CmdManager.CmdLineListener fCommandLineListener = createCommandLineListener();

    private final EditorEventListener fEditorEventListener = createEditorEventListener();

    private final ContextMenuListener fContextMenuListener = createContextMenuListener();

    private ViewProvider fBreakpointMarginViewProvider;

    private final ViewHierarchyChangeListener fViewHierarchyChangeListener = createViewHierarchyListener();

    /**
     * Creates the margin and adds it to the left panel of the syntax pane.
     *
     * @param editor - Editor whose dirty state controls whether the margin is live
     * @param syntaxPane - STP Backbone of the Left-side Margin for breakpoints to be drawn on
     * @param cmdManager - CmdManager whose command line changes adjust the breakpoints
     */
    public AbstractMBreakpointMargin(Editor editor,
                                     SyntaxTextPaneMultiView syntaxPane,
                                     CmdManager cmdManager) {
        // Each check throws IllegalArgumentException before any listener is registered, so a
        // rejected argument leaves nothing attached.
        Validate.notNull(editor, "The Editor should not be null");
        Validate.notNull(syntaxPane, "The SyntaxTextPaneMultiView should not be null");
        Validate.notNull(cmdManager, "The CmdManager should not be null");

        this.fSyntaxPane = syntaxPane;
        this.fEditor = editor;

        // Register our STP hooks.
        getSyntaxPane().addViewHierarchyChangeListener(fViewHierarchyChangeListener);

        this.fCmdManager = cmdManager;

        // The provider must exist before it is added to the left panel below; adding it last means
        // every listener is in place before any view is requested.
        this.fBreakpointMarginViewProvider = createViewProvider();

        // adds the EventListeners to respond to the Editor and the CmdManager.
        this.fEditor.addEventListener(fEditorEventListener);
        this.fCmdManager.addListener(fCommandLineListener);

        this.fSyntaxPane.addToLeftPanel(fBreakpointMarginViewProvider, BorderLayout.WEST);
    }

    /**
     * The provider leaves the panel first, so no getView can create a new view after the views are
     * disposed.
     */
    public void dispose() {
        fSyntaxPane.removeFromLeftPanel(fBreakpointMarginViewProvider);
        fBreakpointMarginViewProvider = null;

        // Clean up listeners.
        this.fEditor.removeEventListener(fEditorEventListener);
        this.fCmdManager.removeListener(fCommandLineListener);

        // The margin owns the CmdManager it was given; after dispose the caller must not use it.
        this.fCmdManager.dispose();

        disposeBreakpointViews();

        getSyntaxPane().removeViewHierarchyChangeListener(fViewHierarchyChangeListener);
    }

    private void disposeBreakpointViews() {
        // The disposed views stay in the map.
        for (BreakpointView view :  getBreakpointViews().values()) {
            view.dispose();
        }
    }

    private ViewProvider createViewProvider() {
        return new ViewProvider() {
            @Override
            public Component getView(ViewProviderKey id) {
                // Creates the view on its first request, so the lookup below never yields null.
                createAndAddBreakpointMarginIfNecessary(id);
                return getBreakpointViews().get(id).getComponent();
            }

            @Override
            public Component clearView(ViewProviderKey id) {
                // Writes go to the field directly because getBreakpointViews returns a read-only
                // map. An unknown key returns null.
                BreakpointView view = fBreakpointViews.remove(id);
                if (view != null) {
                    view.dispose();
                }
                return view == null ? null : view.getComponent();
            }
        };
    }

    private void createAndAddBreakpointMarginIfNecessary(ViewProviderKey id) {
        if (getBreakpointViews().get(id) == null) {
            BreakpointView<T> view = createBreakpointView(id);
            fBreakpointViews.put(id, view);
        }
    }

    /**
     * Factory method, allowing for a custom BreakpointView. 
     *
     * @param id unique identifier for the view to be created
     */
    protected abstract BreakpointView<T> createBreakpointView(ViewProviderKey id);

    /**
     * Factory method, allowing for a custom BreakpointModel
     *
     * @return - BreakpointModel with parameterization specified by subclasses
     */
    protected abstract BreakpointModel<T> createBreakpointModel();

    /**
     * Factory method allowing for customization of the context menu of the breakpoint margin.
     * @return ContextMenuListener for this margin
     */
    protected abstract ContextMenuListener createContextMenuListener();

    protected ContextMenuListener getContextMenuListener() {
        return fContextMenuListener;
    }

    /**
     * @return The <code>BreakpointModel</code> for this margin.
     */
    protected BreakpointModel<T> getBreakpointModel() {
        return fBreakpointModel;
    }

    /**
     * @return An unmodifiable map of the breakpoint views of this margin, by view key.
     */
    protected Map<ViewProviderKey, BreakpointView<T>> getBreakpointViews() {
        return Collections.unmodifiableMap(fBreakpointViews);
    }

    /**
     * Always true for every subclass, since the method is final.
     */
    public final boolean isActive() {
        return true;
    }

    /**
     * @return The <code>SyntaxTextPane</code> that is the backbone for this margin.
     */
    public STPInterface getSyntaxPane() {
        return this.fSyntaxPane;
    }

    /**
     * @return the cmdManager coupled with this margin
     */
    public CmdManager getCmdManager() {
        return this.fCmdManager;
    }

    public Editor getEditor() {
        return this.fEditor;
    }

    /**
     * Event listener for dirty state changes.
     */
    private EditorEventListener createEditorEventListener() {
        return new EditorEventListener() {
            public void eventOccurred(EditorEvent event) {
                // Only dirty-state changes matter. When the editor becomes clean, the CmdManager
                // is paused and restarted, and the margin goes live only while the editor is
                // clean.
                if (event.equals(EditorEvent.DIRTY_STATE_CHANGED)) {
                    if (!fEditor.isDirty()) {
                        fCmdManager.pause();
                        fCmdManager.restart();
                    }
                    setLive(!getEditor().isDirty());
                }
            }
        };
    }

    /**
     * Creates the listener for command line changes. Inserts and removals in the document
     * shift the breakpoints below the change.
     * @return cmdListener that adjusts and repaints the breakpoints
     */
    protected CmdManager.CmdLineListener createCommandLineListener() {
        return new CmdManager.CmdLineListener() {
            @Override
            public void commandLineChanged(int breakPointIndex, int commandLineOffset,
                                           DocumentEvent evt, boolean isActive) {
                // A null event or an attribute-only CHANGE is skipped, since neither moves any
                // line.
                if ((evt != null) && (!evt.getType().equals(DocumentEvent.EventType.CHANGE))) {
                    adjustAndRepaintBreakpoints(evt, isActive);
                }
            }
        };
    }

    /**
     * @param evt document change after which the breakpoints are adjusted and repainted
     * @param flag true for an insert, false for a removal
     */
    protected void adjustAndRepaintBreakpoints(final DocumentEvent evt, final boolean flag) {
        // Adjust before repainting so the views draw the new line numbers.
        adjustBreakpoints(evt, flag);
        repaintAll();
    }

    /**
     * Update lines numbers of breakpoints below any change.
     * 
     * @param evt the document change
     * @param flag true for an insert, false for a removal
     */
    private void adjustBreakpoints(DocumentEvent evt, boolean flag) {
        // The lines the event covers; breakpoints below them shift by the size of the insert or
        // removal.
        int startOffset = getSyntaxPane().getMinLineFromDocEvent(evt);
        int endOffset = getSyntaxPane().getMaxLineFromDocEvent(evt);
        // The adjusted result is wrapped in a new EventList that replaces the field, so listeners
        // on the previous list do not receive later changes, and a list fetched earlier from
        // getViewBreakpointList is no longer the current one.
        BreakpointAdjustmentUtils.EventType eventType = flag ? BreakpointAdjustmentUtils.EventType.INSERT
                                                             : BreakpointAdjustmentUtils.EventType.REMOVE;
        //noinspection unchecked
        fViewBreakpoints = GlazedLists.eventList(BreakpointAdjustmentUtils.adjustBreakpoints(fViewBreakpoints,
                                                                                startOffset,
                                                                                endOffset,
                                                                                getCmdManager(),
                                                                                eventType));
    }

    /**
     * Paint all the decorations and breakpoints for the margin.
     */
    protected void repaintAll() {
        for (BreakpointView view : getBreakpointViews().values()) {
            view.getComponent().repaint();
        }
    }

    /** @return The list of breakpoints to show in this view. */
    protected EventList<T> getViewBreakpointList() {
        // Null until a subclass calls setViewBreakpointList.
        return fViewBreakpoints;
    }

    /** @param breakpoints The list of breakpoints to use for this view. */
    protected void setViewBreakpointList(EventList<T> breakpoints) {
        this.fViewBreakpoints = breakpoints;
    }

    /**
     * Generically shared repaint code on list changes.
     */
    protected ListEventListener<T> createBreakpointsRepaintListener() {
        // Repaints every view on any list change, whatever the change.
        return new ListEventListener<T>() {
            public void listChanged(ListEvent<T> e) {
                repaintAll();
            }
        };
    }

    /**
     * Listens to view hierarchy changes that occur on the STP.
     */
    private ViewHierarchyChangeListener createViewHierarchyListener() {
        return new ViewHierarchyChangeListener() {
            @Override
            public void viewHierarchyChanged(ViewHierarchyChangeEvent evt) {
                // The event source must be a ViewProviderKey, or the cast throws
                // ClassCastException. Only views that already exist are repainted; none is created
                // here.
                ViewProviderKey id = (ViewProviderKey) evt.getSource();
                BreakpointView view = getBreakpointViews().get(id);
                if (view != null) {
                    view.getComponent().repaint();
                }
            }
        };
    }
}
