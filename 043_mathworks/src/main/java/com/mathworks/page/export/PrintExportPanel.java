package com.mathworks.page.export;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Side panel for print/export settings. It holds a stylesheet selector, a save-as button, tabbed
 * property pages, and a thin snap button on the east edge that hides or shows them. It listens to
 * its own controls and to property changes from PrintExportSettings.
 */
public class PrintExportPanel extends MJPanel implements ActionListener, PropertyChangeListener
{

	private String fPrefDir;
	/**
	 * Internal stylesheet names: file names from fPrefDir without extension, plus
	 * STYLESHEET_DEFAULT. The combo shows sDefault in place of the internal default name.
	 */
	private Vector fExistingStyles = new Vector();
    private MJPanel				fPnlProps;
    private _SnapButton			fBtnSnap;
    private PrintExportSettings fPrintExportSettings;
    private MJComboBox			fComboStyleSheets;
	private MJButton			fBtnStyleSheetSave;
	private MJTabbedPane 		fTabPanel;
	/**
	 * Internal name of the default stylesheet, stored as default.txt in fPrefDir. The combo shows
	 * the localized sDefault instead.
	 */
	static final String	STYLESHEET_DEFAULT = "default";
	/**
	 * Name last loaded or saved. The save dialog preselects it.
	 */
	private String				fCurrentStylesheet = STYLESHEET_DEFAULT;
	
    static final ResourceBundle sResHandle = ResourceBundle.getBundle("com.mathworks.page.export.resources.RES_PrintExportPreview");

    static final String sAuto = sResHandle.getString("auto");

	/**
	 * Pseudo-entry shown in the combo while the settings differ from any saved stylesheet.
	 * Selecting it loads nothing.
	 */
	private static final String	sModified = sResHandle.getString("modified");
	private static final String sDefault = sResHandle.getString("default");
	public PrintExportPanel(String prefDir) throws Exception
	{
		fPrefDir = prefDir;
		int screenResolution = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
		fPrintExportSettings = new PrintExportSettings(screenResolution);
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
		setLayout(new BorderLayout());
        fPnlProps = new MJPanel();
		fPnlProps.setLayout(new GridBagLayout());
		add(fPnlProps,BorderLayout.CENTER);
		Dimension minSize = new Dimension(250, 50);
		fPnlProps.setMinimumSize(minSize);
		fPnlProps.setVisible(true);
		
		// Put the snap button on the right side of the properties panels
        MJPanel btnPropertiesPanel = new MJPanel(new GridBagLayout());
      	// The snap button gets fPnlProps, so its arrow can follow that panel's visibility.
      	fBtnSnap = new _SnapButton(fPnlProps);        
        fBtnSnap.addActionListener(new ActionListener(){
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
				OnBtnSnap();
			};
		});
		add(btnPropertiesPanel, BorderLayout.EAST);
		// weighty 1 with fill NONE keeps the button at its fixed 5x50 size, centered vertically in
		// the east strip.
		btnPropertiesPanel.add(fBtnSnap,new GridBagConstraints(
				0, 0 /*gridx, gridy*/, 
				1, 1/*gridwidth, gridheight*/, 
				0, 1 /*weightx, weighty*/,            
				GridBagConstraints.CENTER /* anchor */, 
				GridBagConstraints.NONE /* fill */, 
				new Insets(0, 0, 0, 0) /* top, left, bottom, right */, 
				0, 0 /* ipadx, ipady */)); 
		fBtnSnap.setToolTipText(sResHandle.getString("button.hideshowprops"));
		
		
		// Select style sheets
		// Label
		MJLabel labelStylesheet = new MJLabel(sResHandle.getString("stylesheet"));
      	fComboStyleSheets = new MJComboBox();
      	fComboStyleSheets.setEditorColumnCount(15); 
		fBtnStyleSheetSave = new MJButton(sResHandle.getString("saveas"));
        fPnlProps.add(labelStylesheet, new GridBagConstraints(
        		0, 0 /*gridx, gridy*/, 
        		1, 1/*gridwidth, gridheight*/, 
        		0, 0 /*weightx, weighty*/,            
        		GridBagConstraints.NORTHWEST /* anchor */, 
        		GridBagConstraints.NONE /* fill */, 
        		new Insets(10, 10, 3, 3) /* top, left, bottom, right */, 
        		0, 0 /* ipadx, ipady */)); 
		fPnlProps.add(fComboStyleSheets, new GridBagConstraints(
				1, 0 /*gridx, gridy*/, 
				1, 1/*gridwidth, gridheight*/, 
				1, 0 /*weightx, weighty*/,            
				GridBagConstraints.NORTHWEST /* anchor */, 
				GridBagConstraints.HORIZONTAL /* fill */, 
        		new Insets(10, 3, 3, 3) /* top, left, bottom, right */, 
        		0, 0 /* ipadx, ipady */)); 
		fPnlProps.add(fBtnStyleSheetSave, new GridBagConstraints(
        		2, 0 /*gridx, gridy*/, 
        		1, 1/*gridwidth, gridheight*/, 
        		0, 0 /*weightx, weighty*/,            
        		GridBagConstraints.NORTHEAST /* anchor */, 
        		GridBagConstraints.NONE /* fill */, 
        		new Insets(10, 3, 3, 10) /* top, left, bottom, right */, 
        		0, 0 /* ipadx, ipady */)); 
    		
