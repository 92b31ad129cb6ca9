/*
 * Builds a one-row preview toolbar with an editable zoom combo and Refresh, Print and Close
 * buttons. It attaches no listeners itself: callers get the controls through the getters and wire
 * up the behavior. The getters return the fields that createUI sets, so they hold null until
 * createUI has run on the event dispatch thread.
 */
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

public class PreviewZoomPanel extends MJPanel
{
	//------------------------
	// fields
	//------------------------
	MJButton fBtnPrint;
	MJButton fBtnRefresh;
	MJButton fBtnClose;
	MJComboBox fComboZoom;

	//------------------------
	public PreviewZoomPanel()
	//------------------------
	{
		super();
		// As in the other panels, the controls are built on the event dispatch thread. Off it, the
		// build is queued through SynchronousInvokeUtility.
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
		this.setLayout(new GridBagLayout());
		fBtnPrint = new MJButton(PrintExportPanel.sResHandle.getString("label.print"));
		fBtnRefresh = new MJButton(PrintExportPanel.sResHandle.getString("label.refresh"));
		fBtnClose = new MJButton(PrintExportPanel.sResHandle.getString("label.close"));
		fComboZoom = new MJComboBox();
		// The combo is editable, so the user can type a value other than the listed ones. All
		// items are strings, and "Fit" is the only non-numeric one and the initial choice.
		fComboZoom.setEditable(true);

		fComboZoom.addItem("50");
		fComboZoom.addItem("75");
		fComboZoom.addItem("100");
		fComboZoom.addItem("200");
		fComboZoom.addItem("400");
		fComboZoom.addItem("Fit");
		fComboZoom.setSelectedItem("Fit");

		// The width is pinned to 200 px as the preferred, minimum and maximum size, while the
		// height stays at the combo's own preferred height.
		Dimension size = fComboZoom.getPreferredSize();
		size.setSize(200,size.getHeight());
		fComboZoom.setPreferredSize(size);
		fComboZoom.setMinimumSize(size);
		fComboZoom.setMaximumSize(size);
		fComboZoom.setSize(size);

		// add zoom controls
		this.add(new MJLabel(PrintExportPanel.sResHandle.getString("label.zoom")),new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(6,16,3,0),0,0));
		// In GridBagLayout the ipadx of 100 is added to the component's width, so the combo gets
		// about 200 + 100 = 300 px rather than the 200 set above.
		this.add(fComboZoom,new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(6,3,3,0),100,0));
		this.add(fBtnRefresh,new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(6,3,3,0),0,0));
		this.add(fBtnPrint,new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(6,3,3,0),0,0));
		this.add(fBtnClose,new GridBagConstraints(4,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(6,3,3,6),0,0));
		// This empty panel in row 1 spans all five columns with both weights at 1.0. It absorbs
		// the spare height, so the control row stays at the top.
		this.add(new MJPanel(),new GridBagConstraints(0,1,5,1,1.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(6,3,3,6),0,0));
	}

	//-----------------------------------------------
	public MJButton getPrintButton()
	//-----------------------------------------------
	{
		return fBtnPrint;
	}
	//-----------------------------------------------
	public MJButton getRefreshButton()
	//-----------------------------------------------
	{
		return fBtnRefresh;
	}
	//-----------------------------------------------
	public MJButton getCloseButton()
  //-----------------------------------------------
	{
		return fBtnClose;
	}
	//-----------------------------------------------
	public MJComboBox getZoomComboBox()
	//-----------------------------------------------
	{
		return fComboZoom;
	}
}
