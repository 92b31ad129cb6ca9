/*
 * Builds and holds the Swing actions, menu bar and toolbar for one EML document, and keeps each
 * action's enabled flag, tooltip and label in step with that document's state. The constructor
 * loads the key-binding XML into the shared registry, then creates the file, debug, simulation and
 * tools actions; most of these register themselves as state listeners and recompute their enabled
 * flag on each EMLStateEvent. Editing and breakpoint actions are supplied later by the syntax pane
 * and breakpoint display through createSyntaxPaneActions and createBreakpointActions. Both must
 * run before createMenuBar and createToolBar, which dereference those fields. When triggered, the
 * actions issue static EMLMan commands with either the document id or the active machine id.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.binding.KeyBinding;
import com.mathworks.mwswing.binding.KeyBindingCollection;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.mwswing.desk.DTChildAction;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

class EMLActionManager implements ActionListener, EMLStateListener {
	/**
	 * Icon directory built by joining the EMLMan root straight onto a relative path, so the root
	 * string must already end in a separator.
	 */
	final private static String sEMLIconPath = EMLMan.getMatlabRoot() + "toolbox/eml/resources/";
	/**
	 * Second icon directory, used for the pause, open, save, print, model-explorer and up icons.
	 */
	final private static String sSimIconPath = EMLMan.getMatlabRoot() + "toolbox/shared/dastudio/resources/";

	/**
	 * Filled only by createSyntaxPaneActions, so these stay null until the pane hands them over.
	 */
	private MJAbstractAction fUpdateSfScriptAction;
	private MJAbstractAction fCutAction;
	private MJAbstractAction fCopyAction;
	private MJAbstractAction fPasteAction;
	private MJAbstractAction fUndoAction;
	private MJAbstractAction fRedoAction;
	private MJAbstractAction fSelectAllAction;
	private MJAbstractAction fFindAction;
	private MJAbstractAction fGotoAction;
	private MJAbstractAction fEvalSelectionAction;
	private MJAbstractAction fCommentAction;
	private MJAbstractAction fUnCommentAction;

	/**
	 * Most of these are filled by the constructor through the lazy getters. The two breakpoint
	 * actions are set by createBreakpointActions instead.
	 */
	private MJAbstractAction fBuildAction;
	private MJAbstractAction fExplorerAction;
	private MJAbstractAction fGotoEditorAction;
	private MJAbstractAction fStartSimAction;
	private MJAbstractAction fStopSimAction;
	private MJAbstractAction fNewModelAction;
	private MJAbstractAction fOpenModelAction;
	private MJAbstractAction fSaveModelAction;
	private MJAbstractAction fExitMatlabAction;
	private MJAbstractAction fCloseAllAction;
	private MJAbstractAction fCloseBufferAction;
	private MJAbstractAction fPreferencesAction;
	private MJAbstractAction fPrintAction;
	private MJAbstractAction fExportAsMfileAction;
	private MJAbstractAction fImportMfileAction;
	private MJAbstractAction fSaveAsModelAction;
	private MJAbstractAction fToggleBkptAction;
	private MJAbstractAction fClearAllBkptAction;
	private MJAbstractAction fDebugStepAction;
	private MJAbstractAction fDebugRunAction;
	private MJAbstractAction fDebugExitAction;
	private MJAbstractAction fDebugStepInAction;
	private MJAbstractAction fDebugStepOutAction;
	private MJAbstractAction fCloseLastAction;
	private MJAbstractAction fSmartIndentAction;
	private MJAbstractAction fUnindentAction;
	private MJAbstractAction fIndentAction;

	private MJMenuItem fCloseMenuItem;
	private MJMenuItem fPrintMenuItem;
	private MJMenuItem fNewModelMenuItem;
	private MJMenuItem fExportAsMfileMenuItem;
	private MJMenuItem fSaveModelMenuItem;
	private MJMenuItem fSaveAsModelMenuItem;
	private MJMenuItem fPreferencesMenuItem;
	private MJMenuItem fExitMatlabMenuItem;
	private MJMenuItem fImportMfileMenuItem;
	private MJMenuItem fCloseAllMenuItem;

	private MJMenu fFileMenu;
	private MJMenu fToolsMenu;
	private MJMenu fEditMenu;
	private MJMenu fTextMenu;

	private EMLDocumentApi  fDocumentApi;


	private boolean fBtnUndoState;
	private boolean fBtnRedoState;
	private boolean fBtnCutState;
	private boolean fBtnCopyState;
	private boolean fBtnPasteState;
	private boolean fBtnGotoEditorState;
	private boolean fBtnGotoExplorerState;
	private boolean fApplyButtonState;

	/**
	 * Single lookup point shared by the outer class and all inner action classes; it delegates to
	 * EMLEditorApi.
	 */
	private static String getResourceString(String key) {
		return EMLEditorApi.getResourceString(key);
	}

	/**
	 * Creates the action manager for the given document.
	 * @param documentApi
	 */
	EMLActionManager(EMLDocumentApi documentApi) {
		// Every inner action reads state(), id() and activeMachine() from this document, so it
		// must be set before any action is constructed.
		fDocumentApi = documentApi;
		// Loaded before the actions are created, so setCommandKey sees the configured bindings.
		loadKeyBindings();
		// Each getter creates an action only when its field is null; since all fields are null at
		// this point, every call here builds a new instance. The casts hold because each getter
		// returns an MJAbstractAction subclass.
		fNewModelAction = (MJAbstractAction)getNewModelAction();
		fOpenModelAction = (MJAbstractAction)getOpenModelAction();
		fSaveModelAction = (MJAbstractAction)getSaveModelAction();
		fCloseAllAction = (MJAbstractAction)getCloseAllAction();
		fCloseBufferAction = (MJAbstractAction)getCloseBufferAction();
		fPreferencesAction = (MJAbstractAction)getPreferencesAction();
		fSaveAsModelAction = (MJAbstractAction)getSaveAsModelAction();
		fExportAsMfileAction = (MJAbstractAction)getExportAsMfileAction();
		fImportMfileAction= (MJAbstractAction)getImportMfileAction();
		fDebugStepAction = (MJAbstractAction)getDebugStepAction();
		fDebugRunAction = (MJAbstractAction)getDebugRunAction();
		fDebugStepInAction = (MJAbstractAction)getDebugStepInAction();
		fDebugStepOutAction = (MJAbstractAction)getDebugStepOutAction();
		fDebugExitAction = (MJAbstractAction)getDebugExitAction();
		fCloseLastAction = (MJAbstractAction)getCloseLastAction();
		// Unlike the cached getters, these three build a new action on every call. The instances
		// stored here are the ones placed in the menus and toolbar.
		fExplorerAction = (MJAbstractAction)getExploreAction();
		fGotoEditorAction = (MJAbstractAction)getGoToEditorAction();
		fBuildAction = (MJAbstractAction)getBuildAction();
		fStartSimAction = (MJAbstractAction)getStartSimAction();
		fStopSimAction = (MJAbstractAction)getStopSimAction();	
		fDocumentApi.state().addListener(this);
	}

	/**
	 * Takes over the actions provided by the EML syntax pane.
	 */
	void createSyntaxPaneActions(final EMLEditorSyntaxPane pane) {
		this.addComponentActions(pane);
		// The menu builder calls setName directly on the find, go-to, comment, uncomment and exit
		// actions, so the pane must return non-null values for those five. The other pane actions
		// pass through the null-skipping addAction.
		fCutAction = pane.getCutAction();
		fCopyAction = pane.getCopyAction();
		fPasteAction = pane.getPasteAction();
		fUndoAction = pane.getUndoAction();
		fRedoAction = pane.getRedoAction();
		fSelectAllAction = pane.getSelectAllAction();
		fUpdateSfScriptAction = pane.getUpdateSfScriptAction();
		fFindAction = pane.getFindAction();
		fGotoAction = pane.getGoToAction();
		fEvalSelectionAction = pane.getEvalSelectionAction();
		fCommentAction = pane.getCommentAction();
		fUnCommentAction = pane.getUnCommentAction();
		fPrintAction = pane.getPrintAction();
		fExitMatlabAction = pane.getExitMatlabAction();
		fSmartIndentAction = pane.getSmartIndentAction();
		fUnindentAction = pane.getUnindentAction();
		fIndentAction = pane.getIndentAction();
	}

	/**
	 * Must run before createMenuBar and createToolBar, because both call methods on these two
	 * actions without a null check.
	 */
	void createBreakpointActions(final EMLEditorBreakpointDisplay disp) {
		fToggleBkptAction = disp.getToggleBkptAction();
		fClearAllBkptAction = disp.getClearAllBkptAction();
	}

	private void addComponentActions(final JComponent comp) {
		comp.getActionMap();
		if (fDebugStepAction != null) {
		}
	}

	public void actionPerformed(ActionEvent e) {
		e.getSource();
	}
	private int uiState() {
		return fDocumentApi.state().getUIState();
	}

	public void emlStateChanged(final EMLStateEvent sce) {
	}

	/**
	 * Tags the action with a component name, a command key and a fixed action context, then looks
	 * that component name up in the registry filled by loadKeyBindings. A binding found there
	 * replaces whatever accelerator the caller set beforehand. For example, CloseBufferAction sets
	 * menu-shortcut+W first; if the XML binds "Close" to a different stroke, that stroke wins.
	 * With no binding, the earlier accelerator stays.
	 */
	static void setCommandKey(final MJAbstractAction action, final String component, final String command) {
		action.setComponentName(component);
		action.putValue(Action.ACTION_COMMAND_KEY, command);
		action.putValue("ActionContext", "Embedded MATLAB Editor");
		final KeyBinding binding = KeyBindingRegistry.getInstance().getBindingFor(component, "Embedded MATLAB Editor");
		// A missing binding or an empty stroke list leaves the accelerator as the caller set it.
		// registerAccelerator still runs in that case.
		final List keyList = binding == null ? null : binding.fStrokeList;
		if (keyList != null && keyList.size() > 0) {

			final Object key = keyList.get(0);
			// The first binding is either a single stroke or a stroke sequence
			if (key instanceof List) {
				// A sequence is a nested List that is copied into a KeyStroke array, so every
				// element must be a KeyStroke.
				action.setAcceleratorSequence((KeyStroke[])((List)keyList.get(0)).toArray(new KeyStroke[0]));
			} else {
				action.setAccelerator((KeyStroke)key);
			}
		}
		// Runs whether or not a binding was found, so accelerators set directly in a constructor
		// are registered too.
		action.registerAccelerator();
	}

	/**
	 * Creates the action on the first call and returns the same instance afterwards. The cached
	 * getters below follow the same pattern.
	 */
	Action getNewModelAction() {
		if (fNewModelAction == null) {
			fNewModelAction = new NewModelAction();
		}
		return fNewModelAction;
	}

	Action getOpenModelAction() {
		if (fOpenModelAction == null) {
			fOpenModelAction = new OpenModelAction();
		}
		return fOpenModelAction;
	}

	Action getSaveModelAction() {
		if (fSaveModelAction == null) {
			fSaveModelAction = new SaveModelAction();
		}
		return fSaveModelAction;
	}

	Action getSaveAsModelAction() {
		if (fSaveAsModelAction == null) {
			fSaveAsModelAction = new SaveAsModelAction();
		}
		return fSaveAsModelAction;
	}

	Action getPreferencesAction() {
		if (fPreferencesAction == null) {
			fPreferencesAction = new PreferencesAction();
		}
		return fPreferencesAction;
	}

	Action getExportAsMfileAction() {
		if (fExportAsMfileAction == null) {
			fExportAsMfileAction = new ExportAsMfileAction();
		}
		return fExportAsMfileAction;
	}


	Action getImportMfileAction() {
		if (fImportMfileAction == null) {
			fImportMfileAction = new ImportMfileAction();
		}
		return fImportMfileAction;
	}

	Action getCloseAllAction() {
		if (fCloseAllAction == null) {
			fCloseAllAction = new CloseAllAction();
		}
		return fCloseAllAction;
	}
	
	Action getCloseBufferAction() {
		if (fCloseBufferAction == null) {
			fCloseBufferAction = new CloseBufferAction();
		}
		return fCloseBufferAction;
	}

	Action getStartSimAction() {
		if (fStartSimAction == null) {
			fStartSimAction = new StartSimAction();
		}
		return fStartSimAction;
	}

	Action getStopSimAction() {
		if (fStopSimAction == null) {
			fStopSimAction = new StopSimAction();
		}
		return fStopSimAction;
	}

	/**
	 * Not lazily created; returns null until createBreakpointActions has run.
	 */
	Action getToggleBkptAction() {
		return fToggleBkptAction;      
	}

	Action getClearAllBkptAction() {
		return fClearAllBkptAction;
	}

	Action getDebugStepAction() {
		if (fDebugStepAction == null ) {
			fDebugStepAction = new DebugStepAction();
		}
		return fDebugStepAction;
	}

	Action getDebugStepInAction() {
		if (fDebugStepInAction == null ) {
			fDebugStepInAction = new DebugStepInAction();
		}
		return fDebugStepInAction;

	}
	Action getDebugStepOutAction() {
		if (fDebugStepOutAction == null ) {
			fDebugStepOutAction = new DebugStepOutAction();
		}
		return fDebugStepOutAction;	
	}

	Action getDebugRunAction() {
		if (fDebugRunAction == null ) {
			fDebugRunAction = new DebugRunAction();
		}
		return fDebugRunAction;
	}

	Action getDebugExitAction() {
		if (fDebugExitAction == null ) {
			fDebugExitAction = new DebugExitAction();
		}
		return fDebugExitAction;
	}

	Action getCloseLastAction() {
		if (fCloseLastAction == null) {
			fCloseLastAction = new CloseLastAction();
		}
		return fCloseLastAction;
	}

	/**
	 * Builds a fresh action, and so a fresh state listener, on every call. Callers wanting the
	 * shared instance should use fBuildAction.
	 */
	Action getBuildAction() {
		return new BuildAction();
	}

	Action getExploreAction() {
		return new ExploreAction();
	}

	Action getGoToEditorAction() {
		return new GoToEditorAction();
	}

	/**
	 * Starts disabled and becomes enabled only while the state reports inDebuggingHere. Its F10
	 * accelerator is set directly, without setCommandKey, so the XML bindings never override it.
	 */
	class DebugStepAction extends MJAbstractAction implements EMLStateListener {
		DebugStepAction() {
			super();
			this.setTip(getResourceString("tooltips.step"));
			this.setName(getResourceString("tooltips.step"));
			this.setEnabled(false);
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
			fDocumentApi.state().addListener(this);
		}

		/**
		 * Prepares focus handling first, then sends the step command for the active machine's id
		 * rather than the document id.
		 */
		public void actionPerformed(ActionEvent event) {
			final EMLEditorApi viewer = EMLEditorApi.getInstance();
			viewer.prepareGrabFocusInDebugging();
			EMLMan.debugger_step(fDocumentApi.activeMachine().id());
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().inDebuggingHere());			
		}
	}

	class DebugStepInAction extends MJAbstractAction implements EMLStateListener {
		DebugStepInAction() {
			super();
			this.setTip(getResourceString("tooltips.stepin"));
			this.setName(getResourceString("tooltips.stepin"));
			this.setEnabled(false);
			// Leaves this action with no accelerator on macOS; step-out keeps Shift+F11 on every
			// platform.
			if (!PlatformInfo.isMacintosh()) {
				this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
			}
			fDocumentApi.state().addListener(this);
		}

		/**
		 * Follows the same focus-then-command order as the step action, but calls
		 * debugger_step_in.
		 */
		public void actionPerformed(ActionEvent event) {
			final EMLEditorApi viewer = EMLEditorApi.getInstance();
			viewer.prepareGrabFocusInDebugging();
			EMLMan.debugger_step_in(fDocumentApi.activeMachine().id());
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().inDebuggingHere());
		}
	}

	class DebugStepOutAction extends MJAbstractAction implements EMLStateListener {
		DebugStepOutAction() {
			super();
			this.setTip(getResourceString("tooltips.stepout"));
			this.setName(getResourceString("tooltips.stepout"));
			this.setEnabled(false);
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.SHIFT_MASK));
			fDocumentApi.state().addListener(this);
		}

		/**
		 * Follows the same focus-then-command order, but calls debugger_step_out.
		 */
		public void actionPerformed(ActionEvent event) {
			final EMLEditorApi viewer = EMLEditorApi.getInstance();
			viewer.prepareGrabFocusInDebugging();
			EMLMan.debugger_step_out(fDocumentApi.activeMachine().id());
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().inDebuggingHere());
		}
	}

	/**
	 * Sets only a tooltip and no name; createToolBar gives it an icon and it appears only on the
	 * toolbar.
	 */
	class DebugRunAction extends MJAbstractAction implements EMLStateListener {
		DebugRunAction() {
			super();
			this.setTip(getResourceString("tooltips.contdebug"));
			this.setEnabled(false);
			fDocumentApi.state().addListener(this);
		}

		/**
		 * Continues the debugger for the active machine. The run button shows this action only
		 * while debugging, because emlStateChanged disables it otherwise.
		 */
		public void actionPerformed(ActionEvent event) {
			final EMLEditorApi viewer = EMLEditorApi.getInstance();
			viewer.prepareGrabFocusInDebugging();
			EMLMan.debugger_continue(fDocumentApi.activeMachine().id());
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().inDebuggingHere());
		}
	}

	/**
	 * Its menu label is set later, in createMenuBar, from the same resource key used here for the
	 * tooltip.
	 */
	class DebugExitAction extends MJAbstractAction implements EMLStateListener {
		DebugExitAction() {
			super();
			this.setTip(getResourceString("debug.exit"));
			this.setEnabled(false);
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			final EMLEditorApi viewer = EMLEditorApi.getInstance();
			viewer.prepareGrabFocusInDebugging();
			EMLMan.debugger_stop(fDocumentApi.activeMachine().id());
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().inDebuggingHere());
		}
	}

	/**
	 * Starts disabled and listens to no state events. When triggered, it sends the same "close"
	 * desktop command as CloseAllAction.
	 */
	class CloseLastAction extends MJAbstractAction {
		CloseLastAction() {
			super();
			this.setEnabled(false);
		}

		public void actionPerformed(ActionEvent event) {
			EMLMan.manage_emldesktop("close");
		}
	}

	/**
	 * Routed through setCommandKey under the component name "Close", so an XML binding can replace
	 * its menu-shortcut+W default.
	 */
	class CloseBufferAction extends MJAbstractAction {
		CloseBufferAction() {
			super(getResourceString("menu.close"));
			final String componentName = "Close";
			final String commandKey = "CloseBuffer";
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
			this.setName(getResourceString("menu.close"));
			setCommandKey(this, componentName, commandKey);
		}

		public void actionPerformed(ActionEvent event) {
			final EMLDesktop desktop = EMLDesktop.getInstance();
			// Does nothing when the desktop has no selected client.
			final Component comp = desktop.getSelected();
			if (comp != null) {
				desktop.closeClient(comp);
			}
		}
	}

	/**
	 * One toolbar button whose meaning follows the UI state. For example, in state 2 a click sends
	 * "pause", and the state event switches the icon to pause.gif with the pause tooltip and
	 * label. For UI states not listed, a click does nothing and the icon and text keep their last
	 * values. It starts enabled, before any state event has arrived.
	 */
	class StartSimAction extends MJAbstractAction implements EMLStateListener {
		StartSimAction() {
			super();
			this.setTip(getResourceString("tooltips.startsim"));
			this.setEnabled(true);
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			// Reads the state at click time instead of using the label, so the command follows the
			// latest state even if the label has not been refreshed yet.
			switch (fDocumentApi.state().getUIState()) {
			case 1:
				EMLMan.sim_command(fDocumentApi.activeMachine().id(), "start");
				break;
			case 2:
				EMLMan.sim_command(fDocumentApi.activeMachine().id(), "pause");
				break;
			case 4:
				EMLMan.sim_command(fDocumentApi.activeMachine().id(), "continue");
				break;
			// States 5 and 6 both resume the debugger instead of sending a sim command.
			case 5:
			case 6:
				EMLMan.debugger_continue(fDocumentApi.activeMachine().id());
				break;
			default:
				break;
			}
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			final EMLState state = sce.state();
			// Icon, tooltip and name are replaced only on events that report a UI state change.
			// The enabled flag below is recomputed on every event.
			if (sce.hasUIStateChanged()) {
				switch (state.getUIState()) {
				case 1:
					setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "start.gif"));
					this.setTip(getResourceString("tooltips.startsim"));
					this.setName(getResourceString("debug.start"));
					break;
				case 2:
					setButtonOnlyIcon(new ImageIcon(sSimIconPath + "pause.gif"));
					this.setTip(getResourceString("tooltips.pausesim"));
					this.setName(getResourceString("debug.pause"));
					break;
				case 4:
					setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "start.gif"));
					this.setTip(getResourceString("tooltips.continuesim"));
					this.setName(getResourceString("debug.continue"));
					break;
				case 5:
				case 6:
					setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "start.gif"));
					this.setTip(getResourceString("tooltips.contdebug"));
					this.setName(getResourceString("debug.continue"));
					break;
				default: break;
				}
			}
			// Stays enabled while running so that the same button can act as pause.
			this.setEnabled(state.isRunnable() || state.isRunning());
		}
	}

	/**
	 * One button that either stops the simulation or exits debugging. It starts disabled until a
	 * state event reports isStoppable.
	 */
	class StopSimAction extends MJAbstractAction implements EMLStateListener {
		StopSimAction() {
			super();
			this.setTip(getResourceString("tooltips.stopsim"));
			this.setEnabled(false);
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			// The choice is made at click time: debugger_stop while debugging, otherwise the
			// "stop" sim command.
			if (fDocumentApi.state().inDebugging()) {
				EMLMan.debugger_stop(fDocumentApi.activeMachine().id());
			} else {
				EMLMan.sim_command(fDocumentApi.activeMachine().id(), "stop");
			}
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			final EMLState state = sce.state();
			this.setEnabled(state.isStoppable());
			// The tooltip is reset on every event, so it always matches the current debugging
			// flag.
			if (state.inDebugging()) {
				this.setTip(getResourceString("tooltips.exitdebug"));
			}
			else {
				this.setTip(getResourceString("tooltips.stopsim"));
			}
		}
	}

	/**
	 * Enabled only while idle. Its menu-shortcut+N default is set before setCommandKey, so an XML
	 * binding for "New" replaces it.
	 */
	class NewModelAction extends MJAbstractAction implements EMLStateListener {
		NewModelAction() {
			super(getResourceString("menu.newModel"));
			final String componentName = "New";
			final String commandKey = "NewModel";
			setTip(getResourceString("tooltips.newmodel"));
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
			this.setName(getResourceString("menu.newModel"));
			setCommandKey(this, componentName, commandKey);
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			// Model commands pass the document id, while the debug and sim commands pass the
			// active machine id.
			EMLMan.new_model(fDocumentApi.id());
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().isIdle());
		}
	}

	class OpenModelAction extends MJAbstractAction implements EMLStateListener {
		OpenModelAction() {
			super(getResourceString("menu.openModel"));
			final String componentName = "Open";
			final String commandKey = "OpenModel";
			setTip(getResourceString("tooltips.openmodel"));
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
			this.setName(getResourceString("menu.openModel"));
			setCommandKey(this, componentName, commandKey);
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			EMLMan.open_model(fDocumentApi.id());
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().isIdle());
		}
	}

	/**
	 * Enabled only when the document is both dirty and idle, so saving is blocked during a run
	 * even with unsaved changes.
	 */
	class SaveModelAction extends MJAbstractAction implements EMLStateListener {
		SaveModelAction() {
			super(getResourceString("menu.save"));
			final String componentName = "Save";
			final String commandKey = "SaveModel";
			setTip(getResourceString("tooltips.savemodel"));
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
			this.setName(getResourceString("menu.save"));
			setCommandKey(this, componentName, commandKey);
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			EMLMan.save_model(fDocumentApi.id());
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			final EMLState state = sce.state();
			this.setEnabled(state.isDirty() && state.isIdle());
		}
	}

	/**
	 * Has no default accelerator; a key is assigned only if the XML binds the component name
	 * "SaveAs".
	 */
	class SaveAsModelAction extends MJAbstractAction implements EMLStateListener {
		SaveAsModelAction() {
			super(getResourceString("menu.saveas"));
			final String componentName = "SaveAs";
			final String commandKey = "SaveAs";
			this.setName(getResourceString("menu.saveas"));
			setTip(getResourceString("tooltips.saveas"));
			setCommandKey(this, componentName, commandKey);
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			EMLMan.save_model_as(fDocumentApi.id());
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().isIdle());
		}
	}


	/**
	 * Enabled only while idle. When triggered, it opens the preferences dialog at the area named
	 * by a key in a separate resource bundle; ResourceBundle.getBundle throws
	 * MissingResourceException if that bundle or key is absent.
	 */
	class PreferencesAction extends MJAbstractAction implements EMLStateListener {
		PreferencesAction() {
			super(getResourceString("menu.preferences"));
			setTip(getResourceString("tooltips.preferences"));
			this.setName(getResourceString("menu.preferences"));
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			MLPrefsDialogServices.showPrefsDialog(ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs").getString("area.editordebugger"));
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().isIdle());
		}
	}

	/**
	 * Enabled only while idle; its label is assigned in createMenuBar.
	 */
	class ExportAsMfileAction extends MJAbstractAction implements EMLStateListener {
		ExportAsMfileAction() {
			super();
			setTip(getResourceString("tooltips.exportasm"));
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(ActionEvent event) {
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().isIdle());
		}
	}

	/**
	 * Enabled only while idle; its label is assigned in createMenuBar.
	 */
	class ImportMfileAction extends MJAbstractAction implements EMLStateListener {
		ImportMfileAction() {
			super();
			setTip(getResourceString("tooltips.importm"));
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(ActionEvent event) {
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().isIdle());
		}
	}


	/**
	 * Registers no state listener, so nothing in this class changes its enabled flag. When
	 * triggered, it sends the "close" desktop command.
	 */
	class CloseAllAction extends MJAbstractAction {
		CloseAllAction() {
			super();
			setTip(getResourceString("tooltips.closeall"));
		}

		public void actionPerformed(ActionEvent event) {
			EMLMan.manage_emldesktop("close");
		}
	}


	/**
	 * Uses CTRL_MASK rather than MENU_SHORTCUT_KEY_MASK, so the key is Ctrl+B on macOS as well. It
	 * is enabled only while the state reports isBuildable.
	 */
	class BuildAction extends MJAbstractAction implements EMLStateListener {
		BuildAction() {
			super();
			setTip(getResourceString("tooltips.build"));
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK));
			fDocumentApi.state().addListener(this);
		}
		public void actionPerformed(ActionEvent event) {
			EMLMan.compile(fDocumentApi.id());
		}
		public void emlStateChanged(final EMLStateEvent sce) {
			this.setEnabled(sce.state().isBuildable());
		}
	}	

	/**
	 * The enabled flag is updated only on events that report a machine change, and it is false for
	 * scripts. Other events leave it unchanged.
	 */
	class GoToEditorAction extends MJAbstractAction implements EMLStateListener {
		GoToEditorAction() {
			super();
			setTip(getResourceString("tooltips.gotoeditor"));
			fDocumentApi.state().addListener(this);
		}
		public void actionPerformed(ActionEvent event) {
			EMLMan.goto_sf_editor(fDocumentApi.id());
		}
		public void emlStateChanged(final EMLStateEvent sce) {
			final EMLState state = sce.state();
			if (sce.hasMachineChanged()) {
				this.setEnabled(!state.isScript());
			}
		}
	}

	
	/**
	 * Uses the same machine-change-only rule as GoToEditorAction: disabled for scripts, and
	 * untouched by events that do not change the machine.
	 */
	class ExploreAction extends MJAbstractAction implements EMLStateListener {
		ExploreAction() {
			super();
			setTip(getResourceString("tooltips.gotoexplorer"));
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(ActionEvent event) {
			EMLMan.goto_sf_explorer(fDocumentApi.id());
		}

		public void emlStateChanged(final EMLStateEvent sce) {
			final EMLState state = sce.state();
			if (sce.hasMachineChanged()) {
				this.setEnabled(!state.isScript());
			}
		}
	}



	/**
	 * Loads the XML for the current key-binding scheme into the shared KeyBindingRegistry. Each
	 * EMLActionManager constructor calls it, so every new manager reloads the bindings. It prints
	 * a message and loads nothing when the class lookup, the resource lookup or the parse fails.
	 */
	static void loadKeyBindings() {		
		URL url = null;
		InputStream is = null;
		Class clazz;

		final int scheme = EditorPrefsAccessor.getKeyBindingScheme();
		try {
			// Resolves this class by its own name to reach its resources. If that fails, the
			// method returns with the registry untouched.
			clazz = Class.forName("com.mathworks.toolbox.eml.EMLActionManager");
			// Class.getResource resolves the relative name against this class's package. For
			// example, scheme 2 reads com/mathworks/toolbox/eml/resources/EMLEmacsKeybindings.xml.
			// Any scheme other than 1 or 2 leaves url null.
			if (scheme == 1) {
				url = clazz.getResource("resources/EMLWindowsKeybindings.xml");
			} else if (scheme == 2) {
				url = clazz.getResource("resources/EMLEmacsKeybindings.xml");
			} else {
				//unsupported keybinding schemes
				System.out.println("Using Windows Keybindings");
			}
		}
		catch (ClassNotFoundException e) {
			System.out.println("Could not find keybindings XML class: " + e.getMessage());
			return;
		}		

		// url is null either for an unsupported scheme or when the resource is not on the
		// classpath; both paths print the final message and load nothing.
		if (url != null) {
			try {
				is = url.openStream();
				// Parses the whole XML stream and then passes all bindings to the registry in one
				// call. A read or parse IOException skips the registry update.
				final KeyBindingCollection collection = new KeyBindingCollection(is);
				final KeyBindingRegistry registry = KeyBindingRegistry.getInstance();
				final KeyBinding keyBindings[] = collection.getAll();
				registry.setBindings(keyBindings);
			}
			catch (IOException e) {
				System.out.println("Could not load keybinding collection " + e.getMessage());
				e.printStackTrace();
			}
			finally {
				// Closes the stream even after a failure; an exception from close itself is
				// ignored.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			System.out.println("Could not find appropriate URL for keybinding XML file.");
		}
	}


	/**
	 * Builds the File, Edit, Text, Debug and Tools menus from the actions held in fields, tagging
	 * several menus, actions and items with DTMenuMergeTag values. It calls setName directly on
	 * pane, breakpoint and exit actions, so createSyntaxPaneActions and createBreakpointActions
	 * must have run first, or it throws NullPointerException.
	 */
	MJMenuBar createMenuBar() {

		final MJMenuBar menuBar = new MJMenuBar();
		//
		// File menu ...start 
		//
		fFileMenu = new MJMenu(getResourceString("menu.file"));
		DTMenuMergeTag.FILE.setTag(fFileMenu);
		// New model 
		DTMenuMergeTag.NEW.setTag(fNewModelAction);
		fFileMenu.add(fNewModelAction);

		DTMenuMergeTag.OPEN.setTag(fOpenModelAction);
		fFileMenu.add(fOpenModelAction);

		new DTChildAction(DTMenuMergeTag.CLOSE);
		DTMenuMergeTag.CLOSE.setTag(fCloseBufferAction);
		fFileMenu.add(fCloseBufferAction);
		// This name and the others set in this method replace the names given in the action
		// constructors, since the same instances are reused here.
		fCloseAllAction.setName(getResourceString("menu.closeall"));
		fCloseAllMenuItem = new MJMenuItem(fCloseAllAction);
		fFileMenu.add(fCloseAllMenuItem);

		fFileMenu.addSeparator();


		DTMenuMergeTag.SAVE.setTag(fSaveModelAction);
		fFileMenu.add(fSaveModelAction);

		fFileMenu.add(fSaveAsModelAction);

		fFileMenu.addSeparator();

		fPreferencesMenuItem = new MJMenuItem(fPreferencesAction);
		fFileMenu.add(fPreferencesMenuItem);

		fFileMenu.addSeparator();

		// The item is created disabled no matter what state the print action is in at this point.
		fPrintMenuItem = new MJMenuItem(fPrintAction);
		fPrintMenuItem.setEnabled(false);
		DTMenuMergeTag.PRINT.setTag(fPrintAction);
		fFileMenu.add(fPrintMenuItem);

		// Export and import items are created but not added to the menu
		fExportAsMfileAction.setName(getResourceString("menu.export"));
		fExportAsMfileMenuItem = new MJMenuItem(fExportAsMfileAction);

		fImportMfileAction.setName(getResourceString("menu.import"));
		fImportMfileMenuItem = new MJMenuItem(fImportMfileAction);

		fExitMatlabAction.setName(getResourceString("menu.exit"));
		fExitMatlabMenuItem = new MJMenuItem(fExitMatlabAction);
		DTMenuMergeTag.EXIT.setTag(fExitMatlabMenuItem);
		fFileMenu.add(fExitMatlabMenuItem);

		menuBar.add(fFileMenu);
		//
		// File menu ...end 
		//



		//
		// Edit menu ...start 
		//
		fEditMenu	= new MJMenu(getResourceString("edit.edit"));
		DTMenuMergeTag.EDIT.setTag(fEditMenu);

		// Pane actions the pane did not provide are skipped by addAction, so they leave no empty
		// menu entry.
		addAction(fEditMenu, fUndoAction);
		DTMenuMergeTag.UNDO.setTag(fUndoAction);
		addAction(fEditMenu, fRedoAction);
		DTMenuMergeTag.REDO.setTag(fRedoAction);
		addAction(fEditMenu, fCutAction);
		DTMenuMergeTag.CUT.setTag(fCutAction);
		addAction(fEditMenu, fCopyAction);
		DTMenuMergeTag.COPY.setTag(fCopyAction);
		addAction(fEditMenu, fPasteAction);
		DTMenuMergeTag.PASTE.setTag(fPasteAction);
		addAction(fEditMenu, fSelectAllAction);
		DTMenuMergeTag.SELECT_ALL.setTag(fSelectAllAction);
		fEditMenu.addSeparator();
		fFindAction.setName(getResourceString("edit.find"));
		addAction(fEditMenu, fFindAction);
		fGotoAction.setName(getResourceString("edit.goto"));
		addAction(fEditMenu, fGotoAction);
		fEditMenu.addSeparator();
		addAction(fEditMenu, fUpdateSfScriptAction);
		menuBar.add(fEditMenu);
		//
		// Edit menu ...end 
		//		

		//
		// Text menu ...start
		//
		fTextMenu	= new MJMenu(getResourceString("text.text"));
		menuBar.add(fTextMenu);
		addAction(fTextMenu, fEvalSelectionAction);
		fTextMenu.addSeparator();
		fCommentAction.setName(getResourceString("text.comment"));
		addAction(fTextMenu, fCommentAction);
		fUnCommentAction.setName(getResourceString("text.uncomment"));
		addAction(fTextMenu, fUnCommentAction);
		fTextMenu.addSeparator();

		addAction(fTextMenu, fSmartIndentAction);
		addAction(fTextMenu, fUnindentAction);
		addAction(fTextMenu, fIndentAction);




		//
		// Debug Menu...start
		//
		final MJMenu debugMenu = new MJMenu(getResourceString("debug.debug"));
		// Replaces the step action's name, which its constructor had set to the tooltip text, with
		// the menu label. The start action's label changes again with each UI state change.
		fDebugStepAction.setName(getResourceString("debug.step"));
		fStartSimAction.setName(getResourceString("debug.start"));
		fToggleBkptAction.setName(getResourceString("debug.togglebkpt"));
		fClearAllBkptAction.setName(getResourceString("debug.clearallbkpt"));		
		fDebugExitAction.setName(getResourceString("debug.exit"));

		addAction(debugMenu, fDebugStepAction);
		addAction(debugMenu, fDebugStepInAction);
		addAction(debugMenu, fDebugStepOutAction);
		addAction(debugMenu, fStartSimAction);
		debugMenu.addSeparator();
		addAction(debugMenu, fToggleBkptAction);
		addAction(debugMenu, fClearAllBkptAction);
		debugMenu.addSeparator();
		addAction(debugMenu, fDebugExitAction);
		menuBar.add(debugMenu);

		//
		// Debug menu ...end
		//


		//
		// Tools menu ...start
		//
		final MJMenu toolsMenu = new MJMenu(getResourceString("tools.tools"));
		fExplorerAction.setName(getResourceString("tools.explore"));
		addAction(toolsMenu, fExplorerAction);
		fGotoEditorAction.setName(getResourceString("tools.gotoDiagram"));
		addAction(toolsMenu, fGotoEditorAction);
		fBuildAction.setName(getResourceString("tools.build"));
		addAction(toolsMenu, fBuildAction);
		menuBar.add(toolsMenu);
		//
		// Tools menu ...end 
		//

		return menuBar;
	}


	/**
	 * Reuses the same action instances as the menu bar, so the names cleared and icons set here
	 * apply to those shared objects. Every action below is dereferenced directly, so the pane and
	 * breakpoint actions must already be set. The stop and debug-run actions appear only on this
	 * toolbar.
	 */
	MJToolBar createToolBar() {
		final MJToolBar toolBar =new MJToolBar();
		toolBar.setFloatable(false);

		// Assign icons here 
		fFindAction.setName("");
		fFindAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "find.gif"));
		fExplorerAction.setName("");
		fExplorerAction.setButtonOnlyIcon(new ImageIcon(sSimIconPath + "ModelExplorer.png"));
		fGotoEditorAction.setName("");
		fGotoEditorAction.setButtonOnlyIcon(new ImageIcon(sSimIconPath + "up.gif"));
		fUpdateSfScriptAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "apply.gif"));
		fBuildAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "build.gif"));
		fNewModelAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "new.gif"));
		fOpenModelAction.setButtonOnlyIcon(new ImageIcon(sSimIconPath + "open.gif"));
		fSaveModelAction.setButtonOnlyIcon(new ImageIcon(sSimIconPath + "save.gif"));
		fPrintAction.setButtonOnlyIcon(new ImageIcon(sSimIconPath + "print.gif"));
		// This initial icon is replaced by StartSimAction.emlStateChanged whenever the UI state
		// changes.
		fStartSimAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "start.gif"));
		fStopSimAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "stop.gif"));
		fToggleBkptAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "setbkpt.gif"));
		fClearAllBkptAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "clearallbkpt.gif"));
		fDebugStepAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "debug_step.gif"));
		fDebugRunAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "debug_go.gif"));
		fDebugExitAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "debug_exit.gif"));
		fDebugStepInAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "debug_stepin.gif"));
		fDebugStepOutAction.setButtonOnlyIcon(new ImageIcon(sEMLIconPath + "debug_stepout.gif"));
		
		// Add buttons here 
		addAction(toolBar, fNewModelAction);
		addAction(toolBar, fOpenModelAction);
		addAction(toolBar, fSaveModelAction);
		toolBar.addSeparator();
		addAction(toolBar, fCutAction);
		addAction(toolBar, fCopyAction);
		addAction(toolBar, fPasteAction);
		addAction(toolBar, fUndoAction);
		addAction(toolBar, fRedoAction);
		toolBar.addSeparator();
		addAction(toolBar, fFindAction);
		addAction(toolBar, fExplorerAction);
		addAction(toolBar, fGotoEditorAction);
		toolBar.addSeparator();
		addAction(toolBar, fUpdateSfScriptAction);
		addAction(toolBar, fBuildAction);
		toolBar.addSeparator();
		addAction(toolBar, fStartSimAction);
		addAction(toolBar, fStopSimAction);
		addAction(toolBar, fToggleBkptAction);
		addAction(toolBar, fClearAllBkptAction);
		addAction(toolBar, fDebugStepAction);
		addAction(toolBar, fDebugStepInAction);
		addAction(toolBar, fDebugStepOutAction);
		addAction(toolBar, fDebugRunAction);

		return toolBar;
	}

	/**
	 * Each overload ignores a null action, so absent actions simply do not appear. Overload
	 * resolution picks this MJMenu version over the JMenu one for MJMenu arguments.
	 */
	private void addAction(final MJMenu mjMenu, final Action action) {
		if (action != null) {
			mjMenu.add(action);
		}
	}
	private void addAction(final JMenu menu, final Action action) {
		if (action != null) {
			menu.add(action);
		}
	}
	private void addAction(final MJPopupMenu pop, final Action action) {
		if (action != null) {
			pop.add(action);
		}
	}
	private void addAction(final MJToolBar mjToolBar, final Action action) {
		if (action != null) {
			mjToolBar.add(action);
		}
	}


}
