/*
 * Builds and manages the single Fitting window: a fit editor (CreateAFit) stacked above a
 * FitsTable in a split pane, with buttons driven by action objects. New, Copy and Export call
 * MATLAB through cfswitchyard asynchronously; each disables buttons first, and its callback adds
 * the result to FitsManager and the table before re-enabling them. Table selection events arrive
 * in fitsTableItemSelected, which either opens the selected fit in the editor or clears it.
 * updateButtonState then sets Delete, Export and Copy from fitsTable.state. The shared pendingOp
 * flag keeps those buttons off while a MATLAB call is outstanding.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJSplitPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class Fitting extends CFFrame implements FitsTableListener {

	private Matlab fMatlab;

	ControlPanel controlPanel;

	private CurveFitting cf = CurveFitting.getCurveFitting();

	// Sub components: the table of fits and the fit editor

	public FitsTable fitsTable;
	public CreateAFit createAFit;

	// List of actions

	private AbstractAction newFit = new NewFit(this);
	private AbstractAction deleteFit = new DeleteFit(this);
	private AbstractAction copyFit = new CopyFit(this);
	private AbstractAction editFit = new EditFit(this);

	private AbstractAction exportFit = new ExportFit(this);
	private AbstractAction closeFitting = new CloseFitting(this);

	private AbstractAction helpFitting = new HelpFitting(this);

	// The single shared Fitting window

	static Fitting fitting = null;

	// Used to disable buttons when MATLAB busy

	private boolean pendingOp = false;

	/**
	 * Only builds the window when none exists; the constructor itself makes it visible.
	 */
	public static void createFitting() {

		if(fitting == null)
			fitting = new Fitting(ControlPanel.controlPanel);
	}

	/**
	 * Acts on the static shared window rather than this, and does nothing once it has been
	 * disposed.
	 */
	public void showFitting() {

		if(fitting != null)
			safeShowFitting();
	}

	private void safeShowFitting() {

		// Swing components must be touched on the event thread, so calls from other threads are
		// deferred with invokeLater.
		if(SwingUtilities.isEventDispatchThread())
			showFittingDoIt();

		else SwingUtilities.invokeLater(new RunnableShowFitting());
	}

	private void showFittingDoIt() {

		fitting.show();
		fitting.toFront();
		// enableButtons(true) also clears pendingOp and recomputes the button states.
		fitting.enableButtons(true);
	}

	private class RunnableShowFitting implements Runnable {

		public void run() {
			showFittingDoIt();
		}
	}

	public static Fitting getFitting() {

		return fitting;
	}

	public void dispose() {

		super.dispose();
		// Clearing the static lets createFitting build a new window later.
		fitting = null;
	}

	private Fitting(ControlPanel controlPanel) {

		fMatlab = cf.MATLAB;
		// Assigned at the start of construction, so Fitting.getFitting() already returns this
		// window while sub-components are built.
		fitting = this;
		this.controlPanel = controlPanel;


		// Must exist before createFittingPanel, because createFitEditorPanel adds it to the
		// layout.
		createAFit = new CreateAFit(this);
		this.setTitle(cf.getString("tab_label.fitting"));
		this.setName("Fitting");

		this.getContentPane().add(createFittingPanel());
		this.pack();

		int width = getToolkit().getScreenSize().width;
		int height = getToolkit().getScreenSize().height;
		Dimension d = getSize();
		// Clamps the packed size to the screen minus 10 pixels, e.g. a packed 800x1200 on
		// 1920x1080 becomes 800x1070.
		if(d.width > width - 10) d.width = width - 10;
		if(d.height > height - 10) d.height = height - 10;
		setSize(d);

		// Puts the right edge near one third of the screen width. With 800x1070 on 1920x1080: x =
		// 640 - 800 - 5 = -165, clamped to 5, and y = (1080 - 1070)/2 = 5.
		int x = (int) Math.round(width/3.0 - d.width - 5);
		if(x < 5) x = 5;
		int y = (int) Math.round((height - d.height)/2.0);
		this.setLocation(x,y);

		// Sets the button states from the table's initial state before the window first appears.
		updateButtonState();
		setVisible(true);
	}

	private CFPanel createFittingPanel() {

		CFPanel fittingPanel = new CFPanel(new BorderLayout());

		// Vertical split: the editor panel sits on top and the table panel below.
		MJSplitPane splitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT,
				createFitEditorPanel(), createFitsTablePanel());

		fittingPanel.add(splitPane, BorderLayout.CENTER);
		fittingPanel.add(createBottomButtons(),BorderLayout.SOUTH);

		return fittingPanel;
	}

	private CFPanel createFitEditorPanel() {

		CFPanel fitEditorPanel = new CFPanel(new BorderLayout());
		fitEditorPanel.setBorder(createHeading(cf.getString("title.fitEditor")));

		fitEditorPanel.add(createButtonPanel2(), BorderLayout.NORTH);
		fitEditorPanel.add(createAFit, BorderLayout.CENTER);
		fitEditorPanel.setMinimumSize(new Dimension(25, 25));

		return fitEditorPanel;
	}

	private CFPanel createFitsTablePanel() {

		CFPanel fitsTablePanel = new CFPanel(new BorderLayout());
		fitsTablePanel.setBorder(createHeading(cf.getString("title.tableOfFits")));

		// The table starts with no rows and the ten headers from getColumnNames.
		fitsTable = new FitsTable(new Object [][] {}, getColumnNames());
		// A preferred width of 1 leaves the packed width to the editor panel, and a height of 90
		// sets the table's initial share of the split.
		fitsTable.setPreferredSize(new Dimension(1, 90));
		fitsTable.addFitsTableListener(this);

		fitsTablePanel.add(fitsTable, BorderLayout.CENTER);
		fitsTablePanel.add(createButtonPanel1(), BorderLayout.SOUTH);
		// A small minimum size lets the split divider move close to either edge.
		fitsTablePanel.setMinimumSize(new Dimension(25, 25));

		return fitsTablePanel;
	}

	private TitledBorder createHeading(String title) {

		TitledBorder border = new TitledBorder(new EmptyBorder(5,0,0,0), title);
		Font f = border.getTitleFont();
		border.setTitleFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		return border;
	}

	/**
	 * Nine names match the options check boxes; a tenth column label is appended after them.
	 */
	Object[] getColumnNames() {

		return  new Object[] {cf.getString("checkbox.name"),
				cf.getString("checkbox.dataSet"),
				cf.getString("checkbox.type"),
				cf.getString("checkbox.SSE"),
				cf.getString("checkbox.Rsquare"),
				cf.getString("checkbox.DFE"),
				cf.getString("checkbox.AdjRq"),
				cf.getString("checkbox.RMSE"),
				cf.getString("checkbox.Coeff"),
				cf.getString("label.UDDColumn")};
	}

	private CFPanel createButtonPanel1() {

		CFPanel p = new CFPanel(new FlowLayout());

		p.add(new CFButton(deleteFit));
		p.add(new CFButton(exportFit));
		// The options button belongs to fitsTable, so this panel must be built after fitsTable is
		// created, as createFitsTablePanel does.
		p.add(fitsTable.tableOptionsButton);

		return p;
	}

	private CFPanel createButtonPanel2() {

		CFPanel p = new CFPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));

		p.add(new CFButton(newFit));
		p.add(new CFButton(copyFit));

		CFPanel p2 = new CFPanel(new BorderLayout());
		p2.add(p, BorderLayout.WEST);
		p2.setBorder(new EmptyBorder(0, 0, 5, 0));

		return p2;
	}

	private CFPanel createBottomButtons() {

		CFPanel p = new CFPanel(new FlowLayout(FlowLayout.RIGHT));

		p.add(new CFButton(closeFitting));
		p.add(new CFButton(helpFitting));

		return p;
	}

	static class NewFit extends AbstractAction {

		final Fitting fitting;

		NewFit(Fitting fitting) {

			this.fitting = fitting;
			this.putValue(AbstractAction.NAME, "action.newFit");
		}

		public void actionPerformed(ActionEvent e) {

			// Disabling first keeps a second request from being sent while this one is pending.
			fitting.enableButtons(false);
			fitting.fMatlab.fevalConsoleOutput
			("cfswitchyard", 
					new Object[] {"cftoolnewfit"}, 
					3, 
					new MatlabListener() {

				public void matlabEvent(MatlabEvent When) {

					// A nonzero status logs the error, re-enables the buttons and adds nothing.
					if(When.getStatus() != 0) {

						System.out.println("MATLAB Listener error in Fitting.");
						fitting.enableButtons(true);
					}
					else {
						// Results: fit handle, fit name, visibility flag
						Object[] res = (Object[]) When.getResult();
						UDDObject ID = (UDDObject) res[0];
						String name = (String) res[1];
						boolean[] b_isVisible = (boolean[]) res[2];
						// A new fit has no data set yet, so "(none)" and an empty status are
						// stored. Only the first element of the visibility array is used.
						FitsManager.getFitsManager().addFit(ID, name, new Boolean(b_isVisible[0]), "(none)", "");

						fitting.fitsTable.addFit(ID);
						fitting.enableButtons(true);
					}
				}
			});
		}
	}

	private static class DeleteFit extends AbstractAction {						

		private final Fitting fitting;

		DeleteFit(Fitting fitting) {

			this.fitting = fitting;
			this.putValue(AbstractAction.NAME, "action.deleteFit");
		}

		public void actionPerformed(ActionEvent e) {

			// Runs synchronously. The editor is cleared before the selected fits are deleted, so
			// it is not left showing a removed fit.
			fitting.enableButtons(false);
			fitting.createAFit.clear();
			fitting.fitsTable.deleteSelectedFits();
			fitting.enableButtons(true);
		}
	}

	private static class CopyFit extends AbstractAction implements MatlabListener {						

		private final Fitting fitting;

		CopyFit(Fitting fitting) {

			this.fitting = fitting;
			this.putValue(AbstractAction.NAME, "action.copyFit");
		}

		public void actionPerformed(ActionEvent e) {

			fitting.enableButtons(false);

			// Sends the table's selected fit and asks for five outputs, handled by this object's
			// matlabEvent.
			fitting.fMatlab.fevalConsoleOutput
			("cfswitchyard", 
					new Object[] {"cfcopyfit", fitting.fitsTable.getSelectedFit()}, 
					5, 
					this);
		}

		public void matlabEvent(MatlabEvent When) {

			if(When.getStatus() != 0) {

				System.out.println("MATLAB Listener error in CopyFit.");
				fitting.enableButtons(true);
			}
			else {				
				// Results: fit handle, fit name, visibility flag, data set, status
				Object[] res = (Object[]) When.getResult();

				UDDObject ID = (UDDObject) res[0];
				String name = (String) res[1];
				boolean[] b_isVisible = (boolean[]) res[2];
				String dataSet = (String) res[3];
				String statusOfCloseFit = (String) res[4];
				// Unlike a new fit, a copy takes its data set and status strings from MATLAB's
				// results.
				FitsManager.getFitsManager().addFit(ID, name, new Boolean(b_isVisible[0]), dataSet, statusOfCloseFit);

				fitting.fitsTable.addFit(ID);
				fitting.enableButtons(true);
			}
		}
	}

	private static class EditFit extends AbstractAction {						

		private final Fitting fitting;

		EditFit(Fitting fitting) {

			this.fitting = fitting;
			this.putValue(AbstractAction.NAME, "action.editFit");
		}

		public void actionPerformed(ActionEvent e) {

			// Opens whatever fit the table currently has selected in the editor.
			fitting.createAFit.open(fitting.fitsTable.getSelectedFit());
		}
	}

	private static class ExportFit extends AbstractAction implements MatlabListener {						

		private final Fitting fitting;

		ExportFit(Fitting fitting) {

			this.fitting = fitting;
			this.putValue(AbstractAction.NAME, "action.exportFit");
		}

		public void actionPerformed(ActionEvent e) {

			fitting.enableButtons(false);

			// Asks MATLAB for the three default variable names used to prefill the save dialog.
			CFMatlab.matlab.fevalConsoleOutput 
			("cfswitchyard", 
					new Object[] {"cffitsavenames", "fittedmodel", "goodness", "output"}, 
					3, 
					this);

		}

		public void matlabEvent(MatlabEvent When) {

			if(When.getStatus() != 0) {

				System.out.println("MATLAB Listener error in ExportFit.");
				fitting.enableButtons(true);
			}
			else {				
				Object[] res = (Object[]) When.getResult();

				// Parallel arrays share one index: 0 is the fit object, 1 the goodness struct and
				// 2 the output struct, all checked by default.
				String[] defName = new String[3];
				String[] prompt = new String[3];
				boolean[] isChecked = new boolean[3];

				defName[0] = (String) res[0];
				defName[1] = (String) res[1];
				defName[2] = (String) res[2];
				prompt[0] = fitting.cf.getString("fitObject");
				prompt[1] = fitting.cf.getString("goodnessStruct");
				prompt[2] = fitting.cf.getString("outputStruct");
				isChecked[0] = true; isChecked[1] = true; isChecked[2] = true;

				SaveToWorkspace.showSaveToWorkspace
				(fitting.cf.getString("FittingStoWSTitle"), prompt, isChecked, defName, 
						"cfsavefit", "cfswitchyard", fitting.fitsTable.getSelectedFit(),
						fitting.fitsTable, false);				

				// Buttons are re-enabled as soon as showSaveToWorkspace returns.
				fitting.enableButtons(true);
			}
		}
	}
	private static class CloseFitting extends AbstractAction {						

		private final Fitting fitting;

		CloseFitting(Fitting fitting) {

			this.fitting = fitting;
			this.putValue(AbstractAction.NAME, "action.closeFitting");
		}

		public void actionPerformed(ActionEvent e) {
			// Hides the shared window without disposing it, so the table and its fits remain for
			// the next showFitting.
			Fitting.fitting.setVisible(false);
		}
	}

	private static class HelpFitting extends AbstractAction {						

		private final Fitting fitting;

		HelpFitting(Fitting fitting) {

			this.fitting = fitting;
			this.putValue(AbstractAction.NAME, "action.helpFitting");
		}

		public void actionPerformed(ActionEvent e) {

			// The help request is sent without waiting for any result.
			ControlPanel.MATLAB.fevalConsoleOutput("cfswitchyard",
					new Object[] {"cfcshelpviewer", "fitting",fitting.cf.getString("tab_label.fitting")}, 0,
					(CompletionObserver)null);
		}
	}

	// Interface from fitsTableListener

	public void fitsTableItemSelected(int state) {

		// state 2: a fit is selected for editing
		if(fitsTable.state == 2)
			editFit.actionPerformed(null);
		else
			createAFit.clear();

		// Recomputed after the editor has been updated for the new selection.
		updateButtonState();
	}




	// Set the state of deleteFit, exportFit, copyFit buttons

	void updateButtonState() {

		// While an operation is pending, states are left alone; enableButtons(true) clears the
		// flag and calls this again.
		if(pendingOp == true)
			return;

		Runnable updateButtonState = new Runnable() {
			public void run() {
				// Worked cases: state 2 enables Delete, Export and Copy; state 1 disables all
				// three; any other state enables only Delete.
				deleteFit.setEnabled(fitsTable.state != 1);
				exportFit.setEnabled(fitsTable.state == 2);
				copyFit.setEnabled(fitsTable.state == 2);				  
			}
		};

		// Off the event thread, the update is deferred through Matlab.whenMatlabReady.
		if(SwingUtilities.isEventDispatchThread())
			updateButtonState.run();
		else
			Matlab.whenMatlabReady(updateButtonState);
	}

	// Enable/disable buttons. Used when an operation is pending.

	void enableButtons(boolean state) {

		// newFit is toggled immediately on the calling thread, outside the Runnable used for the
		// other three buttons.
		newFit.setEnabled(state);

		if(state == true) {
			pendingOp = false;
			updateButtonState();
		}
		else {
			Runnable disableButtons = new Runnable() {
				public void run() {
					// Set inside the Runnable, so off the event thread the flag becomes true only
					// when the deferred task runs.
					pendingOp = true;
					deleteFit.setEnabled(false);
					exportFit.setEnabled(false);
					copyFit.setEnabled(false);
				}
			};

			if(SwingUtilities.isEventDispatchThread())
				disableButtons.run();
			else
				Matlab.whenMatlabReady(disableButtons);
		}
	}
}
