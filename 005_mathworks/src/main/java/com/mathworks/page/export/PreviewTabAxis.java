/*
 * Panel for axes-related print settings: whether axes limits and ticks are recomputed or kept as
 * shown on screen, the figure background (screen, transparent or a typed color), and whether UI
 * and ActiveX controls are printed. It works both ways with a shared PrintExportSettings. User
 * actions reach actionPerformed and become Double flags or background strings, which go to the
 * settings' setters with this panel as the first argument. propertyChange events from that
 * settings object are turned back into control states. The constructor registers for property
 * changes before it builds the UI, and the UI is built on the event dispatch thread.
 */
package com.mathworks.page.export;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class PreviewTabAxis extends MJPanel 
                            implements ActionListener, PropertyChangeListener
{
    private PrintExportSettings fPrintSettings;
    
    /**
     * These fields are package-visible and are created in createUI, so they are null until it has
     * run.
     */
    MJRadioButton fRadBtnAxesRecompute,
                  fRadBtnAxesScreen,
                  fRadBtnBkTransparent,
                  fRadBtnBkScreen,
                  fRadBtnBkManual;
    /**
     * The text field holds the manual background string, and the two checkboxes map to the PrintUI
     * and PrintActiveX flags.
     */
    MJTextField fTextManualBkCol;
    MJCheckBox  fCheckboxPrintUI,
                fCheckboxPrintActiveX;								

    public PreviewTabAxis(PrintExportSettings printSettings)
    {
    	fPrintSettings = printSettings;
        // add this as listener to print settings
        fPrintSettings.addPropertyChangeListener(this);

    	// the UI is created on the event dispatch thread
		if (! SwingUtilities.isEventDispatchThread()) 
        {
            // Off the event dispatch thread, createUI is wrapped in a Runnable and handed to
            // SynchronousInvokeUtility; on that thread it runs directly.
            Runnable runnable = new Runnable() {
                public void run() {
                    createUI();
                }
            };
            SynchronousInvokeUtility.queueSynchronousEvent(
                new SynchronousInvokeUtility.SynchronousEventAdapter(runnable));
       } else {
            createUI();
        }
    }

    private void createUI()
    {
		// Three titled groups stack in rows 0 to 2, each stretching horizontally, and row 3 holds
		// an empty filler.
		setLayout(new GridBagLayout());
		
		// first AXES LIMITS AND TICK MODES radiobuttons
		MJPanel panelAxesLimsTicks = new MJPanel();
		panelAxesLimsTicks.setBorder(
    			new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.axisGroup")));
    	panelAxesLimsTicks.setLayout(new GridBagLayout());
    	add(panelAxesLimsTicks, 
    		new GridBagConstraints(0, 0, 1, 1,
    			1.0, 0.0,
    			GridBagConstraints.NORTHWEST, 
    			GridBagConstraints.HORIZONTAL, 
                new Insets(18, 6, 3, 6), 0, 0));
    	//add elements to panel panelAxesLimsTicks
    	
    	fRadBtnAxesRecompute = new MJRadioButton(PrintExportPanel.sResHandle.getString("checkbox.recalcAxesLimits"));
    	fRadBtnAxesScreen = new MJRadioButton(PrintExportPanel.sResHandle.getString("checkbox.freezeAxesLimits"));
    	
    	// A separate ButtonGroup for each setting keeps each set of radio buttons exclusive on its
    	// own.
    	ButtonGroup btnGroupAxesMode = new ButtonGroup();
    		btnGroupAxesMode.add(fRadBtnAxesRecompute);
    		btnGroupAxesMode.add(fRadBtnAxesScreen);
    		
    	panelAxesLimsTicks.add(fRadBtnAxesRecompute,
    						new GridBagConstraints(0, 0, 1, 1,
    						1.0, 0.0,
							GridBagConstraints.NORTHWEST, 
				            GridBagConstraints.NONE, 
                            new Insets(3, 3, 0, 3), 0, 0));
    	panelAxesLimsTicks.add(fRadBtnAxesScreen,
    						new GridBagConstraints(0, 1, 1, 1,
    						1.0, 0.0,
							GridBagConstraints.NORTHWEST, 
				            GridBagConstraints.NONE, 
                            new Insets(3, 3, 3, 3), 0, 0));
                            
        // add listeners to radiobuttons
        fRadBtnAxesRecompute.addActionListener(this);
        fRadBtnAxesScreen.addActionListener(this);
    		
    	//------------------------------------------------------------------ 
    	//------------------------------------------------------------------
    	// next BACKGROUND FRAME part
    	MJPanel panelBkFrame = new MJPanel();
		panelBkFrame.setBorder(
    			new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.figBGGroup")));
    	panelBkFrame.setLayout(new GridBagLayout());
    	add(panelBkFrame, 
    		new GridBagConstraints(0, 1, 1, 1,
    			1.0, 0.0,
    			GridBagConstraints.NORTHWEST, 
    			GridBagConstraints.HORIZONTAL, 
                new Insets(3, 6, 3, 6), 0, 0));
                
        // create elements for background frame panel
        fRadBtnBkTransparent = new MJRadioButton(PrintExportPanel.sResHandle.getString("checkbox.fBkTransparent"));
        fRadBtnBkScreen = new MJRadioButton(PrintExportPanel.sResHandle.getString("checkbox.fBkScreen"));
        fRadBtnBkManual = new MJRadioButton(PrintExportPanel.sResHandle.getString("checkbox.fBkManual"));
        fTextManualBkCol = new MJTextField();
        
        ButtonGroup btnBkGroup = new ButtonGroup();
        	btnBkGroup.add(fRadBtnBkTransparent);
        	btnBkGroup.add(fRadBtnBkScreen);
        	btnBkGroup.add(fRadBtnBkManual);
        	
        // The transparent and screen buttons span both columns. The manual button takes column 0
        // of row 2, leaving column 1 for the color text field.
        panelBkFrame.add(fRadBtnBkTransparent, 
                            new GridBagConstraints(0, 0, 2, 1,
                            1.0, 0.0,
                            GridBagConstraints.NORTHWEST, 
                            GridBagConstraints.NONE, 
                            new Insets(3, 3, 0, 3), 0, 0));
        panelBkFrame.add(fRadBtnBkScreen, 
                            new GridBagConstraints(0, 1, 2, 1,
                            1.0, 0.0,
                            GridBagConstraints.NORTHWEST, 
                            GridBagConstraints.NONE, 
                            new Insets(3, 3, 0, 3), 0, 0));
        panelBkFrame.add(fRadBtnBkManual, 
                            new GridBagConstraints(0, 2, 1, 1,
                            0.0, 0.0,
                            GridBagConstraints.NORTHWEST, 
                            GridBagConstraints.NONE, 
                            new Insets(3, 3, 3, 0), 0, 0));
        panelBkFrame.add(fTextManualBkCol, 
                            new GridBagConstraints(1, 2, 1, 1,
                            1.0, 0.0,
                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                            new Insets(3, 3, 3, 3), 0, 0));

        fRadBtnBkTransparent.addActionListener(this);
        fRadBtnBkScreen.addActionListener(this);
        fRadBtnBkManual.addActionListener(this);
        // Pressing Enter in the text field also reaches actionPerformed, which selects manual and
        // sends the text.
        fTextManualBkCol.addActionListener(this);

        // the transparent radio button is disabled
        fRadBtnBkTransparent.setEnabled(false);
        
    	//------------------------------------------------------------------
    	//------------------------------------------------------------------
    	// next CONTROLS part
    	MJPanel panelControls = new MJPanel();
		panelControls.setBorder(
    			new TitledBorder(PrintExportPanel.sResHandle.getString("groupbox.figControls")));
    	panelControls.setLayout(new GridBagLayout());
    	add(panelControls, 
    		new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
    			GridBagConstraints.NORTHWEST, 
    			GridBagConstraints.HORIZONTAL, 
                new Insets(3, 6, 3, 6), 0, 0));
                
        // create elements for controls panel
        fCheckboxPrintUI = new MJCheckBox(PrintExportPanel.sResHandle.getString("checkbox.fControls"));
        fCheckboxPrintActiveX = new MJCheckBox(PrintExportPanel.sResHandle.getString("checkbox.fActiveX"));
        
        panelControls.add(fCheckboxPrintUI, 
                            new GridBagConstraints(0, 0, 1, 1,
                            1.0, 0.0,
                            GridBagConstraints.NORTHWEST, 
                            GridBagConstraints.NONE, 
                            new Insets(3, 3, 0, 3), 0, 0));
        panelControls.add(fCheckboxPrintActiveX, 
                            new GridBagConstraints(0, 1, 1, 1,
                            1.0, 0.0,
                            GridBagConstraints.NORTHWEST, 
                            GridBagConstraints.NONE, 
                            new Insets(3, 3, 3, 3), 0, 0));

        // the print ActiveX checkbox is disabled
        fCheckboxPrintActiveX.setEnabled(false);
        
        fCheckboxPrintUI.addActionListener(this);
        fCheckboxPrintActiveX.addActionListener(this);
        	
    	// The filler has weighty 1.0, so it takes all extra vertical space and keeps the three
    	// groups at the top.
    	add(new MJPanel(), 
    		new GridBagConstraints(0, 3, 1, 1,
    			1.0, 1.0,
    			GridBagConstraints.NORTHWEST, 
    			GridBagConstraints.BOTH, 
                new Insets(0, 0, 0, 0), 0, 0));
        
        // setName gives each control a fixed identifier that does not depend on the
        // resource-bundle labels.
        fRadBtnAxesRecompute.setName("RadBtn_AxesRecompute");
        fRadBtnAxesScreen.setName("RadBtn_AxesFreeze");
        
        fRadBtnBkTransparent.setName("RadBtn_BkTransparent");
        fRadBtnBkScreen.setName("RadBtn_BkScreen");
        fRadBtnBkManual.setName("RadBtn_BkManual");
        fTextManualBkCol.setName("Text_ManualBkColor");
        
        fCheckboxPrintUI.setName("CheckBox_PrintUI");
        fCheckboxPrintActiveX.setName("CheckBox_PrintActiveX");
        fTextManualBkCol.setName("Text_ManualBKColor");
    }

	// implement ActionListener for UI components
	public void actionPerformed(ActionEvent e)
	{
		// Each handler reads the current control state and sends the whole value to the settings,
		// not just the control that changed.
		Object src = e.getSource();
		if(src.equals(fRadBtnAxesRecompute) ||
		   src.equals(fRadBtnAxesScreen))
		{
			onAxesLimsTicksChanged();
		}
		else if (src.equals(fCheckboxPrintUI))
		{
			onPrintUIChanged();
		}
		else if (src.equals(fCheckboxPrintActiveX))
		{
			onPrintActiveXChanged();
		}		
		else if (src.equals(fRadBtnBkTransparent) ||
				 src.equals(fRadBtnBkScreen)      ||
				 src.equals(fRadBtnBkManual))
		{
			 onBackgroundChanged();
		}
		else if (src.equals(fTextManualBkCol))
		{
			// when text value for manual background
			// is edited automatically select manual background
			// option, that is above radio button
			fRadBtnBkManual.setSelected(true);
			onBackgroundChanged();
		}
	}
	
	public void propertyChange(PropertyChangeEvent e)
	{
		String propertyName = e.getPropertyName();
		Object newValue = e.getNewValue();
		// only react to changes coming from the print settings
    	if(e.getSource() != fPrintSettings)
    	{
    		return;
    	}
		
		// Property names map one-to-one to controls. The three flag properties must carry a Double
		// and BkColor a String, or the cast throws ClassCastException.
		if(propertyName.equals("AxesFreezeTicks"))
		{
			setAxesLimsTicks((Double)newValue);
		}
		else if(propertyName.equals("PrintUI"))
		{
			setPrintUI((Double)newValue);
		}
		else if(propertyName.equals("PrintActiveX"))
		{
			setPrintActiveX((Double)newValue);
		}
		else if(propertyName.equals("BkColor"))
		{
			setBackground((String)newValue);
		}
	}

	private void onAxesLimsTicksChanged()
	{
    	// Encodes keep-screen as 1.0 and recompute as 0.0, and setAxesLimsTicks decodes it.
    	// Clicking the already-selected button sends the same value again.
    	Double newValue = (fRadBtnAxesScreen.isSelected()) ?
    							new Double("1.0") :
    							new Double("0.0");
		fPrintSettings.setAxesTicksLims(this, newValue);
	}	

	private void onPrintActiveXChanged()
	{
    	Double newValue = (fCheckboxPrintActiveX.isSelected()) ?
    							new Double("1.0") : new Double("0.0");
		fPrintSettings.setPrintActiveX(this, newValue);
	}					

	private void onPrintUIChanged()
	{
    	Double newValue = (fCheckboxPrintUI.isSelected()) ?
    							new Double("1.0") : new Double("0.0");
		fPrintSettings.setPrintUI(this, newValue);
	}					

	private void onBackgroundChanged()
	{
		// The screen button sends "screen" and the transparent button sends "none". Manual sends
		// the trimmed text, so "  abc " is sent as "abc".
		String newValue = "";
    	if(fRadBtnBkScreen.isSelected())
    	{
    		newValue = "screen";
    	}
    	else if(fRadBtnBkTransparent.isSelected())
    	{
			newValue = "none";
    	}
    	else    // manual color specified
    	{
    		newValue = fTextManualBkCol.getText().trim();
			// Empty manual text becomes "none", and when that value comes back through
			// setBackground it selects the transparent button, not manual.
			if(newValue.equals(""))
			{
				newValue = "none";
			}
    	}
		fPrintSettings.setBackgroundColor(this, newValue);
	}					

	private void setAxesLimsTicks(Double val)
	{
		// Decodes with a 0.5 threshold: 1.0 selects keep-screen, 0.0 selects recompute, and any
		// value above 0.5 counts as set.
		boolean newVal = (val.doubleValue() > 0.5);
		if(newVal)
		{
			// setSelected on a radio button fires no ActionEvent, so this update is not sent back
			// to the settings.
			fRadBtnAxesScreen.setSelected(true);
		}
		else
		{
			fRadBtnAxesRecompute.setSelected(true);
		}
	}
	
	private void setPrintUI(Double val)
	{
		boolean newVal = (val.doubleValue() > 0.5);
		// The listener is detached around setSelected so that applying a value received from the
		// settings cannot trigger onPrintUIChanged and send it straight back.
		fCheckboxPrintUI.removeActionListener(this);
		fCheckboxPrintUI.setSelected(newVal);
		fCheckboxPrintUI.addActionListener(this);
	}	

	private void setPrintActiveX(Double val)
	{
		boolean newVal = (val.doubleValue() > 0.5);
		fCheckboxPrintActiveX.removeActionListener(this);
		fCheckboxPrintActiveX.setSelected(newVal);
		fCheckboxPrintActiveX.addActionListener(this);
	}	

	private void setBackground(String backColor)
	{
		// Reverse of onBackgroundChanged. backColor must not be null; "screen" and "none" select
		// their buttons, and any other string selects manual.
		if(backColor.equals("screen"))
		{
			fRadBtnBkScreen.setSelected(true);
		}
		else if(backColor.equals("none"))
		{
			fRadBtnBkTransparent.setSelected(true);
		}
		else    // manual color specified
		{
			fRadBtnBkManual.setSelected(true);
			// Only the manual case writes the text field, so a previously typed color stays
			// visible when screen or none is selected.
			fTextManualBkCol.setText(backColor);
		}	
	}	

}
