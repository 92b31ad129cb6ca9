/*
 * Represents one open editor document. The constructor builds its state, action manager, syntax
 * pane, breakpoint display and view, registers the last four as state listeners, and adds the
 * document to its active and parent machines. Titles, dirty marks and locking go through the
 * shared state, so the registered listeners learn of changes, while text, highlights and
 * breakpoints are forwarded to the syntax pane and breakpoint display. A static bounds array,
 * shared by all documents and by the desktop, remembers where the editor frame last was.
 */
package com.mathworks.toolbox.eml;

import javax.swing.SwingUtilities;

final class EMLDocumentApi {

    static final int INVALID_ID = -1;


    /**
     * Holds x, y, width and height for all documents; layout() returns this array itself, so
     * callers see later setLayout changes.
     */
    private static int[] sDeskPos = { 10, 5, 700, 500 };


    /**
     * Boxed once in the constructor; id() returns it, and dirty() passes it to the manager.
     */
    private Integer fId;
    private EMLMachineApi fActiveMachine;
    private EMLMachineApi fParentMachine;
    private String fTitle;
    private String fShortname;
    private EMLEditorViewContainer fView;
    private EMLEditorBreakpointDisplay fBreakpoints;
    private EMLEditorSyntaxPane fSyntaxPane;
    private EMLState fState;

    /**
     * Sets the debug arrow: 0 clears it, a negative line number uses the
     * alternate arrow kind at the absolute line.
     */
    void debuggerStopAt(int lineno) {
        if (lineno == 0) {
            fState.setDebugArrow(0, 0);
        } else if (lineno < 0) {
            fState.setDebugArrow(3, -lineno);
        } else {
            fState.setDebugArrow(1, lineno);
        }
    }

    /**
     * @return The integer array of run-time breakpoints, or null if there is
     *         no breakpoint display
     */
    int[] getRunBreakpoints() {
        int[] breaks = null;
        if (fBreakpoints != null) {
            breaks = fBreakpoints.getBreakpointArray();
        }
        return breaks;
    }

    /**
     * Passes the run-time breakpoints down to the breakpoint display.
     * 
     * @param bs
     *            Array of integers that represent breakpoints
     */
    void setRunBreakpoints(final int[] bs) {
        if (fBreakpoints != null) {
            // The second argument 0 selects the run-time set; setBuildBreakpoints passes 1 for the
            // build-time set.
            fBreakpoints.setBreakpointArray(bs, 0);
        } else {
            System.out.println("Warning: Unable to set breakpoints: " + fId);
        }
    }

    /**
     * @return The integer array of build-time breakpoints, or null if there is
     *         no breakpoint display
     */
    int[] getBuildBreakpoints() {
        int[] breaks = null;
        if (fBreakpoints != null) {
            breaks = fBreakpoints.getBuildTimeBreakpointArray();
        }
        return breaks;
    }

    /**
     * Passes the build-time breakpoints down to the breakpoint display.
     * 
     * @param bs
     *            Array of integers that represent breakpoints
     */
    void setBuildBreakpoints(final int[] bs) {
        if (fBreakpoints != null) {
            fBreakpoints.setBreakpointArray(bs, 1);
        } else {
            System.out.println("Warning: Unable to set breakpoints: " + fId);
        }
    }

    EMLDocumentApi(EMLMachineApi active, EMLMachineApi parent, int id,
                   String title, String shortname, String text,
                   int[] layout) {
        fActiveMachine = active;
        fParentMachine = parent;
        fId = new Integer(id);
        fTitle = title;
        fShortname = shortname;
        // Each new document writes its layout into the shared bounds, subject to setLayout's
        // minimums; the array needs at least four entries.
        setLayout(layout[0], layout[1], layout[2], layout[3]);
        fState = new EMLState(this);
        EMLActionManager actionManager = new EMLActionManager(this);
        fSyntaxPane = new EMLEditorSyntaxPane(this, actionManager);
        fBreakpoints = new EMLEditorBreakpointDisplay(fSyntaxPane, this, actionManager);
        fView = new EMLEditorViewContainer(this, actionManager, fSyntaxPane, fBreakpoints);

        // Register listeners
        fState.addListener(actionManager);
        fState.addListener(fSyntaxPane);
        fState.addListener(fBreakpoints);
        fState.addListener(fView);

        fActiveMachine.addDocument(this);
        fParentMachine.addChildDocument(this);

        // The initial text goes in without calling dirty, so neither the model nor the machine is
        // marked as changed.
        setText(text, false);
        fState.initialization_complete();
    }

    EMLMachineApi activeMachine() {
        return fActiveMachine;
    }

    EMLMachineApi parentMachine() {
        return fParentMachine;
    }
    
    Integer id() {
        return fId;
    }

    String getTitle() {
        if (fTitle == null) {
            fTitle = EMLEditorApi.getResourceString("editor.title");
        }
        return fTitle;
    }

