/*
 * Shows and edits the per-warning status of a project's compiler flags as a grid: a header row,
 * then one row per warning with disable, enable and error radio buttons in their own ButtonGroup
 * and a label carrying the warning ID, then a row of bulk buttons. Row i of every array matches
 * getWarningID(i) of the project's warning set. The panel loads the project when built and writes
 * the per-warning statuses back only in updateProperty, though bulk enable, disable and error push
 * their shortcut to the project at once. The shortcut field records whether the last choice was a
 * bulk one or a manual "custom" edit, and dirtyFlag records that something changed.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.UIManager;

public class WarningProperties extends MJPanel implements DeploymentProperty
{
     /**
      * Read in jbInit and by the status methods, so it must be non-null before any of them runs.
      */
     Project             m_prj;
     MJScrollPane        m_scrlWarning       = new MJScrollPane();
     /**
      * Set by every button action and by updateProperty; only setDirtyFlag sets it back to false.
      */
     boolean             dirtyFlag           = false;
     String              warnStatus[];

     /**
      * One group per warning row, so at most one of its three buttons is selected; group.length is
      * the row count every loop uses.
      */
     ButtonGroup         group[];
     
     /**
      * Parallel arrays indexed by row; each button's action command (error, enable or disable) is
      * the status updateProperty writes back.
      */
     MJRadioButton       error[];
     MJRadioButton       enable[];
     MJRadioButton       disable[];
     /**
      * Warning ID labels; the component name also holds the ID, which setDefaultStatus uses to
      * look up the default.
      */
     MJLabel             m_lblName[];
     
     MJButton            m_btnEnableAll      = new MJButton(Utils.sRes.getString("WarningProps.enableAll"));
     MJButton            m_btnDisableAll     = new MJButton(Utils.sRes.getString("WarningProps.disableAll"));
     MJButton            m_btnErrorAll       = new MJButton(Utils.sRes.getString("WarningProps.errorAll"));
     MJButton            m_btnDefault        = new MJButton(Utils.sRes.getString("WarningProps.default"));
     /**
      * Holds default, enable, disable or error after a bulk choice, custom after a manual click,
      * or whatever value the project stored.
      */
     String              shortcut            = "default";

    /**
     * Builds the whole panel at once, so prj must already have its compiler flags and warning set.
     */
    public WarningProperties(Project prj)
    {
          m_prj = prj;
          jbInit();
     }
     
     private WarningProperties()
     {
          this(null);
     }
     
     /**
      * Columns 0 to 3 hold disable, enable, error and the ID; only the ID column has weightx 1.0,
      * so extra width goes there. With n warnings, row 0 is the headers, rows 1 to n the warnings,
      * row n+1 the bulk buttons and row n+2 an empty filler; for 5 warnings the buttons land in
      * row 6 and the filler in row 7.
      */
     private void jbInit()
     {
          this.setLayout(new GridBagLayout());

          MJLabel lblDisabled = new MJLabel(Utils.sRes.getString("WarningProps.disable")+"    ");
          add(lblDisabled, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(10,10,10,10), 0, 0));
                                                  
          MJLabel lblEnabled = new MJLabel(Utils.sRes.getString("WarningProps.enable")+"    ");
          add(lblEnabled, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE, new Insets(10,10,10,10), 0, 0));

          MJLabel lblError = new MJLabel(Utils.sRes.getString("Error")+"    ");
          add(lblError, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                               GridBagConstraints.NONE, new Insets(10,10,10,10), 0, 0));
          
          MJLabel lnlID = new MJLabel(Utils.sRes.getString("WarningProps.mnemonic"));
          add(lnlID, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                            GridBagConstraints.NONE, new Insets(10,10,10,10), 0, 0));

          // get the initial warning states
          CompilerFlags.Warning   m_warn = m_prj.getFlags().get_warnings();
          warnStatus  = new String[m_warn.size()];
          group       = new ButtonGroup[m_warn.size()];

          error        = new MJRadioButton[m_warn.size()];
          enable      = new MJRadioButton[m_warn.size()];
          disable     = new MJRadioButton[m_warn.size()];

          m_lblName    = new MJLabel[m_warn.size()];


          // Buttons are only created here; addWarning groups and places them and selects the one
          // matching the initial status.
          for (int i = 0; i < m_warn.size(); i++) {
               group[i] = new ButtonGroup();

               error[i] = new MJRadioButton();
               error[i].setActionCommand("error");

               enable[i] = new MJRadioButton();
               enable[i].setActionCommand("enable");

               m_lblName[i] = new MJLabel();
               
               disable[i] = new MJRadioButton();
               disable[i].setActionCommand("disable");

               m_lblName[i].setText(m_warn.getWarningID(i));
               m_lblName[i].setName(m_warn.getWarningID(i));
               m_lblName[i].setToolTipText(m_warn.getName(m_warn.getWarningID(i)));
               addWarning(m_lblName[i], m_warn.getStatus(m_warn.getWarningID(i)), i);
          }

          // set all buttons
          MJPanel allButtonPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));

          m_btnEnableAll.addActionListener(new ActionListener()
          {
               public void actionPerformed(ActionEvent e)
               {
                    setAllStatus("enable");
                    dirtyFlag = true;
               }
          });
          
          m_btnDisableAll.addActionListener(new ActionListener()
          {
               public void actionPerformed(ActionEvent e)
               {
                    setAllStatus("disable");
                    dirtyFlag = true;
               }
          });
          
          m_btnErrorAll.addActionListener(new ActionListener()
          {
               public void actionPerformed(ActionEvent e)
               {
                    setAllStatus("error");
                    dirtyFlag = true;
               }
          });

          // setDefaultStatus leaves shortcut alone, so it is set here; unlike the other bulk
          // buttons, the project's shortcut is not updated until updateProperty.
          m_btnDefault.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                    setDefaultStatus();
                    shortcut = "default";
                    dirtyFlag = true;
               }
          });

          // Add in all components

         allButtonPanel.add(m_btnDisableAll);
         allButtonPanel.add(m_btnEnableAll);
         allButtonPanel.add(m_btnErrorAll);
         allButtonPanel.add(m_btnDefault);

         // The button row and the filler both have weighty 1.0, so spare height goes to them and
         // the warning rows stay compact.
         add(allButtonPanel, new GridBagConstraints(0, m_warn.size()+1, 4, 1, 1.0, 1.0,
                                                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                                                    new Insets(5,10,10,10), 0, 0));

         add(new MJLabel(""), new GridBagConstraints(0, m_warn.size()+2, 4, 1, 1.0, 1.0, 
                                                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                    new Insets(0, 0, 0, 0),0, 0));

          this.setOpaque(true);

          Color bkgroundColor = UIManager.getColor("control");
          this.setBackground(bkgroundColor);

          // Overrides the selections made by addWarning whenever the project's shortcut is enable,
          // disable or default.
          setValuesFromPropertiesStructure();
     }

     /**
      * Matching is case-insensitive, and a status matching none of the three leaves the row with
      * nothing selected. Selecting before adding to the group is fine, since ButtonGroup.add keeps
      * the single selected button as the group's selection.
      */
     private void addWarning(MJLabel lblName, String status, int idx)
     {
          warnStatus[idx] = status.toLowerCase();

          if (status.compareToIgnoreCase("disable") == 0) {
               disable[idx].setSelected(true);
          }

          if (status.compareToIgnoreCase("enable") == 0) {
               enable[idx].setSelected(true);
          }

          if (status.compareToIgnoreCase("error") == 0) {
               error[idx].setSelected(true);
          }

          group[idx].add(enable[idx]);
          group[idx].add(disable[idx]);
          group[idx].add(error[idx]);

          add(disable[idx], new GridBagConstraints(0, idx+1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                   new Insets(0, 12,3,6), 0, 0));
          // Only user clicks reach these listeners; setSelected fires no action events, so bulk
          // and load operations never turn the shortcut into custom.
          disable[idx].addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e)
              {
                shortcut = "custom";   // if anything is manually changed, go with "custom" selection
                dirtyFlag = true;
              }
          });
          
          add(enable[idx], new GridBagConstraints(1, idx+1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,6,3,6), 0, 0));
          enable[idx].addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e)
              {
                shortcut = "custom";   // if anything is manually changed, go with "custom" selection
                dirtyFlag = true;
              }
          });

          add(error[idx], new GridBagConstraints(2, idx+1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,6,3,6), 0, 0));
          error[idx].addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e)
              {
                shortcut = "custom";   // if anything is manually changed, go with "custom" selection
                dirtyFlag = true;
              }
          });

          add(lblName, new GridBagConstraints(3, idx+1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 6,3,12), 0, 0));
     }

     /**
      * Any status other than "disable" or "enable" selects error. setSelected fires no action
      * events, so dirtyFlag stays as it is; the shortcut field and the project both take the status.
      */
     private void setAllStatus(String status)
     {
          MJRadioButton[] rdButtonArray;
          // This comparison is case-sensitive, so for example "Enable" falls through to the error
          // column.
          if (status.compareTo("disable") == 0) {
               rdButtonArray = disable;
          }
          else if (status.compareTo("enable") == 0) {
               rdButtonArray = enable;
          }
          else {
               rdButtonArray = error;
          }

          for (int i = 0; i < group.length; i++) {
               rdButtonArray[i].setSelected(true);
          }
          
          shortcut = status;
          m_prj.getFlags().get_warnings().setShortcut(status);
     }

     /**
      * Looks each row up in the project's DEFAULT_WARNINGS by the ID kept in the label's name;
      * with exact-case matching, anything other than disable or enable selects error. Changes
      * neither shortcut nor dirtyFlag.
      */
     public void setDefaultStatus()
     {
          for (int i = 0; i < group.length; i++) {
               String warning = m_lblName[i].getName();
               String status = m_prj.getFlags().DEFAULT_WARNINGS.getStatus(warning);

               if (status.compareTo("disable") == 0) {
                    disable[i].setSelected(true);
               }
               else if (status.compareTo("enable") == 0) {
                    enable[i].setSelected(true);
               }
               else {
                    error[i].setSelected(true);
               }
          }
     }

     public static void main(String[] args)
     {
          MJFrame frame = new MJFrame();
          frame.getContentPane().add(new WarningProperties());
          frame.setSize(600, 600);
          frame.pack();
          frame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);
          frame.setVisible(true);
     }

     /**
      * Writes the shortcut, then for each row compares the selected button's action command with
      * the project's status case-insensitively and writes it only when they differ; a project
      * status "Enable" with the enable button selected is left untouched. Needs every group to
      * have a selected button. dirtyFlag ends true whenever there is at least one row.
      */
     public void updateProperty()
     {
          m_prj.getFlags().get_warnings().setShortcut(shortcut);
          for (int i = 0; i < group.length; i++) {
               ButtonModel state = group[i].getSelection();
               if (m_prj.getFlags().get_warnings().getStatus(m_prj.getFlags().get_warnings().getWarningID(i)).compareToIgnoreCase(state.getActionCommand()) != 0 ) {
                    m_prj.getFlags().get_warnings().setStatus(m_prj.getFlags().get_warnings().getWarningID(i), state.getActionCommand());
               }
               dirtyFlag = true;
          }
     }

     public boolean getDirtyFlag()
     {
          return dirtyFlag;
     }
     
     /**
      * Checks are case-insensitive and the first match wins: disable and enable go through
      * setAllStatus, default through setDefaultStatus. Any other shortcut, error and custom
      * included, is kept as read, and each row is set from the project's own per-warning status.
      */
     public void setValuesFromPropertiesStructure()
     {
          shortcut = m_prj.getFlags().get_warnings().getShortcut();
          if (shortcut.compareToIgnoreCase("disable") == 0) {
               setAllStatus("disable");
               return;
          }
          if (shortcut.compareToIgnoreCase("enable") == 0) {
               setAllStatus("enable");
               return;
          }
          shortcut = m_prj.getFlags().get_warnings().getShortcut();
          if (shortcut.compareToIgnoreCase("default") == 0) {
               setDefaultStatus();
               return;
          }

          //   now set individaul warnings
          for (int i = 0; i < group.length; i++) {
               ButtonModel state = group[i].getSelection();
               String warning = m_prj.getFlags().get_warnings().getWarningID(i);
               String status = m_prj.getFlags().get_warnings().getStatus(warning);

               // A status matching none of the three leaves the row's current selection in place.
               if (status.compareToIgnoreCase("disable") == 0) {
                    disable[i].setSelected(true);
               }
               if (status.compareToIgnoreCase("enable") == 0) {
                    enable[i].setSelected(true);
               }
               if (status.compareToIgnoreCase("error") == 0) {
                    error[i].setSelected(true);
               }
          }
     }

     /**
      * The only way to reset the flag to false.
      */
     public void setDirtyFlag(boolean set)
     {
          dirtyFlag = set;
     }
}
