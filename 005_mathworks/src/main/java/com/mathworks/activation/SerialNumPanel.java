/*
 * Builds the wizard page that collects a serial number and an e-mail address, then sends the user
 * on to the next page based on network access. The one instance is created lazily. Its serial
 * field is a static masked text field, and it sits in a grid beside an image panel, help text and
 * a note that carries the host id. activatePanel fills both fields from the shared ActivationInfo
 * before the card is shown. The Next and Back actions write the fields back into that same object,
 * so values survive moving between pages. Next checks the input first, then either asks the
 * activation service whether an account exists or, with no network, opens the offline login-info
 * page.
 */
package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFormattedTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

public class SerialNumPanel extends ActivatorPanel {

  // singleton
  private static SerialNumPanel theInstance = null;
  /**
   * Builds the panel on the first call only; later calls return the same object, so what is typed
   * into its fields stays between visits.
   */
  static SerialNumPanel getInstance() {
    if (theInstance == null) {
      theInstance = new SerialNumPanel();
    }
    return theInstance;
  }

  // buttons
  private final MJButton nextButton;

  // text fields
  private final JTextField emailTextField = new JTextField();
  /**
   * This field is static, so it belongs to the class rather than the panel; the static block below
   * replaces it with a masked field, and it stays a plain field if the mask fails to parse.
   */
  private static MJFormattedTextField snTextField = new MJFormattedTextField();
  /**
   * Each A accepts one letter or digit under MaskFormatter rules, with literal " - " between five
   * groups of four; the same string is measured below to size the field.
   */
  private static final String MASK = "AAAA - AAAA - AAAA - AAAA - AAAA";
  static {
    try {
      // MaskFormatter throws ParseException for a malformed mask; the error is then shown and the
      // unmasked field is kept.
      MaskFormatter mf = new MaskFormatter(MASK);
      snTextField = new MJFormattedTextField(mf);
    } catch (ParseException e) {
      StudentActivator.showException(e);
    }
  }

