/*
 * Builds the desktop client that hosts one EML document's editor: the syntax pane in the centre
 * with the breakpoint display and execution-arrow display to its left, plus toolbar, menu bar and
 * a status bar. The container, its status bar and the arrow display all listen to the document's
 * state, so state events drive visibility, titles, status text and the debug arrow. The
 * constructor adds the client to EMLDesktop as its last step. close removes the client, then
 * releases the toolbar, menus, pane and arrow display on the event queue. A class-wide preference
 * listener reloads key bindings when the binding scheme changes.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class EMLEditorViewContainer extends DTClientBase
    implements EMLStateListener
{
    private EMLDocumentApi fDocumentApi;
    private boolean fSingleMode = true;
    private EMLEditorSyntaxPane fPane;

    private EMLEditorExecutionArrowDisplay fExecutionArrowDisplay;
    private MJToolBar fToolBar;
    private MJMenuBar fMenuBar;

    /**
     * Runs once when the class loads, so a single listener serves every container and reloads
     * bindings through the static loadKeyBindings.
     */
    static
    {
        Prefs.addListener( new PrefListener()
        {
            public void prefChanged( PrefEvent pe )
            {
                if(pe.getPrefKey().equals("EditorKeyBindingScheme"))
                    EMLActionManager.loadKeyBindings();
            }
        }, "EditorKeyBindingScheme");
    }

    /**
     * fPane must be set before createEditorPanel, which reads it, and addToEMLDesktop comes last
     * so the client is complete when the desktop receives it. fListener, a field initializer, is
     * already set by then because initializers run right after super().
     */
    EMLEditorViewContainer(EMLDocumentApi doc, EMLActionManager mgr,
                           EMLEditorSyntaxPane pane, EMLEditorBreakpointDisplay bpd)
    {
        super();
        fDocumentApi = doc;
	fPane = pane;

        MJPanel fullPanel = createEditorPanel(bpd);

        setLayout(new BorderLayout());
        add(fullPanel, "Center");

        setShortTitle(fDocumentApi.getShortName());

        fToolBar = mgr.createToolBar();
        fMenuBar = mgr.createMenuBar();
        setToolBar(fToolBar);
        setMenuBar(fMenuBar);
        EMLStatusBar sb = new EMLStatusBar();
        // The status bar follows state events for its message and the pane's focus and caret
        // events for its line and column.
        fDocumentApi.state().addListener(sb);
        setStatusBar(sb);

        fPane.addFocusListener(sb);
        fPane.addCaretListener(sb);

        vetoClose();
        setMultipleInstances(true);

        setGroup(EMLEditorApi.getResourceString("editor.title"));
        
        addToEMLDesktop();           
    }
    
    
    private MJPanel createEditorPanel(EMLEditorBreakpointDisplay bpd)
    {
        MJPanel panel = new MJPanel(new BorderLayout(0,0));
        
        panel.add(fPane.getComponentsToDisplay(), "Center");
        
        // place the breakpoint display and the
        // execution arrow display on either side

        MJPanel leftSidePanel = new MJPanel(new BorderLayout());
        leftSidePanel.add(bpd, "West");
        // The left panel holds the breakpoint display on its west side and, once added below, the
        // arrow display on its east side.
        fPane.setLeftPanel(leftSidePanel);
        
        fExecutionArrowDisplay = new EMLEditorExecutionArrowDisplay
            (fPane);

        leftSidePanel.add(fExecutionArrowDisplay, "East");
        // Registers the arrow display so debug-arrow changes in the document state reach the
        // gutter.
        fDocumentApi.state().addListener(fExecutionArrowDisplay);

        panel.setBorder(new TitledBorder(
                            BorderFactory.createLineBorder(SystemColor.controlText, 1), ""));
        
        return panel;
    }
    
    private void addToEMLDesktop()
    {
        DTLocation loc;
        // Single mode docks the client at location 1; otherwise it opens as an external window.
        if (fSingleMode)
            loc = DTLocation.create(1);
        else
            loc = DTLocation.createExternal();

        EMLDesktop.getInstance().addClient(this,
                                           fDocumentApi.getTitle(),
                                           false,
                                           loc,
                                           true,
                                           fListener);
        // Deferred to the event queue so focus is requested only after the current event,
        // including the desktop add, has finished.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() { fPane.requestFocus(); }
            });
    }

    void close() 
    {
        EMLDesktop.getInstance().removeClient(this);
	// Cleanup is queued after the removal, so events already pending for this client run before
	// its parts are disposed.
	SwingUtilities.invokeLater(new Runnable() {
		public void run() { cleanup();}
	    });
    }
      
    /**
     * Each part is null-checked, so cleanup tolerates a partly built container.
     */
    private void cleanup()
    {
	if (fExecutionArrowDisplay != null) {
	    fExecutionArrowDisplay.cleanup();
	}
        if(fToolBar != null) {
            fToolBar.dispose();
        }
	if(fMenuBar != null) {
            fMenuBar.dispose();
        }
        if (fPane != null) {
            fPane.cleanup();
        }
    }

    /*
     * Opens the help for the document's functions.
     */

    void help() 
    {
        EMLMan.eml_functions_help(fDocumentApi.id());
    }


    /**
     * Shows a status message built from the document state, plus the caret's line and column.
     */
    class EMLStatusBar extends MJStatusBar
        implements EMLStateListener, FocusListener, CaretListener
    {
        private LabeledField fRowColStatusValue;
        private Field fStatusLabel;

	EMLStatusBar() 
        {
            super();
            // Two labelled slots, "Ln " and "Col ", each 30 pixels wide, filled by updateLocation.
            String[] labels = new String[]{"Ln ", "Col "};
            int[] widths = new int[]{30,30};
            fRowColStatusValue = new LabeledField(labels, widths, true);
            fStatusLabel = new Field(250, true);
            fStatusLabel.setText(EMLEditorApi.getResourceString("status.ready"));
            add(fStatusLabel, "West");
            add(fRowColStatusValue,"West");
	}


        private void updateLocation() {
            fRowColStatusValue.setValue(0, fPane.getCurrentLine()+1);
            fRowColStatusValue.setValue(1, fPane.getCurrentColumn()+1);
            repaint();
        }

        public void focusGained( FocusEvent e )
        {
            updateLocation();
        }
        public void focusLost( FocusEvent e )
        {
        }

        public void caretUpdate(CaretEvent e)
        {
            updateLocation();
        }

        public void emlStateChanged(EMLStateEvent e) 
        {
            EMLState state = e.state();
	       
	    // Rebuilds the message only on UI-state or lock changes, so other events leave the text as
	    // it is.
	    if (e.hasUIStateChanged() || e.hasLockChanged()) {

                String mainText = "";
                String stateText;
                // Maps the numeric UI state to a resource key; 4 and 5 share the paused text, and
                // any unlisted value shows the error text.
                switch (state.getUIState()) {
                case 1:
                    stateText = "status.ready";
                    break;
                case 3:
                    stateText = "status.init";
                    break;
                case 2:
                    stateText = "status.running";
                    break;
                case 4:
                case 5:
                    stateText = "status.runPaused";
                    break;
                case 6:
                    stateText = "status.buildPaused";
                    break;
                case 0:
                    stateText = "status.hidden";
                    break;
                default:
                    stateText = "status.error";
                    break;
                }
                mainText = EMLEditorApi.getResourceString(stateText);

                // Each flag appends its own parenthesised suffix, e.g. a locked document in
                // debugging gets "<ready text> (<locked text>) (<debugging text>)"; the
                // library-link suffix takes precedence over the library one.
                if (state.isLocked())
                    mainText += " (" + EMLEditorApi.getResourceString("status.locked") + ")";
                if (state.inDebugging())
                    mainText += " (" + EMLEditorApi.getResourceString("status.debugging") + ")";
                if (state.isLibraryLink())
                    mainText += " (" + EMLEditorApi.getResourceString("status.link") + ")";
                else if (state.isLibrary())
                    mainText += " (" + EMLEditorApi.getResourceString("status.library") + ")";

                fStatusLabel.setText(mainText);
		
	    }

	    if (e.hasTitleChanged()) {
		setShortTitle(e.document().getShortName());
		setTitle(e.document().getTitle());
	    }
	}
    }


   /**
    * Passed to EMLDesktop in addToEMLDesktop so the container hears when this client is activated
    * or closed.
    */
   private DTClientListener fListener = new DTClientAdapter()
    {
        public void clientActivating(DTClientEvent e)
        {
            // On activation, asks EMLMan to refresh the UI state of the document's active machine,
            // when there is one.
            if (fDocumentApi != null &&
                fDocumentApi.activeMachine() != null)
                EMLMan.update_ui_state(fDocumentApi.activeMachine().id());
        }

        public void clientClosing(DTClientEvent e)
        {
            EMLEditorViewContainer container =
                (EMLEditorViewContainer)e.getClient();
            EMLDesktop eml = EMLDesktop.getInstance();
            DTLocation location = eml.getClientLocation(container);
            // A client the desktop holds no location for is left alone; otherwise EMLMan is asked
            // to close the document's UI.
            if (location==null) return;

            EMLMan.close_ui(fDocumentApi.id());
            
        }
    };

    /**
     * Keeps desktop visibility in step with the state's hidden flag and focuses the pane when the
     * client is shown again. While the model is dirty it appends "*" to the title, e.g. "chart"
     * becomes "chart*".
     */
    public void emlStateChanged(EMLStateEvent e)
    {
        EMLState state = e.state();
	
	EMLDesktop eml = EMLDesktop.getInstance();
	boolean isVisible = eml.isClientShowing(this);
	boolean isHidden = state.isHidden();
	
	if (isVisible && isHidden) {
	    eml.hideClient(this);
	}
	else if (!isVisible && !isHidden) {
	    eml.showClient(this, null, true);
	    fPane.requestFocus();
	}

        if (e.hasTitleChanged() || e.hasDirtyChanged()) {
            if (state.isModelDirty()) {
                setTitle(state.document().getTitle() + "*");
            }
            else {
                setTitle(state.document().getTitle());
            }
        }
    }
}
