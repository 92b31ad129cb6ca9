package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.workspace.ISimpleVariableProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.spreadsheet.SpreadsheetDTMenuBar;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Creates the default menu bar for DT.
 * 
 */
public class MatlabArrayDTMenuBar extends SpreadsheetDTMenuBar {
    
    //Instance members
    private IGraphableInfoProvider fGIP = null;
    private ISimpleVariableProvider fSVP = null;
    private MJMenu fGraphicsMenu = null;
    private ActionListener fGraphingActionsListener;
    
    /**
     * The action command string that should be used when this menu causes
     * actionPerformed to be called on an ActionListener that is added using
     * addActionListener. This String uniquely identifies the reason for the
     * triggered event to be this menu's contents changing.
     * @see #addActionListener(ActionListener)
     */
    public static final String MENU_CONTENTS_CHANGED = "MENU_CONTENTS_CHANGED";
    
    //Constants
    private static final String RESDIR = "/com/mathworks/mlwidgets/array/resources/";

    /**
     * Creates the default menu bar for the dft model. An Open Selection
     * action and an Extract Selection action are added to the Edit menu.
     * @param src The dft model
     */
    public MatlabArrayDTMenuBar(Object src) {
        // Delegates with a null parent name, so no Go Up item is added to the View menu.
        this(src, null);
    }

    /**
     * Creates the default menu bar for the dft model. An Open Selection
     * action and an Extract Selection action are added to the Edit menu.
     * This constructor also takes a String argument representing the parent
     * structure; if it is not null, a Go Up action is added to the View menu.
     * @param src The dft model
     * @param upVarName The parent structure, may be null
     */
    public MatlabArrayDTMenuBar(Object src, String upVarName) {
        super(src);

        //View menu
        MJMenu viewMenu = new MJMenu(ArrayUtils.getResource("menu.view"));
        viewMenu.setName("View");
        add(viewMenu);

        // Starts empty so that a Formats submenu with no entries is still valid if the source
        // supplies none.
        MJAbstractAction[] formatActions = new MJAbstractAction[0];
        if (src instanceof ArrayTable) {
            formatActions = ((ArrayTable)src).getFormatActions();
        } else {
            // A source that is not an ArrayTable gets one disabled placeholder per supported
            // format. The Formats submenu still lists every format but does nothing.
            String[] formatStrings = MatlabFormatFactory.SUPPORTED_FORMAT_STRINGS;
            formatActions = new MJAbstractAction[formatStrings.length];
            for (int i=0;i<formatStrings.length;i++) {
                formatActions[i] = new FormatAction(formatStrings[i]);
                formatActions[i].setEnabled(false);
            }
        }

        MJMenu formatMenu = new MJMenu(ArrayUtils.getResource("menu.arrayFormat"));
        formatMenu.setName("Formats");
        viewMenu.add(formatMenu);
        
        for (int i=0;i<formatActions.length;i++) 
            formatMenu.add(new MJCheckBoxMenuItem(formatActions[i]));
            
        if (upVarName != null) viewMenu.add(new UpAction(upVarName));
            
        //Graphics menu
        if (src instanceof IGraphableInfoProvider) {
            fGIP = (IGraphableInfoProvider)src;
            fGraphicsMenu = new MJMenu(ArrayUtils.getResource("menu.graphics"));
            fGraphicsMenu.setName("Graphics");
            add(fGraphicsMenu);
            // The Graphics menu is rebuilt each time the graphable selection settles. This needs
            // fGIP to be set before the listener is added.
            fGIP.addGraphableSelectionListener(new GraphSelListener());
        }
        
        if (src instanceof ISimpleVariableProvider)  {
            fSVP = (ISimpleVariableProvider)src;
        } 
            
        
        //Edit menu
        Action openSelAction = null;
		// Without a selection opener, a disabled placeholder takes the same slot in the Edit menu.
		if (src instanceof ISelectionOpenerProvider) {
			openSelAction = ((ISelectionOpenerProvider)src).getSelectionOpenerAction();
		} else {
			openSelAction = new DummySOAction();
		}
		fEditMenu.add(openSelAction);
		// ExtractAction must be built after fSVP is assigned above, because its constructor
		// registers with fSVP and reads from it.
		fEditMenu.add(new ExtractAction());

    	//Populate the graphics menu
        configureGraphicsMenu();

    }
      
    /**
     * Listeners receive MENU_CONTENTS_CHANGED whenever the Graphics menu is rebuilt or the extract
     * action is reconfigured. AWTEventMulticaster handles a null chain.
     */
    public void addActionListener(ActionListener listener) {
    	fGraphingActionsListener = AWTEventMulticaster.add(fGraphingActionsListener, listener);
    }
    
    public void removeActionListener(ActionListener listener) {
    	fGraphingActionsListener = AWTEventMulticaster.remove(fGraphingActionsListener, listener);
   	}
    
