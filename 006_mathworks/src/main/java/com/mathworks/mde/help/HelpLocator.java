/*
 * Dialog that shows where the current help page lives, both as a command that opens the installed
 * copy and as a web address. At most one is open, held in sHelpLocator: invoke either builds it or
 * brings the open one to the front. The constructor first derives both addresses from the current
 * help location, then lays out labels, read-only fields and a Go button, which evaluates a web
 * command through fMatlab once it is ready. Closing the window, or closing, docking or undocking
 * the Help desktop client, all end in closeHelpLocator. That method removes the desktop listener
 * and clears the static, so the next invoke builds a fresh dialog.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientEvent;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Dialog showing the installed and web locations of the current help page.
 */


public class HelpLocator extends MJDialog {

    /**
     * Prefix for the web address; the page path relative to the doc root is appended to it.
     */
    private static final String sMWHelp = "http://help.example/access/helpdesk/help";
    /**
     * Set by the constructor and cleared only by closeHelpLocator, so while it is non-null invoke
     * reuses the open dialog.
     */
    private static HelpLocator sHelpLocator = null;

    private Matlab fMatlab;
    private MyDTClientAdapterListener fMyDTClientAdapterListener;
    private java.lang.String fWebAddress;
    private java.lang.String fInstalledAddress;

    /**
     * The first call builds and shows the dialog; later calls only raise the open one, whose
     * addresses are not recomputed.
     */
    public static void invoke(MJFrame parent) {
        if (sHelpLocator == null) {
            sHelpLocator = new HelpLocator(parent);
        } else {
            sHelpLocator.toFront();
        }
    }

    private HelpLocator(MJFrame parent) {
        super(parent);
        sHelpLocator = this;
        setTitle(HelpUtils.getLocalizedString("helplocator.title"));
        setName("HelpLocator");
        setResizable(false);
        // Must run before the text fields are built, since they read fInstalledAddress and
        // fWebAddress.
        setAddresses();
        MJPanel mainPanel = new MJPanel();
        mainPanel.setLayout(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        String str = HelpUtils.getLocalizedString("helplocator.install.description"); // NOI18N
        ImageIcon helpIcon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/help32.gif"));
        MJLabel jLabel1 = new MJLabel(str, helpIcon, SwingConstants.LEFT);
        jLabel1.setIconTextGap(5);
        jLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
        jLabel1.getAccessibleContext().setAccessibleName(str);
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5,0,5,0);
        mainPanel.add(jLabel1, gridBagConstraints);
        final MJTextField textField = new MJTextField(fInstalledAddress);
        textField.setName("InstalledTextField");
        textField.setEditable(false);
        gridBagConstraints.gridy = 1;
        mainPanel.add(textField, gridBagConstraints);
        str = HelpUtils.getLocalizedString("helplocator.web.description"); // NOI18N
        helpIcon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/webicon32.gif"));
        jLabel1 = new MJLabel(str, helpIcon, SwingConstants.LEFT);
        jLabel1.setIconTextGap(5);
        jLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
        jLabel1.getAccessibleContext().setAccessibleName(str);
        gridBagConstraints.gridy = 2;
        // The web label and field go in column 0 and the Go button in column 1 of the same row as
        // the web field.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(5,0,5,0);
        mainPanel.add(jLabel1, gridBagConstraints);
        final MJTextField textField2 = new MJTextField(fWebAddress);
        textField2.setName("WebTextField");
        textField2.setEditable(false);
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridx = 0;
        // The web field has a 5-pixel left inset that the installed field does not.
        gridBagConstraints.insets = new Insets(5,5,5,0);
        mainPanel.add(textField2, gridBagConstraints);
        MJButton jButton1 = new MJButton(HelpUtils.getLocalizedString("helplocator.go"));
        jButton1.setName("WebGoButton");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // single quotes are doubled so the address stays one MATLAB string literal
                executeCommand("web('" + fWebAddress.replace("'", "''") + "','-browser')");
            }
        });
        gridBagConstraints.gridx = 1;
        mainPanel.add(jButton1, gridBagConstraints);
        fMyDTClientAdapterListener = new MyDTClientAdapterListener();
        // Registered on the "Help" client; closeHelpLocator removes it with the same reference, so
        // the field has to stay valid until then.
        MLDesktop.getInstance().addClientListener("Help", fMyDTClientAdapterListener);
        addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    closeHelpLocator();
                }
            });
        // Created before the dialog is shown, since the Go button's handler needs it.
        fMatlab = new Matlab();
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    private void setAddresses() {
        // The location is cut to the part after the doc root, and the first "help.jar!/" is
        // removed. With doc root "/r/" and location "file:/r/help.jar!/a/b.html", this yields
        // "a/b.html", an installed command of web([docroot 'a/b.html']), and the prefix plus
        // "a/b.html". If the doc root is not found, the whole location is kept.
        String temp = MLHelpServices.getDocRoot();
        String currentDocLocation = MLHelpServices.getCurrentLocation();
        int docRootIndex = currentDocLocation.indexOf(temp);
        if (docRootIndex != -1)
                currentDocLocation = currentDocLocation.substring(docRootIndex+temp.length());
        if (currentDocLocation.indexOf("help.jar!/") != -1)
                currentDocLocation = currentDocLocation.replaceFirst("help.jar!/","");
        fInstalledAddress = "web([docroot '" + currentDocLocation + "'])";
        fWebAddress = sMWHelp + currentDocLocation;
    }

    private void executeCommand(String str) {
        final String command = str;
        // The command runs later, once the engine is ready; closeHelpLocator nulls fMatlab, so a
        // command still waiting after close is dropped by the null check.
        fMatlab.whenMatlabReady(new Runnable() {
                                    public void run() {
                                        if (fMatlab != null) {
                                            fMatlab.evalConsoleOutput(command);
                                        }
                                    }
                                });
    }

    /**
     * The null check makes repeat calls do nothing, for example when a window close and a client
     * event both fire. It also ensures dispose and listener removal happen once.
     */
    private void closeHelpLocator() {
        if (sHelpLocator != null) {
            MLDesktop.getInstance().removeClientListener("Help", fMyDTClientAdapterListener);
            sHelpLocator.dispose();
            fMatlab = null;
            sHelpLocator = null;
            fMyDTClientAdapterListener = null;
        }
    }

    /**
     * Any of the three Help client changes (closing, docking, undocking) closes the dialog and
     * does not adjust it.
     */
    class MyDTClientAdapterListener extends DTClientAdapter {
        public void clientClosing(DTClientEvent e) {
            closeHelpLocator();
        }

        public void clientDocking(DTClientEvent e) {
            closeHelpLocator();
        }

        public void clientUndocking(DTClientEvent e) {
            closeHelpLocator();
        }
    }
}
