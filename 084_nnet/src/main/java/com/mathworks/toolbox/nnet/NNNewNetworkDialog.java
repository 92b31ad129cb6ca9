/*
 * Builds and runs a window for creating a new network: the user names it, picks a network type,
 * fills in that type's parameters and, for layered types, per-layer settings, then views or
 * creates the network. Each type's parameter controls live in a NewNetworkFunction;
 * setNetworkIndex swaps the selected type's controls into the value panels and shares them through
 * networkControls, numLayersControl and layerControls. setNumLayers and setLayerIndex keep the
 * layer menu and every per-layer array in step. View and Create gather the values into one ordered
 * parameter vector and post it through NNTGUI.postEvent, which fills a result vector that this
 * code reads back.
 */
package com.mathworks.toolbox.nnet;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

/**
 * Registers itself as the listener for its own window, every menu, every button and each type's
 * layer count field, and sends each event to a handler by comparing the event source with the
 * fields.
 */
class NNNewNetworkDialog extends MWFrame implements WindowListener, ItemListener, ActionListener {

  /**
   * Provides the input and target name lists for the data menus, and is passed to warning dialogs
   * and told the new network name after a successful create.
   */
  NNManager manager;

  /**
   * Holds the NewNetworkFunction definitions, read by index through getFunction; the type menu is
   * filled from it in the same order, so a menu index is also an index here.
   */
  Vector networkFunctions;

  private static final int WINDOW_WIDTH = 400;

  private static final int SPACING = 6;

  /**
   * Holds the name sent with the "newnet" event; launch puts a fresh default name in it each time
   * the window is shown from hidden.
   */
  private final MWTextField networkNameField;

  private final MWChoice networkTypeChoice;

  private final MWButton viewButton;

  private final MWButton defaultsButton;

  private final MWButton cancelButton;

  private final MWButton createButton;

  private MWPanel networkParameterNamePanel; // Properties for network
                                             // w/fixed # Layers

  private MWPanel networkParameterValuePanel; // (select array too)

  private MWPanel embeddedPanel;

  private MWPanel layerNamesPanel; // Properties for network

  private MWPanel layerValuesPanel; // w/variable # Layers

  private TextFieldControl rangesControl = null;

  private TextFieldControl inputsControl = null;

  private TextFieldControl targetsControl = null;

  /**
   * The data menus whose first entry is a prompt and whose other entries are data names; picking a
   * name copies that data's text into the paired text field.
   */
  private final MWChoice rangesChoice;

  private final MWChoice inputsChoice;

  private final MWChoice targetsChoice;

  /**
   * Index of the selected type in networkFunctions, kept equal to the type menu's selection by
   * setNetworkIndex.
   */
  private int networkIndex;

  /**
   * Points at the selected type's own network control vector, not a copy, so values typed into it
   * stay with that type when the user switches away and back.
   */
  private Vector networkControls;

  /**
   * Current layer count, always at least 1 because every value set here goes through
   * toPositiveInteger or starts at 1.
   */
  private int numLayers;

  /**
   * The selected type's layer count control, or null when the type has a fixed layer layout; null
   * also hides the layer panel.
   */
  private PropertyControl numLayersControl;

  private int layerIndex;

  private MWChoice layerIndexControl;

  /**
   * The selected type's per-layer arrays, or null for fixed-layout types; setNumLayers and
   * setLayerIndex read it, so it must be set before they run.
   */
  private Vector layerControls;