    private void configureGraphicsMenu() {
        if (fGraphicsMenu != null) {
            // Clears the menu first so repeated rebuilds replace the items instead of appending to
            // them.
            fGraphicsMenu.removeAll();
            fGraphicsMenu.add(GraphingActionFactory.getNewFigureAction());
            fGraphicsMenu.add(GraphingActionFactory.getNewPlotToolAction());
            MJAbstractAction[] graphingActions = GraphingActionFactory.getGraphingActions(fGIP.getGraphableNames(), fGIP.getGraphableSizes(), 
                    fGIP.getGraphableClasses(), true);
            // The separator is added only when graphing actions follow it, so no trailing
            // separator is left.
            if (graphingActions != null && graphingActions.length > 0 ) {
                fGraphicsMenu.addSeparator();
                for (int i = 0; i < graphingActions.length; i++) {
                    fGraphicsMenu.add(graphingActions[i]);
                }
            }
            Action morePlotsAction = fGIP.getMorePlotsAction();
            if (morePlotsAction != null) {
                fGraphicsMenu.addSeparator();
                fGraphicsMenu.add(morePlotsAction);
            }
            // The event source is this menu bar. The one fired from ExtractAction uses the action
            // as its source.
            if (fGraphingActionsListener != null) {
            	fGraphingActionsListener.actionPerformed(
            			new ActionEvent(this, ActionEvent.ACTION_PERFORMED, MENU_CONTENTS_CHANGED));
            }

        }
    }

    class GraphSelListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent s) {
            // Intermediate adjusting events are ignored, so the menu is rebuilt once per finished
            // selection change.
            if (! s.getValueIsAdjusting()) {
                configureGraphicsMenu();
            }
        }
    }
    
    //Placeholder format action used when the source is not an ArrayTable
    static class FormatAction extends MJAbstractAction {
        FormatAction(String formatString) {
            super(formatString);
        }

        public void actionPerformed(ActionEvent evt) {
        }
    }

    static class UpAction extends MJAbstractAction {
        private String upVarName;
        public UpAction(String upVarName) {
            super(ArrayUtils.getResource("menu.goUp"));
            this.upVarName = upVarName;

            setTip(ArrayUtils.getResource("tip.goUp"));
            setComponentName("GoUp");
	        setButtonOnlyIcon(new ImageIcon(getClass().getResource(RESDIR + "array_up.gif")));

            // Keeps the text before the last '.', '(' or '{'. For example, "s.a(2)" becomes "s.a",
            // and "c{1}.f" becomes "c{1}". A name with none of these becomes null, which leaves
            // the action disabled.
            if (this.upVarName!=null) {
                //Truncates at the last '(', '{' or '.' character
                int lastDotIdx = this.upVarName.lastIndexOf('.');
                int lastCurlyIdx = this.upVarName.lastIndexOf('{');
                int lastParenIdx = this.upVarName.lastIndexOf('(');
                int m = Math.max(lastParenIdx, lastDotIdx);
                m = Math.max(m, lastCurlyIdx);

                if (m!=-1) {
                    this.upVarName = this.upVarName.substring(0, m);                
                } else {
                    this.upVarName = null;
                }
            }
            setEnabled(this.upVarName!=null);
        }

        public void actionPerformed(ActionEvent e) {
            if (this.upVarName!=null) {
                WorkspaceCommands.openVariable(this.upVarName);
            }
        }
    }

    //Action which serves as a placeholder when there is no Selection Opener.
	static class DummySOAction extends MJAbstractAction {

		public DummySOAction() {
			super(ArrayUtils.getResource("menu.openCell"));
			setTip(ArrayUtils.getResource("tip.openCell"));
			setComponentName("OpenCell");
	        // The placeholder still carries the menu-shortcut E accelerator, but it stays
	        // disabled.
	        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
                        		
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
		}
	}


    
    //Inner class to process extract from selection properly
    class ExtractAction extends MJAbstractAction implements ListSelectionListener {
        public ExtractAction() {
            super(ArrayUtils.getResource("menu.createFromSelection"));
            setTip(ArrayUtils.getResource("tip.createFromSelection"));
            setComponentName("CreateVarFromSel");
            // Selection changes in fSVP re-run configureExtractAction through valueChanged.
            if (fSVP != null) {
                fSVP.addSimpleVariableListener(this);
            }
            setEnabled(false);
            configureExtractAction();
        }

        public void valueChanged(ListSelectionEvent s) {
            if (! s.getValueIsAdjusting()) {
                configureExtractAction();
            }
       }

        private void configureExtractAction() {
            if (fSVP != null) {
                // Uses the first non-null of variable, expression and literal. The action is
                // enabled only when one of them exists.
                SimpleVariableDefinition sv = fSVP.getSimpleVariableDefinition();
                String def = sv.getVariable();
                if (def == null)
                    def = sv.getExpression();
                if (def == null)
                    def = sv.getLiteral();
                this.setEnabled(def != null);
                // Fires on every settled selection change, whether or not the enabled state
                // actually changed.
                if (fGraphingActionsListener != null) {
                	fGraphingActionsListener.actionPerformed(
                			new ActionEvent(this, ActionEvent.ACTION_PERFORMED, MENU_CONTENTS_CHANGED));
                }

            }
       }

        /**
         * Reads the definition again at click time, so the value created matches the current
         * selection.
         */
        public void actionPerformed(ActionEvent e) {
            if (fSVP != null) {
                SimpleVariableDefinition sv = fSVP.getSimpleVariableDefinition();
                String def = sv.getVariable();
                if (def == null)
                    def = sv.getExpression();
                if (def == null)
                    def = sv.getLiteral();
                if (def != null)
                    WorkspaceCommands.createVariableUsingValue(def);
            } 
        }
    }

	/**
	 * Drops the references to the menu and providers. The menu bar should not be reused
	 * afterwards.
	 */
	public void cleanup() {
		dispose();
		fGraphicsMenu = null;
		fGIP = null;
		fSVP = null;
		super.cleanup();
	}    
}
