/*
 * Builds the step view where entry-point input types and global variables are defined, either by
 * running a command that infers types or by editing a type tree by hand. The constructor wires
 * together several pieces: a command window, a TestHarness whose adapter pushes inferred type data
 * into an InputTypesTree, a globals InputTable backed by a GlobalVariableList, undo/redo toolbar
 * buttons, and listeners on the project model, the entry-point file set and the entry-point
 * watcher. Those listeners mostly funnel into updateStatus, updateLabels and rebuild, which
 * recompute visibility, prompt text and the content pane layout. Edits to globals go through
 * changeEvent, which saves them as XML to types storage unless the initial load failed. The tree
 * and the globals table share one UndoRedoManager, and each tools-menu action wraps its bulk edit
 * in editingStarted/editingFinished with snapshots of the globals table.
 */
package com.mathworks.toolbox.coder.wfa.inputtypes;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJHelpButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.filesetui.FileChangeNotifier;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.DefaultTestHarnessAdapter;
import com.mathworks.toolbox.coder.app.EntryPointWatchService;
import com.mathworks.toolbox.coder.app.TestHarness;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.nwfa.ToolbarBuilder;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.TestBenchRunMode;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.DimensionSizeCategory;
import com.mathworks.toolbox.coder.plugin.inputtypes.GlobalVariableList;
import com.mathworks.toolbox.coder.plugin.inputtypes.GlobalsRoot;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPChangeEvent;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPChangeListener;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPClassEnum;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPUtils;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataPropertyDimSize;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputTable;
import com.mathworks.toolbox.coder.plugin.inputtypes.UndoRedoManager;
import com.mathworks.toolbox.coder.util.InternalUtilities;
import com.mathworks.toolbox.coder.wfa.AbstractCoderStepView;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.toolbox.coder.wfa.core.ActionButton;
import com.mathworks.toolbox.coder.wfa.core.Animation;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.CustomCommandWindow;
import com.mathworks.toolbox.coder.wfa.core.DescriptionLabel;
import com.mathworks.toolbox.coder.wfa.core.HintLabel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.widgets.CoderScrollPane;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The class responsible for the layout and placement of the Input Types panel
 */
@SuppressWarnings("serial")
public final class DefineInputTypesView extends AbstractCoderStepView {

