/*
 * Shows a modal dialog in which the user picks a variable from the MATLAB workspace or from a
 * MAT-file and chooses what kind of Network/Data Manager item it becomes. The Source radio pair
 * drives openWorkspace or openFile, which rebuild the variable list. After every action or item
 * event, updateImportButton asks NNTGUI for the selected variable's kind and enables only the
 * matching "Import As" choices and the Import/Load button. The choices are handed back only
 * through the protected return fields, which doImport fills just before disposing the dialog;
 * cancelling or closing the window leaves them at their defaults.
 */
package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWExclusiveGroupItem;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.dialog.MWFileDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

/**
* Define an Import Dialog for the Network/Data Manager's Import button.
*
* This dialog is used to import or load a network or data from the
* workspace or from a MAT-file.
*/
class NNImportDialog extends MWDialog implements WindowListener, ItemListener, ActionListener {
  
// GUI Parameters
  private static final int WINDOW_WIDTH = 520;
  /**
   * Gap in pixels around the Cancel and Import buttons in the bottom FlowLayout.
   */
  private static final int SPACING = 6;
  private static final int TEXT_COLUMNS = 16;

// GUI

  private final MWFrame owner;
  private final MWButton cancelButton,importButton;

  /**
   * Holds the two source radios; updateSource and doImport read its selected item to decide
   * between workspace and disk.
   */
  private final MWExclusiveGroup sourceCheckboxGroup;
  private final MWCheckbox workspaceCheckbox,diskCheckbox;
  private final MWLabel diskLabel;
  private final MWTextField diskField;
  private final MWButton browseButton;
  /**
   * Row 0 is always a placeholder ("(no selection)", "(no variables exist)" or "(no such file)"),
   * so each real variable sits one row below its position in the NNTGUI reply.
   */
  private final MWListbox variableList;

  private final MWTextField nameField;
  private final MWExclusiveGroup kindCheckboxGroup;
  /**
   * Mutually exclusive destination kinds; doImport maps them, in this declaration order, to
   * returnType codes 0 to 6.
   */
  private final MWCheckbox networkCheckbox,inputsCheckbox,targetsCheckbox,
                           inputDelaysCheckbox,layerDelaysCheckbox,
                           outputsCheckbox,errorsCheckbox;
  
// Return Values
  
  protected boolean imported = false;
  /**
   * doImport sets exactly one of imported or loaded: imported for the workspace source, loaded for
   * the disk source. Both stay false on cancel.
   */
  protected boolean loaded = false;
  /**
   * Destination kind code: 0 Network, 1 Inputs, 2 Targets, 3 Initial Input States, 4 Initial Layer
   * States, 5 Outputs, 6 Errors.
   */
  protected int returnType = 0;
  protected String returnName = null;
  protected String returnVariable = null;
  /**
   * Set only on a disk load, to the text of the MAT-file field; it stays null after a workspace
   * import.
   */
  protected String returnPath = null;
  
// Constructor
  
