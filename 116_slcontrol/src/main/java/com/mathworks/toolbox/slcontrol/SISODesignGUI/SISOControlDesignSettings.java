/*
 * Assembles a settings panel with three tabs, for controller design, analysis signal configuration
 * and operating point selection, above a row of three buttons. The constructor creates each tab's
 * panel, adds the tabs in that order, selects the first, then builds the button row and places the
 * tabs in the center and the buttons at the south. No listeners are attached here; the getters
 * expose the buttons and the operating point selection panel so behavior can be wired from
 * outside.
 */
package com.mathworks.toolbox.slcontrol.SISODesignGUI;

import com.mathworks.toolbox.slcontrol.GenericLinearizationObjects.AnalysisIOPanel;
import com.mathworks.toolbox.slcontrol.OperatingConditionSpecificationPanels.LinearizationOperatingConditionSelectionPanel;
import com.mathworks.toolbox.slcontrol.OperatingConditionSpecificationPanels.OperatingConditionSelectionPanel;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SISOControlDesignSettings extends javax.swing.JPanel{
     	public String LtiPlotType;
     	JButton LinearizeButton;
    	JButton DesignToolButton;
    	JButton ClosedLoopRespButton;
    	JButton UpdateSimulinkModelButton;
    	private JComboBox PlotComboBox;
    	private JCheckBox PlotCheckBox;
        public  AnalysisIOPanel IOPanel; 
        public  LinearizationOperatingConditionSelectionPanel OpCondPanel;
       	public  DesignPanel ControlPanel;
	public SISOControlDesignSettings(){
        ImageIcon icon;
        
        // The path is resolved against the working directory; a missing file gives an icon with no
        // image rather than an exception.
        icon = new ImageIcon("images/middle.gif");
        
        JTabbedPane tab = new JTabbedPane();

	ControlPanel = new DesignPanel(); 
      
        tab.addTab("Controller Design",icon,ControlPanel,"Perform Controller Design");

        IOPanel = new AnalysisIOPanel();
      
        tab.addTab("Analysis Signal Configuration",icon,IOPanel,"Set Linearization I/O Configuration");
        
        // Selects the "Controller Design" tab; only two tabs exist at this point, and adding the
        // third does not change the selection.
        tab.setSelectedIndex(0);

        OpCondPanel = new LinearizationOperatingConditionSelectionPanel();
      
        tab.addTab("Operating Points Selection",icon,OpCondPanel,"Select Linearization Operating Points");

        // JPanel(false) turns off double buffering and keeps the default FlowLayout, so the
        // buttons are laid out left to right in the order added.
        JPanel SouthPanel2 = new JPanel(false);
        
        DesignToolButton = new JButton("SISO Design Tool");
        SouthPanel2.add(DesignToolButton,BorderLayout.WEST);
	
        ClosedLoopRespButton = new JButton("Closed Loop Response");
        SouthPanel2.add(ClosedLoopRespButton,BorderLayout.CENTER);
      
        UpdateSimulinkModelButton = new JButton("Update Simulink Model");
        SouthPanel2.add(UpdateSimulinkModelButton,BorderLayout.EAST);
        
        // Another FlowLayout panel that holds the button row so it sits at its preferred size
        // instead of stretching.
        JPanel SouthPanel = new JPanel(false);
        SouthPanel.add(SouthPanel2,BorderLayout.CENTER);
  
        // The 5 and 10 gaps are the horizontal and vertical spacing between the tabbed pane and
        // the button row.
        setLayout(new BorderLayout(5,10));
        add(tab, java.awt.BorderLayout.CENTER);
        add(SouthPanel,java.awt.BorderLayout.SOUTH);

        //Set the size
         setSize(1000, 500);

	
}

	 public JButton getDesignToolButton(){
		return DesignToolButton;
	 }

	 public JButton getClosedLoopRespButton(){
		return ClosedLoopRespButton;
	 }

	 public JButton getUpdateSimulinkModelButton(){
		return UpdateSimulinkModelButton ;
	 }


	/**
	 * Delegates to the operating point tab; valid once the constructor has created OpCondPanel.
	 */
	public  OperatingConditionSelectionPanel getOpCondSelectPanel(){
		return OpCondPanel.getOpCondSelectPanel();
	}

}
