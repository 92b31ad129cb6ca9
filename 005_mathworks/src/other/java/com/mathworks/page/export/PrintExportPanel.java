/*
 * Hosts the print/export property area: a style-sheet chooser with Save As, a tabbed pane that
 * callers fill with property tabs, Help and code-generation buttons, and a snap button that hides
 * or shows the whole area. It owns one PrintExportSettings and, once initialize has run, listens
 * to it, so that any property change marks the style sheet as "modified". Loading through
 * initialize or the combo detaches that listener, so the load itself does not count as an edit.
 * Saved style sheets are files in the preference directory, listed by name without their
 * extension.
 */
package com.mathworks.page.export;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class PrintExportPanel extends MJPanel implements ActionListener, PropertyChangeListener
{
	//------------------------
	// fields
	//------------------------
	private String fPrefDir;
	/**
	 * Holds the combo's entries except "modified", in the same order. An index into one is
	 * therefore an index into the other while "modified" is the last entry, which onStyleSheetSave
	 * relies on.
	 */
	private Vector fExistingStyles;
	private MJPanel fPnlProps;
	private PrintExportSettings fPrintExportSettings;
	//-------------------------------------------------
	// Component Declarations
	//-------------------------------------------------
	private MJComboBox  fComboStyleSheets;
	private MJButton    fBtnStyleSheetSave;
	private MJButton    fBtnGenMCode;
	private MJButton    fBtnHelp;
	private MJTabbedPane fTabPanel;
	private _SnapButton fBtnSnap;
	//---------------------------------------------------
	private final static String STYLESHEET_MODIFIED = "modified";
	private final static String STYLESHEET_DEFAULT = "default";
	//---------------------------------------------------
	public static ResourceBundle sResHandle = ResourceBundle.getBundle("com.mathworks.page.export.resources.RES_PrintExportPreview");


	//-----------------------------------------------------------------------
	public PrintExportPanel(String prefDir) throws Exception
	//-----------------------------------------------------------------------
	{
		super();
		fExistingStyles = new Vector();
		fPrefDir = prefDir;
		// This panel registers as a settings listener only at the end of initialize, so settings
		// changes made before then do not mark the style as "modified".
		fPrintExportSettings = new PrintExportSettings();

		if (!SwingUtilities.isEventDispatchThread()) {
				Runnable createUIRunnable = new Runnable() {
						public void run() {
							createUI(); // we are on the EDT anyway so call directly
						}
					};
				SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(createUIRunnable));
    } else
				createUI();
	}
	//-----------------------------------------------------------------------
	private void createUI()
	//-----------------------------------------------------------------------
	{
		this.setLayout(new BorderLayout());
		//-------------------------------------------------
		// Properties panel
		//-------------------------------------------------
		fPnlProps = new MJPanel();
		fPnlProps.setLayout(new GridBagLayout());
		this.add(fPnlProps, BorderLayout.CENTER);
		// The same 275 x 50 is used as the minimum, maximum and preferred size, which fixes the
		// size the property area asks for.
		Dimension minimumSizedim = new Dimension(275, 50);
		fPnlProps.setMinimumSize(minimumSizedim);
		fPnlProps.setMaximumSize(minimumSizedim);
		fPnlProps.setPreferredSize(minimumSizedim);
		fPnlProps.setVisible(true);

		//-------------------------------------------------
		// Add the snap panel
		//-------------------------------------------------
		MJPanel pnlSnap = new MJPanel(new GridBagLayout());
		fBtnSnap = new _SnapButton(fPnlProps);
		fBtnSnap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				OnBtnSnap();
			}
		}
		);
		// The snap button sits in EAST, outside fPnlProps, so it stays visible and usable while
		// the properties are hidden.
		this.add(pnlSnap, BorderLayout.EAST);
		pnlSnap.add(fBtnSnap, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		fBtnSnap.setToolTipText(sResHandle.getString("button.hideshowprops"));
		//-------------------------------------------------
		// Style sheet
		//-------------------------------------------------
		MJLabel labelStyleSheet= new MJLabel(sResHandle.getString("stylesheet"));
		fComboStyleSheets= new MJComboBox();
		fBtnStyleSheetSave = new MJButton(sResHandle.getString("saveas"));

		fPnlProps.add(labelStyleSheet, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,    new Insets(20, 10, 3, 3), 0, 0));
		fPnlProps.add(fComboStyleSheets,       new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(20, 3, 3, 3), 0, 0));
		fPnlProps.add(fBtnStyleSheetSave,     new GridBagConstraints(  2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,    new Insets(20, 3, 3, 10), 0, 0));

		//------------------------------------------------
		// fill combo with existing style sheets
		//------------------------------------------------
		File dir = new File(fPrefDir);
		// listFiles returns null when the path is not a readable directory, which leaves only
		// "default" in the list. Any file name containing a dot is listed, whatever its extension,
		// and only the last dot is cut: "a.b.txt" shows as "a.b".
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (int i=0;i<files.length;i++)
			{
				String curName = files[i].getName();
				//get name (without the extension)
				if (curName.lastIndexOf('.') < 0)
					continue;
				String displayName	 = curName.substring(0, curName.lastIndexOf('.'));
				fComboStyleSheets.addItem(displayName);
				fExistingStyles.add(displayName);
			}
		}
		// "default" is appended last when no file supplied it, so it can be chosen even when the
		// directory is empty.
		if (!fExistingStyles.contains(STYLESHEET_DEFAULT))
		{
			fExistingStyles.add(STYLESHEET_DEFAULT);
			fComboStyleSheets.addItem(STYLESHEET_DEFAULT);
		}
		// The listener is attached after filling because adding the first item to an empty
		// JComboBox selects it and fires an action event, which would otherwise load that style
		// sheet.
		fComboStyleSheets.addActionListener(this);
		fBtnStyleSheetSave.addActionListener(this);

		//-------------------------------------------------
		// Property Tabs
		//-------------------------------------------------
		fTabPanel = new MJTabbedPane();
		// The tab pane spans all three columns in row 2 and takes all spare space (both weights
		// 1.0).
		fPnlProps.add(fTabPanel, new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(15, 3, 20, 3), 0, 0));
		//-------------------------------------------------
		// Buttons
		//-------------------------------------------------
		fBtnGenMCode = new MJButton(sResHandle.getString("genMCode"));
		fBtnHelp = new MJButton(sResHandle.getString("help"));

		fPnlProps.add(fBtnHelp,   new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 3, 10, 0), 0, 0));
		fPnlProps.add( fBtnGenMCode , new GridBagConstraints( 1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,    new Insets(10, 3, 10, 10), 0, 0));
		//-----------------------------------------------------------------------
		// Component names
		//-----------------------------------------------------------------------
		this.setName("PreviewPanel");
		fComboStyleSheets.setName("Combo_StyleSheetOptions");
		fBtnStyleSheetSave.setName("Button_StyleSheetSaveAs");
		fBtnGenMCode.setName("Button_GenerateMCode");
		fBtnHelp.setName("Button_Help");
		fBtnSnap.setName("Button_Snap");
		fTabPanel.setName("TabbedProperties");
		//-----------------------------------------------------------------------
	}
	//------------------------------------------------------------------------
	public void addTabbedPanel(final String title, final MJPanel panel) throws Exception
	//------------------------------------------------------------------------
	{
		Runnable addTabRunnable =  new Runnable()
		{
			public void run()
			{
				fTabPanel.add(title, panel);
				panel.setName(title);  //Do not use Res Handle as name should be the same as tab title
			}
		};
		// Off the event dispatch thread the tab is added later through invokeLater, so this method
		// returns before the tab exists. setActiveTab also uses invokeLater, and the event queue
		// runs tasks in order, so when both are called from the same thread, a later setActiveTab
		// sees the new tab.
		if (!SwingUtilities.isEventDispatchThread())
			SwingUtilities.invokeLater(addTabRunnable);
		else
			addTabRunnable.run();
	}
	//------------------------------------------------------------------------
	public void setActiveTab(final int index) throws Exception
	//------------------------------------------------------------------------
	{
		Runnable setActiveTabRunnable = new Runnable()
		{
			public void run()
			{
				// JTabbedPane throws IndexOutOfBoundsException for an index outside
				// -1..tabCount-1. When run through invokeLater, that exception is raised on the
				// event dispatch thread, not in the caller.
				fTabPanel.setSelectedIndex(index);
			}
		};
		if (!SwingUtilities.isEventDispatchThread())
			SwingUtilities.invokeLater(setActiveTabRunnable);
		else
			setActiveTabRunnable.run();
	}
	//-------------------------------------------------------------------------------------
	public void initialize(final  float fig,final  float axPreview,final  Object[] optKeys,final  Object[] optVals)
	//-------------------------------------------------------------------------------------
	{
		// Off the event dispatch thread, this method queues a call to itself through
		// SynchronousInvokeUtility; the else branch does the work on the dispatch thread.
		if (!SwingUtilities.isEventDispatchThread())
		{
				Runnable initRunnable = new Runnable() {
						public void run() {
							initialize(fig,axPreview,optKeys,optVals); // we are on the EDT
						}
					};
				SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(initRunnable));
    }
		else
		{
			// remove listener
			fPrintExportSettings.removePropertyChangeListener(this);

			// The listener is detached before this call so that property events fired while the
			// settings load do not mark the style as "modified".
			fPrintExportSettings.initialize(fig,axPreview,optKeys,optVals);
			// stylesheet handling: update the stylesheet combo to the loaded style
			String currentStyleSheet = fPrintExportSettings.getStylesheet();
			fComboStyleSheets.removeActionListener(this);
			// A null, unknown or already "modified" name is shown as "modified". Removing before
			// adding keeps a single "modified" entry at the end, and the settings record the same
			// name. Example: the settings report "myStyle" but no such file exists, so the combo
			// shows "modified" selected.
			if (!fExistingStyles.contains(currentStyleSheet) || currentStyleSheet.equals(STYLESHEET_MODIFIED))
			{
				// unknown or modified stylesheet: show it as modified
				currentStyleSheet=STYLESHEET_MODIFIED;
				fComboStyleSheets.removeItem(currentStyleSheet);
				fComboStyleSheets.addItem(currentStyleSheet);
				fComboStyleSheets.setSelectedItem(currentStyleSheet);
				fPrintExportSettings.setStylesheet(this,currentStyleSheet);
			}
			// For a known name this selects the loaded style. The combo listener is still
			// detached, so this selection does not trigger a second load.
			fComboStyleSheets.setSelectedItem(currentStyleSheet);
			fComboStyleSheets.addActionListener(this);

			//add listener again
			fPrintExportSettings.addPropertyChangeListener(this);
		}
	}
	//-----------------------------------------------------------------------
	public PrintExportSettings getPrintExportSettings()
	//-----------------------------------------------------------------------
	{
		return fPrintExportSettings;
	}
	//-----------------------------------------------------------------------
	private void OnBtnSnap()
	//-----------------------------------------------------------------------
	{
		// show or hide the properties panel
		if (fPnlProps.isVisible())
		{
			this.setVisible(false);
			fPnlProps.setVisible(false); //hide the fPnlProps
			this.setVisible(true);
		}
		else
		{
			this.setVisible(false);
			fPnlProps.setVisible(true);  //show the fPnlProps
			this.setVisible(true);
		}
	}

	//------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
	//------------------------------------------------------------------------------
	{
		Object src = e.getSource();
		if ( src.equals(fComboStyleSheets))
			onStyleSheetChanged();
		else if (src.equals(fBtnStyleSheetSave))
			onStyleSheetSave();
	}

	//------------------------------------------------------------------------------
	private void onStyleSheetChanged()
	//------------------------------------------------------------------------------
	{
		String styleName = (String)fComboStyleSheets.getSelectedItem();
		// Selecting "modified" loads nothing. Any other name reads <prefDir>/<name>.txt: for
		// example, "default" loads default.txt from the preference directory.
		if (!styleName.equals(STYLESHEET_MODIFIED))
		{
			//load the corresponding style sheet file
			// note: listener are disabled in order not to trigger a modified event
			fPrintExportSettings.removePropertyChangeListener(this);
			try
			{
				File targetFile = new File(fPrefDir, styleName + ".txt");
				String path  = targetFile.getAbsolutePath();
				fPrintExportSettings.LoadStyleSheet(path);
				// "modified" is dropped only after a successful load. On failure the stack trace
				// is printed, the combo keeps the entry and shows the style sheet still in use.
				fComboStyleSheets.removeItem(STYLESHEET_MODIFIED);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				// On failure the combo returns to the style the settings still report. The combo
				// listener is detached so this reselection does not trigger another load.
				fComboStyleSheets.removeActionListener(this);
				fComboStyleSheets.setSelectedItem(fPrintExportSettings.getStylesheet());
				fComboStyleSheets.addActionListener(this);
			}
			// The settings listener is restored on both the success path and the failure path.
			fPrintExportSettings.addPropertyChangeListener(this);
		}
	}

	//------------------------------------------------------------------------------
	private void onStyleSheetSave()
	//------------------------------------------------------------------------------
	{
		// The dialog receives the settings, the directory and the name list. Its result is an
		// index into fExistingStyles: 0 or above means saved, and an index equal to the list size
		// means a new name.
		DialogSaveStyleSheet dlg = new DialogSaveStyleSheet(fPrintExportSettings, fPrefDir, fExistingStyles);
		dlg.setModal(true);
		dlg.setSize(400,150);
		dlg.setLocation(fBtnStyleSheetSave.getLocationOnScreen());
		int selectedIndex = dlg.showDialog();
		if (selectedIndex >= 0) // the style sheet was saved
		{
			fComboStyleSheets.removeActionListener(this);
			fComboStyleSheets.removeItem(STYLESHEET_MODIFIED);
			// Example: with [a, b, default] stored, saving under a new name returns 3, and both
			// the list and the combo grow to four entries. "modified" was removed first, so combo
			// index 3 is the new name.
			if (selectedIndex == fExistingStyles.size())
			{
				String newStyleSheet = dlg.getStylesheet();
				fExistingStyles.add(newStyleSheet);
				fComboStyleSheets.addItem(newStyleSheet);
			}
			// The combo listener is still detached, so selecting the saved style does not reload
			// its file.
			fComboStyleSheets.setSelectedIndex(selectedIndex);
			fComboStyleSheets.addActionListener(this);
		}
	}

	//------------------------------------------------------------------------------
	public void propertyChange(PropertyChangeEvent evt)
	//------------------------------------------------------------------------------
	{
		// any changed made to the properties set this combo to modified (if not already modified)
		if (!fComboStyleSheets.getSelectedItem().equals(STYLESHEET_MODIFIED))
		{
			fComboStyleSheets.addItem(STYLESHEET_MODIFIED);
			fComboStyleSheets.setSelectedItem(STYLESHEET_MODIFIED);
			// This panel is passed as the origin. If the settings fire an event for this change,
			// the check above finds "modified" selected and stops there.
			fPrintExportSettings.setStylesheet(this, STYLESHEET_MODIFIED);
		}
	}
}
