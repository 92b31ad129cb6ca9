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

/**
 * Panel to configure network connection for internet / no internet activation.
 */
public class NetworkAccessPanel extends ActivatorPanel {
  private final MJButton nextButton;
  private static NetworkAccessPanel theInstance = null;

  private final JRadioButton internetRB;
  private final JRadioButton noInternetRB;

  /**
   * The constructor is private, so this is the only way to get the panel. The first call builds
   * all its components, and later calls return that same instance.
   */
  static NetworkAccessPanel getInstance() {
    if (theInstance == null) {
      theInstance = new NetworkAccessPanel();
    }
    return theInstance;
  }
  
  private NetworkAccessPanel() {
    super("network", new BorderLayout());

    // create a listener for the buttons
    ComponentListener cl = new ComponentListener();
    
    // create the buttons
    String name = myRes.getString("button.next");
    nextButton = new MJButton(name);
    nextButton.setActionCommand("next");
    nextButton.addActionListener(cl);
    nextButton.getAccessibleContext().setAccessibleName(
        myRes.getString("button.next.accessible"));

    name = myRes.getString("button.back");
    MJButton prevButton = new MJButton(name);
    prevButton.setActionCommand("back");
    prevButton.addActionListener(cl);
    prevButton.getAccessibleContext().setAccessibleName(
        myRes.getString("button.back.accessible"));

    name = myRes.getString("button.cancel");
    MJButton cancelButton = new MJButton(name);
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(cl);
    
    // layout the buttons
    JPanel buttonPanel = layoutButtons(new MJButton[]{prevButton,nextButton,cancelButton});

    // create texts and support
    name = myRes.getString("network.text");
    ActivatorLabel textLabel = new ActivatorLabel(name);

    name = myRes.getString("network.connected");
    // Internet is preselected, so Next takes the online path unless the user picks the other
    // option.
    internetRB = new JRadioButton(name, true);
    name = myRes.getString("network.notconnected");
    noInternetRB = new JRadioButton(name);
    
    // only allow one radio button
    ButtonGroup grp = new ButtonGroup();
    // The group makes the two choices exclusive, so exactly one stays selected.
    grp.add(internetRB);
    grp.add(noInternetRB);

    name = myRes.getString("network.note");
    ActivatorLabel warningLabel = new ActivatorLabel(name);
    
    // common side image and text link
    JPanel sidePanel = getImageLinkPanel();

    // layout text, selection and image
    JPanel cPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(SPACE,SPACE,SPACE,SPACE); // top,left,bottom,right
    // The side panel spans all four rows that the text, the two radio buttons and the note fill in
    // column 1.
    gbc.gridheight = 4;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    cPanel.add(sidePanel,gbc);

    // gridy is still RELATIVE here, which puts the text label in row 0 of column 1.
    gbc.gridx = 1;
    gbc.gridheight = 1;
    gbc.insets = new Insets(SPACE,0,SPACE,SPACE); // top,left,bottom,right
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    cPanel.add(textLabel,gbc);
    
    gbc.gridy = 1;
    gbc.insets = new Insets(0,0,SPACE,SPACE); // top,left,bottom,right
    cPanel.add(internetRB,gbc);

    gbc.gridy++;
    gbc.insets = new Insets(0,0,0,SPACE); // top,left,bottom,right
    cPanel.add(noInternetRB,gbc);
    
    gbc.gridy++;
    // Only the last row takes extra vertical space, which keeps the rows above it packed at the
    // top.
    gbc.weighty = 1.0;
    // The left inset of 20 indents the note under the radio buttons.
    gbc.insets = new Insets(0,20,SPACE,SPACE);
    cPanel.add(warningLabel,gbc);
    
    // content in the center, buttons at the bottom
    add(cPanel,BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);

    // setup the focus so tab and shift-tab work as expected
    ActivatorFocus focus = new ActivatorFocus();
    // Tab cycles only through these four components, so the back button is not reached by keyboard
    // traversal.
    focus.addComponents(new Component[] {internetRB,noInternetRB,nextButton,cancelButton});
    setFocusTraversalPolicy(focus);

    // set the default button, focused component and title
    name = myRes.getString("network.title");
    setDefaults(nextButton, nextButton, name);
  }

  /** Sets the card panel, which makes this card active in the window. */
  void activatePanel() {
    ActivatorCardPanel.getInstance().selectPanel(this);
  }
  
  /** Listener for the buttons of this panel. */
  private final class ComponentListener implements ActionListener {
    /** Button behaviors */
    public void actionPerformed(ActionEvent event) {
      String command = event.getActionCommand();
      String body;
      String title;
      // The commands match the action commands set in the constructor. Case is ignored.
      if(command.equalsIgnoreCase("next")) {
        // if internet then test connection, and get study fields, student types and countries
        if (internetRB.isSelected()) {
          // The lists are requested only after bind succeeds. If bind fails, an error is shown and
          // this panel stays active.
          if (StudentActivationServiceWrapper.bind()) {
            ListsResponse response = StudentActivationServiceWrapper.getLists();
            // On a server error the ActivationInfo lists are left unchanged, but the flow still
            // continues to the information panel.
            if (response.isSuccess()) {
              // use the lists provided
              ActivationInfo.setStudyFields(response.getStudyFields());
              ActivationInfo.setStudentTypes(response.getStudentTypes());
              ActivationInfo.setCountries(response.getSchoolCountries());
            } else {
              // there was an error from the server, display it to the user
              StudentActivator.showErrors(response.getErrors());
            }
            InformationPanel.getInstance().activatePanel();
          } else {
            // unable to connect
            body = myRes.getString("error.connect");
            title = myRes.getString("network.title");
            ActivatorOptionPane.show(fDialog, body, title, 0, -1);
          }
        } else { // no internet
          // With no internet, the server lists are never fetched and the flow goes straight to
          // serial number entry.
          SerialNumPanel.getInstance().activatePanel();
        }
      } else if (command.equalsIgnoreCase("back")) {
        InformationPanel.getInstance().activatePanel();
      } else if (command.equalsIgnoreCase("cancel")) {
        doQuit();
      }
    }
  }

}