  private SerialNumPanel() {

    super("serialNum", new BorderLayout());

    // component listener
    ComponentListener cl = new ComponentListener();

    // text field font
    Font f = this.getFont();
    int style = f.getStyle();
    int size = f.getSize();
    // A monospaced font gives every mask character the same width, so measuring the mask string
    // gives a field width that fits the full serial.
    Font textfieldFont = new Font("Monospaced", style, size);
    snTextField.setFont(textfieldFont);

    // button panel
    String next = myRes.getString("button.next");
    nextButton = new MJButton(next);
    nextButton.setActionCommand("next");
    nextButton.addActionListener(cl);
    nextButton.getAccessibleContext().setAccessibleName(
        myRes.getString("button.next.accessible"));

    String back = myRes.getString("button.back");
    MJButton backButton = new MJButton(back);
    backButton.setActionCommand("back");
    backButton.addActionListener(cl);
    backButton.getAccessibleContext().setAccessibleName(
        myRes.getString("button.back.accessible"));

    String cancel = myRes.getString("button.cancel");
    MJButton cancelButton = new MJButton(cancel);
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(cl);

    JPanel bp = layoutButtons(new MJButton[] {backButton, nextButton, cancelButton});

    // form panel

    // image panel
    JPanel imagePanel = getImageLinkPanel();

    // intro
    String t1 = myRes.getString("serialnum.text1");
    ActivatorLabel intro = new ActivatorLabel(t1);
    intro.setFont(BOLD_FONT);

    // copy & paste
    TextContextMenu contextMenu = TextContextMenu.getSharedInstance();
    snTextField.addMouseListener(new ContextMenuListener(contextMenu));
    emailTextField.addMouseListener(new ContextMenuListener(contextMenu));

    // setup document to limit text length
    emailTextField.setDocument(new FixedLengthDocument(70));

    String n = myRes.getString("serialnum.note");
    MessageFormat nFormat = new MessageFormat(n);
    String hname = StudentActivator.getHostId();
    // Puts the host id into the {0} slot of the note text.
    String nStr = nFormat.format(new Object[] {hname});
    ActivatorLabel note = new ActivatorLabel(nStr);

    // serial number
    String sn = myRes.getString("serialnum.serialnum.label");
    ActivatorLabel serialNum = new ActivatorLabel(sn);

    // e-mail
    String email = myRes.getString("serialnum.email.label");
    ActivatorLabel emailLabel = new ActivatorLabel(email);

    String snt = myRes.getString("serialnum.serialnum.text");
    ActivatorLabel serialNumText = new ActivatorLabel(snt);
    
    String t2 = myRes.getString("serialnum.email.text");
    MessageFormat tFormat = new MessageFormat(t2);
    String htmlString = "";

    // With network access the e-mail help links to a resource string; without it, the link is a
    // file URL to the local FAQ's "#account" anchor.
    boolean networkAccess = StudentActivationServiceWrapper.hasNetworkAccess();
    if (networkAccess) {
      htmlString = myRes.getString("serialnum.email.link");
    } else {
      String faq = StudentActivator.getFaqLocation();
      File f2 = new File(faq + "#account");
      try {
        // If the URL cannot be formed, htmlString stays empty and the help text is formatted with
        // an empty link.
        htmlString = f2.toURL().toString();
      } catch (MalformedURLException e1) {
        StudentActivator.showException(e1);
      }
    }
    String t2Str = tFormat.format(new Object[] {htmlString});
    ActivatorEditorPane text2 = new ActivatorEditorPane("");
    int maxWidth = getDisplayableWidth();
    // Keeps the help pane inside the displayable width less the e-mail label's width, so it fits
    // in the column beside that label.
    text2.setMaxWidth(maxWidth - (int)emailLabel.getPreferredSize().getWidth());
    text2.setText(t2Str);

    // size components
    ActivatorLabel[] myLabels = new ActivatorLabel[] {serialNum, emailLabel};
    // The widest of the two labels sets the label column width used to size the e-mail field.
    int w = 0; // maximum label width
    for (int i=0; i<myLabels.length; i++) {
      int wi = (int)myLabels[i].getPreferredSize().getWidth();
      if (wi > w) {
        w = wi;
      }
    }
    // The e-mail field fills what is left after the label column and six spacing gaps; for
    // example, a maxWidth of 500, a w of 100 and a SPACE of 5 give 370.
    int ew = maxWidth - w - 6*SPACE;
    double eh = emailTextField.getPreferredSize().getHeight();

    Dimension eSize = new Dimension(ew, (int)eh);
    emailTextField.setPreferredSize(eSize);

    double sh = snTextField.getPreferredSize().getHeight();
    // Font metrics come from the frame's Graphics, so theFrame must already be displayable when
    // this panel is built; getGraphics returns null otherwise.
    Graphics2D g2 = (Graphics2D)StudentActivator.theFrame.getGraphics();
    g2.setFont(textfieldFont);
    FontMetrics fm = g2.getFontMetrics();
    Insets i = snTextField.getInsets();
    // Width is the mask's 32 characters at the monospaced advance, plus the left and right insets,
    // plus 1; at 7 px per character with 2 px insets that is 224+2+2+1 = 229.
    int sw = fm.stringWidth(MASK) + i.left + i.right + 1;
    Dimension sSize = new Dimension(sw, (int)sh);
    snTextField.setPreferredSize(sSize);

    JPanel formPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
    c.anchor = GridBagConstraints.NORTHWEST;

    // add the image
    c.gridheight = 8;
    c.weightx = 1;
    formPanel.add(imagePanel, c);

    // add the intro text
    c.gridx = 1;
    c.weightx = 0;
    c.insets = new Insets(SPACE, 0, SPACE, SPACE);
    c.gridwidth = 3;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    formPanel.add(intro, c);

    // serial number label
    c.gridy = 1;
    c.insets = new Insets(0, 0, SPACE, SPACE);
    c.gridwidth = 2;
    formPanel.add(serialNum, c);

    // serial number textfield    
    c.gridx = 2;
    // With fill NONE the serial field keeps the width measured above instead of stretching to the
    // cell.
    c.fill = GridBagConstraints.NONE;
    formPanel.add(snTextField, c);

    // serial number text
    c.fill = GridBagConstraints.HORIZONTAL;
    // gridy++ steps from the row set just before, so moving adds changes which row each component
    // lands in.
    c.gridy++;
    c.gridwidth = 2;
    c.insets = new Insets(0, 0, SPACE, 0);
    formPanel.add(serialNumText, c);

    // email label
    c.gridx = 1;
    c.gridy++;
    c.gridwidth = 1;
    c.weightx = 0;
    c.insets = new Insets(0, 0, SPACE, SPACE);
    formPanel.add(emailLabel, c);

    // email textfield
    c.gridx = 2;
    c.gridwidth = 2;
    c.weightx = 1;
    formPanel.add(emailTextField, c);

    // email text
    c.gridy++;
    c.insets = new Insets(0, 0, SPACE, 0);
    formPanel.add(text2, c);
    
    // add note
    c.gridx = 1;
    c.gridy++;
    // The note row takes all spare vertical space, keeping the rows above packed at the top.
    c.weighty = 1.0;
    c.gridwidth = 3;
    c.anchor = GridBagConstraints.NORTH;
    c.insets = new Insets(0, 0, 0, SPACE);
    formPanel.add(note, c);
    
    // add panels
    add(formPanel, BorderLayout.CENTER);
    add(bp, BorderLayout.SOUTH);

    // focus
    ActivatorFocus myFocus = new ActivatorFocus();
    myFocus.addComponents(new Component[] {
        snTextField, emailTextField, backButton, nextButton, cancelButton
    });
    this.setFocusTraversalPolicy(myFocus);

    String activation = myRes.getString("serialnum.title");
    setDefaults(nextButton, snTextField, activation);
  }

