/*
 * Builds a page-setup panel with a titled group holding an info label and two radio buttons that
 * choose black-and-white or color lines, and keeps them in step with a shared PagePrintSettings in
 * both directions. A click goes through actionPerformed to onLineColorChanged, which writes 1.0
 * for color or 0.0 for black-and-white into the settings, passing this panel along with the value.
 * In the other direction, the constructor registers the panel as a property listener, and each
 * "DriverColor" event reaches setLineColor, which selects the matching button.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.page.export.print.PagePrintSettings;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.border.TitledBorder;

public class PSTabLines extends MJPanel implements ActionListener,
                                                   PropertyChangeListener
{
    private PagePrintSettings fPrintSettings;
    
    /**
     * Both buttons share one ButtonGroup, so at most one is selected; createUI selects neither, so
     * until a click or a "DriverColor" event both are clear.
     */
    private MJRadioButton fRadBtnBlackAndWhite;
    private MJRadioButton fRadBtnColor;

   
    
    public PSTabLines(PagePrintSettings settings) 
    {
        super();
        
        this.fPrintSettings = settings;
        // Registering here lets the buttons follow line-color changes made through the settings by
        // anything else.
        fPrintSettings.addPropertyChangeListener(this);
        
        createUI();
    }

    
    private void createUI() {
        // Create top level layout.
        this.setLayout(new BorderLayout());
        
        MJPanel pnlMain = new MJPanel();
        this.add(pnlMain, BorderLayout.CENTER);
        pnlMain.setLayout(new GridBagLayout());
       
        
        MJPanel pnlLineData = new MJPanel();
        pnlLineData.setBorder(new TitledBorder(
            PageSetupDialog.sResHandle.getString("groupbox.gbLines")));
        // Grid row 0 stretches horizontally only (weightx 1, weighty 0), so the group keeps its
        // natural height at the top.
        pnlMain.add(pnlLineData, new GridBagConstraints(
            0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(18, 6, 6, 6), 0, 0));
        pnlLineData.setLayout(new VertFlowLayout());

        MJLabel lblInfo = new MJLabel(
            PageSetupDialog.sResHandle.getString("label.linesInfo"));
        pnlLineData.add(lblInfo);

        // create radio buttons
        fRadBtnBlackAndWhite = new MJRadioButton(
            PageSetupDialog.sResHandle.getString("checkbox.fButBW"));
        fRadBtnColor = new MJRadioButton(
            PageSetupDialog.sResHandle.getString("checkbox.fButColor"));

        ButtonGroup bG = new ButtonGroup();
        bG.add(fRadBtnBlackAndWhite);
        bG.add(fRadBtnColor);

        pnlLineData.add(fRadBtnBlackAndWhite);
        pnlLineData.add(fRadBtnColor);

        // Add action listeners.
        fRadBtnColor.addActionListener(this);
        fRadBtnBlackAndWhite.addActionListener(this);

        // Add filler panel at bottom.
        pnlMain.add(new MJPanel(), new GridBagConstraints(
            0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));


        // Set test names
        fRadBtnBlackAndWhite.setName("RadBtn_LinesBW");
        fRadBtnColor.setName("RadBtn_LinesColore");
    }    
    
    public void actionPerformed(final ActionEvent event) {
        Object source = event.getSource();

        // Action events from any other source are ignored.
        if (source.equals(fRadBtnBlackAndWhite) || source.equals(fRadBtnColor))
        {
            onLineColorChanged();
        }
    }

    

    public void propertyChange(PropertyChangeEvent event)
    {
        String property = event.getPropertyName();
        Object value = event.getNewValue();
        // Only "DriverColor" is handled; its new value must be a Double, and a null value would
        // fail in setLineColor at doubleValue.
        if (property.equals("DriverColor")) {
            setLineColor((Double)value);
        }
    }
   
    
    
    protected void onLineColorChanged() {
        Double zed;

        // The same two-value encoding is read back by setLineColor: color gives 1.0, which is
        // above 0.5 and so reselects color.
        if (fRadBtnColor.isSelected()) {
            zed = new Double("1.0");
        } else {
            zed = new Double("0.0");
        }

        fPrintSettings.setLineColor(this, zed);
    }

    
    protected void setLineColor(Double zed) {
        // A threshold rather than an exact match is used: 0.0 and 0.5 give black-and-white, 0.6
        // and 1.0 give color.
        boolean colorSelected = zed.doubleValue() > 0.5;

        if (colorSelected) {
            // setSelected clears the other button through the group and fires no ActionEvent, so
            // this update is not sent back to the settings.
            fRadBtnColor.setSelected(true);
        } else {
            fRadBtnBlackAndWhite.setSelected(true);
        }
    }
    
    
  
}