		// add stylesheet from resource dir
		File[] styles = (new File(fPrefDir)).listFiles();
		// listFiles returns null when fPrefDir is not a readable directory. Only the default entry
		// is then offered.
		if (styles != null )
		{
			for (int i = 0 ; i < styles.length ; i++)
			{
				String style =styles[i].getName();
				// The last extension is cut off, e.g. "report.txt" becomes "report".
				if (style.lastIndexOf('.') < 0)
					continue;
				style = style.substring(0, style.lastIndexOf('.'));
				fComboStyleSheets.addItem(style);
				fExistingStyles.add(style);
			}
		}
		// add the default stylesheet if it is not present
		if (!fExistingStyles.contains(STYLESHEET_DEFAULT))
		{
			// The internal name goes into fExistingStyles, but the localized label goes into the
			// combo.
			fExistingStyles.add(STYLESHEET_DEFAULT);
			fComboStyleSheets.addItem(sDefault);
		}
		// add action listeners
		fComboStyleSheets.addActionListener(this);
		fBtnStyleSheetSave.addActionListener(this);

		// add properties tab panel
		fTabPanel = new MJTabbedPane();
		// The tabs sit on row 2 across all three columns. Weights of 1 give them all spare space.
		fPnlProps.add(fTabPanel, new GridBagConstraints(
		        0, 2 /*gridx, gridy*/, 
		        3, 1/*gridwidth, gridheight*/, 
		        1, 1 /*weightx, weighty*/,            
		        GridBagConstraints.NORTHWEST /* anchor */, 
		        GridBagConstraints.BOTH /* fill */, 
				new Insets(10, 3, 20, 3) /* top, left, bottom, right */, 
				0, 0 /* ipadx, ipady */)); 

