/*
 * Shows Connect and Disconnect buttons for one Instrument, optionally with a "Using:" label, and
 * turns clicks into MATLAB fopen or fclose calls through a MatlabCaller. Action id 0 means connect
 * and 1 means disconnect. The same ids come back either in matlabActionComplete, which writes
 * history rows, or in matlabActionErrored, which restores the buttons; both hide the glass pane
 * that actionPerformed shows. Static Instrument listener registrations track an object count that
 * enables or disables the controls, and they follow Status and Name changes of the current object.
 * dispose removes those registrations and the MatlabCaller listener.
 */
package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.InstrumentObjectListener;
import com.mathworks.toolbox.instrument.PropertyChangedListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class CommunicationLabel extends MJPanel implements ActionListener,
                                                                       PropertyChangedListener,
                                                                       InstrumentObjectListener,
                                                                       MatlabActionListener {

  private static final long serialVersionUID = 1L;
  private MJButton        openButton;
  private MJButton        closeButton;
  private MJLabel         label;
  private boolean         showLabel = true;
  private HistoryTable    historyTable;
  /**
   * Name last passed to setLabel; history rows for connect and disconnect use it.
   */
  private String          objectName;
  private MatlabCaller    matlabCaller;
  public Instrument           currentObject;
  /**
   * Count of known instruments; the controls are disabled at construction when it is zero and
   * toggle when it crosses between 0 and 1.
   */
  private int             numOfObjects;


  public CommunicationLabel(final HistoryTable historyTable, final int numOfObjects, final Instrument currentObject) {
    this(historyTable, numOfObjects, currentObject, true);
  }
  
  public CommunicationLabel(final HistoryTable historyTable, final int numOfObjects, final Instrument currentObject,
                            final boolean showLabel) {
    this.historyTable = historyTable;
    this.numOfObjects = numOfObjects;
    this.currentObject = currentObject;
    this.showLabel = showLabel;
    
    matlabCaller = new MatlabCaller();
    matlabCaller.addMatlabActionListener(this);
    setLayout(new BorderLayout(0,0));

    if (showLabel()) {
      setBorder(BorderFactory.createTitledBorder(""));
    }

    layoutPanel();

    // With no instruments the buttons start disabled, regardless of currentObject.
    if (this.numOfObjects == 0) {
      setComponentsEnabled(false);
    }

    // Overridable hook; dispose checks the same hook, so registration and removal stay paired.
    if (enableInstrumentObjectEvents()) {
        Instrument.addInstrumentObjectListener(this);
    }
    if (this.currentObject != null) {
      selectedObjectUpdated(this.currentObject);
    }
    Instrument.addPropertyChangedListener(this);

    if (this.currentObject == null) return;
    selectedObjectUpdated(this.currentObject);
  }

  public void setHistoryTable(final HistoryTable historyTable) {
    this.historyTable = historyTable;
  }

  public boolean showLabel() {
    return showLabel;
  }
  
  public boolean enableInstrumentObjectEvents() {
    return true;
  }

  /**
   * The open button is enabled only while the object is closed and the close button only while it
   * is open.
   */
  public void setStateOpen(final boolean isOpen) {
    // Off the event thread, the same method is rerun on it and waited for; any failure there is
    // swallowed, leaving the buttons unchanged.
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        AWTUtilities.invokeAndWait(new Runnable() {
          public void run() {
            setStateOpen(isOpen);
          }
        });
      } catch (Throwable e) {
        /* Ignore */
      }
      return;
    }
    openButton.setEnabled(!isOpen);
    closeButton.setEnabled(isOpen);
  }
  
  
  /**
   * Unregisters from the static Instrument listener lists, so this panel is no longer notified
   * after disposal.
   */
  public void dispose() {
    if (enableInstrumentObjectEvents()) {
        Instrument.removeInstrumentObjectListener(this);
    }
    Instrument.removePropertyChangedListener(this);
    matlabCaller.removeMatlabActionListener(this);
    matlabCaller.dispose();

    cleanup();
  }


  /**
   * cleanup and setup are meant to be paired: Swing keeps duplicate listeners, so calling setup
   * twice would handle each click twice.
   */
  public void cleanup() {
    openButton.removeActionListener(this);
    closeButton.removeActionListener(this);
  }
  
  public void setup() {
    openButton.addActionListener(this);
    closeButton.addActionListener(this);
  }

  private void layoutPanel() {
    final MJPanel panel = new MJPanel();
    if (showLabel()) {
      panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    } else {
      // Without the label, the two buttons share a one-row grid with equal widths and a 4-pixel
      // gap.
      panel.setLayout(new GridLayout(1,2,4,0));
    }
    
    // The label is created even when hidden, because setLabel and propertyChanged update its text
    // either way.
    label = new MJLabel("Using: ");
    label.setName("Object Label");
    openButton = new MJButton("Connect");
    openButton.addActionListener(this);
    openButton.setName("Communicate Open Button");
    openButton.setEnabled(true);
    closeButton = new MJButton("Disconnect");
    closeButton.addActionListener(this);
    closeButton.setName("Communicate Close Button");
    closeButton.setEnabled(false);

    if (showLabel()) {
      panel.add(label);
    }
    
    panel.add(openButton);
    panel.add(closeButton);

    add(panel, BorderLayout.NORTH);
  }

  public void setLabel(
    final String objectName) {
    this.objectName = objectName;
    label.setText("Using: " + this.objectName);
    // historyTable must be non-null here; creation code is added only when addCommunicatingWithRow
    // reports true.
    if (historyTable.addCommunicatingWithRow(this.objectName)) {
      // record the creation code for this instrument in the history
      historyTable.addMCode(new NewObjectRow(currentObject));
    }
  }

  public void setComponentsEnabled(final boolean enabled) {
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        AWTUtilities.invokeAndWait(new Runnable() {
          public void run() {
            setComponentsEnabled(enabled);
          }
        });
      } catch (Throwable e) {
        /* Ignore */
      }
      return;
    }

    openButton.setEnabled(enabled);
    closeButton.setEnabled(enabled);
    if (showLabel) {
      label.setEnabled(enabled);
    }
  }

  public void actionPerformed(final ActionEvent e) {
    // Shown before the MATLAB call starts; it is hidden only by matlabActionComplete or
    // matlabActionErrored.
    blockEvents(true);
    if (e.getSource() == openButton) {
      callMATLABToConnect();
    } else  if (e.getSource() == closeButton) {
      callMATLABToDisconnect();
    }
  }

  public void callMATLABToConnect() {
    // Action id 0 must match case 0 in both MATLAB callbacks.
    matlabCaller.runAction(0,
                           new Object[]{"privateInstrcommHelper", "fopen", currentObject});
  }

  public void callMATLABToDisconnect() {
    // Action id 1 must match case 1 in both MATLAB callbacks.
    matlabCaller.runAction(1,
                           new Object[]{"privateInstrcommHelper", "fclose", currentObject});
  }

  public void addConnectRow() {
    historyTable.addMCode(new ConnectRow(currentObject));
  }    

  public void addDisconnectRow() {
    historyTable.addMCode(new DisconnectRow(currentObject));
  }    

  public void selectedObjectUpdated(final Instrument currentInstrObject) {
    // Going from no object to an object turns the controls back on, even if they were disabled by
    // a zero count.
    if ((this.currentObject == null) && (currentInstrObject != null)) {
      setComponentsEnabled(true);
    }
    currentObject = currentInstrObject;
    if (currentObject == null) {
      setComponentsEnabled(false);
      return;
    }
    setLabel(currentObject.getName());
    
    // A Status of exactly "open" maps to state 1 (connected); any other status maps to 0.
    updateStateButton(currentObject.getStatus().equals("open") ? 1 : 0);
  }
  
  /**
   * Listeners are detached while the enabled state changes and attached again afterwards. This
   * re-attaches them even if cleanup had removed them. States other than 0 or 1 leave the buttons
   * unchanged.
   */
  public void updateStateButton(final int state) {
    openButton.removeActionListener(this);
    closeButton.removeActionListener(this);
    switch (state) {
      case 0:
            setStateOpen(false);
        break;

      case 1:
            setStateOpen(true);
        break;
        
      default:
            ;
    }
    openButton.addActionListener(this);
    closeButton.addActionListener(this);
  }

  public void setCurrentObject(
    final Instrument currentObject) {
    this.currentObject = currentObject;
  }

  public void objectVisibilityUpdated(final Instrument object) {
    // A visibility change is counted as an addition, so it can re-enable controls that a zero
    // count had disabled.
    instrumentObjectAdded(object, object.getType(), object.getName());
  }

  public void instrumentObjectAdded(final Instrument object,
                                    final String type,
                                    final String name) {
    numOfObjects++;
    if (numOfObjects == 1) {
      setComponentsEnabled(true);
    }
  }

  public void instrumentObjectDeleted(final Instrument object,
                                      final String type,
                                      final String name) {
    numOfObjects--;
    if (numOfObjects == 0) {
      setComponentsEnabled(false);
    }
  }

  public void propertyChanged(final Instrument instrObject,
                              final String property,
                              final Object value) {
    // Compared by identity, so only events for the exact current Instrument instance are handled.
    if (instrObject != currentObject) return;
    if (property.equals("Status")) {
      // A Status change refreshes both the label and the button state through
      // selectedObjectUpdated.
      selectedObjectUpdated(instrObject);
    } else if (property.equals("Name")) {
      label.setText("Using: " + value);
    }
  }

  public void matlabActionComplete(final int actionID,
                                   final Object returnData,
                                   final Object[] returnObjects) {
    switch (actionID) {
      case 0:
        // returnData is cast to String, so for id 0 it must be a String. A connect is logged only
        // when the returned status is "open", while a disconnect is always logged.
        if (((String) returnData).equals("open")) {
          historyTable.addRow("Connecting to", objectName, "", "");
        }
        break;
      case 1:
        historyTable.addRow("Disconnecting from", objectName, "", "");
        break;
    }
    blockEvents(false);
  }

  /**
   * Restores the buttons to the state before the attempt: a failed connect leaves the object shown
   * as closed, and a failed disconnect as open.
   */
  public void matlabActionErrored(final int actionID) {
    switch (actionID) {
      case 0:
        setStateOpen(false);
        break;
      case 1:
        setStateOpen(true);
        break;
    }
    blockEvents(false);
  }

  public void blockEvents(final boolean status) {
    try {
      getRootPane().getGlassPane().setVisible(status);
    } catch (Exception e) {
      // Ignored, e.g. when the panel has no root pane yet.
    }
  }

}