    void setTitle(String title) {
        // getTitle fills in the default first, so passing the default title causes no change
        // event; a null title compares unequal, is stored, and the next getTitle falls back to the
        // default again.
        if (!getTitle().equals(title)) {
            fTitle = title;
            fState.changeTitle();
        }
    }

    String getShortName() {
        if (fShortname == null) {
            fShortname = EMLEditorApi.getResourceString("editor.shorttitle");
        }
        return fShortname;
    }

    void setShortName(String shortname) {
        if (!getShortName().equals(shortname)) {
            fShortname = shortname;
            fState.changeTitle();
        }
    }

    String getText() {
        if (fSyntaxPane != null) {
            return fSyntaxPane.myGetText();
        }
        return null;
    }

    void setText(String text, boolean setDocumentDirty) {
        // A dirty set first marks the model, the machine and the state, then uses mySetText;
        // otherwise dirty is skipped and nonDirtySetText is used.
        if (setDocumentDirty) {
            dirty();
        }
        if (setDocumentDirty) {
            fSyntaxPane.mySetText(text);
        } else {
            fSyntaxPane.nonDirtySetText(text);
        }
    }

    void toFront(boolean setFocus) {
        if (fSyntaxPane != null) {
            EMLDesktop eml_desktop = EMLDesktop.getInstance();
            eml_desktop.toFrontOfGroup(fView);
            eml_desktop.showClient(fView, null, setFocus);
        }
    }

    void gotoSymbolFirstExistence(String s) {
        if (fSyntaxPane != null) {
            fSyntaxPane.gotoFirstDefinition(s);
        }
    }

    void highlightError(final int posStart, final int posEnd) {
        if (fSyntaxPane != null) {
            // this can change the document state, so it has to be done in the event
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  fSyntaxPane.setHighlightArea(posStart, posEnd);
                }
              });
        }
    }

    void updateSubstring(int reason, int offset, String text) {
        // The document is dirtied even when there is no pane and the text is not applied.
        dirty();
        if (fSyntaxPane != null) {
            fSyntaxPane.updateSubstring(reason, offset, text);
        }
    }

    // SECTION: Layout
    static int[] layout() {        
        return sDeskPos;
    }

    static void setLayout(int x, int y, int width, int height) {
        // Positions must be positive and sizes at least 20 to be stored; for example, setLayout(0,
        // 40, 15, 300) keeps the old x and width and stores y = 40 and height = 300.
        if (x > 0)  {
            sDeskPos[0] = x;
        }
        if (y > 0) {
            sDeskPos[1] = y;
        }
        if (width >= 20) {
            sDeskPos[2] = width;
        }
        if (height >= 20) {
            sDeskPos[3] = height;
        }
    }

    /**
     * Passes the symbol's description to the editor pane to display as a
     * tooltip.
     */
    void displayTooltipSymbol(Object symbol_definition) {
        if (fSyntaxPane != null && symbol_definition != null) {
            // Only the symbol's toString text reaches the pane, and a null symbol is ignored.
            fSyntaxPane.setEMLTooltip(symbol_definition.toString());
        }
    }

    void close() {
        if (fState != null) {
            // Listeners are detached first, so the removals and the view close below no longer
            // notify the document's components through the state.
            fState.removeAllListeners();
        }
        EMLEditorApi.getInstance().localCloseDocument(this);
        fParentMachine.removeChildDocument(this);
        fActiveMachine.removeDocument(this);
        fView.close();
    }

    EMLState state() {
        return fState;
    }
    
    void lock() {
        fState.lock();
    }

    void unlock() {
        // Scripts stay locked unless the editor allows script editing
        if (parentMachine().isScript() && !EMLEditorApi.editorHandle().isScriptEditable()) {
             return;
        }
        fState.unlock();
    }

    void changeActiveInstance(EMLMachineApi new_active_instance) {
        EMLMachineApi old_active_instance = activeMachine();
        // For the same machine nothing changes; otherwise the document leaves the old machine
        // before joining the new one, so it moves rather than being held by both.
        if (old_active_instance == new_active_instance) {
            return;
        }
        old_active_instance.removeDocument(this);
        fActiveMachine = new_active_instance;
        new_active_instance.addDocument(this);
    }
    
    void clean() {
        fState.makeDocumentClean();
    }

    void dirty() {
        // The manager is told only while the state reports the model as not dirty, whereas the
        // machine and the document state are dirtied on every call.
        if(!fState.isModelDirty()) {
            // Dirty the model.
            EMLMan.model_dirty(this.id());
        }
        // Dirty the machine and the document state
        activeMachine().dirty();
        fState.makeDocumentDirty();
    }

    boolean isDirty() {
        // With no state, the document counts as dirty.
        boolean ret_val = true;
        if (fState != null) {
            ret_val = fState.isDocumentDirty();
        }
        return ret_val;
    }

}