		// add name for automation
		setName("PreviewPanel");
		fComboStyleSheets.setName("Combo_StyleSheetOptions");
		fBtnStyleSheetSave.setName("Button_StyleSheetSaveAs");
		fBtnSnap.setName("Button_Snap");
		fTabPanel.setName("TabbedProperties");
	}
	/**
	 * Off the EDT this is posted with invokeLater and returns before the tab exists. A later
	 * setActiveTab posted the same way runs after it, because the event queue keeps order.
	 */
	public void addTabbedPanel(final String title, final String name, final MJPanel panel) throws Exception
	{
	    Runnable r = new Runnable() {public void run() {
	    	fTabPanel.add(title,panel);
	        panel.setName(name);}};
	    if (!SwingUtilities.isEventDispatchThread())
	        SwingUtilities.invokeLater(r);
	    else
	        r.run();
	}
	public void setActiveTab(final int index) throws Exception
	{
	    Runnable r = new Runnable() {public void run() {fTabPanel.setSelectedIndex(index);}};
	    if (!SwingUtilities.isEventDispatchThread())
	        SwingUtilities.invokeLater(r);
	    else
	        r.run();
	}
	/**
	 * A call from another thread re-enters this method on the EDT. While settings load, both
	 * listeners are detached. Loaded values then neither mark the stylesheet as modified nor,
	 * through the combo, reload a stylesheet file over them.
	 */
	public void initialize(final double fig, final double axPreview,final Object[] optKeys, final Object[] optVals)
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            Runnable create = new Runnable() { public void run() {initialize(fig, axPreview,optKeys,optVals);}};
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(create));
        }
        else
        {
        	fPrintExportSettings.removePropertyChangeListener(this);
        	fPrintExportSettings.initialize(fig, axPreview,optKeys,optVals);
    		
        	// update stylesheet combo box
        	String selectedStyle = fPrintExportSettings.getStylesheet();
        	// remove listener to prevent actionlistener from kicking in
        	fComboStyleSheets.removeActionListener(this);
        	// mark as modified if stylesheet does not exist
        	// or equal to modified
        	if (!fExistingStyles.contains(selectedStyle)
        		|| selectedStyle.equals(sModified))
        	{
        		selectedStyle = sModified;
        		fComboStyleSheets.removeItem(selectedStyle);
        		fComboStyleSheets.addItem(selectedStyle);
        		fComboStyleSheets.setSelectedItem(selectedStyle);
        		fPrintExportSettings.setStylesheet(this, selectedStyle);
        	}
        	//convert to l10n name;
        	if (selectedStyle.equals(PrintExportPanel.STYLESHEET_DEFAULT))
        		selectedStyle = sDefault;
        	fComboStyleSheets.setSelectedItem(selectedStyle);			
        	fComboStyleSheets.addActionListener(this);
			fPrintExportSettings.addPropertyChangeListener(this);

        }
    }
	public PrintExportSettings getPrintExportSettings()
	{
		return fPrintExportSettings;
	}
	/**
	 * The snap button sits in the EAST region outside fPnlProps, so it stays visible to reopen the
	 * panel. Focus returns to it after each toggle.
	 */
	private void OnBtnSnap()
	{
		if (fPnlProps.isVisible())
		{
			// need to call "setvisible(false)" so pnlProps size adjust to not visible
			setVisible(false);
			fPnlProps.setVisible(false);
			setVisible(true);
		}
		else
		{
			// need to call "setvisible(false)" so pnlProps size adjust to not visible
			setVisible(false);
			fPnlProps.setVisible(true);
			setVisible(true);
		}
		fBtnSnap.requestFocus();
	}
	/**
	 * Exceptions from the handlers are printed, not passed on to Swing.
	 */
	public void actionPerformed(ActionEvent ae) 
	{
		try
		{
			Object src = ae.getSource();
			if (src.equals(fComboStyleSheets))
			{
				onStyleSheetChanged();
			}
			else if (src.equals(fBtnStyleSheetSave))
			{
				onStyleSheetSave();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Selecting sModified does nothing, because no file backs it. On a load failure the combo
	 * shows the stylesheet still in use again, and fCurrentStylesheet is left unchanged. The
	 * settings listener is re-added either way.
	 */
	private void onStyleSheetChanged()
	{
		String style =(String) fComboStyleSheets.getSelectedItem();
		if (!style.equals(sModified))
		{
			fPrintExportSettings.removePropertyChangeListener(this);
			try
			{
				// this is necessary, since sDefault is l10n
				if (style.equals(sDefault))
					style = STYLESHEET_DEFAULT;
				// For example, selecting "report" loads <fPrefDir>/report.txt.
				File f = new File(fPrefDir, style + ".txt");
				fPrintExportSettings.LoadStyleSheet(f.getAbsolutePath());
				fComboStyleSheets.removeItem(sModified);
				fCurrentStylesheet = style;	
			}
			catch (Exception e)
			{
				e.printStackTrace();
				String current = fPrintExportSettings.getStylesheet();
				fComboStyleSheets.removeActionListener(this);
				fComboStyleSheets.setSelectedItem(STYLESHEET_DEFAULT.equals(current) ? sDefault : current);
				fComboStyleSheets.addActionListener(this);
			}
			fPrintExportSettings.addPropertyChangeListener(this);
		}
	}
	/**
	 * The modal dialog writes the file itself and returns the name, or null on cancel or failure.
	 * The combo listener is detached so that selecting the saved name does not reload it.
	 */
	private void onStyleSheetSave()
	{
		DialogSaveStyleSheet dlg = new DialogSaveStyleSheet();
		dlg.setModal(true);
		dlg.setTitle(sResHandle.getString("savestylesheet"));
		dlg.getPreferredSize();
		// we need a larger dialog
		dlg.setSize(400,120);
		// The dialog opens with its top-left corner at the save button.
		dlg.setLocation(fBtnStyleSheetSave.getLocationOnScreen());
		String selectedItem = dlg.showDialog();
		if (selectedItem != null)
		{
			fComboStyleSheets.removeActionListener(this);
			fComboStyleSheets.removeItem(sModified);
			if (!fExistingStyles.contains(selectedItem))
			{
				fExistingStyles.add(selectedItem);
				fComboStyleSheets.addItem(selectedItem);
			}
			fComboStyleSheets.setSelectedItem(selectedItem);
			fComboStyleSheets.addActionListener(this);
			
			fCurrentStylesheet = selectedItem;
		}
	}
    /**
     * A "StyleSheet" event selects that name, adding it first if new. Any other change switches
     * the combo to sModified, unless it is already there or needMarkModified declines. The
     * listener is detached around setStylesheet, so the event that call may raise is not handled
     * here again.
     */
    public void propertyChange(PropertyChangeEvent ev)
    {
        if (ev.getPropertyName().equals("StyleSheet"))
        {
            String stylesheetName = (String)ev.getNewValue();
			fComboStyleSheets.removeActionListener(this);
			fComboStyleSheets.removeItem(sModified);
			if (!fExistingStyles.contains(stylesheetName))
			{
				fExistingStyles.add(stylesheetName);
				fComboStyleSheets.addItem(stylesheetName);
			}
			fComboStyleSheets.setSelectedItem(stylesheetName);
			fComboStyleSheets.addActionListener(this);
        }
        else if (!( fComboStyleSheets.getSelectedItem().equals(sModified))
            	&& needMarkModified(ev))
	    {
			fPrintExportSettings.removePropertyChangeListener(this);
			fComboStyleSheets.addItem(sModified);
			fComboStyleSheets.setSelectedItem(sModified);
			fPrintExportSettings.setStylesheet(this, sModified);
			fPrintExportSettings.addPropertyChangeListener(this);
	    }
    }
    /**
     * A PaperPosition change while position mode is auto, and any FigSize change, are not treated
     * as user edits. Every other property marks the stylesheet modified.
     */
    private boolean needMarkModified(PropertyChangeEvent ev)
    {
		PrintExportSettings src = (PrintExportSettings)ev.getSource();
        String propertyName = ev.getPropertyName();
		// paperposition ok if automode
        boolean identical = false;
		if (
			( propertyName == "PaperPosition" && src.isPositionModeAuto())
			||
			(( propertyName == "FigSize"))
		)
			{
			identical = true;
			}
		return !identical;
	}
    /**
     * eng and l10n are parallel arrays: if s equals eng[2], l10n[2] is returned. l10n needs at
     * least as many entries as eng. An unmatched s comes back unchanged.
     */
    static String convertL10n(String s, String[] eng, String[] l10n)
	{
		for(int i = 0; i < eng.length; i++)
		{
			if (s.equals(eng[i]))
				return l10n[i];
		}
		// return if no conversion available;
		return s;
	}
    /**
     * Modal dialog that chooses an existing or new stylesheet name and writes the current settings
     * to <name>.txt in fPrefDir.
     */
    private class DialogSaveStyleSheet extends MJDialog implements ActionListener
    {
		private MJRadioButton fRadExistingStylesheet;
		private MJRadioButton fRadNewStylesheet;
		private MJComboBox fComboExistingStylesheets;
		private MJTextField fTextNewStylesheet;
		private MJButton fBtnSave;
		private MJButton fBtnCancel;
		private String fSavedName;
		private boolean fAllowDefaultOverwrite = false;
		
        DialogSaveStyleSheet()
        {
            createUI();
        }
        private void createUI()
        {
			// Removing the default entry from the copy leaves the panel's own list intact.
			Vector stylesheets = (Vector)fExistingStyles.clone(); //copy not reference
			Container container = getContentPane();
			container.setLayout(new GridBagLayout());
			// the default stylesheet is not offered for overwriting
			if (!fAllowDefaultOverwrite)
				stylesheets.remove(STYLESHEET_DEFAULT);
			fRadExistingStylesheet = new MJRadioButton(sResHandle.getString("stylesheet.save.existing"));
			fRadNewStylesheet = new MJRadioButton(sResHandle.getString("stylesheet.save.new"));
			// add to button group
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(fRadExistingStylesheet);
			buttonGroup.add(fRadNewStylesheet);
			// action listener to disable controls
			fRadExistingStylesheet.addActionListener(this);
			fRadNewStylesheet.addActionListener(this);
			// combo box + textfield
			fComboExistingStylesheets = new MJComboBox();
			fTextNewStylesheet = new MJTextField();
			Object item;
			for ( int i = 0 ; i < stylesheets.size() ; i++)
			{
				item = stylesheets.get(i);
				fComboExistingStylesheets.addItem(item);
			}
			// set default combo box item to the current stylesheet
			Object current = fCurrentStylesheet;
			// If fCurrentStylesheet is not in this non-editable combo, e.g. the removed default,
			// the selection stays on the first item.
			fComboExistingStylesheets.setSelectedItem(current);
			// Save / cancel buttons
			fBtnSave = new MJButton(sResHandle.getString("save"));
			fBtnCancel = new MJButton(sResHandle.getString("cancel"));
			//action listener
			fBtnSave.addActionListener(this);
			fBtnCancel.addActionListener(this);
			// add element to container
			// 1. row
			container.add(fRadExistingStylesheet,  
					new GridBagConstraints(
						0,0 /* x, y */,
						1,1 /* gridwidth gridheight*/, 
						0,0 /* weight x, weight y */, 
						GridBagConstraints.NORTHWEST /* anchor */,
						GridBagConstraints.NONE /* fill */,
						new Insets(6,6,0,0) /* top, left, bottom, right */,
						0,0 /* ipadx, ipady */)
			);
			container.add(fComboExistingStylesheets,  
					new GridBagConstraints(
						1,0 /* x, y */,
						2,1 /* gridwidth gridheight*/, 
						1,0 /* weight x, weight y */, 
						GridBagConstraints.NORTHWEST /* anchor */,
						GridBagConstraints.HORIZONTAL /* fill */,
						new Insets(6,3,0,6) /* top, left, bottom, right */,
						0,0 /* ipadx, ipady */)
			);
			// 2. row
			container.add(fRadNewStylesheet,  
					new GridBagConstraints(
						0,1 /* x, y */,
						1,1 /* gridwidth gridheight*/, 
						0,0 /* weight x, weight y */, 
						GridBagConstraints.NORTHWEST /* anchor */,
						GridBagConstraints.NONE /* fill */,
						new Insets(3,6,0,0) /* top, left, bottom, right */,
						0,0 /* ipadx, ipady */)
			);
			container.add(fTextNewStylesheet,  
					new GridBagConstraints(
						1,1 /* x, y */,
						2,1 /* gridwidth gridheight*/, 
						1,0 /* weight x, weight y */, 
						GridBagConstraints.NORTHWEST /* anchor */,
						GridBagConstraints.HORIZONTAL /* fill */,
						new Insets(3,3,0,6) /* top, left, bottom, right */,
						0,0 /* ipadx, ipady */)
			);
			// 3. row
			container.add(fBtnSave,  
					new GridBagConstraints(
						1,2 /* x, y */,
						1,1 /* gridwidth gridheight*/, 
						1,1 /* weight x, weight y */, 
						GridBagConstraints.NORTHEAST /* anchor */,
						GridBagConstraints.NONE /* fill */,
						new Insets(6,3,6,0) /* top, left, bottom, right */,
						0,0 /* ipadx, ipady */)
			);
			container.add(fBtnCancel,  
					new GridBagConstraints(
						2,2 /* x, y */,
						1,1 /* gridwidth gridheight*/, 
						0,1 /* weight x, weight y */, 
						GridBagConstraints.NORTHEAST /* anchor */,
						GridBagConstraints.NONE /* fill */,
						new Insets(6,3,6,6) /* top, left, bottom, right */,
						0,0 /* ipadx, ipady */)
			);			
	 		// When no existing sheet can be overwritten, only the new-name option is offered.
	 		if (stylesheets.isEmpty())
	 		{
	 			// disable existing combo options if empty
	 			fRadNewStylesheet.setSelected(true);
	 			fRadExistingStylesheet.setEnabled(false);
	 			fComboExistingStylesheets.setEnabled(false);
	 		}
	 		else
	 		{
	 			fRadExistingStylesheet.setSelected(true);
	 			fTextNewStylesheet.setEnabled(false);
	 		}
        }
        public void actionPerformed(ActionEvent ae)
		{
        	Object src = ae.getSource();
			if (src.equals(fRadExistingStylesheet)
					|| src.equals(fRadNewStylesheet))
			{
				onSaveTypeChanged();
			}
			else if (src.equals(fBtnSave))
			{
				onSave();
			}
			else if (src.equals(fBtnCancel))
			{
				onCancel();
			}			
		}
		private void onSaveTypeChanged()
		{
			if (fRadExistingStylesheet.isSelected())
			{
				fComboExistingStylesheets.setEnabled(true);
				fTextNewStylesheet.setEnabled(false);
			}
			else
			{
				fComboExistingStylesheets.setEnabled(false);
				fTextNewStylesheet.setEnabled(true);
			}
		}
        /**
         * show() on this modal dialog blocks until dispose(). The result is null after cancel or a
         * failed save.
         */
        public String showDialog()
        {
			super.show();
			return fSavedName;
		}
		/**
		 * An empty name after trimming keeps the dialog open. A name already in the list needs
		 * confirmation, and declining also keeps the dialog open.
		 */
		private void onSave()
		{
			try
			{
				String name;
				// if new stylesheet
				if (!fRadExistingStylesheet.isSelected())
				{
					name = fTextNewStylesheet.getText().trim();
					if (name.length() == 0) 
					{
						MJOptionPane.showMessageDialog(this, "Please enter a stylesheet name");
						return;
					}
					// check if combo box already contain stylesheet
					for(int i = 0 ; i < fComboExistingStylesheets.getItemCount() ; i++)
					{
						if (fComboExistingStylesheets.getItemAt(i).equals(name))
						{
							int option = JOptionPane.showOptionDialog(
												this,
												"Stylesheet with the given name exits.\n" +
													" Do you want to overwrite",
												"Print Preview Warning", 
												JOptionPane.YES_NO_OPTION,
												JOptionPane.WARNING_MESSAGE, 
												null, null, null);
							// YES_OPTION and OK_OPTION share the value 0, so "Yes" passes this
							// check.
							if (option != JOptionPane.OK_OPTION)
								return;
							break;
						}
					}		
					// save name for returning to the panel
					fSavedName = name;
				}
				else
				{
					name = (String) fComboExistingStylesheets.getSelectedItem();
					// save name for returning to the panel
					fSavedName = name;
				}
				// On failure fSavedName is cleared, so the panel selects nothing. The dialog
				// closes in both cases.
				fPrintExportSettings.SaveStyleSheet((new File(fPrefDir, name + ".txt")).getAbsolutePath());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				fSavedName = null;
			}
			dispose();
		}
		private void onCancel()
		{
			dispose();
		}
    }
    /**
     * Narrow 5x50 button that paints its own border and an arrow instead of the look-and-feel
     * decoration.
     */
    private class _SnapButton extends JButton
    {
        private Component fComponent;
        private static final int SIZE = 5;
        
        _SnapButton( Component c )
        {
            fComponent = c;
            Dimension sz;
            sz = new Dimension( SIZE, 50);
            
            setBorderPainted(false);
            setMinimumSize(sz);
            setMaximumSize(sz);
            setPreferredSize(sz);
    		setBackground(new Color((float)1, (float)0.984313725490196, (float)0.945098039215686));
        }
        @Override
        public void paint(Graphics g)
        {
    		super.paintComponent(g);
    		Rectangle rect = g.getClipBounds();
    		int x0 = (int)rect.getMinX();
    		int y0 = (int)rect.getMinY();
    		int x1 = (int)rect.getMaxX();
    		int y1 = (int)rect.getMaxY();
    		// Midpoint of the clip height. The arrow arms end SIZE px above and below it, e.g.
    		// height 50 gives 25, with ends at 20 and 30.
    		int yje = (y0 + y1)/2;
    		// border
    		g.drawLine( x0, y1, x0, y0);
    		g.drawLine( x0, y0, x1, y0);
    		g.drawLine( x1, y0, x1, y1);
    		g.drawLine( x1, y1, x0, y1);
    		g.drawLine( x1, y1-1, x0, y1-1);
    
    		// arrow pointing in the direction the panel will move
    		if ( fComponent.isVisible() ){
    			// While the panel is visible, the tip is at the right edge, pointing toward the
    			// side it collapses to. Otherwise the tip is at the left edge.
    			g.drawLine( x0, yje+SIZE, x1, yje);
    			g.drawLine( x0, yje-SIZE, x1, yje);
    		}
    		else
    		{
    			g.drawLine( x1, yje+SIZE, x0, yje);
    			g.drawLine( x1, yje-SIZE, x0, yje);
    		}
        }	
    }
}
