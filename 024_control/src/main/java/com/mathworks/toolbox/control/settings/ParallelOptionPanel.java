/*
 * Shows a check box that turns parallel use on or off, plus a titled area with an editable
 * dependency path list and browse and dependency checker buttons, all captioned from a resource
 * bundle with the paralleloption. key prefix. The constructor must call createWidgets before
 * initWidgets, since initWidgets places the created components and calls widgetChanged, which
 * dereferences them. As a Mediator, widgetChanged keeps the path editor and both buttons enabled
 * only while the box is selected. Other code reads and writes the state as arrays: getFields and
 * setFields carry the path text, getIndices and setIndices carry the box as 1 or 0, and the
 * setters run on the event thread.
 */
package com.mathworks.toolbox.control.settings;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class ParallelOptionPanel extends MJPanel implements Mediator {
	
	private static final long serialVersionUID = 24362462L;
	
	// Members
	protected ExplorerUtilities utils = ExplorerUtilities.getInstance();
	protected final static String resStr = "com.mathworks.toolbox.control.resources.Explorer_Dialogs";
	protected final static String key = "paralleloption.";
	protected ResourceBundle resources = ResourceBundle.getBundle(resStr);
	
	private MJCheckBox chkUseParallel;
	private MJButton btnDependencyChecker;
	private MJButton btnBrowsePath;
	private MJEditorPane edtPathDependencies;
	private MJPanel pnlDependencies;
	
    // Basic panel contructor
    public ParallelOptionPanel() {
	    super();
	    
	    setLayout(new GridBagLayout());
	    
	    createWidgets();
	    initWidgets();
    }
    
    @SuppressWarnings("unused")
	public void createWidgets() {
	    String label = resources.getString(key+"useparallel");
	    chkUseParallel = new MJCheckBox(label);
	    chkUseParallel.setName("chkUseParallel");
	    // User clicks go through widgetChanged so the dependency controls follow the box at once.
	    chkUseParallel.addActionListener(new ActionListener() {
	            
	    	public void actionPerformed (ActionEvent e) {
	    		widgetChanged(chkUseParallel);
	    	}
	    });
	    
	    // Also creates both buttons and the path editor, which widgetChanged needs.
	    pnlDependencies = createDependenciesPnl();
	    
	}
		
    public void initWidgets() {
    	GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0,5,5,5);
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        
        add(chkUseParallel, gbc);
        
        gbc.weighty = 1.0;
        // Only this add gets vertical weight, so the dependencies area takes any spare height
        // while the check box row keeps its preferred height.
        add(pnlDependencies, gbc);
        
       // Applies the box's starting state to the dependency controls, since no action event has
       // fired yet.
       widgetChanged(chkUseParallel);
	    
   }
    
   public void widgetChanged(JComponent cmp) {
	    if (cmp == chkUseParallel) {
	     	edtPathDependencies.setEnabled(chkUseParallel.isSelected());
	     	btnDependencyChecker.setEnabled(chkUseParallel.isSelected());
	     	btnBrowsePath.setEnabled(chkUseParallel.isSelected());
	    }
   }
   
   @SuppressWarnings("unused")
private MJPanel createDependenciesPnl() {
	   
	   String title = resources.getString(key+"pathdependencies");
	   pnlDependencies = new MJPanel();
	   pnlDependencies.setBorder(BorderFactory.createTitledBorder(title));
	   pnlDependencies.setLayout(new GridBagLayout());
	   
       GridBagConstraints gbc = new GridBagConstraints();
       gbc.anchor = GridBagConstraints.NORTHWEST;
       gbc.fill = GridBagConstraints.BOTH;
       gbc.gridwidth = GridBagConstraints.REMAINDER;
       gbc.insets = new Insets(0,5,5,5);
	   
	   title = resources.getString(key+"dependencychecker");
	   btnDependencyChecker = new MJButton(title);
	   btnDependencyChecker.setName("btnDependencyChecker");
	   
	   title = resources.getString(key+"browsepath");
	   btnBrowsePath = new MJButton(title);
	   btnBrowsePath.setName("btnBrowsePath");
	   
	   MJPanel pnButtons = new MJPanel();
	   pnButtons.add(btnBrowsePath);
	   pnButtons.add(btnDependencyChecker);
	   
	   edtPathDependencies = new MJEditorPane();
	   edtPathDependencies.setName("edtPathDependencies");
	   
	   gbc.weightx = 1.0;
	   gbc.weighty = 1.0;
	   gbc.gridx = 0;
	   gbc.gridy = 0;

	   // The scroll pane spans the full width with both weights at 1, so it grows with the panel,
	   // while the button row below keeps its preferred size in the bottom right corner.
	   pnlDependencies.add(new MJScrollPane(edtPathDependencies), gbc);
	   
	   
	   gbc.weighty = 0.0;
	   gbc.weightx = 0.0;
	   gbc.gridy = 1;
	   gbc.gridx = 1;
	   gbc.anchor = GridBagConstraints.SOUTHEAST;
	   gbc.fill = GridBagConstraints.NONE;
	   
	   pnlDependencies.add(pnButtons, gbc);
	   
	   add(pnlDependencies, gbc);
	   
	   return pnlDependencies;
	   
   }
   
   public MJButton getDependencyCheckerBTN() {
	   return btnDependencyChecker;
   }
   
   public MJButton getBrowsePathBTN() {
	   return btnBrowsePath;
   }
   
   public MJCheckBox getUseParallelCHK() {
	   return chkUseParallel;
   }
   
   public MJEditorPane getPathDependencyEDT() {
	   return edtPathDependencies;
   }
    

    public String[] getFields() {
    	return new String[]{edtPathDependencies.getText()};

   }
    
    public void setFields(final String[] info) {
       Runnable doIt = new Runnable() {
           public void run() {
               // Only info[0] is read; an empty array throws inside the runnable on the event
               // thread rather than in the caller.
               edtPathDependencies.setText(info[0]);
           }
       };
       utils.invokeInEventThread(doIt);
    }
    
    public int[] getIndices() {
    	// Encodes the box as 1 when selected and 0 otherwise, the form setIndices expects.
    	return new int[]{chkUseParallel.isSelected()?1:0};
    }
    
    public void setIndices(final int[] indices) {
        Runnable doIt = new Runnable() {
            public void run() {
            	// Only exactly 1 selects the box, so any other value, such as 2, clears it.
            	// setSelected fires no action event, so widgetChanged is called here to update the
            	// enabled state.
            	chkUseParallel.setSelected(indices[0]==1);
            	widgetChanged(chkUseParallel);
            }
        };
        utils.invokeInEventThread(doIt);
     }
    

}
