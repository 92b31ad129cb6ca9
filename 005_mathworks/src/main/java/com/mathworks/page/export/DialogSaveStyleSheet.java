/*
 * Shows a dialog that saves the current print/export settings either over a stylesheet picked from
 * a combo box of existing names or under a newly typed name. The caller builds it with the
 * settings object, a directory and the name list, calls showDialog, which returns fSavedIndex as
 * it stands once show() returns, and can then read getStylesheet for the chosen name. The radio
 * buttons, Save and Cancel all route through actionPerformed. Save writes <name>.txt in the given
 * directory through PrintExportSettings.SaveStyleSheet and disposes the dialog. Cancel disposes it
 * and leaves the index unchanged.
 */
package com.mathworks.page.export;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;

class DialogSaveStyleSheet extends MJDialog implements ActionListener 
{
    private PrintExportSettings fPrintExportSettings;
    /**
     * Directory that onSave combines with the stylesheet name and a .txt suffix to build the
     * absolute file path.
     */
    private String fPrefDir;

    private MJRadioButton       fRadExistingStylesheet;
    private MJRadioButton       fRadNewStylesheet;

    private MJComboBox          fComboExistingStylesheets;
    private MJTextField         fTextNewStylesheet;
    
    private MJButton            fBtnSave;
    private MJButton            fBtnCancel;
    
    /**
     * After onSave this holds one of three values: the combo index of the selected or overwritten
     * stylesheet, the combo's item count for a brand-new name (three existing names give 3), or -1
     * when saving was refused, declined or failed.
     */
    private int                 fSavedIndex = -1; // indicates that stylesheet was not saved

    public DialogSaveStyleSheet(PrintExportSettings printExportSettings, 
                                String prefDir, Vector existingStylesheets) // Vector<String>
    {
        fPrintExportSettings = printExportSettings;
        fPrefDir = prefDir;
        
        createUI(existingStylesheets);
    }

    private void createUI(Vector existingStylesheets)
    {
        Container     panParent = this.getContentPane();
        panParent.setLayout(new GridBagLayout());

        // Create controls
        fRadExistingStylesheet       = new MJRadioButton(PrintExportPanel.sResHandle.getString("stylesheet.save.existing"));
        fRadNewStylesheet            = new MJRadioButton(PrintExportPanel.sResHandle.getString("stylesheet.save.new"));
        
        // Grouping makes the two radio buttons mutually exclusive, and onSaveTypeChanged then
        // enables only the control that belongs to the selected one.
        ButtonGroup radSaveTypeButtons = new ButtonGroup();
        radSaveTypeButtons.add(fRadExistingStylesheet);
        radSaveTypeButtons.add(fRadNewStylesheet);

        fRadExistingStylesheet.addActionListener(this);
        fRadNewStylesheet.addActionListener(this);

        fComboExistingStylesheets = new MJComboBox();
        fTextNewStylesheet        = new MJTextField();
        
        // Names are added in vector order, so combo indices, and therefore the index returned by
        // showDialog, follow that order.
        for (int i=0; i < existingStylesheets.size(); i++)
        {
            fComboExistingStylesheets.addItem( existingStylesheets.get(i));
        }

        fBtnSave   = new MJButton(PrintExportPanel.sResHandle.getString("save"));
        fBtnCancel = new MJButton(PrintExportPanel.sResHandle.getString("cancel"));

        fBtnSave.addActionListener(this);
        fBtnCancel.addActionListener(this);
        
        // Layout controls: 3 rows
        //              3 columns
       panParent.add(   fRadExistingStylesheet, 
                   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                           GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                           new Insets(6, 6, 0, 0), 0, 0));

