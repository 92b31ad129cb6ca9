/*
 * Builds the wizard page where the user picks how to continue: start MATLAB now, activate online,
 * or activate by fax or mail. Three radio buttons in one ButtonGroup hold the choice, and the
 * start option begins selected. On Next the listener reads the selection: start sets a flag and
 * ends the wizard, online opens the online page, and fax or mail fetches locations before opening
 * the print page. Cancel quits, and the Back button is disabled with no branch for it in the
 * listener. onlineNow and faxMail let other code read the choice from the single lazily made
 * instance.
 */
package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** choose matlab startup method **/
public class StartFromMatlabPanel extends ActivatorPanel {

  // singleton
  private static StartFromMatlabPanel theInstance = null;

  /**
   * Built on the first call only, so the radio selection persists across visits to this page.
   */
  public static StartFromMatlabPanel getInstance() {
    if (theInstance == null) {
      theInstance = new StartFromMatlabPanel();
    }
    return theInstance;
  }

  // buttons
  private final MJButton nextButton;

  // radio buttons
  private final JRadioButton startRB;
  private final JRadioButton onlineRB;
  private final JRadioButton faxRB;

  private StartFromMatlabPanel() {
    super("From MATLAB", new BorderLayout());

    ComponentListener cl = new ComponentListener();

    // button panel
    String n = myRes.getString("button.next");
    nextButton = new MJButton(n);
    nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
    nextButton.setActionCommand("next");
    nextButton.addActionListener(cl);

    String b = myRes.getString("button.back");
    MJButton backButton = new MJButton(b);
    backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
    backButton.setActionCommand("back");
    backButton.addActionListener(cl);
    // Back is disabled, and the listener below has no case for "back".
    backButton.setEnabled(false);

    String cancel = myRes.getString("button.cancel");
    MJButton cancelButton = new MJButton(cancel);
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(cl);

    JPanel bp = layoutButtons(new MJButton[] {backButton, nextButton, cancelButton});

    // form panel

    // image panel
    JPanel imagePanel = getImageLinkPanel();

    // start matlab
    String startStr = myRes.getString("matlab.start.bold");
    startRB = new JRadioButton(startStr, true);
    startRB.setFont(BOLD_FONT);
    // The start option is disabled when getDaysLeft returns -10.
    if (StudentActivator.getDaysLeft() == -10) {
      startRB.setEnabled(false);
    }
    String startTxt = myRes.getString("matlab.start.text");
    ActivatorEditorPane startPane = new ActivatorEditorPane(startTxt);

    // online now
    String onlineStr = myRes.getString("matlab.submit.bold");
    onlineRB = new JRadioButton(onlineStr);
    onlineRB.setFont(BOLD_FONT);
    String onlineText = myRes.getString("matlab.submit.text");
    ActivatorLabel onlineLabel = new ActivatorLabel(onlineText);

    // fax mail
    String faxStr = myRes.getString("matlab.fax.bold");
    faxRB = new JRadioButton(faxStr);
    faxRB.setFont(BOLD_FONT);
    String faxText = myRes.getString("matlab.fax.text");
    ActivatorLabel faxLabel = new ActivatorLabel(faxText);

    // The group keeps exactly one of the three options selected, since one starts selected and
    // clicking a selected radio button does not clear it.
    ButtonGroup activationGroup = new ButtonGroup();
    activationGroup.add(startRB);
    activationGroup.add(onlineRB);
    activationGroup.add(faxRB);

    // text label
    String textStr = myRes.getString("matlab.text");
    ActivatorLabel textLabel = new ActivatorLabel(textStr);

    JPanel formPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
    c.anchor = GridBagConstraints.NORTHWEST;

    // add the image
    c.gridheight = 7;
    formPanel.add(imagePanel, c);

    // add activation text
    c.gridx = 1;
    c.weightx = 1;
    c.gridheight = 1;
    c.insets = new Insets(SPACE, 0, SPACE, SPACE);
    c.fill = GridBagConstraints.HORIZONTAL;
    formPanel.add(textLabel, c);

    // start matlab now
    c.gridy = 1;
    c.insets = new Insets(0, 0, 0, SPACE);
    formPanel.add(startRB, c);

    c.gridy++;
    // Description rows are indented 20 pixels so they sit under their radio button.
    c.insets = new Insets(0, 20, 0, SPACE);
    formPanel.add(startPane, c);

    // go online now
    c.gridy++;
    c.insets = new Insets(SPACE, 0, 0, SPACE);
    formPanel.add(onlineRB, c);

    c.gridy++;
    c.insets = new Insets(0, 20, 0, SPACE);
    formPanel.add(onlineLabel, c);

    // fax or mail
    c.gridy++;
    c.insets = new Insets(SPACE, 0, 0, SPACE);
    formPanel.add(faxRB, c);

    c.gridy++;
    c.insets = new Insets(0, 20, 0, SPACE);
    // The last description row takes the spare vertical space, holding the rows above at the top.
    c.weighty = 1.0;
    formPanel.add(faxLabel, c);

    // add panels
    add(formPanel, BorderLayout.CENTER);
    add(bp, BorderLayout.SOUTH);

    // focus
    ActivatorFocus myFocus = new ActivatorFocus();
    myFocus.addComponents(new Component[] {
       startRB, onlineRB, faxRB, backButton, nextButton, cancelButton
    });
    this.setFocusTraversalPolicy(myFocus);

    String t = myRes.getString("matlab.title");
    setDefaults(nextButton, nextButton, t);
  }

  void activatePanel() {
    ActivatorCardPanel.getInstance().selectPanel(this);
  }

  /**
   * Lets other code read the chosen method after this page is left.
   */
  boolean onlineNow() {
    return onlineRB.isSelected();
  }

  boolean faxMail() {
    return faxRB.isSelected();
  }

  // component listener
  private final class ComponentListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      String com = e.getActionCommand();

      if (com.equalsIgnoreCase("next")) {
        // Starting now sets the start flag and finishes the wizard at once.
        if (startRB.isSelected()) {
          StudentActivator.setStartMatlab(true);
          StudentActivator.doneNow();
        } else if (onlineRB.isSelected()) {
          OnlineNowPanel.getInstance().activatePanel();
        } else { // fax or mail
          // On success the first returned location becomes the default, so the response is
          // expected to hold at least one.
          LocationsResponse locationsResponse = StudentActivationServiceWrapper.getLocations();
          if (locationsResponse.isSuccess()) {
            Location[] locations = locationsResponse.getLocations();
            StudentActivator.getActivationInfo().setLocation(locations[0]);
          } else {
            StudentActivator.showErrors(locationsResponse.getErrors());
          }
          // The print page opens whether or not the lookup succeeded, after any errors have been
          // shown.
          PrintPanel.getInstance().activatePanel();
        }

      } else if (com.equalsIgnoreCase("cancel")) {
        doQuit();
      }
    }
  }
}