  protected NNImportDialog(MWFrame frame) 
  {
    // The frame is also kept in owner so browse can parent its file chooser to it.
    super(frame,true);
    this.owner = frame;
    setTitle("Import or Load to Network/Data Manager");
    setResizable(false);
    int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    // Centres the dialog horizontally, 30 pixels below the top of the screen; the zero height is
    // replaced when pack() sizes the dialog. A 1920-pixel-wide screen gives x = (1920-520)/2 =
    // 700.
    setBounds((screenWidth-WINDOW_WIDTH)/2,30,WINDOW_WIDTH,0);
    setLayout(new BorderLayout());
    
    // One row of three equal columns: Source, Select a Variable and Destination, added in that
    // order.
    MWPanel mainPanel = new MWPanel(new GridLayout(1,3,2,2));
    add(mainPanel,BorderLayout.CENTER);
    
    MWGroupbox sourceGroup = new MWGroupbox("Source");
    sourceGroup.setLayout(new BorderLayout());
    mainPanel.add(sourceGroup);

    MWPanel sourcePanel = new MWPanel(new BorderLayout());
    sourceGroup.add(sourcePanel,BorderLayout.CENTER);

    // Five rows, one each for the two source radios, the file label, the file field and the Browse
    // button.
    MWPanel sourceCheckboxPanel = new MWPanel(new GridLayout(5,1,2,2));
    sourcePanel.add(sourceCheckboxPanel,BorderLayout.NORTH);
    
    sourceCheckboxGroup = new MWExclusiveGroup();
    
    workspaceCheckbox = new MWCheckbox("Import from MATLAB workspace",sourceCheckboxGroup,true);
    sourceCheckboxPanel.add(workspaceCheckbox);
    workspaceCheckbox.addItemListener(this);
    
    diskCheckbox = new MWCheckbox("Load from disk file",sourceCheckboxGroup,false);
    sourceCheckboxPanel.add(diskCheckbox);
    diskCheckbox.addItemListener(this);

    diskLabel = new MWLabel("MAT-file Name");
    sourceCheckboxPanel.add(diskLabel);
    // The file controls start disabled because the workspace source is selected first; openFile
    // enables them and openWorkspace disables them again.
    diskLabel.setEnabled(false);
    
    diskField = new MWTextField("",TEXT_COLUMNS);
    sourceCheckboxPanel.add(diskField);
    diskField.setEnabled(false);
    diskField.addActionListener(this);

    browseButton = new MWButton("Browse");
    sourceCheckboxPanel.add(browseButton);
    browseButton.addActionListener(this);
    browseButton.setEnabled(false);
    
    MWGroupbox variableGroup = new MWGroupbox("Select a Variable");
    variableGroup.setLayout(new BorderLayout());
    mainPanel.add(variableGroup);
    
    variableList = new MWListbox();
    variableGroup.add(variableList,BorderLayout.CENTER);
    variableList.addItemListener(this);
    
    MWGroupbox destinationGroup = new MWGroupbox("Destination");
    destinationGroup.setLayout(new BorderLayout());
    mainPanel.add(destinationGroup);

    MWPanel destinationPanel = new MWPanel(new BorderLayout());
    destinationGroup.add(destinationPanel,BorderLayout.CENTER);
    
    // Ten rows: name label, name field, kind label and the seven kind radios.
    MWPanel destinationCheckboxPanel = new MWPanel(new GridLayout(10,1,2,2));
    destinationPanel.add(destinationCheckboxPanel,BorderLayout.NORTH);

    MWLabel nameLabel = new MWLabel("Name");
    destinationCheckboxPanel.add(nameLabel);
    
    nameField = new MWTextField("",TEXT_COLUMNS);
    destinationCheckboxPanel.add(nameField);
    nameField.addActionListener(this);

    MWLabel kindLabel = new MWLabel("Import As:");
    destinationCheckboxPanel.add(kindLabel);
    
    kindCheckboxGroup = new MWExclusiveGroup();

    networkCheckbox = new MWCheckbox("Network",kindCheckboxGroup,true);
    destinationCheckboxPanel.add(networkCheckbox);

    inputsCheckbox = new MWCheckbox("Inputs",kindCheckboxGroup,false);
    destinationCheckboxPanel.add(inputsCheckbox);

    targetsCheckbox = new MWCheckbox("Targets",kindCheckboxGroup,false);
    destinationCheckboxPanel.add(targetsCheckbox);

    inputDelaysCheckbox = new MWCheckbox("Initial Input States",kindCheckboxGroup,false);
    destinationCheckboxPanel.add(inputDelaysCheckbox);

    layerDelaysCheckbox = new MWCheckbox("Initial Layer States",kindCheckboxGroup,false);
    destinationCheckboxPanel.add(layerDelaysCheckbox);
    
    outputsCheckbox = new MWCheckbox("Outputs",kindCheckboxGroup,false);
    destinationCheckboxPanel.add(outputsCheckbox);

    errorsCheckbox = new MWCheckbox("Errors",kindCheckboxGroup,false);
    destinationCheckboxPanel.add(errorsCheckbox);

    MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT,SPACING,SPACING));
    add(buttonPanel,BorderLayout.SOUTH);

    cancelButton = new MWButton("Cancel");
    buttonPanel.add(cancelButton);
    cancelButton.addActionListener(this);
    
    importButton = new MWButton("Import");
    buttonPanel.add(importButton);
    importButton.addActionListener(this);
    
    // The list is filled only after pack(). With the placeholder row selected, updateImportButton
    // then disables every kind and the Import button before the dialog is shown.
    pack();
    addWindowListener(this);
    openWorkspace();
    updateImportButton();
    show();
  }
  
  /**
   * Enables the destination kinds and the Import/Load button according to the selected variable's
   * kind and the name field.
   */
  private void updateImportButton()
  {
    // The placeholder row is selected, so there is nothing to import.
    if (variableList.getSelectedIndex() == 0)
    {
      networkCheckbox.setEnabled(false);
      inputsCheckbox.setEnabled(false);
      targetsCheckbox.setEnabled(false);
      inputDelaysCheckbox.setEnabled(false);
      layerDelaysCheckbox.setEnabled(false);
      outputsCheckbox.setEnabled(false);
      errorsCheckbox.setEnabled(false);
      importButton.setEnabled(false);
      return;
    }
    
    // The kind comes from the workspace or from the file named in diskField, depending on the
    // source. The reply is read from the first element of v, so the call must put a String there.
    Vector v = new Vector();
    if (workspaceCheckbox.getState())
    {
      NNTGUI.postEvent("getwsvartype",variableList.getSelectedItem(),v);
    }
    else
    {
      NNTGUI.postEvent("getfilevartype",diskField.getText(),variableList.getSelectedItem(),v);
    }
    String kind = (String)v.elementAt(0);
    // An empty destination name keeps the button disabled whatever the kind; the name is rechecked
    // whenever this method runs, for example after Enter in the name field.
    boolean nameOk = nameField.getText().length() > 0;
    // A network can only be imported as a network, so that radio is forced on and all others are
    // disabled.
    if (kind.equals("NETWORK"))
    {
      networkCheckbox.setEnabled(true);
      inputsCheckbox.setEnabled(false);
      targetsCheckbox.setEnabled(false);
      inputDelaysCheckbox.setEnabled(false);
      layerDelaysCheckbox.setEnabled(false);
      outputsCheckbox.setEnabled(false);
      errorsCheckbox.setEnabled(false);
      networkCheckbox.setState(true);
      importButton.setEnabled(nameOk);
    }
    else if (kind.equals("DATA"))
    {
      networkCheckbox.setEnabled(false);
      inputsCheckbox.setEnabled(true);
      targetsCheckbox.setEnabled(true);
      inputDelaysCheckbox.setEnabled(true);
      layerDelaysCheckbox.setEnabled(true);
      outputsCheckbox.setEnabled(true);
      errorsCheckbox.setEnabled(true);
      // Network is disabled for data, so if it was still the selected kind the choice moves to
      // Inputs; any data kind already chosen is kept.
      if (networkCheckbox.getState()) inputsCheckbox.setState(true);
      importButton.setEnabled(nameOk);
    }
    else
    {
      // Any other kind reply cannot be imported, so every kind and the button are disabled.
      networkCheckbox.setEnabled(false);
      inputsCheckbox.setEnabled(false);
      targetsCheckbox.setEnabled(false);
      inputDelaysCheckbox.setEnabled(false);
      layerDelaysCheckbox.setEnabled(false);
      outputsCheckbox.setEnabled(false);
      errorsCheckbox.setEnabled(false);
      importButton.setEnabled(false);
    }
  }
  
  /**
   * Rebuilds the variable list for whichever source radio is now selected.
   */
  private synchronized void updateSource()
  {
    if (sourceCheckboxGroup.getSelectedItem() == workspaceCheckbox)
    {
      openWorkspace();
    }
    else
    {
      openFile();
    }
  }
  
  /**
   * Proposes the selected variable's name as the destination name, replacing whatever was typed;
   * selecting the placeholder row clears it.
   */
  private void updateName()
  {
    if (variableList.getSelectedIndex() != 0)
    {
      nameField.setText(variableList.getSelectedItem());
    }
    else
    {
      nameField.setText("");
    }
  }
  
  private void openWorkspace()
  {
    // The item listener is removed while the list is rebuilt so clearing, refilling and selecting
    // row 0 are not handled as user selections. It is added back at the end.
    variableList.removeItemListener(this);
    
    diskLabel.setEnabled(false);
    diskField.setEnabled(false);
    browseButton.setEnabled(false);
    
    variableList.removeAllItems();
    Vector v = new Vector();
    NNTGUI.postEvent("getwsvars",v);
    int n = v.size();
    if (n == 0)
    {
      variableList.addItem("(no variables exist)");
    }
    else
    {
      // The placeholder goes first so index 0 never names a real variable. With variables a and b
      // from NNTGUI, the list becomes "(no selection)", a, b.
      variableList.addItem("(no selection)");
    }
    for (int i=0; i < n; i++) variableList.addItem((String)v.elementAt(i));
    variableList.setSelectedIndex(0);
    
    variableList.addItemListener(this);
    
    importButton.setLabel("Import");
  }
  
  /**
   * Switches to the disk source: enables the file controls, lists the variables of the MAT-file
   * named in diskField and relabels the button "Load".
   */
  private void openFile()
  {
    variableList.removeItemListener(this);

    diskLabel.setEnabled(true);
    diskField.setEnabled(true);
    browseButton.setEnabled(true);

    variableList.removeAllItems();
    String path = diskField.getText();
    // NNTGUI is asked for variables only when the path exists. Otherwise a single "(no such file)"
    // row remains, which updateImportButton treats as no selection.
    if (new File(path).exists())
    {
      Vector v = new Vector();
      NNTGUI.postEvent("getfilevars",path,v);
      int n = v.size();
      if (n == 0)
      {
        variableList.addItem("(no variables exist)");
      }
      else
      {
        variableList.addItem("(no selection)");
      }
      for (int i=0; i < n; i++) variableList.addItem((String)v.elementAt(i));
    }
    else
    {
      variableList.addItem("(no such file)");
    }
    variableList.setSelectedIndex(0);

    variableList.addItemListener(this);
    
    importButton.setLabel("Load");
  }
  
  private void cancel() 
  {
    setVisible(false);
    dispose();
  }
  
  /**
   * Copies the selections into the return fields and disposes the dialog. The two branches differ
   * only in the flag they set and in recording returnPath for a load.
   */
  private void doImport() 
  {
    if (sourceCheckboxGroup.getSelectedItem() == workspaceCheckbox)
    {
      imported = true;
      returnName = nameField.getText();
      returnVariable = variableList.getSelectedItem();
      MWExclusiveGroupItem kind = kindCheckboxGroup.getSelectedItem();
      if (kind == networkCheckbox) 
        returnType = 0;
      else if (kind == inputsCheckbox) 
        returnType = 1;
      else if (kind == targetsCheckbox) 
        returnType = 2;
      else if (kind == inputDelaysCheckbox) 
        returnType = 3;
      else if (kind == layerDelaysCheckbox) 
        returnType = 4;
      else if (kind == outputsCheckbox) 
        returnType = 5;
      else if (kind == errorsCheckbox) 
        returnType = 6;
    }
    else
    {
      loaded = true;
      returnName = nameField.getText();
      returnPath = diskField.getText();
      returnVariable = variableList.getSelectedItem();
      MWExclusiveGroupItem kind = kindCheckboxGroup.getSelectedItem();
      if (kind == networkCheckbox) 
        returnType = 0;
      else if (kind == inputsCheckbox) 
        returnType = 1;
      else if (kind == targetsCheckbox) 
        returnType = 2;
      else if (kind == inputDelaysCheckbox) 
        returnType = 3;
      else if (kind == layerDelaysCheckbox) 
        returnType = 4;
      else if (kind == outputsCheckbox) 
        returnType = 5;
      else if (kind == errorsCheckbox) 
        returnType = 6;
    }
    setVisible(false);
    dispose();
  }

  /**
   * Lets the user pick a MAT-file, writes its path into diskField and reloads the variable list
   * from it.
   */
  private void browse() 
  {
    MWFileDialog dialog = new MWFileDialog(owner,"Select MAT file",0,2);
    dialog.setVisible(true);
    String file = dialog.getFile();
    String directory = dialog.getDirectory();
    // A null file or directory means nothing was chosen, so the field and list are left as they
    // were.
    if (file == null || directory == null) return;
    String path = directory + file; 
    diskField.setText(path);
    // Browse is enabled only while the disk source is selected, so here updateSource goes to
    // openFile.
    updateSource();
    updateImportButton();
  }