       // Spans columns 1 and 2 with horizontal weight, so the name field stretches across the
       // width that both buttons take below it.
       panParent.add(         fComboExistingStylesheets, 
                       new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
                           GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                           new Insets(6, 3, 0, 6), 0, 0));
                           
        panParent.add(        fRadNewStylesheet, 
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                            new Insets(3, 6, 0, 0), 0, 0));
        panParent.add(         fTextNewStylesheet, 
                        new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                            new Insets(3, 3, 0, 6), 0, 0));

        // Weight 1.0 with a NORTHEAST anchor pushes Save to the right edge of its wide cell,
        // keeping it next to Cancel in column 2.
        panParent.add(fBtnSave, 
                new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                    GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
                    new Insets(6, 3, 6, 0), 0, 0));
        panParent.add(fBtnCancel, 
                new GridBagConstraints(2, 2, 1, 1, 0.0, 1.0,
                    GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
                    new Insets(6, 3, 6, 6), 0, 0));

        // Enable appropriate controls:
        fRadExistingStylesheet.setSelected(true);
        // Matches the initial "existing" selection; the combo keeps its default enabled state.
        fTextNewStylesheet.setEnabled(false);  
    }

    // Implements ActionListener
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if(src.equals(fRadExistingStylesheet) || 
           src.equals(fRadNewStylesheet))
        {
            onSaveTypeChanged();
        }
        else if(src.equals(fBtnSave))
        {
            onSave();
        }
        else if(src.equals(fBtnCancel))
        {
            onCancel();
        }
    }

    private void onSaveTypeChanged()
    {
        if(fRadExistingStylesheet.isSelected())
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
    
    public int showDialog()
    {
        // fSavedIndex is read only after show() returns, so it reflects whatever onSave last
        // stored, or its initial -1 if no save completed.
        super.show();
        return fSavedIndex;        
    }
    
    private void onSave()
    {
        try
        {
            String stylesheetName;
            
            // New-name branch: the trimmed text must not be empty, and it is then compared against
            // every combo entry.
            if(!fRadExistingStylesheet.isSelected())
            {
                stylesheetName = fTextNewStylesheet.getText().trim();
                if (stylesheetName.equals(""))
                {
                    MJOptionPane.showMessageDialog(this, "Please enter a stylesheet name");
                    return;
                }
                // check if stylesheet with specified name exist already
                fSavedIndex = 0;
                while(fSavedIndex<fComboExistingStylesheets.getItemCount())
                {
                    Object stylesheet2;
                    stylesheet2 = fComboExistingStylesheets.getItemAt(fSavedIndex);
                    if (stylesheet2.equals(stylesheetName))
                    {
                        // popup a dialog and ask if he wants to overwrite it
                        int option = JOptionPane.showOptionDialog(this, 
                                "Stylesheet with the given name exits.\n Do you want to overwrite",
                                "Print Preview Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                                null, null, null);
                        // Declining returns without saving or disposing, so the dialog stays open
                        // with the index at -1.
                        if(option == JOptionPane.YES_OPTION)
                        {
                            break;
                        }
                        else
                        {
                            fSavedIndex = -1; // cancel save operation
                            return;
                        }
                    }
                    fSavedIndex++;
                }
            }
            else
            {
                // Existing branch: the index is read before the null check and is reset to -1 when
                // the combo has no selection, for example when the list is empty.
                stylesheetName = (String) fComboExistingStylesheets.getSelectedItem();
                fSavedIndex = fComboExistingStylesheets.getSelectedIndex();
                if (stylesheetName == null)
                {
                    MJOptionPane.showMessageDialog(this, "Please select a stylesheet");
                    fSavedIndex = -1;
                    return;
                }
            }

            // Any exception from building the path or saving lands in the catch, which resets the
            // index to -1 and still disposes the dialog.
            fPrintExportSettings.SaveStyleSheet(
                new File(fPrefDir, stylesheetName + ".txt").getAbsolutePath()
            );
        } catch (Exception e)
        {
            e.printStackTrace();
            fSavedIndex = -1;
        }
        // Reached after a successful save or a caught failure. The early returns above keep the
        // dialog open so the user can correct the input.
        this.dispose();
    }

    private void onCancel()
    {
        // Disposes without touching fSavedIndex, so the caller sees the value left by any earlier
        // Save attempt.
        this.dispose();
    }

    public String getStylesheet()
    {
        // Reads the live control state, so it still returns the name onSave used. It can return
        // null when the existing option is selected and the combo is empty.
        String stylesheetName = "";
        if(fRadExistingStylesheet.isSelected())  // existing stylesheet
        {
            stylesheetName = (String) fComboExistingStylesheets.getSelectedItem();
        }
        else
        {
            stylesheetName = fTextNewStylesheet.getText().trim();
        }
        return stylesheetName;
    }
}
