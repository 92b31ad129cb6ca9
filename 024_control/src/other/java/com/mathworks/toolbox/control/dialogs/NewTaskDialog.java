/*
 * Builds a non-modal dialog with two labeled combo boxes, for a task type and a project, above a
 * row of OK and Cancel buttons, taking all visible text from a resource bundle. The constructor
 * splits pipe-separated label and button strings, lays the controls out in a grid, wires both
 * buttons to dispose the dialog, then packs it and centers it on the parent frame. The combos
 * start empty, and the getters expose them and the buttons to code outside this class.
 */
package com.mathworks.toolbox.control.dialogs;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

public class NewTaskDialog extends MJDialog {
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    /**
     * Keys are looked up by joining the "task." prefix with a suffix, resolved for the default
     * locale.
     */
    private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.control.resources.Explorer_Dialogs",Locale.getDefault());
    private final static String key = "task.";
    String labels[];
    String buttons[];

    private MJPanel FramePanel; 
    private MJPanel MainPanel;
    private MJPanel ButtonPanel; 
    private MJLabel TaskTypeLabel;
    private MJComboBox TaskTypeCombo;
    private MJLabel ProjectSelectionLabel;
    private MJComboBox ProjectSelectionCombo;
    private MJButton OKButton;
    private MJButton CancelButton;
    private MJButton BrowseButton;

public NewTaskDialog(Frame parentframe) {  
    super(parentframe,false);
    /* Initializations */ 
    labels = utils.tokenize(resources.getString(key + "labels"), "|" );
    buttons = utils.tokenize(resources.getString(key + "buttons"), "|" );
    
    FramePanel = new MJPanel();
    MainPanel = new MJPanel(); 
    ButtonPanel = new MJPanel();

    TaskTypeLabel= new MJLabel(labels[0]);
    TaskTypeCombo= new MJComboBox();
    ProjectSelectionLabel = new MJLabel(labels[1]); 
    ProjectSelectionCombo = new MJComboBox(); 
    OKButton = new MJButton(buttons[0]); 
    CancelButton = new MJButton(buttons[1]);
    BrowseButton = new MJButton(buttons[2]);

    OKButton.setName("OKButton");
    CancelButton.setName("CancelButton");
    

   
	
	super.setName("NewTaskDialog");
    super.setTitle(resources.getString(key+"newtasktitle"));
    FramePanel.setLayout(new BorderLayout());
    FramePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    MainPanel.setBorder(BorderFactory.createEtchedBorder());
    MainPanel.setLayout (new GridBagLayout());
    // One constraints object is reused and changed between adds; GridBagLayout copies it on each
    // add, so every component keeps the values set at that moment. Each label uses gridwidth 1 and
    // each combo uses REMAINDER, so every label and combo pair forms one row.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = new Insets(10,10,5,10);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridwidth = 1;
    MainPanel.add(TaskTypeLabel,constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx=1.0;
    
    // The prototype sets the combo's preferred width from this string, since the combo has no
    // items yet to measure.
    TaskTypeCombo.setPrototypeDisplayValue("xxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
    MainPanel.add(TaskTypeCombo,constraints);
    constraints.gridwidth = 1;
    // Resetting weightx keeps the label column from taking extra width, which goes to the combo
    // column instead.
    constraints.weightx=0.0;
    MainPanel.add(ProjectSelectionLabel,constraints);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.weightx=1.0;
    ProjectSelectionCombo.setPrototypeDisplayValue("xxxxxxxxxxxxxxxxxxxxxx");
    MainPanel.add(ProjectSelectionCombo,constraints);
    
    FramePanel.add(MainPanel, BorderLayout.CENTER);

    ButtonPanel.add(OKButton);
    // OK only closes the dialog here, the same as Cancel.
    OKButton.addActionListener(	new ActionListener() {
        public void actionPerformed(ActionEvent e)	{				
          DisposeActionPerformed(e);
          }
      });

       
    ButtonPanel.add(CancelButton);
    CancelButton.addActionListener(	new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      		DisposeActionPerformed(e);
      }
    });

    FramePanel.add(ButtonPanel,BorderLayout.SOUTH);			
    getContentPane().add(FramePanel, BorderLayout.CENTER);
    // Packing first fixes the size, so that setLocationRelativeTo can center the packed dialog on
    // the parent.
    pack();
    setResizable(false);
    setLocationRelativeTo(parentframe);
   		
    setName("NewTaskDialog");
    TaskTypeCombo.setName("TaskTypeCombo");
    ProjectSelectionCombo.setName("ProjectSelectionCombo");
    OKButton.setName("OKButton");
    CancelButton.setName("CancelButton");
    BrowseButton.setName("BrowseButton");
        
        
    }
    /**
     * Shared by both button listeners; the ActionEvent is not used.
     */
    private void DisposeActionPerformed(ActionEvent e) {
	     dispose(); 
    }
    
    public MJComboBox getTaskTypeCombo() {
        return TaskTypeCombo;
      }
    public MJComboBox getProjectSelectionCombo() {
        return ProjectSelectionCombo;
      }
    public MJButton getOKButton() {
        return OKButton;
      }

      public MJButton getCancelButton() {
        return CancelButton;
      }
    
    
}