// Window Listener Methods
  
  public void windowOpened(WindowEvent e) {}
  /**
   * Closing the window acts as Cancel: the dialog is disposed and no return field is set.
   */
  public void windowClosing(WindowEvent e) {cancel();}
  public void windowClosed(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  
// Action Listener Methods

  public void actionPerformed(ActionEvent evt) {handleActionPerformed(evt);}
  /**
   * Dispatches on the component that fired. Enter in the file field reloads the list from the
   * typed path, as Browse does after a file is chosen.
   */
  public void handleActionPerformed(ActionEvent evt) 
  {
    Object obj = evt.getSource();
    if (obj == cancelButton) 
      cancel();
    else if (obj == importButton)
      doImport();
    else if (obj == browseButton)
      browse();
    else if (obj == diskField)
      openFile();
    // Refresh follows every action so the kind choices track a reloaded list or an edited name.
    updateImportButton();
  }
  
// Item Listener Methods

  public void itemStateChanged(ItemEvent evt) {
    Object o = evt.getSource();
    // Both source radios go to updateSource, which reads the group's current selection, so it does
    // not matter which of the two fired.
    if (o == workspaceCheckbox) {
      updateSource();
    } else if (o == diskCheckbox) {
      updateSource();
    } else if (o == variableList) {
      // A new list selection changes the default name first, so updateImportButton then checks the
      // new name.
      updateName();
    }
    updateImportButton();
  }
}