  public NNNewNetworkDialog(NNManager manager) {
    this.manager = manager;

    setTitle("Create New Network");
    setResizable(false);

    // Centres the window horizontally and puts it 40 pixels from the top; the height starts at 0
    // and is fixed after pack from the minimum height.
    int screenWidth = (Toolkit.getDefaultToolkit().getScreenSize()).width;
    int windowWidth = WINDOW_WIDTH;
    int x = (screenWidth - windowWidth) / 2;
    int y = 40;
    int width = WINDOW_WIDTH;
    int height = 0;
    setBounds(x, y, width, height);

    setLayout(new BorderLayout());

    // Must run before the type menu and getNetworkFunctionIndex below, since both read
    // networkFunctions.
    defineNetworkFunctions();

    MWPanel northPanel = new MWPanel(new BorderLayout());
    add(northPanel, "North");

    MWPanel headerPanel = new MWPanel(new BorderLayout());
    northPanel.add(headerPanel, "North");
    headerPanel.add(new MWCanvas(SPACING, SPACING), "North");
    headerPanel.add(new MWCanvas(SPACING, SPACING), "East");
    headerPanel.add(new MWCanvas(SPACING, SPACING), "West");

    MWPanel nameFieldPanel = new MWPanel(new BorderLayout());
    headerPanel.add(nameFieldPanel, "Center");

    TitledBorderPanel networkTitledPanel;
    networkTitledPanel = new TitledBorderPanel(12);
    networkTitledPanel.setInsets(new Insets(2, 4, 4, 4));
    add(networkTitledPanel, "Center");

    MWPanel networkContentPanel = new MWPanel(new BorderLayout());
    networkContentPanel.setInsets(new Insets(4, 4, 8, 4));
    networkTitledPanel.add(networkContentPanel, "Center");

    MWPanel networkParametersPanel = new MWPanel(new BorderLayout());
    networkContentPanel.add(networkParametersPanel, "North");

    networkParameterNamePanel = new MWPanel(new GridLayout(0, 1));
    networkParametersPanel.add(networkParameterNamePanel, "West");

    networkParameterValuePanel = new MWPanel(new GridLayout(0, 1));
    networkParametersPanel.add(networkParameterValuePanel, "Center");

    embeddedPanel = new MWPanel(new BorderLayout());
    networkContentPanel.add(embeddedPanel, "South");

    TitledBorderPanel layerTitledPanel;
    layerTitledPanel = new TitledBorderPanel(12);
    embeddedPanel.add(layerTitledPanel, "North");

    MWPanel layerContentPanel = new MWPanel(new BorderLayout());
    layerTitledPanel.add(layerContentPanel, "Center");

    layerNamesPanel = new MWPanel(new GridLayout(0, 1));
    layerContentPanel.add(layerNamesPanel, "West");

    layerValuesPanel = new MWPanel(new GridLayout(0, 1));
    layerContentPanel.add(layerValuesPanel, "Center");

    MWPanel buttonPanel = new MWPanel(new BorderLayout());
    add(buttonPanel, "South");

    MWPanel leftButtonPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT,
        SPACING, SPACING));
    buttonPanel.add(leftButtonPanel, "West");

    MWPanel rightButtonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT,
        SPACING, SPACING));
    buttonPanel.add(rightButtonPanel, "East");

    // Network Name Control
    nameFieldPanel.add(new MWLabel("Network Name:", 0), "West");
    networkNameField = new MWTextField("");
    nameFieldPanel.add(networkNameField, "Center");

    // Network Type Control
    networkTitledPanel.addTitleComponent(
        new MWLabel("Network Type:  ", 0));
    
    // Starts on the "newff" type when it is defined, otherwise on the first type, since a missing
    // name gives -1.
    networkIndex = getNetworkFunctionIndex("newff");
    if (networkIndex < 0) networkIndex = 0;
    networkTypeChoice = new MWChoice();
    int limit = networkFunctions.size();
    for (int i = 0; i < limit; i++) {
      networkTypeChoice.add(getFunction(i).title);
    }
    networkTypeChoice.select(networkIndex);
    networkTitledPanel.addTitleComponent(networkTypeChoice);
    networkTypeChoice.addItemListener(this);

    // Layer Properties Control
    layerTitledPanel.addTitleComponent(
        new MWLabel("Properties for:  ", 0));
    layerIndex = 0;
    layerIndexControl = new MWChoice();
    // The layer menu starts with one entry, "Layer 1"; setNumLayers later grows or shrinks it to
    // match the selected type's count.
    numLayers = 1;
    for (int i = 0; i < numLayers; i++) {
      layerIndexControl.add("Layer " + (i + 1));
    }
    layerIndexControl.select(layerIndex);
    layerTitledPanel.addTitleComponent(layerIndexControl);
    layerIndexControl.addItemListener(this);

    // Ranges/Input/Target Value Controls
    rangesChoice = new MWChoice();
    rangesChoice.addItemListener(this);
    inputsChoice = new MWChoice();
    inputsChoice.addItemListener(this);
    targetsChoice = new MWChoice();
    targetsChoice.addItemListener(this);
    // The three menus must exist and be filled before setNetworkIndex, which places them beside
    // the matching text fields.
    updateChoices();

    // Buttons
    viewButton = new MWButton(" View ");
    leftButtonPanel.add(viewButton);
    viewButton.addActionListener(this);

    defaultsButton = new MWButton("Defaults");
    leftButtonPanel.add(defaultsButton);
    defaultsButton.addActionListener(this);

    cancelButton = new MWButton("Cancel");
    rightButtonPanel.add(cancelButton);
    cancelButton.addActionListener(this);

    createButton = new MWButton("Create");
    rightButtonPanel.add(createButton);
    createButton.addActionListener(this);

    // Lays out the starting type's controls; pack and the minimum height then fix the final window
    // height at the fixed width.
    setNetworkIndex(networkIndex);
    pack();
    setSize(WINDOW_WIDTH, getMinimumSize().height);
    addWindowListener(this);

    // Connects the layer count field of every type, not just the selected one, because each type
    // keeps its own field; actionPerformed then reacts only when the source is the selected type's
    // field. Each layer count control is assumed to be an MWTextField, and the cast fails
    // otherwise.
    limit = networkFunctions.size();
    for (int i = 0; i < limit; i++) {
      PropertyControl numLayersControl = this.getFunction(i).numLayersControl;
      if (numLayersControl != null) {
        MWTextField f = (MWTextField) numLayersControl;
        f.addActionListener(this);
      }
    }
  }

  /**
   * Rebuilds each menu from the manager's current lists, with a prompt entry at index 0. A menu is
   * enabled only when it holds at least one data name; for example, with no inputs the ranges and
   * inputs menus hold just the prompt and are disabled.
   */
  protected void updateChoices() {
    rangesChoice.removeAll();
    rangesChoice.add("Get from input:");
    for (int i = 0; i < manager.inputList.getItemCount(); i++) {
      rangesChoice.add(manager.inputList.getItem(i));
    }
    rangesChoice.setEnabled(rangesChoice.getItemCount() > 1);

    inputsChoice.removeAll();
    inputsChoice.add("Set to input:");
    for (int i = 0; i < manager.inputList.getItemCount(); i++) {
      inputsChoice.add(manager.inputList.getItem(i));
    }
    inputsChoice.setEnabled(inputsChoice.getItemCount() > 1);

    targetsChoice.removeAll();
    targetsChoice.add("Set to target:");
    for (int i = 0; i < manager.targetList.getItemCount(); i++) {
      targetsChoice.add(manager.targetList.getItem(i));
    }
    targetsChoice.setEnabled(targetsChoice.getItemCount() > 1);
  }

  /**
   * A new default name is set only when the window is hidden, so bringing an already open window
   * to the front keeps a name the user typed.
   */
  protected void launch() {
    if (!isVisible()) {
      String name = NNTGUI.nnManager.newName("network");
      networkNameField.setText(name);
    }
    setVisible(true);
    toFront();
    requestFocus();
  }

  /**
   * Resets the selected type's network controls and, for layered types, the layer count and then
   * every per-layer array; the count is applied first so the arrays already have the default
   * length when they are reset.
   */
  private void defaults() {
    // Reset network parameters
    int limit = networkControls.size();
    for (int i = 0; i < limit; i++) {
      PropertyControl c = (PropertyControl) networkControls.elementAt(i);
      c.setValue(c.getDefaultValue());
    }
    if (numLayersControl != null) {
      String value = numLayersControl.getDefaultValue();
      setNumLayers(toPositiveInteger(value));

      // Reset layer parameters
      limit = layerControls.size();
      for (int i = 0; i < limit; i++) {
        ArrayControl c = (ArrayControl) layerControls.elementAt(i);
        c.defaults();
      }
    }
  }

  protected void cancel() {
    setVisible(false);
  }

  /**
   * Checks every text parameter, then builds the parameter vector and posts "newnet". Only
   * TextFieldControl values are checked, since choice values come from fixed lists. A check fails
   * when the "checkvalue" event leaves anything in the parameters vector; the first failure shows
   * a warning and stops without creating anything.
   */
  private void create() {
    NewNetworkFunction function;
    String name;
    String value;
    Vector parameters;

    // Get network type and parameter values

    function = getFunction(networkIndex);
    String functionName = function.name;

    // Check out network parameters

    int limit = networkControls.size();
    for (int i = 0; i < limit; i++) {
      PropertyControl c = (PropertyControl) networkControls.elementAt(i);
      if (c instanceof TextFieldControl) {
        name = c.getName();
        value = c.getValue();
        parameters = new Vector();
        NNTGUI.postEvent("checkvalue", name, value, parameters);
        if (parameters.size() > 0) {
          new NNWarningDialog(manager, name
              + " does not have a legal value.");
          return;
        }
      }
    }

    // Check out layer parameters

    if (function.numLayersControl != null) {
      limit = function.layerControls.size();
      for (int i = 0; i < limit; i++) {
        ArrayControl c = (ArrayControl) function.layerControls.elementAt(i);
        // Each layer's entry of a text array is checked on its own, so the warning can name the
        // layer; for example, a bad value in the second layer reports "for layer 2".
        if (c.subControl instanceof TextFieldControl) {
          name = c.getName();
          int n = c.getLength();
          for (int j = 0; j < n; j++) {
            value = c.getValue(j);
            parameters = new Vector();
            NNTGUI.postEvent("checkvalue", name, value, parameters);
            if (parameters.size() > 0) {
              new NNWarningDialog(manager, name + " for layer " + (j + 1)
                  + " does not have a legal value.");
              return;
            }
          }
        }
      }
    }

    // Make list of parameters

    parameters = new Vector();
    limit = networkControls.size();
    for (int i = 0; i < limit; i++) {
      PropertyControl c = (PropertyControl) networkControls.elementAt(i);
      parameters.addElement(c.getNNValue());
    }
    if (function.numLayersControl != null) {
      limit = function.layerControls.size();
      for (int i = 0; i < limit; i++) {
        ArrayControl c = (ArrayControl) function.layerControls.elementAt(i);
        parameters.insertElementAt(c.getNNValue(),
            function.layerParameterPosition + i);
      }
    }

    // Make Command
    String N = networkNameField.getText();
    Vector result = new Vector();
    NNTGUI.postEvent("newnet", N, functionName, parameters, result);
    // An empty result means the network was made: the window hides and the name is added to the
    // manager's network list; otherwise the first result element is the message shown in the
    // warning.
    if (result.size() == 0) {
      setVisible(false);
      manager.addNameToNetworkList(N);
    } else {
      String message = (String) result.elementAt(0);
      new NNWarningDialog(manager, message);
    }
  }

  /**
   * Builds the same ordered parameter vector as create, without checking values first, and opens a
   * view window on whatever the "newdiagram" event puts in the result vector.
   */
  private void view() {
    NewNetworkFunction function;
    String functionName;
    Vector parameters;

    // Get network type

    function = getFunction(networkIndex);
    functionName = function.name;

    // Make list of parameters

    parameters = new Vector();
    int limit = networkControls.size();
    for (int i = 0; i < limit; i++) {
      PropertyControl c = (PropertyControl) networkControls.elementAt(i);
      parameters.addElement(c.getNNValue());
    }
    if (function.numLayersControl != null) {
      limit = function.layerControls.size();
      for (int i = 0; i < limit; i++) {
        ArrayControl c = (ArrayControl) function.layerControls.elementAt(i);
        parameters.insertElementAt(c.getNNValue(),
            function.layerParameterPosition + i);
      }
    }

    // View Window
    Vector result = new Vector();
    NNTGUI.postEvent("newdiagram", result, functionName, parameters);

    new NNViewWindow(result);
  }

  /**
   * Selects a type by its function name rather than its title; a name that matches no type leaves
   * the selection unchanged.
   */
  protected void setNetworkType(String name) {
    int limit = networkFunctions.size();
    for (int i = 0; i < limit; i++) {
      if (getFunction(i).name.equals(name)) {
        setNetworkIndex(i);
        return;
      }
    }
  }

  /**
   * Clears all four grid panels and refills them from the selected type's controls. The grid row
   * count is set to the number of controls before they are added, and one more row is added when
   * the type has a layer count control.
   */
  private void setNetworkIndex(int index) {
    networkIndex = index;
    networkTypeChoice.select(networkIndex);
    networkParameterNamePanel.removeAll();
    networkParameterValuePanel.removeAll();
    layerNamesPanel.removeAll();
    layerValuesPanel.removeAll();

    // Network parameters
    networkControls = this.getFunction(networkIndex).networkControls;
    int nControls = networkControls.size();
    ((GridLayout) networkParameterNamePanel.getLayout()).setRows(nControls);
    ((GridLayout) networkParameterValuePanel.getLayout()).setRows(nControls);
    for (int i = 0; i < nControls; i++) {
      PropertyControl c = (PropertyControl) networkControls.elementAt(i);
      networkParameterNamePanel.add(new MWLabel(c.getName() + ":", 0));
      // The three data fields are matched by their exact label text; each is placed beside its
      // data menu, and the field is stored so that the menu handlers know where to write the
      // picked data.
      if (c.getName().equals("Input ranges")) {
        MWPanel p = new MWPanel(new GridLayout(1, 2));
        networkParameterValuePanel.add(p);
        p.add((Component) c);
        p.add(rangesChoice);
        rangesControl = (TextFieldControl) c;
      } else if (c.getName().equals("Input data")) {
        MWPanel p = new MWPanel(new GridLayout(1, 2));
        networkParameterValuePanel.add(p);
        p.add((Component) c);
        p.add(inputsChoice);
        inputsControl = (TextFieldControl) c;
      } else if (c.getName().equals("Target data")) {
        MWPanel p = new MWPanel(new GridLayout(1, 2));
        networkParameterValuePanel.add(p);
        p.add((Component) c);
        p.add(targetsChoice);
        targetsControl = (TextFieldControl) c;
      } else {
        networkParameterValuePanel.add((Component) c);
      }
    }

    // Layer Parameters
    numLayersControl = this.getFunction(networkIndex).numLayersControl;
    // Switching type always returns to the first layer.
    layerIndex = 0;
    layerIndexControl.select(layerIndex);
    if (numLayersControl != null) {
      ((GridLayout) networkParameterNamePanel.getLayout()).setRows(nControls + 1);
      ((GridLayout) networkParameterValuePanel.getLayout()).setRows(nControls + 1);
      networkParameterNamePanel.add(new MWLabel(this.numLayersControl.getName() + ":", 0));
      networkParameterValuePanel.add((Component) numLayersControl);
      // setNumLayers updates the count and the layer menu, and resizes the new type's own arrays
      // and points them at the selected layer.
      layerControls = this.getFunction(networkIndex).layerControls;
      // The count comes from the new type's own field, so a count typed earlier for that type is
      // kept; text that is not a positive integer becomes 1.
      String value = this.numLayersControl.getValue();
      setNumLayers(toPositiveInteger(value));
      layerControls = this.getFunction(networkIndex).layerControls;
      int nLayerControls = layerControls.size();
      ((GridLayout) layerNamesPanel.getLayout()).setRows(nLayerControls);
      ((GridLayout) layerValuesPanel.getLayout()).setRows(nLayerControls);
      for (int i = 0; i < nLayerControls; i++) {
        ArrayControl c = (ArrayControl) layerControls.elementAt(i);
        layerNamesPanel.add(new MWLabel(c.getName() + ":", 0));
        layerValuesPanel.add((Component) c.subControl);
      }
      embeddedPanel.setVisible(true);
    } else {
      embeddedPanel.setVisible(false);
      layerControls = null;
    }

    // The height is set 10 pixels taller and then back to the minimum, so the window gets a size
    // change and lays out the swapped controls again even when the new minimum equals the old
    // height.
    Dimension size = this.getMinimumSize();
    this.setSize(WINDOW_WIDTH, size.height + 10);
    this.setSize(WINDOW_WIDTH, size.height);
  }

  /**
   * Also writes the cleaned count back into the field, so entering "0" or "abc" shows "1". The
   * menu is trimmed from the end down to n entries, then grown with "Layer i" labels; for example,
   * three entries and n = 1 removes indices 2 and 1, while one entry and n = 3 adds "Layer 2" and
   * "Layer 3".
   */
  private void setNumLayers(int n) {
    numLayers = n;
    numLayersControl.setValue(String.valueOf(numLayers));

    // Update Layer Choice
    for (int i = layerIndexControl.getItemCount() - 1; i >= numLayers; i--) {
      layerIndexControl.remove(i);
    }
    for (int i = layerIndexControl.getItemCount(); i < numLayers; i++) {
      layerIndexControl.add("Layer " + (i + 1));
    }

    // Update layer parameters
    int limit = layerControls.size();
    for (int i = 0; i < limit; i++) {
      ArrayControl c = (ArrayControl) layerControls.elementAt(i);
      c.setLength(numLayers);
    }

    // Update index
    setLayerIndex(layerIndexControl.getSelectedIndex());
  }

  /**
   * Points every per-layer array at the chosen layer, so each sub-control shows and edits that
   * layer's entry.
   */
  private void setLayerIndex(int index) {
    layerIndex = index;

    // Update layer parameters
    int limit = layerControls.size();
    for (int i = 0; i < limit; i++) {
      ArrayControl c = (ArrayControl) layerControls.elementAt(i);
      c.setIndex(layerIndex);
    }
  }

  /**
   * Posts "getdatarange" for the chosen data name and puts the first result element into the
   * ranges field. Selecting the prompt again afterwards lets the same name be picked a second time
   * later.
   */
  private void setRanges() {
    String name = rangesChoice.getSelectedItem();
    Vector result = new Vector();
    NNTGUI.postEvent("getdatarange", name, result);
    @SuppressWarnings({"unchecked"})
    String value = (String) result.elementAt(0);
    rangesControl.setValue(value);
    rangesChoice.select(0);
  }

  /**
   * Same pattern as setRanges, but posts "getdata" so the data value itself fills the input data
   * field.
   */
  private void setInputs() {
    String name = inputsChoice.getSelectedItem();
    Vector result = new Vector();
    NNTGUI.postEvent("getdata", name, result);
    @SuppressWarnings({"unchecked"})
    String value = (String) result.elementAt(0);
    inputsControl.setValue(value);
    inputsChoice.select(0);
  }

  /**
   * Same as setInputs, filling the target data field from the target menu.
   */
  private void setTargets() {
    String name = targetsChoice.getSelectedItem();
    Vector result = new Vector();
    NNTGUI.postEvent("getdata", name, result);
    @SuppressWarnings({"unchecked"})
    String value = (String) result.elementAt(0);
    targetsControl.setValue(value);
    targetsChoice.select(0);
  }

  /**
   * Text that does not parse and values below 1 both become 1; for example, "abc" gives 1, "-3"
   * gives 1 and "4" gives 4.
   */
  private int toPositiveInteger(String s) {
    int n = 1;
    try {
      n = Integer.parseInt(s);
    } catch (NumberFormatException ignored) {
    }
    return Math.max(1, n);
  }

  // Window Listener Functions

  public void windowOpened(WindowEvent e) {
    toFront();
  }

  /**
   * Closing the window only hides it, as Cancel does, so the same dialog and its typed values can
   * be shown again with launch.
   */
  public void windowClosing(WindowEvent e) {
    cancel();
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  // ItemListener Functions

  public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();
    if (source == networkTypeChoice) {
      setNetworkIndex(networkTypeChoice.getSelectedIndex());
    } else if (source == layerIndexControl) {
      setLayerIndex(layerIndexControl.getSelectedIndex());
    } else if (source == rangesChoice) {
      setRanges();
    } else if (source == inputsChoice) {
      setInputs();
    } else if (source == targetsChoice) {
      setTargets();
    }
  }

  // ActionListener Functions

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == viewButton) {
      view();
    } else if (source == defaultsButton) {
      defaults();
    } else if (source == cancelButton) {
      cancel();
    } else if (source == createButton) {
      create();
    } else if (source == numLayersControl) {
      setNumLayers(toPositiveInteger(numLayersControl.getValue()));
    }
  }

  // Network Functions

  private NewNetworkFunction getFunction(int index) {
    // The index is not checked; a value outside networkFunctions throws from elementAt.
    return (NewNetworkFunction) networkFunctions.elementAt(index);
  }

  /**
   * Returns the first type whose function name matches exactly, or -1 when none does.
   */
  private int getNetworkFunctionIndex(String name) {
    int limit = networkFunctions.size();
    for (int i = 0; i < limit; i++) {
      if (getFunction(i).name.equals(name)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Each definition gets the function name sent with "newnet" and "newdiagram", the menu title,
   * and its network controls; layered types also take two numbers and the per-layer controls. The
   * three backprop types are built with the same control lists, but each call makes its own
   * control objects, so their values are kept apart. The created objects are not stored here; each
   * is handed this dialog.
   */
  private void defineNetworkFunctions() {
    networkFunctions = new Vector();

    // Competitive Network

    new NewNetworkFunction(this, "newc", "Competitive", Vectors.newVector(
        new TextFieldControl("Input ranges", "[0 1; -1 1]", 2), new TextFieldControl(
            "Number of neurons", "2", 1), new TextFieldControl(
            "Kohonen learning rate", "0.1", 3), new TextFieldControl(
            "Conscience learning rate", "0.001", 3)));

    // Cascade-Forward BackProp Network

    new NewNetworkFunction(this, "newcf", "Cascade-forward backprop", Vectors
        .newVector(new TextFieldControl("Input ranges", "[0 1; -1 1]", 2),
                   new ChoiceControl(
            "Training function", "TRAINLM", Vectors.newVector("TRAINBFG",
            "TRAINBR", "TRAINCGB", "TRAINCGF", "TRAINCGP", "TRAINGD",
            "TRAINGDM", "TRAINGDA", "TRAINGDX", "TRAINLM", "TRAINOSS",
            "TRAINR", "TRAINRP", "TRAINSCG")),
            new ChoiceControl("Adaption learning function", "LEARNGDM", Vectors
                .newVector("LEARNGD", "LEARNGDM")), new ChoiceControl(
                "Performance function", "MSE", Vectors.newVector("MSE",
                    "MSEREG", "SSE"))), 1, 2, Vectors.newVector(
                new TextFieldControl("Number of neurons", "1",
                    1), new ChoiceControl(
                    "Transfer Function", "TANSIG", Vectors.newVector(
                        "LOGSIG", "PURELIN", "TANSIG"))));

    // Elman BackProp Network

    new NewNetworkFunction(this, "newelm", "Elman backprop", Vectors
        .newVector(new TextFieldControl("Input ranges", "[0 1; -1 1]", 2),
                   new ChoiceControl(
            "Training function", "TRAINLM", Vectors.newVector("TRAINBFG",
            "TRAINBR", "TRAINCGB", "TRAINCGF", "TRAINCGP", "TRAINGD",
            "TRAINGDM", "TRAINGDA", "TRAINGDX", "TRAINLM", "TRAINOSS",
            "TRAINR", "TRAINRP", "TRAINSCG")),
            new ChoiceControl("Adaption learning function", "LEARNGDM", Vectors
                .newVector("LEARNGD", "LEARNGDM")), new ChoiceControl(
                "Performance function", "MSE", Vectors.newVector("MSE",
                    "MSEREG", "SSE"))), 1, 2, Vectors.newVector(
                new TextFieldControl("Number of neurons", "1",
                    1), new ChoiceControl(
                    "Transfer Function", "TANSIG", Vectors.newVector(
                        "LOGSIG", "PURELIN", "TANSIG"))));

    // Feed-Forward BackProp Network

    new NewNetworkFunction(this, "newff", "Feed-forward backprop", Vectors
        .newVector(new TextFieldControl("Input ranges", "[0 1; -1 1]", 2),
                   new ChoiceControl(
            "Training function", "TRAINLM", Vectors.newVector("TRAINBFG",
            "TRAINBR", "TRAINCGB", "TRAINCGF", "TRAINCGP", "TRAINGD",
            "TRAINGDM", "TRAINGDA", "TRAINGDX", "TRAINLM", "TRAINOSS",
            "TRAINR", "TRAINRP", "TRAINSCG")),
            new ChoiceControl("Adaption learning function", "LEARNGDM", Vectors
                .newVector("LEARNGD", "LEARNGDM")), new ChoiceControl(
                "Performance function", "MSE", Vectors.newVector("MSE",
                    "MSEREG", "SSE"))), 1, 2, Vectors.newVector(
                new TextFieldControl("Number of neurons", "1",
                    1), new ChoiceControl(
                    "Transfer Function", "TANSIG", Vectors.newVector(
                        "LOGSIG", "PURELIN", "TANSIG"))));

    // Feed-Forward Time-Delay BackProp Network

    new NewNetworkFunction(this, "newfftd", "Time-delay backprop", Vectors
        .newVector(new TextFieldControl("Input ranges", "[0 1; -1 1]", 2), new TextFieldControl(
            "Input delay vector", "[0 1 2]", 5), new ChoiceControl(
            "Training function", "TRAINLM", Vectors.newVector("TRAINBFG",
                "TRAINBR", "TRAINCGB", "TRAINCGF", "TRAINCGP", "TRAINGD",
                "TRAINGDM", "TRAINGDA", "TRAINGDX", "TRAINLM", "TRAINOSS",
                "TRAINR", "TRAINRP", "TRAINSCG")), new ChoiceControl(
            "Adaption learning function", "LEARNGDM", Vectors.newVector(
                "LEARNGD", "LEARNGDM")), new ChoiceControl(
            "Performance function", "MSE", Vectors.newVector("MSE",
                "MSEREG", "SSE"))), 2, 2, Vectors.newVector(
            new TextFieldControl("Number of neurons", "1",
                1), new ChoiceControl(
                "Transfer Function", "TANSIG", Vectors.newVector(
                    "LOGSIG", "PURELIN", "TANSIG"))));

    // Generalized Regression Network

    new NewNetworkFunction(this, "newgrnn", "Generalized regression", Vectors
        .newVector(new TextFieldControl("Input data", "[0 1 2 3 4 5 6]",
            6), new TextFieldControl("Target data",
            "[0 1 1.5 1 0 -1 -1.5]", 6),
            new TextFieldControl("Spread constant", "1.0",
                4)));

    // Hopfield Network

    new NewNetworkFunction(this, "newhop", "Hopfield", Vectors.newVector(
        new TextFieldControl("Target data", "[1 1 1; -1 1 -1]'",
            7)));

    // Linear Layer (Design) Network

    new NewNetworkFunction(this, "newlind", "Linear layer (design)", Vectors
        .newVector(new TextFieldControl("Input data", "[0 1 2 3 4 5 6]",
            6), new TextFieldControl("Target data",
            "[0 1 1.5 1 0 -1 -1.5]", 6)));

    // Linear Layer (Train) Network

    new NewNetworkFunction(this, "newlin", "Linear layer (train)", Vectors
        .newVector(new TextFieldControl("Input ranges", "[0 1; -1 1]", 2), new TextFieldControl(
            "Number of neurons", "1", 1),
            new TextFieldControl("Input delay vector", "[0]",
                5), new TextFieldControl(
                "Learning rate", "0.01", 3)));

    // LVQ Network

    new NewNetworkFunction(this, "newlvq", "LVQ", Vectors.newVector(
        new TextFieldControl("Input ranges", "[0 1; -1 1]", 2), new TextFieldControl(
            "Number of hidden neurons", "1", 1),
            new TextFieldControl("Output class percentages",
                "[0.3 0.5 0.2]", 9),
            new TextFieldControl("Learning rate", "0.01",
                3), new ChoiceControl(
                "Learning function", "LEARNLV1", Vectors.newVector(
                    "LEARNLV1", "LEARNLV2"))));

    // Perceptron Network

    new NewNetworkFunction(this, "newp", "Perceptron", Vectors.newVector(
        new TextFieldControl("Input ranges", "[0 1; -1 1]", 2), new TextFieldControl(
            "Number of neurons", "1", 1),
            new ChoiceControl("Transfer function", "HARDLIM", Vectors
                .newVector("HARDLIM", "HARDLIMS")), new ChoiceControl(
                "Learning function", "LEARNP", Vectors.newVector("LEARNP",
                    "LEARNPN"))));

    // Probabilistic Neural Network

    new NewNetworkFunction(this, "newpnn", "Probabilistic", Vectors.newVector(
        new TextFieldControl("Input data", "[0 1 2 3 4 5 6]",
            6), new TextFieldControl("Target data",
            "[0 1 1.5 1 0 -1 -1.5]", 6),
            new TextFieldControl("Spread constant", "1.0",
                4)));

    // Radial Basis Network (Exact Fit)

    new NewNetworkFunction(this, "newrbe", "Radial basis (exact fit)", Vectors
        .newVector(new TextFieldControl("Input data", "[0 1 2 3 4 5 6]",
            6), new TextFieldControl("Target data",
            "[0 1 1.5 1 0 -1 -1.5]", 6),
            new TextFieldControl("Spread constant", "1.0",
                4)));

    // Radial Basis Network (Fewer Neurons)

    new NewNetworkFunction(this, "newrb", "Radial basis (fewer neurons)",
        Vectors.newVector(new TextFieldControl("Input data", "[0 1 2 3 4 5 6]",
            6), new TextFieldControl("Target data",
            "[0 1 1.5 1 0 -1 -1.5]", 6),
            new TextFieldControl("Performance Goal", "0.0",
                4), new TextFieldControl(
                "Spread constant", "1.0", 4)));

    // Self-Organizing Map

    new NewNetworkFunction(this, "newsom", "Self-organizing map", Vectors
        .newVector(new TextFieldControl("Input ranges", "[0 1; -1 1]", 2), new TextFieldControl(
            "Dimensions of map", "[5 8]", 1),
            new ChoiceControl("Topology function", "HEXTOP", Vectors
                .newVector("HEXTOP", "GRIDTOP", "RANDTOP")), new ChoiceControl(
                "Distance function", "LINKDIST", Vectors.newVector("DIST",
                    "LINKDIST", "MANDIST")), new TextFieldControl(
                "Ordering phase learning rate", "0.9",
                3), new TextFieldControl(
                "Ordering phase steps", "1000",
                1), new TextFieldControl(
                "Tuning phase learning rate", "0.02",
                3), new TextFieldControl(
                "Neighborhood distance", "1.0",
                4)));

  }
}
