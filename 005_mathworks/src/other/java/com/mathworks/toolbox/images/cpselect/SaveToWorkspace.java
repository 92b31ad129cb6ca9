/*
 * Shows a modal dialog in which the user picks names for one or more values and exports them to
 * the MATLAB workspace. With several entries, the constructor builds one row per entry with a
 * checkbox and a name field; with exactly one entry, it builds a plain prompt and a field. It then
 * shows the dialog, which blocks until the dialog is disposed. OK, or Enter in the single field,
 * queues a savefunction with MATLAB. That task has iptgate vet the names, may ask the user to
 * confirm, then calls the save function either directly or through a switchyard function.
 * fReturnArg records the outcome for getReturnValue.
 */
package com.mathworks.toolbox.images.cpselect;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public class SaveToWorkspace implements ActionListener
{

	/**
	 * Result codes returned by getReturnValue; a dialog dismissed with Escape or the window frame
	 * keeps CLOSED_OPTION.
	 */
	public static final int CANCEL_OPTION = 2;
	public static final int OK_OPTION = 0;
	public static final int CLOSED_OPTION = -1;
	// save function
	private String fSaveFunction;
	private String fSwitchyardFunction;
	// data to save
	private Object fData;
	
	private Matlab fMatlab = new com.mathworks.jmi.Matlab();

	private static ResourceBundle fRes = 
		ResourceBundle.getBundle("com.mathworks.toolbox.images.resources.RES_StoWS");

	private String[]		fCheckLabels;
	private String[]		fDefaultNames;

	private MJButton 		fOKButton = new MJButton(fRes.getString("button.ok"));
	private MJButton		fCancelButton = new MJButton(fRes.getString("button.cancel"));
	/**
	 * Matches fTextFields by index when there are several entries. In the single-entry case it
	 * stays empty, which is why every reader checks fChecksCount first.
	 */
	private Vector			fCheckBoxes = new Vector();;
	private Vector			fTextFields = new Vector();

	private MJDialog		fDialog;
	/**
	 * Taken from checkLabels.length; a value of exactly 1 selects the prompt-and-field layout
	 * instead of checkboxes.
	 */
	private int             fChecksCount;
	private boolean			fDupsOK;
	private int             fReturnArg = CLOSED_OPTION;
	private ChecksListener  fChecksListener;
	private Frame			fParentFrame;
	
	/**
	 * Brings an open dialog to the front and moves focus to the first name field.
	 */
	public void showSave()
	{
		fDialog.toFront();
		fDialog.requestFocus();
		((MJTextField)fTextFields.elementAt(0)).requestFocus();
		
	}

	public boolean notVisible()
	{
		return (!(fDialog.isVisible()));
    	
	}
   
	// this function will not return until after the dialog is disposed of or until
	// show is called.
   public static int showSaveToWorkspace(String title,
								   String[] checkLabels,
								   boolean[] selects,
								   String[] names,
								   String save,
								   String switchyardSave,
								   Object data,
								   JComponent parentComponent,
								   boolean dupsOK)
   {
   	// return value is in getReturnValue()
  		return new SaveToWorkspace(title, checkLabels, selects, names, 
   			save, switchyardSave, data, parentComponent, dupsOK).getReturnValue();
   }


   /**
    * The dialog is modal, so show() at the end of this constructor blocks until the dialog is
    * disposed. By the time construction returns, fReturnArg holds its final value, which the
    * static helper reads straight away.
    */
   public SaveToWorkspace(String title,
								   String[] checkLabels,
								   boolean[] selects,
								   String[] names,
								   String save,
								   String switchyardSave,
								   Object data,
								   JComponent parentComponent,
								   boolean dupsOK)
   {
   	
   	MJTextField		currentTF;
   	MJLabel			currentLabel;
      fChecksListener = new ChecksListener();
      
	  // The owner frame is the dialog's parent, the window it is centred on, and the parent of the
	  // message boxes shown while saving.
	  fParentFrame= MJOptionPane.getFrameForComponent(parentComponent);

	  fDialog = new MJDialog(fParentFrame, title, true);

	  Container mainContainer = fDialog.getContentPane();

      // Escape disposes the dialog without touching fReturnArg, so the result stays CLOSED_OPTION.
      EscapeKeyHandler kh = new EscapeKeyHandler();
      fDialog.addKeyListener(kh);
      
      fCheckLabels = checkLabels;
      fSaveFunction = save;
      fSwitchyardFunction = switchyardSave;
      fData = data;
      fChecksCount = checkLabels.length;
      fDefaultNames = names;
      fDupsOK = dupsOK;
	// give error message if there is any mismatch of array lengths
      if((fChecksCount != names.length) || (fChecksCount != selects.length))
      {
		// A length mismatch is only reported on the console, and construction continues with the
		// arrays as given.
		System.out.println("check labels, default names or selected state array counts don't match.");
      }



      MJPanel checkPanel = new MJPanel();
      GridBagLayout gbl = new GridBagLayout();
      EmptyBorder eb = new EmptyBorder(new java.awt.Insets(10, 8, 8, 8));
      checkPanel.setBorder(eb);
      checkPanel.setLayout(gbl);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.weightx = 75.0;
      gbc.weightx = 25.0;
      gbc.anchor = GridBagConstraints.WEST;

      if(fChecksCount != 1)
      {
		for (int ii = 0; ii < fChecksCount; ii++)
		{
	  		// The row index equals the entry index, so checkbox ii and field ii sit side by side
	  		// in the grid.
	  		gbc.gridy = ii;
	  		MJCheckBox currentCheckBox = new MJCheckBox(fCheckLabels[ii]);
	  		
	  		// if a checkbox was selected, set it to be selected
	  		if(selects[ii])
	  		{
	  			currentCheckBox.setSelected(true);
	  		}
	  		else
	  		{
	  			currentCheckBox.setSelected(false);
	  		}

	  		// Every tick or untick reruns the check that enables OK only while at least one box is
	  		// ticked.
	  		currentCheckBox.addItemListener(fChecksListener);
	  		currentTF = new MJTextField(10);
	  		fCheckBoxes.addElement(currentCheckBox);
	  		fTextFields.addElement(currentTF);
	  		gbc.gridx = 0;
	  		gbl.setConstraints(currentCheckBox, gbc);
	  		checkPanel.add(currentCheckBox);


	  		gbc.gridx = 1;
	  		gbl.setConstraints(currentTF, gbc);
	  		checkPanel.add(currentTF);
	  		currentTF.setText(fDefaultNames[ii]);
	  		// Fields are named "Text Field1", "Text Field2" and so on, counting from 1.
	  		currentTF.setName("Text Field" + (ii + 1));
      	}
		// Called once with a null event to set OK's starting state from the initial selections;
		// the listener ignores its argument.
		fChecksListener.itemStateChanged(null);

      }
      else
      {
		// A single entry has no checkbox to untick, so OK starts enabled and stays so.
		fOKButton.setEnabled(true);
		gbc.gridy = 0;
		// create label as prompt
		currentLabel = new MJLabel(fCheckLabels[0]);
		// create a textfield for entry of variable name
		currentTF = new MJTextField(10);
		fTextFields.addElement(currentTF);
		gbc.gridx = 0;
		gbl.setConstraints(currentLabel, gbc);
		checkPanel.add(currentLabel);
		gbc.gridx = 1;
		gbl.setConstraints(currentTF, gbc);
		checkPanel.add(currentTF);
		currentTF.setText(fDefaultNames[0]);
		// Enter in the lone field also reaches actionPerformed, through the listener added next.
		// Because the field's name is not "Cancel", Enter saves just as OK does.
		currentTF.setName("Text Field" + 1);
		((MJTextField)fTextFields.elementAt(0)).addActionListener(this);
      }

	MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
	fOKButton.addActionListener(this);
	// actionPerformed tells the sources apart by these component names, so renaming them changes
	// what a click does.
	fOKButton.setName("OK");
	buttonPanel.add(fOKButton);
	fCancelButton.addActionListener(this);
	fCancelButton.setName("Cancel");
	buttonPanel.add(fCancelButton);
	mainContainer.add(checkPanel, BorderLayout.CENTER);
	mainContainer.add(buttonPanel, BorderLayout.SOUTH);
	fDialog.pack();
	fDialog.setLocationRelativeTo(fParentFrame);
	// Making OK the default button lets Enter trigger it from anywhere in the dialog.
	fOKButton.getRootPane().setDefaultButton(fOKButton);
	fDialog.show();
	fDialog.requestFocus();
	((MJTextField)fTextFields.elementAt(0)).requestFocus();

  }

  /**
   * Disposes the dialog without changing the stored result.
   */
  public void closeSaveToWorkspace()
  {
  	fDialog.dispose();
  }

  public int getReturnValue()
  {
  	return fReturnArg;
  }

   // dismiss the dialog if the Esc key is pressed
   private class EscapeKeyHandler extends KeyAdapter
   {
       public void keyPressed(KeyEvent evt)
       {
           if(evt.getKeyCode() == KeyEvent.VK_ESCAPE)
           {
			fDialog.dispose();
           }
       }
   }

   /**
    * Dispatches by component name. A null name is only logged. "Cancel" records CANCEL_OPTION and
    * closes the dialog. Any other name, such as OK or the lone text field, schedules the save.
    */
   public void actionPerformed(ActionEvent ae)
   {
       Object source = ae.getSource();
       String s = ((Component)source).getName();
       if(s == null)
       {
           System.out.println(fRes.getString("error.noNameSpecified"));
       }
	   else if(s.equals("Cancel"))
	   {
			fReturnArg = CANCEL_OPTION;
			fDialog.dispose();
       }
       else
       {
	   	 if(Matlab.isMatlabAvailable())
	   	 {
	   	 	// The save runs once MATLAB is ready, and the dialog stays open until that save
	   	 	// completes.
	   	 	fMatlab.whenMatlabReady(new savefunction());
	   	 }
	   	 else
	   	 {
	   	 	System.out.println(fRes.getString("error.MATLABNotAvailable"));
	   	 }
      }
   }

   /**
    * Collects the entered names, has MATLAB check them, and saves only after a clean check or a
    * Yes to the confirmation.
    */
   private class savefunction implements Runnable
   {
   		
   	public void run()
   	{
   		try
        { 
   		  int shouldOverwrite = MJOptionPane.NO_OPTION;
   		  Object checkNamesObj = null;
   		  Object overwriteNamesObj = null;
   		  String checkNamesString = new String();
   		  String overwriteNamesString = new String();
   		  String errorMessage = new String();
   		  
   		  String confirmMessage = new String();
   		  
   		  // names entered for each checkbox, empty when unchecked
   		  String[] checkedNames = new String[fChecksCount];
   		  int[]    shouldSave = new int[fChecksCount];

   		  // if there are multiple checkboxes, collect names checkbox
   			// and textfield states and make state array
   		  int validCount = 0;
   		  // With several entries, only ticked rows contribute a name. Unticked rows get an empty
   		  // string, so checkedNames keeps one slot per entry.
   		  if(fChecksCount != 1)
   		  {
	   		  for(int ii = 0; ii < fChecksCount; ii++)																						{
	   		  	if(((MJCheckBox)fCheckBoxes.elementAt(ii)).isSelected())
	   		  	{
	   		  	  MJTextField currentTF = (MJTextField)fTextFields.elementAt(ii);
	   		  	  checkedNames[ii] = new String(currentTF.getText());
	   		  	  validCount++;
	   		  	}
	   		  	else
	   		  	{
	   		  	  checkedNames[ii] = new String("");
	   		  	}
	   		  }
   		  }
   		  else // just fill in the textfield and set checked to yes.
   		  {
   		   // With a single entry, the field's text is always used and counted.
   		   MJTextField currentTF = (MJTextField)fTextFields.elementAt(0);
   		   checkedNames[0] = new String(currentTF.getText());
   		   validCount++;
   		  }

   		  // make array of the valid strings
   		  String[] validNames = new String[validCount];
   		  // Collects the ticked names in entry order. For example, three entries ticked yes, no,
   		  // yes give validCount 2 and validNames {n0, n2}, while checkedNames is {n0, "", n2}.
   		  int vcc = 0;
   		   		  
   		  if(fChecksCount != 1)
   		  {
	   		  for(int ii = 0; ii < fChecksCount; ii++)
	   		  {
	   		  	if(((MJCheckBox)fCheckBoxes.elementAt(ii)).isSelected())
	   		  	{
	   		  	  validNames[vcc] = checkedNames[ii];
	   		  	  vcc++;
	   		  	}
	   		  }
	   		}
	   		else
	   		{
	   			validNames[vcc] = checkedNames[0];
	   			vcc++;
	   		}
	   		  
	   		// iptgate receives a subcommand string, the names to vet, and 1 or 0 for whether
	   		// duplicate names are allowed.
	   		Object [] argsCNArray = new Object[3];
	   		argsCNArray[0] = new String("cftoolchecknames");
	   		argsCNArray[1] = validNames;
	   		if(fDupsOK)
	   		  	argsCNArray[2] = new Integer(1);
	   		else
	   		  	argsCNArray[2] = new Integer(0);

	   		// Two outputs are requested: an error message and a confirmation question, each an
	   		// empty string when not needed.
	   		Object[] checkErrors = (Object[])(fMatlab.mtFevalConsoleOutput("iptgate", argsCNArray, 2));
	   		errorMessage = ((String)checkErrors[0]);
	   		confirmMessage = ((String)checkErrors[1]);
	   		

	   		// An error is shown and nothing is saved, leaving the dialog open for correction. A
	   		// confirmation question saves only on Yes. With neither, saving goes ahead.
	   		if(errorMessage.length() > 0)
	   		{
				MJOptionPane.showMessageDialog(fParentFrame, errorMessage,
					fRes.getString("frame.title"), MJOptionPane.INFORMATION_MESSAGE);
				shouldOverwrite = MJOptionPane.NO_OPTION;
	   		}
	   		else if (confirmMessage.length() > 0)
	   		{
	   			shouldOverwrite = MJOptionPane.showConfirmDialog(fParentFrame, confirmMessage,
					fRes.getString("frame.title"), MJOptionPane.YES_NO_OPTION, MJOptionPane.QUESTION_MESSAGE);
	   		}
	   		else // there were no errors and no variables needed confirmation: GO
	   		{
				shouldOverwrite = MJOptionPane.YES_OPTION;
	   		}

	  		  
	   		if(shouldOverwrite == MJOptionPane.YES_OPTION)
	   		{
	   		    	
	   			// call save Function
	   			if(fSwitchyardFunction != null)
	   			{
					
		   			Object [] argsArray = new Object[3];
		   			argsArray[0] = fSaveFunction;
		   			argsArray[1] = checkedNames;
		   			argsArray[2] = fData;

		   			// call the switchyard function with 3 arguments:
		   			// save function name
		   			// Strings of variables to be saved
		   			// data to save
		   			fMatlab.mtFevalConsoleOutput(fSwitchyardFunction, argsArray, 0);
				}
				else
				{

		   			Object [] argsArray = new Object[2];
		   			argsArray[0] = checkedNames;
		   			argsArray[1] = fData;

		   			// call the save function with 2 arguments:
		   			// Strings of variables to be saved
		   			// data to save
		   			fMatlab.mtFevalConsoleOutput(fSaveFunction, argsArray, 0);
				}


					// return YES option
				fReturnArg = OK_OPTION;
				// Only a completed save sets OK_OPTION and closes the dialog.
				fDialog.dispose();

			}
			// else do nothing

	  		  	
      	}
      	catch(Exception e)
      	{
		  // Any failure while checking or saving is only logged; the dialog stays open and
		  // fReturnArg keeps its value.
		  System.out.println("call to Save Function failed");
      	}

   	}
	}

   /**
    * Enables OK when at least one checkbox is ticked, stopping at the first ticked box it finds.
    */
   private class ChecksListener implements ItemListener
   {
       public void itemStateChanged(ItemEvent ie)
       {
	       // look through all checks to see if any are on

	       boolean isChecked = false;
	       for(int ii = 0; ii < fChecksCount; ii++)
	       {
	       		if(((MJCheckBox)fCheckBoxes.elementAt(ii)).isSelected())
	       		{
	       			  isChecked = true;
					  break;
				}
	       }
	       fOKButton.setEnabled(isChecked);

       }
   }

}