  /**
   * Reloads the fields from ActivationInfo, so values entered earlier or saved by Back reappear,
   * then brings this card to the front.
   */
  void activatePanel() {
    ActivationInfo info = StudentActivator.getActivationInfo();
    String email = info.getEmail();
    emailTextField.setText(email);
    String sn = info.getSerialNumber();
    snTextField.setText(sn);
    ActivatorCardPanel.getInstance().selectPanel(this);
  }

  // component listener
  private final class ComponentListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      String com = e.getActionCommand();

      if (com.equalsIgnoreCase("next")) {

        // check for errors
        String serialNumber = snTextField.getText();
        String email = emailTextField.getText();

        // Only empty text is rejected here; the serial's format is not checked in this method.
        if (serialNumber.length() < 1) {
          String msg = myRes.getString("serialnum.error1.text");
          String t = myRes.getString("serialnum.error.title");
          ActivatorOptionPane.show(ActivatorPanel.fDialog, msg, t, 0, -1);

        } else {
          // When the address fails validation, this branch stores nothing and changes no page, so
          // the user stays here.
          boolean valid = EmailValidator.validate(email);
          if (valid) {
            ActivationInfo info = StudentActivator.getActivationInfo();
            info.setEmail(email);
            info.setSerialNumber(serialNumber);
            // Network access picks the route: online checks for an existing account, offline goes
            // to the login-info page.
            boolean networkAccess = StudentActivationServiceWrapper.hasNetworkAccess();
            if (networkAccess) {
              activate();
            } else {
              AccessLoginInfoPanel.getInstance().activatePanel();
            }
          }
        }

      } else if (com.equalsIgnoreCase("cancel")) {
        doQuit();

      } else if (com.equalsIgnoreCase("back")) {
        // set info
        String serialNumber = snTextField.getText();
        String email = emailTextField.getText();
        ActivationInfo info = StudentActivator.getActivationInfo();
        info.setEmail(email);
        info.setSerialNumber(serialNumber);
        boolean networkAccess = StudentActivationServiceWrapper.hasNetworkAccess();
        if (networkAccess) {
          InformationPanel.getInstance().activatePanel();
        } else {
          NetworkAccessPanel.getInstance().activatePanel();
        }
      }
    }

    /**
     * Asks the service about an account for the stored info; status AL, REG or AUT marks the login
     * as existing and opens the login page, UNK marks it new and opens the create page, and any
     * other status leaves this page shown. A failed response shows its errors, and any Throwable
     * is reported.
     */
    private void activate() {
      try {
        ActivateResponse response = StudentActivationServiceWrapper.checkForAccount();
        if (response.isSuccess()) {
          AccessLogin accessLogin = AccessLogin.getInstance();
          String emailStatus = response.getEmailAddressStatus();
          if (emailStatus.equalsIgnoreCase("AL") ||
              emailStatus.equalsIgnoreCase("REG") ||
              emailStatus.equalsIgnoreCase("AUT")) {
            accessLogin.setExists(true);
            AccessLoginPanel.getInstance().activatePanel();
          } else if (emailStatus.equalsIgnoreCase("UNK")) {
            accessLogin.setExists(false);
            CreateAccessLoginPanel.getInstance().activatePanel();
          }
        } else {
          StudentActivator.showErrors(response.getErrors());
        }
      } catch (Throwable ex) {
        StudentActivator.showException(ex);
      }

    }
  }
}
