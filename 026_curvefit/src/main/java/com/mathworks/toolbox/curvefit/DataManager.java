package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The DataManager class is used by the Control Panel to display Matlab's
 * response to user requests with respect to data sets. <p>
 *
 * Only one instance of this window may exist at a time, and it is
 * accessed by the
 * <code>showDataManager()</code> and
 * <code>getDataManager()</code> methods
 */
public class DataManager extends CFFrame {
	// Constants that can be used to access specific panels in the
	// DataManager. To access tabs by constant the tab ordering must
	// not change.
	public static final int DATA_SET_INDEX = 0;
	/**
	 * Tab indices follow the order the tabs are added in the constructor.
	 */
	public static final int SMOOTH_INDEX = 1;

	private Matlab fMatlab = ControlPanel.MATLAB;

	// Implement the singleton pattern for this class
	private static DataManager sDataManager = null;

	// Data manager Buttons
	private CFButton fClose = new CFButton("button.close");
	private CFButton fHelp = new CFButton("button.help");

	private CurveFitting cf;

	// Panes for the Data Manager
	private ImportDataPanel importData = new ImportDataPanel();
	private SmoothingPanel smoothData = new SmoothingPanel();

	// Change Listener used for updating tabs
	private TabChangeListener fChangeListener = new TabChangeListener();
	private MJTabbedPane tp = new MJTabbedPane();

	/**
	 * Shows the Data Manager
	 */
	public static void showDataManager() {
		showDataManager(0);
	}

	/**
	 * Shows the Data Manager with the tab at the given index selected
	 */
	public static void showDataManager(int args) {
		// Creates the single instance on the first call. Later calls switch the existing window to
		// the requested tab.
		if (sDataManager == null) {
			sDataManager = new DataManager(ControlPanel.controlPanel, args);
		} else {
			sDataManager.changePanel(args);
		}

		sDataManager.show();
		sDataManager.toFront();
	}

	/**
	 * Returns the Data Manager, if it exists
	 */
	public static DataManager getDataManager() {
		return sDataManager;
	}

	/**
	 * Constructor - creates the Data Manager interface. The Data Manager
	 * contains the tabs for the data import and data-smoothing functions.
	 */
	private DataManager(ControlPanel controlPanel, int selectedTabIndex) {
		super();

		cf = CurveFitting.getCurveFitting();
		setTitle(CurveFitting.getString("title.dataManager"));

		// Set the name for all of the interface items
		setName("Data");

		Container c = getContentPane();

		// Add the import and smoothing tabs
		tp.add(importData, CurveFitting.getString("tab_label.dmImport"));
		tp.add(smoothData, CurveFitting.getString("tab_label.dmSmooth"));

		// Add action listeners for the buttons
		ButtonListener listener = new ButtonListener();
		fHelp.addActionListener(listener);
		fClose.addActionListener(listener);

		tp.addChangeListener(fChangeListener);

		// Add the Close and Help buttons
		MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(fClose);
		buttonPanel.add(fHelp);
		c.add(tp, BorderLayout.CENTER);
		c.add(buttonPanel, BorderLayout.SOUTH);

		pack();

		// Center the window, then select the requested tab and set the
		// focus on it
		center();
		setMinimumSize();
		// The change listener is already attached, so a different index fires it. The explicit
		// call covers index 0, where no change event fires.
		tp.setSelectedIndex(selectedTabIndex);
		setPaneFocus(selectedTabIndex);

	}

	/**
	 * On a dispose - reset the sDataManager so that it will be null when the
	 * next window is opened
	 */
	public void dispose() {
		super.dispose();
		// Clearing the instance lets the next showDataManager build a new window.
		sDataManager = null;
	}

	/**
	 * Changes the Panel to either pane 1 or pane 2.
	 */
	public void changePanel(int index) {
		// Swing components must be changed on the event dispatch thread.
		if (SwingUtilities.isEventDispatchThread()) {
			tp.setSelectedIndex(index);
		} else {
			SwingUtilities.invokeLater(new RunnableChangePanel(index));
		}
	}

	/**
	 * Private class for doing change panel on the UI Thread
	 */
	private class RunnableChangePanel implements Runnable {
		int index;

		public RunnableChangePanel(int index) {
			this.index = index;
		}

		public void run() {
			tp.setSelectedIndex(index);
		}
	}

	/**
	 * Set the focus on the first text area or table on the panel
	 */
	private void setPaneFocus(int index) {
		// Index 0 is the import tab and 1 is the smoothing tab.
		switch (index) {
		case 0:
			importData.setPaneFocus();
			break;
		case 1:
			smoothData.setPaneFocus();
			break;
		default:
			System.out.println("Error in Data Manager Change Listener");
		}
	}

	/**
	 * Class used for listening for tabbed pane changes in the data manager
	 */
	private class TabChangeListener implements ChangeListener {
		/**
		 * Set the focus on table or text area as appropriate when the tabs are
		 * changed
		 */
		public void stateChanged(ChangeEvent e) {
			int index = ((MJTabbedPane) e.getSource()).getSelectedIndex();
			setPaneFocus(index);
		}
	}

	/**
	 * Button Listener for the buttons on the Data Manager
	 */
	private class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if ((Component) e.getSource() == fClose) {
				// Close only hides the window, so the instance and its tab state remain for the
				// next show.
				sDataManager.setVisible(false);
			} else if ((Component) e.getSource() == fHelp) {
				Component comp = tp.getSelectedComponent();

				// Call the help viewer to display help
				if (comp == importData) {
					// Opens the help topic for the visible tab, asking for no return values.
					fMatlab.fevalConsoleOutput("cfswitchyard",
							new Object[] { "cfcshelpviewer", "data_sets",
									CurveFitting.getString("tab_label.dmImport") },
							0, (CompletionObserver) null);
				} else if (comp == smoothData) {
					fMatlab.fevalConsoleOutput("cfswitchyard",
							new Object[] { "cfcshelpviewer", "smooth_data",
									CurveFitting.getString("tab_label.dmSmooth") },
							0, (CompletionObserver) null);
				}
			}
		}
	}
}