	/**
	 * Construction order matters: the entry-point file set is assigned before
	 * determineIfProjectHasInputVariables and updateLabels read it, and both labels exist before
	 * updateLabels fills them. Fields used inside anonymous callbacks (fTestHarness, fTree,
	 * fAutoDefineHint) may be assigned later, because they are only read when those callbacks
	 * fire.
	 */
	public DefineInputTypesView(CoderApp app, StepModel stepModel, Step step) {
		super(app, stepModel, step);
		fEntryPointFileSet = getApp().getModel()
				.getEntryPointFileSet();
		// Computed early so that updateLabels below picks the inputs or no-inputs prompt; it is
		// recomputed at the end of the constructor and whenever entry points or their validity
		// change.
		determineIfProjectHasInputVariables();
		// Starts true so the manual-definition link shows until stored data is restored, types are
		// inferred or manual definition begins; each of these calls
		// setDefineManuallyLinkVisible(false).
		fShowDefineManuallyLink = true;
		
		fCommandLabel = new DescriptionLabel("",
				"wfa.inputTypes.prompt.single", new HyperlinkTextLabel.HyperlinkHandler() {
					@Override
					public void processHyperlink(String link) {
						getApp().showLearnMore("learn_more_define_input_types");
					}
				});
		// The link text is replaced by updateLabels; clicking it goes straight to manual
		// definition without running a command.
		fManualLabel = Utilities.createLink(CoderResources.getString("wfa.inputTypes.prompt.manual"),
				"wfa.manual.inputs.label", new Runnable() {
					@Override
					public void run() {
						doManualDefinition();
					}
				});
		updateLabels();

		// The command window is seeded with the stored test snippets; its run override appends
		// each command to those snippets before passing it to the harness in the for-types run
		// mode.
		fCommandWindow = new CustomCommandWindow(app.getAdvisor(), getStep(), app.getModel()
				.getTestSnippets(), false, true) {
			@Override
			protected void run(final String command, Runnable errorHandler) {
				// The command is added before running, so it stays in the snippet list whether or
				// not the run succeeds.
				getApp().getModel().getTestSnippets()
						.add(command);
				hideClosableNotification();
				// fTestHarness is read here when a command runs, not when this object is built, so
				// assigning it further down the constructor is sufficient.
				fTestHarness.run(command, null, TestBenchRunMode.RUN_FORTYPES, errorHandler);
			}

			@Override
			public void showError(String errorMessage) {
				// The notification and the auto-define hint are cleared before the base class
				// shows the error, so only the error is visible.
				hideClosableNotification();
				fAutoDefineHint.setVisible(false);
				fAutoDefineHint.setDisplayed(false);
				super.showError(errorMessage);
			}

			@Override
			protected boolean isRespondToCommandHistoryUpdate() {
				// Returns false while the Define Input Types step is the selected step and true on
				// every other step.
				return !CoderStepModel.DEFINE_INPUT_TYPES_STEP.equals(getApp().getAdvisor()
						.getSelectedStep());
			}

		};
		fCommandWindow.setAllowMlx(true);

		// The harness reports inferred types through updateTypesWidget. The tree is refreshed and
		// merged with the new data, the view switches to the expanded editing state with the hint,
		// link and error cleared, and the set returned by fTree.update goes back to the harness.
		fTestHarness = new TestHarness(app.getModel(), new DefaultTestHarnessAdapter(
				fCommandWindow) {
			@Override
			public Set<File> updateTypesWidget(Map<File, XmlReader> newTypeData) {
				fTree.refresh(false);
				Set<File> unresolved = fTree.update(newTypeData, true);
				setDefineManuallyLinkVisible(false);
				fAutoDefineHint.setText(CoderResources.getString("wfa.inputTypes.autoDefineEnterPrompt"));
				fAutoDefineHint.setDisplayed(false);
				fAutoDefineHint.setVisible(false);
				fCommandWindow.closeError();
				getContentPane().revalidate();
				getContentPane().repaint();
				// expand is a no-op after the first call, so later inference runs only refresh the
				// existing layout.
				expand(false);
				updateStatus(false);
				return unresolved;
			}
		});
		
		fGlobals = new GlobalVariableList();
		// Any property change on a global clears the load-failed flag, which lets saveGlobals
		// write again, then runs changeEvent to save and refresh.
		fGlobalsChangeListener = new IDPChangeListener() {

			@Override
			public void stateChanged(IDPChangeEvent<?> event) {
				fGlobalsLoadFailed = false;
				changeEvent();
			}
		};
		// Must run after fGlobalsChangeListener is created, because the listener is passed to
		// parseGlobals.
		loadGlobals();
		
		// Turns a help key into this app's help map path; shared by the globals table and the tree
		// so both resolve help the same way.
		final Converter helpKeyConverter = new Converter<String, String>() {

			@Override
			public String convert(String helpKey) {
				return CoderApp.getHelpMapPath(getApp(), helpKey);
			}
		};
		
		// One manager serves both the tree and the globals table, so the undo/redo buttons and key
		// bindings act on edits from either.
		fUndoRedoManager = new UndoRedoManager();
		// Create Globals table.
		fGlobalsPanel = new MJPanel(new BorderLayout());
		
		MJLabel globalsTitle = new MJLabel(CoderResources.getString("wfa.inputTypes.globals"));
		// DPI-scaled padding of 10 above and 5 below the title at unscaled resolution.
		globalsTitle.setBorder(new EmptyBorder(GuiUtils.scaleForDPI(10), 0, GuiUtils.scaleForDPI(5), 0));
		globalsTitle.setBackground(Color.WHITE);
		globalsTitle.setOpaque(true);
		globalsTitle.setFont(globalsTitle.getFont().deriveFont((float) GuiUtils.scaleForDPI(14)));
		globalsTitle.setForeground(GuiDefaults.DARK_BLUE);
		
		fGlobalsRoot = new GlobalsRoot(fGlobals);
		// Errors from the globals table become closable error notifications. hideError is empty,
		// so these notifications stay until changeEvent or another caller hides them. The Runnable
		// argument clears the load-failed flag and calls changeEvent, the same way the change
		// listener does.
		fGlobalsTable = new InputTable(app.getModel().getConfiguration(), fGlobalsRoot, false,
				fUndoRedoManager, new InputTable.ErrorHandler() {

			@Override
			public void showError(String msg) {
				showClosableNotification(msg, BuildErrorSeverity.ERROR, true, null);
			}

			@Override
			public void hideError() {
			}}, fGlobalsChangeListener, new Runnable() {

				@Override
				public void run() {
					fGlobalsLoadFailed = false;
					changeEvent();
				}}, helpKeyConverter);

		fGlobalsPanel.add(globalsTitle, BorderLayout.NORTH);
		fGlobalsPanel.add(fGlobalsTable.getTable().getTableComponent(), BorderLayout.SOUTH);
		fGlobalsPanel.setBorder(new EmptyBorder(new Insets(0, 13, 5, 3)));
		fGlobalsPanel.setOpaque(false);
		
		// Adds a root-level global and scrolls to it. The link is only placed in the layout by
		// rebuild when the project supports globals.
		fAddGlobalLink = Utilities.createLink(CoderResources.getString("link.addglobal"), 
				"link.addglobal", new Runnable() {

			@Override
			public void run() {
				addGlobal();
			}
		}).getComponent();
		
		// Rebuilds the layout only when the row count changes, so edits inside existing rows don't
		// recreate the panel. For example, removing the last global leaves fGlobals empty, and the
		// resulting rebuild(false) drops the globals panel.
		fGlobalsTable.getTable().getModel().addChangeListener(new ChangeListener() {
			// Starts at 0, so the first change event that reports any rows triggers a rebuild.
			private int fLastNumberOfRows;
			@Override
			public void stateChanged(ChangeEvent e) { 
				int newNumberOfRows = fGlobalsTable.getTable().getModel().getRowCount();
				InternalUtilities.debugLog(DefineInputTypesView.class, "Globals table change listener: [hasGlobals=%s][rowCountChanged=%s]", 
					!fGlobals.isEmpty(), fLastNumberOfRows != newNumberOfRows); //$NON-NLS-1$
				if (newNumberOfRows != fLastNumberOfRows) {
					fLastNumberOfRows = newNumberOfRows;
					rebuild(!fGlobals.isEmpty());
				}
			}
		});

		// "Getting started" hint label for auto define handlers
		fAutoDefineHint = new HintLabel(getApp().getAnimator(), 
				CoderResources.getString("wfa.inputTypes.autoDefineEnterPrompt"));
		fAutoDefineHint.setVisible(false);
		
		// Create the Treeview and the Editor
		fTree = new InputTypesTree(this.getApp().getModel(), fUndoRedoManager, helpKeyConverter, new InputTable.ErrorHandler() {

			@Override
			public void showError(String msg) {
				showClosableNotification(GuiUtils.escapeAngleBrackets(msg), BuildErrorSeverity.ERROR, 
						false, null);
			}

			@Override
			public void hideError() {
				hideClosableNotification();
			}});
		
		// The row specification here is temporary; rebuildInputDefinitionsPanel replaces the
		// layout with one row, or two when globals are shown.
		fInputDefinitionPanel = new MJPanel(new FormLayout("fill:d:grow", "p, p, p"));
		fInputDefinitionPanel.setBackground(fTree.getComponent().getBackground());
		
		// After laying itself out, the scroll pane revalidates its parent, so the content pane's
		// form layout is recomputed whenever the scroll pane's own layout changes.
		CoderScrollPane scrollPane = new CoderScrollPane(fInputDefinitionPanel){
			@Override
			public void doLayout() {
				super.doLayout();
				if (getParent() != null) {
					getParent().revalidate();
				}
			}
		};
		scrollPane.setBorder(new LineBorder(TABLE_BORDER_COLOR));
		scrollPane.getVerticalScrollBar().setUnitIncrement(
				GuiDefaults.getReasonableScrollingUnit());
		
		// Both buttons must exist before initToolbar, which attaches their listeners and sets
		// their initial enabled state.
		fUndoButton = createButton(
				GuiUtils.scaleForDPI(CoderResources.getIcon("undo_ts_16.png")),
				"inputDef.undo.button");
		fRedoButton = createButton(
				GuiUtils.scaleForDPI(CoderResources.getIcon("redo_ts_16.png")),
				"inputDef.redo.button");
		MJPanel tools = initToolbar();
		
		fInputDefinitionWrapper = new MJPanel();
		// The toolbar sits in row 1 above the scroll pane in row 2; rebuild places this wrapper in
		// the content pane.
		fInputDefinitionWrapper.setLayout(new FormLayout("d:grow", "p, fill:d"));
		CellConstraints cc = new CellConstraints();
		fInputDefinitionWrapper.add(tools, cc.xy(1, 1));
		fInputDefinitionWrapper.add(scrollPane, cc.xy(1, 2));

		// Setup the main layout
		getContentPane().setLayout(new FormLayout(
				"10dlu:grow, 350dlu, 10dlu:grow",
				"30dlu:grow, fill:d, 10dlu, fill:d, 3dlu, fill:d, 3dlu, fill:d, 30dlu:grow"));

		// The initial layout holds only the prompt (row 2), the command window (row 4) and, below,
		// the middle panel (row 6); the input definition wrapper is added only when rebuild runs.
		getContentPane().add(fCommandLabel.getComponent(), cc.xy(2, 2));
		getContentPane().add(fCommandWindow.getComponent(), cc.xy(2, 4));

		// Runs the command window's current text, which reaches the run override above and then
		// the test harness.
		fAutoDefineButton = new ActionButton(new MJAbstractAction(
				CoderResources.getString("app.action.autodefineTypes")) {
			@Override
			public void actionPerformed(ActionEvent ev) {
				fCommandWindow.run();
			}
		});
		fAutoDefineButton.setName("wfa.button.autodefineTypes");

		// Hint above, manual link below, with a middle spacer row. The command window's change
		// listener sets that spacer to 4 px when there is command text and to 0 px otherwise.
		FormLayout autoDefineLayout = new FormLayout("left:d", "top:p, 0px, bottom:p");
		JComponent midLinkPanel = new MJPanel(autoDefineLayout);
		midLinkPanel.add(fAutoDefineHint, cc.xy(1, 1));
		midLinkPanel.add(fManualLabel.getComponent(), cc.xy(1, 3));
		
		fMiddlePanel = new MJPanel(new FormLayout("left:d:grow, right:p:grow", "1dlu, center:p"));
		fMiddlePanel.add(midLinkPanel, cc.xy(1, 2));
		fMiddlePanel.add(fAutoDefineButton, cc.xy(2, 2));

		getContentPane().add(fMiddlePanel, cc.xy(2, 6));

		// Interactions between each component
		fCommandWindow.addIdleStateObserver(new ParameterRunnable<Boolean>() {
			public void run(Boolean idle) {
				// The tree is editable only while the command window reports that it is idle.
				fTree.setEnabled(idle);
			}
		});

		fCommandWindow.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				// Whitespace-only text counts as empty: "   " disables the button and collapses
				// the spacer row to 0 px.
				boolean enabled = !fCommandWindow.getText().trim().isEmpty();
				autoDefineLayout.setRowSpec(2, new RowSpec(Sizes.pixel(enabled ? 4 : 0)));
				fAutoDefineButton.setEnabled(enabled);
			}
		});
		// Sets the initial enablement before any change event has fired.
		fAutoDefineButton.setEnabled(!fCommandWindow.getText().isEmpty());

		fTree.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				// Tree edits schedule a deferred status refresh rather than an immediate one.
				updateStatus(false);
			}
		});

		// A mouse press anywhere on the view or on the tree closes the command window's error.
		MouseAdapter clearErrorOnInteraction = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				fCommandWindow.closeError();
			}
		};
		getComponent().addMouseListener(clearErrorOnInteraction);
		fTree.getComponent().addMouseListener(clearErrorOnInteraction);

		// If stored type data already exists, the tree is shown at once, without the slide
		// animation.
		restore();

		// At startup the globals panel is shown only when the model uses globals and at least one
		// global was loaded.
		if (isProjectHasGlobalVariables()) {
			rebuild(true);
		}

		getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent ev) {
				// Toggling UseGlobals rebuilds on the event thread, showing the globals panel only
				// if globals are in use and the list is non-empty.
				if (ev.getPropertyName().equals("param.UseGlobals")) {
					MJUtilities.runOnEventDispatchThread(new Runnable() {
						@Override
						public void run() {
							rebuild(isProjectHasGlobalVariables());
							updateStatus(false);
						}
					});
				} else if (ev.getPropertyName().equals("globals-supported")) {
					// When support changes, the globals panel is shown whenever globals are
					// supported, even with an empty list; rebuild also adds or omits the
					// add-global link.
					boolean globalsSupported = isProjectSupportsGlobalVariables();
					rebuild(globalsSupported);
				} else if (ev.getPropertyName().equals("param.UsePreconditions")) {
					updateStatus(true);
					// Determine if an kickback message is required.
					Step step = getApp().getAdvisor().getSelectedStep();
					// Sends the user back to this step with the kickback flag set only when three
					// conditions hold: preconditions were just turned off, the selected step lies
					// after this one, and some entry point is not valid. doActivate then shows the
					// warning once.
					if (!isProjectUsingPreconditions() && 
							!CoderStepModel.DEFINE_INPUT_TYPES_STEP.equals(step) && 
							getApp().getAdvisor().getModel().isAfter(step, CoderStepModel.DEFINE_INPUT_TYPES_STEP)) {
						if (!getApp().getModel().getEntryPointWatcher().isAllValid(true)) {
							fShowPreconditionKickbackMessage = true;
							getApp().getAdvisor().getModel().setCurrentStep(CoderStepModel.DEFINE_INPUT_TYPES_STEP, false);
						}
					}
					// Undo and redo are disabled while preconditions are in use, so their state is
					// refreshed on every precondition change.
					updateUndoRedoStatus();
				}
			}
		});

		// Setup the support services
		fChangeNotifier = new FileChangeNotifier(fEntryPointFileSet,
				new ParameterRunnable<File>() {
					// File-change callbacks are moved onto the event thread, and only files still
					// in the entry-point set are forwarded to the tree; null or removed files are
					// ignored.
					public void run(final File changedFile) {
						MJUtilities.runOnEventDispatchThread(new Runnable() {
							public void run() {
								if (changedFile != null && fEntryPointFileSet.getFiles().contains(changedFile)) {
									fTree.fileChanged(changedFile);
								}
							}
						});
					}
				});
		// Kept in a field so dispose can remove it from the file set.
		fFileSetChangeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent ev) {
				entryPointFilesChangeEvent(ev);
			}
		};
		fEntryPointFileSet.addPropertyChangeListener(fFileSetChangeListener);

		getApp().getModel()
				.getEntryPointWatcher()
				.addEntryPointObserver(
						new EntryPointWatchService.EntryPointObserverAdapter() {
							// A change in entry-point validity re-scans for inputs and refreshes
							// the status at once.
							public void entryPointsValidityChanged(boolean valid) {
								determineIfProjectHasInputVariables();
								updateStatus(true);
							}
						});

		// The key listener is registered with the Toolkit for all key events, so dispose must
		// remove it, or it keeps the undo manager reachable after the view is gone.
		fUndoRedoKeyBindingListener = Widgets.createUndoRedoKeyStrokeListener(fInputDefinitionPanel, fUndoRedoManager);
		Toolkit.getDefaultToolkit().addAWTEventListener(fUndoRedoKeyBindingListener, AWTEvent.KEY_EVENT_MASK);
		
		// While a definition is in progress in the globals table the tree is disabled, and the
		// tree listener below does the reverse. Only one of the two can be mid-edit at a time.
		fGlobalsTable.addEventListener(new InputTable.InputTableEventListener() {

			@Override
			public void tableChanged(InputTable.DefinitionEvent event) {
				if (event == InputTable.DefinitionEvent.DEFINITION_STARTED) {
					fTree.setEnabled(false);
				} else if (event == InputTable.DefinitionEvent.DEFINITION_FINISHED) {
					fTree.setEnabled(true);
				}
				fTree.getComponent().repaint();
			}
			
		});
		fTree.addEventListener(new InputTable.InputTableEventListener() {

			@Override
			public void tableChanged(InputTable.DefinitionEvent event) {
				if (event == InputTable.DefinitionEvent.DEFINITION_STARTED) {
					fGlobalsTable.setEnabled(false);
				} else if (event == InputTable.DefinitionEvent.DEFINITION_FINISHED) {
					fGlobalsTable.setEnabled(true);
				}
				fGlobalsTable.getTable().repaint();
			}
		});
		
		// Recomputed after all listeners are registered, followed by an immediate status update so
		// the initial visibility is correct.
		determineIfProjectHasInputVariables();
		updateStatus(true);
	}

	private void entryPointFilesChangeEvent(PropertyChangeEvent ev) {
		// Custom-data property names consist of the "custom-data" prefix, one more character, then
		// the file path. The substring drops the prefix and that character, so for "custom-data" +
		// "?" + "/p/f.m" the key is "/p/f.m". Only that file's stored type data is pushed into the
		// tree.
		if (FileSetInstance.isCustomDataChange(ev)) {
			String customDataKey = ev.getPropertyName().substring(
					"custom-data".length() + 1);
			File changedEntryPointFile = new File(customDataKey);
			fTree
					.update(
							Collections.singletonMap(
									changedEntryPointFile, getApp().getModel().getInputTypeData(changedEntryPointFile)),
									false);
		} else if (!FileSetInstance.isCustomDataChange(ev)) {
			// Any other property change on the file set refreshes the whole tree.
			fTree.refresh(true);
		}
		determineIfProjectHasInputVariables();
		updateStatus(false);
	}

	private void restore() {
		// Only when stored type data exists is the tree expanded immediately and the manual link
		// hidden; otherwise the collapsed layout stays.
		if (getApp().getModel().hasAnyInputTypeData()) {
			setDefineManuallyLinkVisible(false);
			expand(true);
		}
	}

	/**
	 * With immediate set, the update runs now; otherwise a one-shot 500 ms Swing timer runs it,
	 * and each deferred call starts its own timer. updateLabels runs right away in both cases.
	 * Inside the update, completion is refreshed first, and nothing else happens when there are no
	 * entry-point files.
	 */
	private void updateStatus(boolean immediate) {
		final Runnable updateEnablement = new Runnable() {
			public void run() {
				getModel().refreshCompletion(getStep());
				// If no entry-point files, then return. 
				if (getApp().getModel().getEntryPointFiles().isEmpty()) {
					return;
				}
				// The command window and auto-define button are shown only when there are inputs
				// and preconditions are off. For example, if preconditions are on, the tree is
				// forced open and both are hidden.
				boolean enableManualDefinition = isProjectHasInputVariables() && !isProjectUsingPreconditions();
				if (!enableManualDefinition) {
					doManualDefinition();
				}
				fCommandWindow
					.getComponent().setVisible(enableManualDefinition);
				fAutoDefineButton.setVisible(enableManualDefinition);
			}
		};
		if (immediate) {
			updateEnablement.run();
		} else {
			Timer t = new Timer(500, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnablement.run();
				}
			});
			t.setRepeats(false);
			t.start();
		}
		updateLabels();
	}
	
	private void updateUndoRedoStatus() {
		final boolean usingPreconditions = isProjectUsingPreconditions();
		// Each button needs preconditions to be off and the manager to hold changes in that
		// direction.
		this.fUndoButton.setEnabled(!usingPreconditions && fUndoRedoManager.hasUndoableChanges());
		this.fRedoButton.setEnabled(!usingPreconditions && fUndoRedoManager.hasRedoableChanges());
	}

	@Override
	public void dispose() {
		// Releases the file notifier, command window, file-set listener, tree and toolkit-wide key
		// listener before the base class cleans up.
		fChangeNotifier.dispose();
		fCommandWindow.dispose();
		fEntryPointFileSet.removePropertyChangeListener(fFileSetChangeListener);
		fTree.dispose();
		Toolkit.getDefaultToolkit().removeAWTEventListener(fUndoRedoKeyBindingListener);
		super.dispose();
	}

	@Override
	protected String getHelpKey() {
		return "help_button_define_input_types";
	}
	
	/**
	 * Refreshes the tree, starts the slide-open animation (only the first expansion animates),
	 * focuses the tree, clears the command error and hides the manual link.
	 */
	public void doManualDefinition() {
		fTree.refresh(false);
		expand(false);
		fTree.getComponent().requestFocus();
		fCommandWindow.closeError();
		setDefineManuallyLinkVisible(false);
	}
	
	@Override
	protected void doActivate(final ToolbarBuilder builder, boolean firstTimeActivation) {
		// Labels and status are refreshed immediately on activation, then the command window takes
		// focus.
		updateLabels();
		updateStatus(true);
		this.fCommandWindow.focus();

		// After a change to preconditioning, if the step was selected automatically, then
		// provide a kickback notice.
		if (fShowPreconditionKickbackMessage) {
			showClosableNotification(CoderResources.getString("wfa.inputTypes.preconditioning.kickback"),
					BuildErrorSeverity.WARNING, true, null);
			// Cleared after display, so the kickback warning appears once per kickback.
			fShowPreconditionKickbackMessage = false;
		}
	}

	@SuppressWarnings("unchecked")
	private void determineIfProjectHasInputVariables() {
		EntryPointWatchService watcher = getApp().getModel()
				.getEntryPointWatcher();
		setProjectHasInputVariables(false);
		for (File entryPoint : (Set<File>) (Set) fEntryPointFileSet.getFiles()) {
			if (!watcher.getEntryPointInputs(entryPoint, false).isEmpty()) {
				setProjectHasInputVariables(true);
				break;
			}
		}
	}
	
	/** 
	 * Updates the header text to reflect if the entry-point(s) has inputs,  
	 * and adjusts the label based on number of entry-points. 
	 */
	private void updateLabels() {
		String promptBase = null;
		String manualPrompt = null;
		String prompt = null;
		if (getApp().getModel().getEntryPoint() != null
				&& getApp().getModel().getEntryPoint().exists()) {
			// Entry-point has inputs
			if (isProjectHasInputVariables()) {
				// If project is using preconditions, then use slightly different prompt.
				if (!isProjectUsingPreconditions()) {
					promptBase = "wfa.inputTypes.prompt";
					manualPrompt = "wfa.inputTypes.prompt.manual";
					// With more than one entry point a generic phrase is used; otherwise the first
					// file's function name is used. The same value fills both placeholders.
					String fcn = fEntryPointFileSet.getCurrentCount() > 1 ? 
						CoderResources.getString("wfa.inputTypes.prompt.multiPhrase") : 
							FunctionUtils.getFunctionName(fEntryPointFileSet.getFiles().iterator().next());
						prompt = MessageFormat.format(CoderResources.getString(promptBase), fcn, fcn);
				} else {
					promptBase = "wfa.inputTypes.prompt.usePreconditions";
					manualPrompt = "wfa.inputTypes.prompt.usePreconditions.manual";
					prompt = MessageFormat.format(CoderResources.getString(promptBase), 
							CoderResources.getString("wfa.action.precondition"),
							getApp().getModel().getGenericArtifact().getProductLabel());
				}
				// The chosen text is nested inside the needs-input-types base prompt together with
				// the code type string, and learn-more tokens are then inserted.
				prompt = GuiDefaults.insertLearnMoreTokens(MessageFormat.format(CoderResources.getString(
						"wfa.inputTypes.needsInputTypes.promptBase"), GuiDefaults.getCodeTypeString(getApp()), prompt));
			} else { // Entry-point has no inputs
				promptBase = "wfa.noInputTypes.prompt";
				manualPrompt = "wfa.noInputTypes.prompt.manual";
				prompt = createEntryPointBasedPrompt(promptBase);
			}
			// The suffix stays empty unless the project supports globals.
			String globals = "";
			if (isProjectSupportsGlobalVariables()) {
				globals = CoderResources.getString(promptBase + ".globals");
			}
			this.fManualLabel.setText(MessageFormat.format(CoderResources.getString(manualPrompt), globals));
			fManualLabel.getComponent().setVisible(fShowDefineManuallyLink);
		} else {
			// No entry-point file.
			prompt = createEntryPointBasedPrompt("wfa.inputTypes.missingFile");
			// Without an existing entry-point file, the manual link is cleared and hidden
			// regardless of fShowDefineManuallyLink.
			fManualLabel.setText("");
			fManualLabel.getComponent().setVisible(false);
		}
		this.fCommandLabel.setText(prompt);
	}

	/**
	 * With exactly one file, the ".single" text is formatted with the name from getNameBeforeDot.
	 * With zero or several files, the ".multi" text is returned unformatted.
	 */
	private String createEntryPointBasedPrompt(String basePrompt) {
		String promptKey = basePrompt;
		Set files = fEntryPointFileSet.getFiles();
		if (files.size() == 1) {
			File entryPoint = (File) files.iterator().next();
			String fcn = new FileLocation(entryPoint).getNameBeforeDot();
			return MessageFormat.format(CoderResources.getString(promptKey + ".single"), fcn);
		}
		return CoderResources.getString(promptKey + ".multi");
	}
	
	private MJPanel initToolbar() {
		fUndoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fUndoRedoManager.undo();
			}
		});
		fRedoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fUndoRedoManager.redo();
			}
		});
		// Sets the initial enablement; the manager's change listener then keeps both buttons in
		// sync after every edit, undo or redo.
		updateUndoRedoStatus();
		fUndoRedoManager.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				 updateUndoRedoStatus();
			}
		});
		
		Icon toolchainIcon = CoderResources.getIcon("toolchain.png");
		// The icon is scaled to 16 by 16 only when resolution scaling is off.
		if (!ResolutionUtils.scalingEnabled()) {
			toolchainIcon = IconUtils.createScaledIcon(toolchainIcon, 16, 16);
		}
		final MJButton toolsButton = createButton(toolchainIcon, "inputDef.tools.button");
		toolsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The popup and its three actions are rebuilt on each click, so every menu shows
				// freshly created action instances.
				JPopupMenu toolsMenu = new MJPopupMenu();
				toolsMenu.setName("inputDef.tools.menu");
				final MJMenuItem applyVarSizeItem = new MJMenuItem(new VarSizeOptionsAction());
				applyVarSizeItem.setName("inputDef.tools.applyVarSizeRules");
				toolsMenu.add(applyVarSizeItem);
				final MJMenuItem defineAllDoubleItem = new MJMenuItem(new DefineAllScalarDoubleAction());
				defineAllDoubleItem.setName("inputDef.tools.allScalarDouble");
				toolsMenu.add(defineAllDoubleItem);
				final MJMenuItem clearAllItem = new MJMenuItem(new ClearAllAction());
				clearAllItem.setName("inputDef.tools.clear");
				toolsMenu.add(clearAllItem);
				
				// Shown directly below the tools button.
				toolsMenu.show(toolsButton, 0, toolsButton.getBounds().height);
			}
		});
		MJPanel undoRedo = new MJPanel(new BorderLayout(0, 0));
		undoRedo.add(fUndoButton, BorderLayout.LINE_START);
		undoRedo.add(fRedoButton, BorderLayout.LINE_END);
		
		MJPanel tools = new MJPanel(new BorderLayout(GuiUtils.scaleForDPI(2), 0));
		tools.add(undoRedo, BorderLayout.LINE_START);
		tools.add(toolsButton, BorderLayout.LINE_END);
		
		MJPanel contents = new MJPanel(new BorderLayout(0, 0));
		contents.add(Box.createHorizontalGlue(), BorderLayout.LINE_START);
		contents.add(tools, BorderLayout.LINE_END);
		
		return contents;
	}
	
	/**
	 * Create a toolbar push button.
	 * @param icon icon
	 * @param name component name for testing
	 * @return the button
	 */
	private static MJButton createButton(Icon icon, String name) {
		// Builds a flat, borderless, hand-cursor button; only the icon is painted.
		MJButton button = new MJButton(icon);
		button.setOpaque(false);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.setName(name);
		int hspace = GuiUtils.scaleForDPI(3);
		// Padding of 3 px on each side and 2 px below at unscaled resolution.
		button.setBorder(BorderFactory.createEmptyBorder(0, hspace, GuiUtils.scaleForDPI(2), hspace));
		return button;
	}
	
	/** 
	 * Create the expanded auto populate mode.
	 */
	private void expand(boolean immediate) {
		// Guarded so expansion and its animation happen at most once for the life of the view.
		if (fExpanded) {
			return;
		}
		fExpanded = true;
		
		// Set the initial sliding state.
		fTree.setExpansionRatio(0.05);
		
		// Setup the expanded layout
		rebuild(!fGlobals.isEmpty());
		if (immediate) {
			fTree.setExpansionRatio(1);
			fTree.getComponent().revalidate();
			fTree.getComponent().repaint();
			fTree.getComponent().requestFocus();
		}
		getContentPane().revalidate();
		getContentPane().repaint();
		
		// Kick off the slide animation.
		if (!immediate) {
			getApp().getAnimator().animate(AnimationTrack.ACCELERATING,
					new Animation() {
						public void step(double ratio) {
							// Frames at or below the 0.05 starting ratio are skipped. For example,
							// 0.03 does nothing, 0.5 shows half of the tree, and 1.0 shows all of
							// it and focuses the tree.
							if (ratio > 0.05) {
								fTree.setExpansionRatio(ratio);
								fTree.getComponent().revalidate();
								fTree.getComponent().repaint();
								getContentPane().revalidate();
								getContentPane().repaint();
								if (ratio >= 1.0) {
									fTree.getComponent().requestFocus();
								}
							}
						}
					});
		}
	}

	/**
	 * Build the input definitions panel; can optionally include a Globals table for
	 * definition of a globals struct.
	 * 
	 * @param showGlobals true if globals table should be displayed.
	 */
	private void rebuild(boolean showGlobals) {
		rebuildInputDefinitionsPanel(showGlobals);
		getContentPane().setLayout(
				new FormLayout("10dlu:grow, 350dlu, 10dlu:grow", 
						"30dlu:grow, fill:p, 10dlu, fill:d, 8dlu, fill:d, "
								+ "16dlu, fill:d, 3dlu, fill:d, 30dlu:grow"));

		CellConstraints cc = new CellConstraints();
		getContentPane().removeAll();
		getContentPane().add(fCommandLabel.getComponent(), cc.xy(2, 2));
		getContentPane().add(fCommandWindow.getComponent(), cc.xy(2, 4));
		getContentPane().add(fMiddlePanel, cc.xy(2, 6));
		getContentPane().add(fInputDefinitionWrapper, cc.xy(2, 8));
		if (isProjectSupportsGlobalVariables()) {
			getContentPane().add(fAddGlobalLink, cc.xy(2, 10));
		}
		getContentPane().revalidate();
		getContentPane().repaint();
	}

	/**
	 * Build the input definition table, optionally followed by the
	 * globals table.
	 * 
	 * @param showGlobals True if the the globals table should be displayed
	 */
	private void rebuildInputDefinitionsPanel(boolean showGlobals) {
		// The panel holds the tree in row 1 and, when requested, the globals panel in row 2.
		fInputDefinitionPanel.removeAll();
		
		// Setup the input table definition panel.
		String rowConstraint = "d";
		if (showGlobals) {
			rowConstraint = "d, d";
		}
		// Set the row and column constraints
		fInputDefinitionPanel.setLayout(new FormLayout("fill:d:grow", rowConstraint));
		
		CellConstraints cc = new CellConstraints();
		fInputDefinitionPanel.add(fTree.getComponent(), cc.xy(1, 1));
		if (showGlobals) {
			fInputDefinitionPanel.add(fGlobalsPanel, cc.xy(1, 2));
		}
	}
	
	private void setDefineManuallyLinkVisible(boolean visible) {
		// The flag is read by updateLabels, which is called at once so the link's visibility
		// changes immediately.
		fShowDefineManuallyLink = visible; 
		updateLabels();
	}
	
	/**
	 * Loads the globals list with entries from the project configuration.
	 */
	private void loadGlobals() {
		// On success, UseGlobalVariables is set to whether any globals were parsed. On any
		// exception the load-failed flag is set and saveGlobals does nothing until an edit clears
		// the flag.
		try {
			fGlobals.setVariables(IDPUtils.parseGlobals(getApp().getModel().getConfiguration(), fGlobalsChangeListener));
			getApp().getModel().setUseGlobalVariables(!fGlobals.isEmpty());
		} catch (Exception e) {
			// Parsing errors are printed, and the stored globals are not saved over until the
			// user edits the globals.
			fGlobalsLoadFailed = true;
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Callback for when the input data properties change; refreshes the view
	 * and saves the globals.
	 */
	private void changeEvent() {
		// Runs on the event thread: it revalidates, saves the globals, syncs UseGlobalVariables
		// with whether the list is empty, schedules a deferred status refresh and hides any
		// notification.
		MJUtilities.runOnEventDispatchThread(new Runnable() {

			@Override
			public void run() {
				getContentPane().revalidate();
				getContentPane().repaint();
				saveGlobals();
				getApp().getModel().setUseGlobalVariables(!fGlobals.isEmpty());
				updateStatus(false);
				hideClosableNotification();
			}
		});
	}
	
	/**
	 * Save the globals table to the project's types storage.
	 */
	private void saveGlobals() {
		// This guard is what keeps unparsed stored globals from being overwritten while the flag
		// is set.
		if (fGlobalsLoadFailed) {
			return;
		}
		// The globals are written under a "Globals" root, serialized and read back into an
		// XmlReader for storage; failures are only printed.
		XmlWriter xmlWriter = XmlApi.getInstance().create("Globals");
		IDPUtils.convertGlobalsToXml(xmlWriter, fGlobals);

		try {
			getApp().getModel().getTypesStorage().setGlobalsXml(XmlApi.getInstance().read(xmlWriter.getXML()));
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.out.println(e.getCause());
		}
	}
	
	/**
	 * Call back for adding a global item to the table and updating 
	 * the visual layout of the view.
	 */
	private void addGlobal() {
		// After the row is added, the layout is refreshed before scrolling so the preferred height
		// includes the new row.
		fGlobalsTable.addRootLevelItem();
		getContentPane().revalidate();
		getContentPane().repaint();
		scrollToLastGlobal();
	}
	
	/**
	 * Clear the Globals table.
	 */
	private void clearGlobals() {
		fGlobalsTable.removeAll();
	}
	
	private boolean isProjectSupportsGlobalVariables() {
		return getApp().getModel().supportsGlobalVariables();
	}
	
	private boolean isProjectHasGlobalVariables() {
		// Requires both the model's use-globals flag and at least one global in the list.
		return getApp().getModel().isUsingGlobalVariables() && !fGlobals.isEmpty();
	}
	
	private boolean isProjectHasInputVariables() {
		return fProjectHasInputVariables;
	}
	
	private boolean isProjectUsingPreconditions() {
		return getApp().getModel().isUsingPreconditions();
	}
	
	private void setProjectHasInputVariables(boolean value) {
		fProjectHasInputVariables = value;
	}
	
	private void scrollToLastGlobal() {
		// A 1 by 1 rectangle at the panel's preferred height scrolls to the bottom, where the
		// globals panel sits when it is shown.
		fInputDefinitionPanel.scrollRectToVisible(new Rectangle(
				0, (int) fInputDefinitionPanel.getPreferredSize().getHeight(), 1, 1));
	}
	
	/** The various GUI elements */
	private final DescriptionLabel fCommandLabel;
	private final HyperlinkTextLabel fManualLabel;
	private final CustomCommandWindow fCommandWindow;
	private final HintLabel fAutoDefineHint;
	private final MJButton fUndoButton;
	private final MJButton fRedoButton;
	private final InputTypesTree fTree;
	/**
	 * Holds the undo/redo/tools toolbar above the scroll pane that contains fInputDefinitionPanel.
	 */
	private final MJPanel fInputDefinitionWrapper;
	/**
	 * Panel containing the Tree and the optional Globals table
	 */
	private final MJPanel fInputDefinitionPanel;
	/**
	 * Panel containing the Globals table, if needed
	 */
	private final MJPanel fGlobalsPanel;

	private final TestHarness fTestHarness;
	/**
	 * Forwards entry-point file changes to the tree; disposed in dispose.
	 */
	private final FileChangeNotifier fChangeNotifier;
	private final FileSetInstance fEntryPointFileSet;
	private final PropertyChangeListener fFileSetChangeListener;
	
	// Undo/redo objects
	private final UndoRedoManager fUndoRedoManager;
	/**
	 * Registered with the Toolkit in the constructor and removed in dispose.
	 */
	private final AWTEventListener fUndoRedoKeyBindingListener;
	
	// Globals table items
	private final GlobalsRoot fGlobalsRoot;
	private final GlobalVariableList fGlobals;
	/**
	 * The table view over fGlobalsRoot; it shares fUndoRedoManager with the tree.
	 */
	private final InputTable fGlobalsTable;
	/**
	 * Placed in row 10 of the content pane only when the project supports globals.
	 */
	private final Component fAddGlobalLink;
	private final IDPChangeListener fGlobalsChangeListener;
	private final JComponent fMiddlePanel;
	private final Component fAutoDefineButton;

	/**
	 * Set only by determineIfProjectHasInputVariables, from the entry-point watcher.
	 */
	private boolean fProjectHasInputVariables = false;
	private boolean fShowDefineManuallyLink = false;
	private boolean fExpanded = false;
	/**
	 * Set when preconditions are turned off from a later step; consumed once by doActivate.
	 */
	private boolean fShowPreconditionKickbackMessage = false;
	/**
	 * True after a failed load; cleared by any globals edit, and saveGlobals skips while it is
	 * true.
	 */
	private boolean fGlobalsLoadFailed;

	private static final Color TABLE_BORDER_COLOR = new Color(180, 180, 180);
	
	/**
	 * Inner class to implement the applying the variable size rules to the inputs.
	 */
	private class VarSizeOptionsAction extends MJAbstractAction {
		VarSizeOptionsAction() {
			super(CoderResources.getString("typedef.applyVarSizeRules.label"));
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void actionPerformed(ActionEvent evt) {
			final MJDialog dialog = new MJDialog((Frame) getApp().getWindow(), true);
			dialog.setTitle(CoderResources.getString("typedef.applyVarSizeRules.title"));
			dialog.setName("inputDef.applyVarSizedRules.dialog");
			dialog.setLayout(new FormLayout("3dlu:grow, fill:d:grow, fill:d:grow, 3dlu:grow",
					"3dlu:grow, p, 10dlu, p, 3dlu, p, 5dlu, p, 3dlu:grow"));

			CellConstraints cc = new CellConstraints();

			// Set the prompt.
			final DescriptionLabel promptLabel = new DescriptionLabel(
					CoderResources.getString("typedef.applyVarSizeRules.desc"));
			// The prompt spans both content columns.
			dialog.add(promptLabel.getComponent(), cc.xywh(2, 2, 2, 1));

			// Use VariableSize
			final MJCheckBox useVarSize = new MJCheckBox(CoderResources.getString("option.autoPopulateTypes.varsize"));
			useVarSize.setName("inputDef.applyVarSizedRules.varSize.checkbox");
			bindToParam(useVarSize, "param.AutoInferUseVariableSize");
			dialog.add(useVarSize, cc.xy(2, 4));

			// Text box for the variable size threshold.
			final String defaultValue = "1024";
			// The default is only the initial text; bindToParam immediately replaces it with the
			// stored parameter value.
			final MJTextField varSizeThreshold = new MJTextField(defaultValue);
			varSizeThreshold.setColumns(6);
			varSizeThreshold.setName("inputDef.applyVarSizedRules.varSize.textfield");
			bindToParam(varSizeThreshold, "param.AutoInferVariableSizeThreshold");
			dialog.add(varSizeThreshold, cc.xy(3, 4));

			// Use Unbound size
			final MJCheckBox useUnbounded = new MJCheckBox(CoderResources
					.getString("option.autoPopulateTypes.unbounded"));
			useUnbounded.setName("inputDef.applyVarSizedRules.unbounded.checkbox");
			bindToParam(useUnbounded, "param.AutoInferUseUnboundedSize");
			dialog.add(useUnbounded, cc.xy(2, 6));

			// Text box for the unbounded size threshold.
			final String unboundedThresholdDefaultValue = "2048";
			// Likewise replaced at once by the stored unbounded threshold.
			final MJTextField unboundedThreshold = new MJTextField(unboundedThresholdDefaultValue);
			unboundedThreshold.setColumns(6);
			unboundedThreshold.setName("inputDef.applyVarSizedRules.unbounded.textfield");
			bindToParam(unboundedThreshold, "param.AutoInferUnboundedSizeThreshold");
			dialog.add(unboundedThreshold, cc.xy(3, 6));

			// Add the Apply, Cancel and Help buttons.
			final MJPanel buttons = new MJPanel(new FormLayout("3dlu:grow, right:p, 3dlu, "
					+ "right:p, 3dlu, right:p", "fill:d"));
			CellConstraints bcc = new CellConstraints();

			final MJButton okBtn = new MJButton(CoderResources.getString("button.apply"));
			okBtn.setName("inputDef.applyVarSizedRules.apply");
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					applyThresholds();
					dialog.dispose();
				}
			});

			final MJButton cancelBtn = new MJButton(BuiltInResources.getString("button.cancel"));
			cancelBtn.setName("inputDef.applyVarSizedRules.cancel");
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					dialog.dispose();
				}
			});

			MJButton helpBtn = createHelpButton(dialog);

			buttons.add(okBtn, bcc.xy(2, 1));
			buttons.add(cancelBtn, bcc.xy(4, 1));
			buttons.add(helpBtn, bcc.xy(6, 1));

			dialog.add(buttons, cc.xywh(2, 8, 2, 1, "right, fill"));
			dialog.setMinimumSize(new Dimension(GuiUtils.scaleForDPI(475), GuiUtils.scaleForDPI(150)));
			dialog.pack();
			// The minimum is set to 475 by 150 scaled before packing, then raised to the packed
			// size so the dialog cannot shrink below its laid-out contents.
			dialog.setMinimumSize(dialog.getSize());
			dialog.setLocationRelativeTo(dialog.getParent());
			dialog.setVisible(true);
		}
		
		private void applyThresholds() {
				// Values are read from the configuration, which the dialog's bindings have already
				// updated, not from the widgets.
				final boolean varSizeThresholdApplicable = 
						getApp().getModel().getConfiguration().getParamAsBoolean("param.AutoInferUseVariableSize");
				final int varSizeThreshold = getApp().getModel().getConfiguration().getParamAsInt("param.AutoInferVariableSizeThreshold");
				final boolean unboundedSizeThresholdApplicable = 
						getApp().getModel().getConfiguration().getParamAsBoolean("param.AutoInferUseUnboundedSize");
				final int unboundedSizeThreshold = getApp().getModel().getConfiguration().getParamAsInt("param.AutoInferUnboundedSizeThreshold");
				
				// The tree update and the globals edits sit inside one editing block, so a single
				// undo reverts both. The globals are bracketed by explicit before and after
				// snapshots.
				fUndoRedoManager.editingStarted();
				
				ParameterRunnable<InputDataProperty> runnable = new ParameterRunnable<InputDataProperty>() {
							public void run(InputDataProperty argument) {
								applyThresholds(argument, varSizeThresholdApplicable, varSizeThreshold, 
									unboundedSizeThresholdApplicable, unboundedSizeThreshold);
							}
						};
						
				// Apply thresholds to the tree types
				fTree.updateInputTypes(runnable);

				// Apply thresholds to the globals table
				if (!fGlobals.isEmpty()) {
					fUndoRedoManager.addBeforeSnapshot(fGlobalsTable);		
					for (InputDataProperty global : fGlobals.getVariables()) {
						runnable.run(global);
					}
					fUndoRedoManager.addAfterSnapshot(fGlobalsTable);
				}
				
				fUndoRedoManager.editingFinished();

				// changeEvent saves the modified globals and refreshes the status.
				changeEvent();
		}
		
		private void applyThresholds(InputDataProperty tree, 
				boolean varSizeThresholdApplicable, int varSizeThreshold, 
				boolean unboundedSizeThresholdApplicable, int unboundedSizeThreshold) {
			
			// Only homogeneous, non-object, non-string values have their dimensions changed. With
			// both thresholds on at 1024 and 2048, a dimension of 1500 becomes bounded, 3000
			// becomes bounded and then unbounded, 500 is left as it is, and an already unbounded
			// one is never touched. Nothing is turned back to fixed.
			if (tree.isHomogeneous() && !tree.isObject() && !tree.isString()) {
				for (InputDataPropertyDimSize dim : tree.getDimensions()) {
					if (varSizeThresholdApplicable && 
							dim.getDim() >= varSizeThreshold && 
							dim.getSizeCategory() != DimensionSizeCategory.UNBOUNDED) {
						dim.setSizeCategory(DimensionSizeCategory.BOUNDED);
					}
					if (unboundedSizeThresholdApplicable &&
							dim.getDim() >= unboundedSizeThreshold && 
							dim.getSizeCategory() != DimensionSizeCategory.UNBOUNDED) {
						dim.setSizeCategory(DimensionSizeCategory.UNBOUNDED);
					}
				}
			}
			// Recursion goes into the children of structs, cells, objects, varargin and strings,
			// so nested fields get the same rules.
			if (tree.isStruct() || tree.isCell() || tree.isObject() || 
					tree.isVarargin() || tree.isString()) {
				for (InputDataProperty child : tree.getChildren()) {
					applyThresholds(child, 
							varSizeThresholdApplicable, varSizeThreshold, 
							unboundedSizeThresholdApplicable, unboundedSizeThreshold);
				}
			}
		}
		
		private void bindToParam(final MJCheckBox checkbox, final String paramName) {
			// Starts from the stored value and writes every toggle back to the configuration at
			// once.
			checkbox.setSelected(getApp().getModel().getConfiguration().getParamAsBoolean(paramName));
			checkbox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent event) {
					getApp().getModel().getConfiguration().setParamAsBoolean(paramName, checkbox.isSelected());
				}
			});
		}

		private void bindToParam(final MJTextField textField, final String paramName) {
			// Every document change parses the whole text and stores it if it is an integer.
			// Typing "2000" stores 2, 20, 200 and 2000 in turn. Empty or non-numeric text such as
			// "12a" is ignored, leaving the last valid value stored.
			textField.setText(Integer.toString(getApp().getModel().getConfiguration().getParamAsInt(paramName)));
			textField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent event) {
					saveValue();
				}

				@Override
				public void insertUpdate(DocumentEvent event) {
					saveValue();
				}

				@Override
				public void removeUpdate(DocumentEvent event) {
					saveValue();
				}

				private void saveValue() {
					try {
						getApp().getModel().getConfiguration().setParamAsInt(paramName, Integer.parseInt(textField.getText()));
					} catch (NumberFormatException nfe) {
					}
				}
			});
		}
		
		private MJButton createHelpButton(final MJDialog dialog) {
			final MJHelpButton helpBtn = new MJHelpButton();
			helpBtn.setName("entrypoint.infer.dialog.helpButton");
			helpBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Opens context-sensitive help for the varsize options with the dialog as
					// owner.
					getApp().showCsh(dialog, "help_button_input_type_varsize_options");
				}
			});
			return helpBtn;
		}
	}
	
	/**
	 * Action listener to define all inputs as double
	 */
	private class DefineAllScalarDoubleAction extends MJAbstractAction {
		DefineAllScalarDoubleAction() {
			super(CoderResources.getString("typedef.allScalarDouble"));
		}
		
		@SuppressWarnings("unchecked")
		public void actionPerformed(ActionEvent ev) {
			
			final Holder<ParameterRunnable<InputDataProperty>> holder = new Holder<ParameterRunnable<InputDataProperty>>();
			// Only undefined, non-varargin entries become real 1 x 1 double; entries that are
			// already defined keep their types. Recursion goes through struct, varargin and cell
			// children but not into objects or strings.
			ParameterRunnable<InputDataProperty> r = new ParameterRunnable<InputDataProperty>() {
				@Override
				public void run(InputDataProperty tree) {
					if (tree.isUndefined() && !tree.isVarargin()) {
						tree.setClass(IDPClassEnum.DOUBLE.getClassName(), false);
						tree.setSize("1 x 1", false);
						tree.setComplex(false, false);
					}
					
					// Perform a recursive call on the children
					if (tree.isStruct() || tree.isVarargin() || tree.isCell()) {
						for (InputDataProperty child : tree.getChildren()) {
							// The runnable reaches itself through the holder, since an anonymous
							// class cannot name itself.
							holder.get().run(child);
						}
					}
				}
			};
			// Must be set before the first run, because recursion reads holder.get().
			holder.set(r);
			
			// The tree update and the globals edits form one undoable edit, with snapshots around
			// the globals changes.
			fUndoRedoManager.editingStarted();
			fTree.updateInputTypes(r);

			// Apply to the globals table
			if (!fGlobals.isEmpty()) {
				fUndoRedoManager.addBeforeSnapshot(fGlobalsTable);
				for (InputDataProperty global : fGlobals.getVariables()) {
					r.run(global);
				}
				fUndoRedoManager.addAfterSnapshot(fGlobalsTable);
			}
			
			fUndoRedoManager.editingFinished();
			changeEvent();
		}
	}
	
	private class ClearAllAction extends MJAbstractAction {
		ClearAllAction() {
			super(CoderResources.getString("typedef.clear"));
		}
		
		public void actionPerformed(ActionEvent ev) {
			// Resets the tree's types and, when globals exist, resets their root and reloads the
			// table between snapshots, all as one undoable edit.
			fUndoRedoManager.editingStarted();
			
			fTree.resetTypes();
			if (!fGlobals.isEmpty()) {
				fUndoRedoManager.addBeforeSnapshot(fGlobalsTable);
				fGlobalsRoot.reset();
				fGlobalsTable.reload();
				fUndoRedoManager.addAfterSnapshot(fGlobalsTable);
			}
			
			fUndoRedoManager.editingFinished();
			
			changeEvent();
		}
	}
}
