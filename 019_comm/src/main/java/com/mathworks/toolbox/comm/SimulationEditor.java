/*
 * A Swing panel for editing a Simulation: its Eb/No values, model file, BER variable name, and the
 * error and bit limits. It also holds Run and Stop buttons. The constructor lays out the panels.
 * It also adds focus-lost listeners that copy each field's text into the current simulation, so
 * those listeners do nothing until setObject supplies one. setObject hands the simulation the
 * buttons and makes it their action listener. setParams then fills the fields and the simulation
 * from a fixed-order array. The Browse button opens a chooser for .m or .mdl files and writes the
 * chosen path and name back.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooser;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeSupport;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSeparator;

class SimulationEditor extends AbstractEditor
{
  /**
   * Static, so it is shared by every editor and overwritten by each constructor call; RunPanel
   * reads it through the class name rather than an instance.
   */
  private static Dimension labelSpace;
  private Simulation simulation;
  private RunPanel runPanel;

  private final MJTextField modelTextField = new MJTextField();
  private final MJTextField berTextField = new MJTextField();
  private final MJTextField numberOfErrorsTextField = new MJTextField();
  private final MJTextField numberOfBitsTextField = new MJTextField();
  /**
   * The chooser's starting folder is MATLAB's current directory at the moment this editor is
   * constructed; later directory changes do not move it.
   */
  private final MJFileChooser modelChooser = new MJFileChooser(MatlabPath.getCWD());

  SimulationEditor(ResourceBundle bundle, Dimension labelSpace)
  {
    super(bundle);
    support = new PropertyChangeSupport(this);

    // This must run before RunPanel is built on the next lines, because RunPanel's spacer reads
    // this static field; reversing the order would make the spacer use a previous editor's value,
    // or an unset one.
    this.labelSpace = labelSpace;

    ebnoPanel = new EbnoPanel(resources, labelSpace);
    runPanel = new RunPanel();

    ebnoPanel.setTextFieldName("simulationEbN0TextField");
    modelTextField.setName("modelTextField");
    berTextField.setName("berTextField");
    numberOfErrorsTextField.setName("numberOfErrorsTextField");
    numberOfBitsTextField.setName("numberOfBitsTextField");

    MJLabel modelLabel = new MJLabel(resources.getString("simulation.model"));
    MJButton modelBrowseButton = new MJButton(resources.getString("button.browse"));
    modelBrowseButton.setName("modelBrowseButton");
    MJLabel berLabel = new MJLabel(resources.getString("simulation.ber"));
    MJLabel limitsLabel = new MJLabel(resources.getString("simulation.limits"));
    MJLabel numErrsLabel = new MJLabel(resources.getString("simulation.numErrs"));
    MJLabel orLabel = new MJLabel(resources.getString("simulation.or"));
    MJLabel numBitsLabel = new MJLabel(resources.getString("simulation.numBits"));
    JSeparator topSeparator = new JSeparator();
    JSeparator separator = new JSeparator();
    JSeparator bottomSeparator = new JSeparator();

    // The filter passes only files whose extension is m or mdl.
    FileExtensionFilter fileFilter = new FileExtensionFilter("", new String[] { "m", "mdl" }, true);
    modelChooser.setFileFilter(fileFilter);
    modelChooser.setDialogTitle(resources.getString("simulation.chooseModel"));

    // Run and Stop start in opposite states; resetButtons restores the same pair (Run enabled,
    // Stop disabled).
    runPanel.getStopButton().setEnabled(false);
    // Capping the height at 21 stops the vertical BoxLayout from stretching the model field to
    // fill spare height; the width cap of 1000 still lets it grow sideways.
    modelTextField.setMaximumSize(new Dimension(1000, 21));
    modelTextField.setColumns(28);
    berTextField.setColumns(15);
    numberOfErrorsTextField.setColumns(15);
    numberOfBitsTextField.setColumns(15);

    MJPanel modelPanel = new MJPanel();
    modelPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
    modelPanel.setLayout(new BoxLayout(modelPanel, BoxLayout.X_AXIS));
    modelPanel.add(modelLabel);
    modelPanel.add(Box.createRigidArea(labelSpace));
    modelPanel.add(modelTextField);
    modelPanel.add(Box.createRigidArea(labelSpace));
    modelPanel.add(modelBrowseButton);

    MJPanel berPanel = new MJPanel();
    berPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
    berPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    berPanel.add(berLabel);
    berPanel.add(Box.createRigidArea(labelSpace));
    berPanel.add(berTextField);

    MJPanel inputPanel = new MJPanel();
    inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
    inputPanel.add(modelPanel);
    inputPanel.add(Box.createRigidArea(new Dimension(0, 10)));
    inputPanel.add(berPanel);

    // Grid rows: 0 is the heading, spanning both columns; 1 is the error limit; 2 is the indented
    // "or" label; 3 is the bit limit. Only the error field has a nonzero weightx, so column 1
    // takes any extra width.
    MJPanel limitsPanel = new MJPanel();    
    limitsPanel.setLayout(new GridBagLayout());
    limitsPanel.add(limitsLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
						   GridBagConstraints.WEST, GridBagConstraints.NONE, 
						   new Insets(0, 0, 10, 0), 0, 0));
    limitsPanel.add(numErrsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						    GridBagConstraints.WEST, GridBagConstraints.NONE, 
						    new Insets(0, 10, 0, 10), 0, 0));
    limitsPanel.add(numberOfErrorsTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
								    GridBagConstraints.WEST, GridBagConstraints.NONE, 
								    new Insets(0, 0, 0, 0), 0, 0));
    limitsPanel.add(orLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
					       GridBagConstraints.WEST, GridBagConstraints.NONE, 
					       new Insets(0, 20, 0, 0), 0, 0));
    limitsPanel.add(numBitsLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
						    GridBagConstraints.WEST, GridBagConstraints.NONE, 
						    new Insets(0, 10, 0, 10), 0, 0));
    limitsPanel.add(numberOfBitsTextField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
							 GridBagConstraints.WEST, GridBagConstraints.NONE, 
							 new Insets(0, 0, 0, 0), 0, 0));

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    ebnoPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
    add(ebnoPanel);
    Dimension separatorSpace = new Dimension(0, 30);
    add(Box.createRigidArea(separatorSpace));
    add(topSeparator);
    add(Box.createRigidArea(separatorSpace));
    inputPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
    add(inputPanel);
    add(Box.createRigidArea(separatorSpace));
    add(separator);
    add(Box.createRigidArea(separatorSpace));
    limitsPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
    add(limitsPanel);
    add(Box.createRigidArea(separatorSpace));
    add(bottomSeparator);
    add(Box.createRigidArea(separatorSpace));
    // The glue absorbs leftover height, which keeps the run panel pinned to the bottom of the
    // editor.
    add(Box.createVerticalGlue());
    runPanel.setAlignmentX(Box.LEFT_ALIGNMENT);
    add(runPanel);

    modelTextField.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e) {}
      public void focusLost(FocusEvent e)
      {
        if (simulation != null)
        {
          simulation.setModelPath(modelTextField.getText());
          // The name is the text after the last forward slash, e.g. "/work/sys.mdl" gives
          // "sys.mdl". With no slash, lastIndexOf returns -1, the start becomes 0, and the whole
          // text is used. Backslashes are not treated as separators here, unlike the browse path,
          // which uses File.getName.
          simulation.setModelName(modelTextField.getText().substring(modelTextField.getText().lastIndexOf("/") +1, modelTextField.getText().length()));
        }
      }
    });

    modelBrowseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        modelBrowseButton_actionPerformed(e);
      }
    });
 
    // Like the other limit fields, the raw text is stored on focus loss with no parsing or range
    // check in this class.
    berTextField.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e) {}
      public void focusLost(FocusEvent e)
      {
        if (simulation != null)
        {
          simulation.setBerName(berTextField.getText());
        }
      }
    });
 
    numberOfErrorsTextField.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e) {}
      public void focusLost(FocusEvent e)
      {
        if (simulation != null)
        {
          simulation.setMaxNumErrs(numberOfErrorsTextField.getText());
        }
      }
    });

    numberOfBitsTextField.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e) {}
      public void focusLost(FocusEvent e)
      {
        if (simulation != null)
        {
          simulation.setMaxNumBits(numberOfBitsTextField.getText());
        }
      }
    });
  }

  MJButton getRunButton()
  {
    return runPanel.getRunButton();
  }

  /**
   * The cast throws ClassCastException for anything but a Simulation. The simulation must be
   * assigned first, because setParams below dereferences it.
   */
  public void setObject(Object object)
  {
    simulation = (Simulation)object;
    simulation.setRunButton(runPanel.getRunButton());
    simulation.setStopButton(runPanel.getStopButton());
    ebnoPanel.setEstimator(simulation);
    // Only the run button's first listener is looked up, and it is removed from both buttons, so
    // the previously attached object stops receiving clicks. With no listeners, null is passed,
    // and Swing ignores a null listener.
    ActionListener[] listeners = runPanel.getRunButton().getActionListeners();
    runPanel.getRunButton().removeActionListener(listeners.length > 0 ? listeners[0] : null);
    runPanel.getStopButton().removeActionListener(listeners.length > 0 ? listeners[0] : null);
    // The same simulation handles both buttons, so it must tell Run from Stop by the event.
    runPanel.getRunButton().addActionListener(simulation);
    runPanel.getStopButton().addActionListener(simulation);
    setParams(new Object[] { simulation.getEbno(), simulation.getModelPath(), simulation.getModelName(), simulation.getBerName(), simulation.getMaxNumErrs(), simulation.getMaxNumBits() });
  }

  /**
   * The array order is Eb/No, model path, model name, BER name, max errors, max bits. The array
   * needs at least six String entries, and a simulation must already be set.
   */
  public void setParams(Object[] array)
  {
    int i = 0;
    ebnoPanel.setEbno((String)array[i++], simulation);
    // Index 1 both fills the model field and sets the path; index 2, the name, has no field of its
    // own and is only stored.
    modelTextField.setText((String)array[i]);
    simulation.setModelPath((String)array[i++]);
    simulation.setModelName((String)array[i++]);
    berTextField.setText((String)array[i]);
    simulation.setBerName((String)array[i++]);
    numberOfErrorsTextField.setText((String)array[i]);
    simulation.setMaxNumErrs((String)array[i++]);
    numberOfBitsTextField.setText((String)array[i]);
    simulation.setMaxNumBits((String)array[i++]);
  }

  void focusOnEbnoTextField()
  {
    ebnoPanel.focusOnTextField();
  }

  void focusOnModelTextField()
  {
    modelTextField.requestFocusInWindow();
  }

  void focusOnBerTextField()
  {
    berTextField.requestFocusInWindow();
  }

  void focusOnNumberOfErrorsTextField()
  {
    numberOfErrorsTextField.requestFocusInWindow();
  }

  void focusOnNumberOfBitsTextField()
  {
    numberOfBitsTextField.requestFocusInWindow();
  }

  /**
   * Closes an open model chooser as if the user had cancelled it; showOpenDialog then returns a
   * non-approve value, so no path is written.
   */
  void cancelModelChooser()
  {
    modelChooser.cancelSelection();
  }

  void resetButtons()
  {
    runPanel.getRunButton().setEnabled(true);
    runPanel.getStopButton().setEnabled(false);
  }

  /**
   * showOpenDialog blocks until the user picks or cancels. Only an approved choice updates the
   * field, the path and the name, with the name taken from File.getName.
   */
  private void modelBrowseButton_actionPerformed(ActionEvent e)
  {
    if (modelChooser.showOpenDialog(this) == MJFileChooser.APPROVE_OPTION)
    {
      modelTextField.setText((modelChooser.getSelectedFile()).getPath());
      simulation.setModelPath((modelChooser.getSelectedFile()).getPath());
      simulation.setModelName((modelChooser.getSelectedFile()).getName());
    }
  }

  /**
   * An inner class, so it reads the enclosing editor's resources for the button labels. Horizontal
   * glue pushes both buttons to the right edge.
   */
  private class RunPanel extends MJPanel
  {
    private final MJButton runButton = new MJButton(resources.getString("button.run"));
    private final MJButton stopButton = new MJButton(resources.getString("button.stop"));

    RunPanel()
    {
      runButton.setName("runButton");
      stopButton.setName("stopButton");
      // Math.max keeps a button's natural size when it exceeds Util's minimum, so long labels are
      // never clipped; shorter buttons are widened or heightened to the minimum.
      runButton.setPreferredSize(new Dimension(Math.max(runButton.getPreferredSize().width, Util.getMinimumButtonWidth()),
                                               Math.max(runButton.getPreferredSize().height, Util.getMinimumButtonHeight())));
      stopButton.setPreferredSize(new Dimension(Math.max(stopButton.getPreferredSize().width, Util.getMinimumButtonWidth()),
                                                Math.max(stopButton.getPreferredSize().height, Util.getMinimumButtonHeight())));
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      add(Box.createHorizontalGlue());
      add(runButton);
      add(Box.createRigidArea(SimulationEditor.labelSpace));
      add(stopButton);
    }

    MJButton getRunButton()
    {
      return runButton;
    }

    MJButton getStopButton()
    {
      return stopButton;
    }
  }
}
