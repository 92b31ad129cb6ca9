package com.mathworks.page.export;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.SwingUtilities;

/**
 * Toolbar row for the print preview: a zoom combo plus print, refresh, help and close buttons.
 * Listeners are attached by callers through the getters below.
 */
public class PreviewZoomPanel extends MJPanel
{	
	MJButton fBtnPrint;
	MJButton fBtnRefresh;
	MJButton fBtnClose;
	private MJButton fBtnHelp;
	MJComboBox fComboZoom;

	/**
	 * Swing components must be built on the event dispatch thread, so a call from another thread
	 * hands createUI to SynchronousInvokeUtility instead of running it here.
	 */
	public PreviewZoomPanel() 
	{
		// Build the GUI on the EDT
		if (!SwingUtilities.isEventDispatchThread())
		{
		    Runnable create = new Runnable() { public void run() {createUI();}};
		    SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(create));
		}
		else
		    createUI();
	}
	private void createUI() 
	{
		// Row 0 holds six controls. Row 1 is a filler panel spanning columns 0-4 with weighty 1;
		// it takes all spare height, so the toolbar stays at the top.
		setLayout(new GridBagLayout());

		// Create buttons and set their names for automation purposes
		fBtnPrint = new MJButton(PrintExportPanel.sResHandle.getString("label.print"));
		fBtnPrint.setName("Btn_Print");
		
		fBtnRefresh = new MJButton(PrintExportPanel.sResHandle.getString("label.refresh"));
		fBtnRefresh.setName("Btn_Refresh");
		
		fBtnClose = new MJButton(PrintExportPanel.sResHandle.getString("label.close"));
		fBtnClose.setName("Btn_Close");
		
		fBtnHelp = new MJButton(PrintExportPanel.sResHandle.getString("help"));
		fBtnHelp.setName("Btn_Help");

		// Create Zoom drop down
		fComboZoom = new MJComboBox();
		fComboZoom.setName("Combo_Zoom");
		// Editable, so a zoom value not in the list can be typed. All entries are plain strings: a
		// number or the localized overview label.
		fComboZoom.setEditable(true);
		fComboZoom.addItem("50");
		fComboZoom.addItem("75");		
		fComboZoom.addItem("100");
		fComboZoom.addItem("200");
		fComboZoom.addItem("400");
		String overview = PrintExportPanel.sResHandle.getString("zoom.overview");
		fComboZoom.addItem(overview);
		fComboZoom.setSelectedItem(overview);
		// The width is pinned to 200 px, and the height keeps the look-and-feel value. The
		// constraints below add ipadx 100, so the cell asks for 300 px.
		Dimension szCombo = fComboZoom.getPreferredSize();
		szCombo.setSize(200, szCombo.getHeight());
		fComboZoom.setPreferredSize(szCombo);
		fComboZoom.setMinimumSize(szCombo);
		fComboZoom.setMaximumSize(szCombo);
		fComboZoom.setSize(szCombo);

		// col++ places the controls in columns 0..5 in add order. Reordering the add calls
		// reorders the toolbar.
		int col = 0;

		add(new MJLabel(PrintExportPanel.sResHandle.getString("label.zoom")), 
			new GridBagConstraints(col++, 0, 1, 1, .0, .0, //x, y, gridwidth, gridheight, weightx, weighty, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, //anchor, fill, 
				new Insets(6, 16, 3, 0), 0, 0)); //Insets(top, left, bottom, right) padX, padY

		// Only this column has weightx 1, so spare width lands here. Fill NONE keeps the combo at
		// its size, and the buttons after it are pushed to the right edge.
		add(fComboZoom, 
			new GridBagConstraints(col++, 0, 1, 1, 1, .0, //x, y, gridwidth, gridheight, weightx, weighty, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, //anchor, fill, 
				new Insets(6, 3, 3, 0), 100, 0)); //Insets(top, left, bottom, right) padX, padY

		add(fBtnPrint, 
			new GridBagConstraints(col++, 0, 1, 1, .0, .0, //x, y, gridwidth, gridheight, weightx, weighty, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, //anchor, fill, 
				new Insets(6, 5, 3, 0), 0, 0)); //Insets(top, left, bottom, right)

		add(fBtnRefresh, 
			new GridBagConstraints(col++, 0, 1, 1, .0, .0, //x, y, gridwidth, gridheight, weightx, weighty, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, //anchor, fill, 
				new Insets(6, 5, 3, 0), 0, 0)); //Insets(top, left, bottom, right)	

		add(fBtnHelp, 
			new GridBagConstraints(col++, 0, 1, 1, .0, .0, //x, y, gridwidth, gridheight, weightx, weighty, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, //anchor, fill, 
				new Insets(6, 3, 3, 0), 0, 0)); //Insets(top, left, bottom, right)	

		// Only the last control gets a right inset, keeping a 6 px margin at the panel edge.
		add(fBtnClose, 
			new GridBagConstraints(col++, 0, 1, 1, .0, .0, //x, y, gridwidth, gridheight, weightx, weighty, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, //anchor, fill, 
				new Insets(6, 5, 3, 6), 0, 0)); //Insets(top, left, bottom, right)	

		// Add an empty panel filling the second row
		add(new MJPanel(), 
			new GridBagConstraints(0, 1, 5, 1, 1, 1, //x, y, gridwidth, gridheight, weightx, weighty, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, //anchor, fill, 
				new Insets(6, 5, 5, 6), 0, 0)); //Insets(top, left, bottom, right)
	}
	public MJButton getPrintButton()
	{
		return fBtnPrint;
	}
	public MJButton getHelpButton()
	{
		return fBtnHelp;
	}
	public MJButton getRefreshButton()
	{
		return fBtnRefresh;
	}
	public MJButton getCloseButton()
	{
		return fBtnClose;
	}
	public MJComboBox getZoomComboBox()
	{
		return fComboZoom;
	}
}
