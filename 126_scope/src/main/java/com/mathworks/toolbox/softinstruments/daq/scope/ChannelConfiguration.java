package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChannelConfiguration extends ConfigurationPage implements
      ChannelSetListener, ActionListener, ListSelectionListener, Runnable {
   private static final String ACTION = "ACTION";

   private static final int ADD = 0;
   private static final int DELETE = 1;

   private static final Integer IADD = new Integer(ADD);
   private static final Integer IDELETE = new Integer(DELETE);

   private static final String[] channelTypes = {"Math","Reference"};

   protected static final String NOT_DISPLAYED = "<not displayed>"; 

   // Data members for storing table-specific data.
   private ConfigurationTableModel model;

   // Data members for accessing Channel information.
   private Vector allChannelPanes;
   private ChannelPane channelPane;
   private ChannelPaneEditor editor;
   private JComboBox type;
   private JTextField name;
   private JTextField expression;
   private JComboBox display;
   private JButton deleteButton;
   private Vector allDisplays;

   private String defaultDisplayName;

   private Scope scope;
   private ChannelSet channelSet;
   private Vector allChannelsInTable;
   private boolean errorHasBeenShown;

   // These vectors will store channels names that have been added to the table
   // but not added to the channel set until the user presses Apply.
   private Vector addedChannelNames;
   private Vector deletedChannelNames;

   // These vectors will store display name that have been added to the table
   // but not added to the channel set until the user presses Apply.
   private Vector addedDisplayNames;

   /*****************************************
    * Constructor used to create the page.  *
    *****************************************/
   public ChannelConfiguration(Scope scope,
         ChannelPaneEditor editor,
         Vector allChannelPanes, 
         Vector allDisplays,
         ChannelSet channelSet) {
      this.scope = scope;
      this.allChannelPanes = allChannelPanes;
      this.allDisplays = allDisplays;
      this.channelSet = channelSet;
      this.editor = editor;

      // Initialize the vectors
      addedChannelNames = new Vector();
      deletedChannelNames = new Vector();
      addedDisplayNames = new Vector();
      
      // With no displays, defaultDisplayName stays null.
      if((allDisplays != null) && (allDisplays.size() > 0)) {
         defaultDisplayName = ((ScopeDisplay) allDisplays.elementAt(0)).getName();
      }

      // Create the columns names
      columnNames = new String[5];
      columnNames[0] = " ";
      columnNames[1] = "Type";
      columnNames[2] = "Name";
      columnNames[3] = "Data Source";
      columnNames[4] = "Display";

      channelPane = (ChannelPane) getPane("Channels",allChannelPanes);

      // Create the table data
      defineTableData();

      // Create GUI
      createAddBox();

      // Create Table
      model = new ConfigurationTableModel(this);

      deleteButton = createButton("Delete",IDELETE);
      createTable(model,
                  "Defined channels",
                  createButtonPanel(deleteButton),
                  columnNames.length,20,80);

      configureTableColumnWidths();

      // Add table as listener
      table.getSelectionModel().addListSelectionListener(this);

      // Add page as listener
      this.channelSet.addChannelSetListener(this);
   }

   /****************************************************
    * Method to set table column width.                 *
    ****************************************************/
   private void configureTableColumnWidths() {
      JTable table = getTable();

      // Indices 0 to 4 match the five entries of columnNames.
      table.getColumnModel().getColumn(0).setPreferredWidth(20);
      table.getColumnModel().getColumn(1).setPreferredWidth(60);
      table.getColumnModel().getColumn(2).setPreferredWidth(50);
      table.getColumnModel().getColumn(3).setPreferredWidth(130);
      table.getColumnModel().getColumn(4).setPreferredWidth(90);
   }

   /***************************************************************
    * Method to determine the data in the table.                  *
    * Use the phrase "<not displayed>" for channles that are not  *
    * on any display.                                             *
    ***************************************************************/
   private void defineTableData() {
      // Add elements to the table.
      Vector allAddedChannels = channelSet.getAllAddedChannels();
      int size = allAddedChannels.size();
      int index;
      int row = 0;

      // Initialize the channels vector
      allChannelsInTable = new Vector();

      // Add the elements to the table; all data channels first
      data = new Object[size][columnNames.length];
      // Rows are filled in three passes: data channels, then math, then reference.
      // allChannelsInTable gets the same order, so its index matches the row index in data.
      // channelRenamed relies on that match.
      for (index = 0; index < size; index++) {
         Channel channel = (Channel) allAddedChannels.elementAt(index);

         if (channel instanceof DataChannel) {
            updateData(row,channel);
            row++;

            // Add this channel to the vector.
            allChannelsInTable.addElement(channel);
         }

         channel = null;
      } // End for loop

      // Math channels second
      for (index = 0; index < size; index++) {
         Channel channel = (Channel) allAddedChannels.elementAt(index);

         if (channel instanceof MathChannel) {
            updateData(row,channel);
            row++;

            // Add this channel to the vector.
            allChannelsInTable.addElement(channel);
         }

         channel = null;
      } // End for loop

      // Reference channels third
      for (index = 0; index < size; index++) {
         Channel channel = (Channel) allAddedChannels.elementAt(index);

         if (channel instanceof ReferenceChannel) {
            updateData(row,channel);
            row++;

            // Add this channel to the vector.
            allChannelsInTable.addElement(channel);
         }

         channel = null;
      } // End for loop
   } // End defineTableData

   protected void updateDisplayInfo() {
      int index;

      for(index=0; index<data.length; index++) {
         // Looks up each row by its Name column. A row whose channel is not found keeps its old
         // Display value.
         Channel channel = channelSet.getFromAllChannel((String) data[index][2]);

         if(channel != null) {
            ScopeDisplay display = channel.getScopeDisplay();

            if(display != null) {               
               data[index][4] = display.getName();
            }
            else {
               // Use the phrase "<not displayed>" for channles that are not
               // on any display.
               data[index][4] = NOT_DISPLAYED;
            }
         }
      }

      // Update the GUI table
      model.fireTableDataChanged();
   }

   /************************************************
    * Method for updating the data in a table row. *
    ************************************************/
   private void updateData(int row, Channel channel) {
      DataChannel dataChannel = null;
      ReferenceChannel refChannel = null;
      ScopeDisplay display = channel.getScopeDisplay();

      // Column 0 is the check box. Its state comes from the channel's selection.
      data[row][0] = new Boolean(channel.isSelected());
      data[row][1] = channel.getType();
      data[row][2] = channel.getName();
      data[row][3] = channel.getDescription();

      if(display != null) {
         data[row][4] = display.getName();
      }
      else {
         // Use the phrase "<not displayed>" for channles that are not
         // on any display.
         data[row][4] = NOT_DISPLAYED;
      }

      // Set null
      dataChannel = null;
      refChannel = null;
   }

   /*****************************************************************
    * Channel has been renamed, so update the channel set           *
    * information stored in the table.                              *
    *****************************************************************/
   public void channelRenamed() {
      // Nothing to update if the table channels have not been defined.
      if(allChannelsInTable == null) {
         return;
      }

      // Update the channel names in the table.
      for(int index=0; index<allChannelsInTable.size(); index++) {
         Channel channel = (Channel) allChannelsInTable.elementAt(index);
         data[index][2] = channel.getName();
      }

      // Inform JTable model of changed data table.
      model.fireTableDataChanged();
   }

   /*********************************************
    * Create unselectable GUI box in top panel. *
    *********************************************/
   private void createAddBox() {
      // Create a panel with borderlayout.
      JPanel addPane = new JPanel(new BorderLayout(0,0));
      centerPanel.add(addPane,BorderLayout.NORTH);

      // Create a panel with border layout for the title.
      JPanel miniPane = new JPanel(new BorderLayout(6,0));
      miniPane.setBorder(BorderFactory.createTitledBorder(
                         BorderFactory.createEtchedBorder(),
                         "Define a new channel"));
      addPane.add(miniPane,BorderLayout.CENTER);
      JPanel miniPaneLabels = new JPanel(new GridLayout(4,1,0,2));
      miniPaneLabels.add(new JLabel("Type:"));
      miniPaneLabels.add(new JLabel("Name:"));
      miniPaneLabels.add(new JLabel("Expression:"));
      miniPaneLabels.add(new JLabel("Display:"));
      miniPane.add(miniPaneLabels,BorderLayout.WEST);

      // Create the edit fields for each field.
      JPanel miniPaneFields = new JPanel(new GridLayout(4,1,0,2));
      type = new JComboBox(channelTypes);
      name = new JTextField();
      expression = new JTextField();
      display = new JComboBox(createDisplayNameArray());

      miniPaneFields.add(type);
      miniPaneFields.add(name);
      miniPaneFields.add(expression);
      miniPaneFields.add(display);
      miniPane.add(miniPaneFields,BorderLayout.CENTER);
      miniPane.add(createButtonPanel(createButton("Add",IADD)),BorderLayout.SOUTH);
   }

   /*******************************************
    * Method to create an array of displays   *
    * to be shown in the displays combo box.  *
    * The special "New..." string will        *
    * appear at the end of the list           *
    *******************************************/
   private String[] createDisplayNameArray() {
      String[] allDisplayNames = getDisplayNames(allDisplays);
      // One extra slot is for "New...". Example: displays {"A","B","<not displayed>"} plus pending
      // {"C"} give 3 + 1 + 1 = 5 slots: A, B, C, <not displayed>, New....
      String[] names = new String[allDisplayNames.length + 1 + addedDisplayNames.size()];
      int index;

      // Add all display names execpt "<not displayed>"
      for(index=0; index < allDisplayNames.length - 1; index++) {
         names[index] = allDisplayNames[index];
      }

      // Add display names that are in the pending add list.
      for(index=0; index < addedDisplayNames.size(); index++) {
         // The offset is length - 1 because the held-back last entry does not take a slot here.
         names[allDisplayNames.length + index - 1] = (String) addedDisplayNames.elementAt(index);
      }

      // Add "<not displayed>" to the end of the list.
      names[names.length - 2] = allDisplayNames[allDisplayNames.length - 1];

      // Add the "New..." label to the end of the list to allow
      // the user to add a new display.
      names[names.length - 1] = "New...";

      return names;
   } // End createDisplayNameArray

   /*****************************
    * Method for creting button *
    *****************************/
   private JButton createButton(String name, Integer action) {
      JButton button = new JButton(name);
      button.setPreferredSize(new Dimension(70,21));
      button.addActionListener(this);
      button.putClientProperty(ACTION,action);

      return button;
   }

   /**************************************************************
    * This method will add the input button to a panel and force  *
    * it to the right side of the panel.                         *
    **************************************************************/
   private JPanel createButtonPanel(JButton aButton) {
      // Create a panel for the add button.
      JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,4));
      buttonPane.add(aButton);

      return buttonPane;
   }

   /*******************************************
    * Method that handles action from buttons *
    *******************************************/
   public void actionPerformed(ActionEvent e) { 
      // Button actions count only while the first tab of the editor is selected.
      if(editor.getTabbedPane().getSelectedIndex() != 0) {
         return;
      }

      JComponent button = (JComponent)e.getSource();
      // Switches on the Integer stored under ACTION by createButton, unboxed to ADD or DELETE.
      switch ((Integer)button.getClientProperty(ACTION)) {
      case ADD:
         // Process the new channel information.
         String entryType = (String) type.getSelectedItem();
         String entryName = name.getText();
         String entryExpression = expression.getText();
         String entryDisplay = (String) display.getSelectedItem();

         // Check to see if no name or expression have been entered.
         if(entryName.equals("")) {
            TMStringUtil.error("Error Defining New Channel","The Name must be specified.");
            return;
         }
         if(entryExpression.equals("")) {
            TMStringUtil.error("Error Defining New Channel","The Expression must be specified.");
            return;
         }
         
         // Check to see if the user wants to create a new display
         if(entryDisplay.equals("New...")) {
            CreateNewDisplayDialog dialog = new CreateNewDisplayDialog(scope,false);

            // Show the dialg
            dialog.showAsDialog(editor.getDialogLocation());

            // Get the new display name.
            entryDisplay = dialog.getDisplayName();

            // Make sure the name is unique,
            if(addedDisplayNames.contains(entryDisplay)) {
               TMStringUtil.error("Error Defining New Display","The display label must be unique.");
               return;
            }

            // Add the name to the vector
            addedDisplayNames.addElement(entryDisplay);

            if((entryDisplay == null) || (entryDisplay.equals(""))) {
               return;
            }

            // Update the table
            update();
         }
         
         // Check to see if the name is valid.
         if((!channelSet.isValidName(entryName)) && (!deletedChannelNames.contains(entryName))) {
            TMStringUtil.error("Error Defining New Channel","The Name must be unique.");
            return;
         }

         // Check to see if the name is a valid MATLAB variable name.
         if(!ChannelSet.isvarname(entryName)) {
            TMStringUtil.error("Error Defining New Channel","The Name must be a valid MATLAB variable name.");
            return;
         }
         
         // Check to see if the name exists in the pending add list.
         if(addedChannelNames.contains(entryName)) {
            TMStringUtil.error("Error Defining New Channel","The Name must be unique.");
            return;
         }

         // Update the table data
         Object[] newData = {new Boolean(true),entryType,entryName,entryExpression,entryDisplay};
         model.append(newData);

         // Add channel name to the pending add list.
         addedChannelNames.addElement(entryName);

         // Clear the entry fields,
         type.setSelectedIndex(0);
         name.setText("");
         expression.setText("");
         name.requestFocus();
         
         // Resets to the first display only when the combo holds more than one item.
         if(display.getItemCount() > 1) {
            display.setSelectedIndex(0);            
         }
         
         break;
      case DELETE:
         // Check to see if the select row is ok.
         int row = table.getSelectedRow();

         // getSelectedRow returns -1 when no row is selected.
         if((row == -1)||(row > model.getRowCount())) {
            TMStringUtil.error("Error Deleting Channel","To delete a channel, select a channel in the table.");
            return;
         }

         String type = (String) data[row][1];
         String name = (String) data[row][2];
         String display = (String) data[row][4];

         // Add the name to the deleted vector.
         deletedChannelNames.addElement(name);

         // Remove the row from the GUI.
         model.remove(row);

         // Drop a pending added display when its channel is deleted.
         if(addedDisplayNames.contains(display)) {
            // Remove the added display name
            addedDisplayNames.removeElement(display);

            // Check to see if the display is still used in the table.
            if(!isAddedDisplayBeingUsed(display)) {
               // Update the dialog
               update();
            }
         }
         // Dropping the name from the pending add list keeps apply from creating a channel whose
         // row is gone.
         if(addedChannelNames.contains(name)) {
            addedChannelNames.removeElement(name);
         }

         break;
      }
   }

   /*************************************************************************
    * Make sure the display is set when a row is selected. Display is       *
    * defaulted to the first display in the display combobox only if        *
    * no display is selected for that row.  Note that this method will only *
    * be called if the user selects the check box.                          *
    *************************************************************************/
   protected void rowWasSelected(int row, Object value) {
      // Make sure the value was true
      if(!(Boolean) value) {
         return;
      }

      String displayName = (String) data[row][4];

      // Only rows with no display get a default. The default is the first combo item, unless that
      // item is "<not displayed>" itself.
      if(displayName.equals(NOT_DISPLAYED)) {
         String defaultDisplay = (String) display.getItemAt(0);

         // Make sure the default is not "<not displayed>"
         if(defaultDisplay.equals(NOT_DISPLAYED)) {
            return;
         }

         // Update the model
         model.setValueAt(defaultDisplay,row,4);
      }
   }

   /*******************************************************************
    * This method will check the data to see if any channels have an  *
    * added display for its display name.  This method returns        *
    * true if it found one; false otherwise.                          *
    *******************************************************************/
   protected boolean isAddedDisplayBeingUsed(String name) {
      for(int index=0; index<data.length; index++) {
         String displayName = (String) data[index][4];

         // Every row must have a non-null Display value here.
         if(displayName.equals(name)) {
            return true;
         }
      }

      return false;
   } // End isAddedDisplayBeingUsed

   /*********************************************************
    * This method will delete all the channels stored in     *
    * the deleted channel names vector.                     *
    *********************************************************/
   protected void deleteChannels() {
      for(int index=0; index<deletedChannelNames.size(); index++) {
         String name = (String) deletedChannelNames.elementAt(index);
         Channel channel = channelSet.getChannel(name);

         // Make sure the channel is valid
         if(channel == null) {
            continue;
         }

         // Check channel type.
         if(channel instanceof ReferenceChannel) {
            channelSet.deleteReferenceChannel(name);            
         }
         else if(channel instanceof MathChannel) {
            channelSet.deleteMathChannel(name);
         }
      }
   } // End deleteChannels

   /*****************************************************
    * Method that creates the channel and validates the *
    * channel name.                                     *
    *****************************************************/
   protected boolean createChannel(String name, String type, String expression) {
      // Codes -1, -2 and -3 are errors. Any other value, including 0, counts as success. A type
      // other than "Math" or "Reference" creates nothing and still returns true.
      int errorType = 0;

      // Determine create method to call.
      if(type.equals("Math")) {
         errorType = channelSet.createMathChannel(name,expression);
      }
      else if(type.equals("Reference")) {
         errorType = channelSet.createReferenceChannel(name,expression);
      }

      // Depending on the error, issue an appropriate message.
      switch(errorType) {
      case -1:
         TMStringUtil.error("Error Defining New Channel","Name must be unique.");
         return false;
      case -2:
         TMStringUtil.error("Error Defining New Channel","Name must be a valid MATLAB variable name.");
         return false;
      case -3:
         TMStringUtil.error("Error Defining New Channel","An error occurred while evaluating the expression.");
         return false;
      }

      return true;
   } // End createChannel

   /*************************************************
    * Apply changes made in the channel table.      *
    *************************************************/
   public void apply() {
      // Delete the channels to be deleted.
      deleteChannels();

      int index;
      Vector channels = new Vector();
      // Limits the "scope is acquiring data" message to one showing per apply.
      errorHasBeenShown = false;
      
      // Loop over all channels in the GUI channel table.
      for(index=0; index<model.getRowCount(); index++) {
         // Get the data necessary for the configuration.
         boolean newEntry = ((Boolean) data[index][0]).booleanValue();
         String channelType = (String) data[index][1];
         String channelName = (String) data[index][2];
         String channelExpression = (String) data[index][3];
         String channelDisplay = (String) data[index][4];

         // Find the display for this channel.
         ScopeDisplay display = findScopeDisplay(allDisplays,channelDisplay);

         // Make sure the display exists in the scope.  If not, add it.
         if((display == null) && !channelDisplay.equals(NOT_DISPLAYED)) {
            // Create the display.
            scope.createDisplay(channelDisplay);
            display = scope.findScopeDisplay(channelDisplay);

         }

         // A display found in allDisplays may still need to be added to the scope.
         if((display != null) && !scope.containsDisplay(display)) {
            scope.addDisplay(display.getName());
         }

         boolean channelCreated = true;
         Channel channel = null;

         // Determine channel type and add it to the appropriate channel set
         // if needed.
         if(channelType.equals("Reference")) {
            // Update it in both the channel set and all channel set.
            channelSet.setSelected(channelName,newEntry);

            // If the channel is pending addition, create it.
            if(addedChannelNames.contains(channelName)) {
               // A creation failure is reported inside createChannel. The channel is then not
               // added to its display, but the loop goes on.
               channelCreated = createChannel(channelName,"Reference",channelExpression);

               // Make sure this is not listed as a channel that is visble.
               channelSet.setChannelNotVisible(channelName);
            }

            if(newEntry) {
               if(channelCreated) {
                  channelSet.addReferenceChannel(channelName,display);
               }
            }
            else {
               channelSet.removeReferenceChannel(channelName);
            }
         }
         else if(channelType.equals("Math")) {
            // Update it in both the channel set and all channel set.
            channelSet.setSelected(channelName,newEntry);

            // If the channel is pending addition, create it.
            if(addedChannelNames.contains(channelName)) {
               channelCreated = createChannel(channelName,"Math",channelExpression);

               // Make sure this is not listed as a channel that is visble.
               channelSet.setChannelNotVisible(channelName);
            }

            if(newEntry) {
               if(channelCreated) {
                  channelSet.addMathChannel(channelName,display);
               }
            }
            else {
               channelSet.removeMathChannel(channelName);
            }
         }
         else if(channelType.equals("Hardware")) {
            // Update it in both the channel set and all channel set.
            channelSet.setSelected(channelName,newEntry);

            if(newEntry) {
               if(display != null) {
                  // Make sure the scope is not running and needs to add a new
                  // hardware channel (it needs to add it to the channel
                  // table).
                  if(scope.isRunning() && 
                        channelSet.needToAddChannel(channelName)) {
                     if(!errorHasBeenShown) {
                        TMStringUtil.error("Error Adding New Data Channel",
                              "A data channel cannot be added while the " +
                        "scope is acquiring data.");
                        newEntry = false;
                     }

                     errorHasBeenShown = true;
                  }
                  else {
                     channelSet.addChannel(channelName,display);
                  }
               }
            }
            else {
               channelSet.removeChannel(channelName);
            }
         }

         // Add the channel to all channels in table.
         channel = channelSet.getFromAllChannel(channelName);
         channels.addElement(channel);

         channelSet.setSelected(channelName,newEntry);
      } // End loop for all channels

      // Channel vector is no longer needed.
      deletedChannelNames = new Vector();

      // No longer needed to keep track of added channels.
      addedChannelNames = new Vector();

      // Set all channel table pointer to this new channels vector.
      allChannelsInTable = channels;

      // Reconfigure the hardware
      Matlab.whenMatlabReady(this);
   } // End apply

   /***************************************************
    * Discard the pending changes and refresh the     *
    * page.                                           *
    ***************************************************/
   protected void stateChanged() {
      // Discard all channels to be deleted and clear dialog.
      deletedChannelNames = new Vector();
      addedChannelNames = new Vector();

      update();
   }

   /***********************************************************
    * This method is the run method after Matlab is ready for *
    * rest of editor to be available.                         *
    ***********************************************************/
   public void run() {
      try {
         Object[] args;

         // Add or remove hardware channels as necessary.
         args = new Object[2];
         args[0] = scope.getAnalogInputObject();
         args[1] = getDataChannels();
         // Called with zero output arguments. Any failure is printed and reported, not thrown.
         Matlab.mtFeval("softscopehelper",args,0);
      }
      catch(Exception ex) {
         ex.printStackTrace();
         TMStringUtil.error("Hardware Configuration Error",
               "An error occurred while adding or removing hardware channels.");
      }
   } // End run

   /*************************************************
    * This method will return all the data channels *
    * to be added that are in the table, beginning  *
    * with the channel with the lowest ID index and *
    * progressing to the channel with the highest   *
    * ID index.                                     *
    *************************************************/
   public Object[] getDataChannels() {
      // Create a vector to hold the channels
      Vector channels = new Vector();
      int index;

      // Loop over all data channels in the table
      for(index=0; index<data.length; index++) {
         String channelType = (String) data[index][1];

         // Only checked hardware rows are passed on.
         if(channelType.equals("Hardware")) {
            if(((Boolean) data[index][0]).booleanValue()) {
               String name = (String) data[index][2];
               // Assumes every "Hardware" row maps to a DataChannel in the channel set.
               DataChannel channel = (DataChannel) channelSet.getFromAllChannel(name);
               int newID = channel.getHwChannel();

               // Get the insert index by looking at the top and working
               // down through the channels.
               int insertIndex = 0;
               for(int j=0; j<channels.size(); j++) {
                  int oldID = ((DataChannel) channels.elementAt(j)).getHwChannel();

                  if(newID > oldID) {
                     insertIndex = j + 1;
                  }
               } // End for loop for insert index.

               channels.insertElementAt(channel,insertIndex);
            }
         }        
      } // End for loop for data channels in the table

      // Put the channel info into an object array.
      Object[] result = new Object[channels.size()];
      for(index=0; index<result.length; index++) {
         result[index] = channels.elementAt(index);
      }

      return result;
   } // End getDataChannels

   /**************************************************
    * Update the text in this GUI.                   *
    * Rebuild the table data and the display names   *
    * in the display combo box.                      *
    **************************************************/
   protected void update() {
      int index;

      // Set the data to null to collect the garbage.
      data = null;

      // Reset all data
      defineTableData();

      // Inform JTable model of changed data table.
      model.fireTableDataChanged();

      // Update the display names
      display.removeAllItems();
      String[] newNames = createDisplayNameArray();
      for(index=0; index<newNames.length; index++) {
         display.addItem(newNames[index]);
      }

      name.requestFocus();
   } // End update()

   /********************************************************
    * This method will enable or disable the delete button *
    * depending on whether a hardware channel is selected. *
    * Note that hardware channels cannot be changed; they  *
    * are static.                                          *
    ********************************************************/
   public void valueChanged(ListSelectionEvent e) {
      int row = table.getSelectedRow();

      // No row selected leaves the button in its last state.
      if(row == -1) {
         return;
      }

      String type = (String) data[row][1];

      // Hardware rows cannot be deleted, so Delete is disabled for them.
      if(type.equals("Hardware")) {
         deleteButton.setEnabled(false);
      }
      else {
         deleteButton.setEnabled(true);
      }         
   } // end valueChanged

   /********************************************
    * Remove this channel set listener as the  *
    * GUI is being removed from the base GUI.  *
    ********************************************/
   public void cleanup() {
      channelSet.removeChannelSetListener(this);
   }

   // Used to implement ChannelSetListener
   public void channelAdded(Channel channel) {
   }
   public void channelRemoved(Channel channel) {
   }
   public void displayRemoved(JComponent display) {
   }
}
