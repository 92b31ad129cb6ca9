/*
 * Builds the application's menu bar with three menus: File, Go to and Help, added in that order.
 * File imports a cluster session from a chosen file, exports the current one, and closes the top
 * frame. Go to gets one item per child of the root location, and Help opens an about window or a
 * modal dialog of external links. Every action reads the shared root location for the top frame,
 * the cluster and the browse targets. Import and export share one persistence manager.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.sysadmin.data.PersistenceManager;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.BrowseLocation;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.RootLocation;

import static com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics.sRes;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

/**
 * Application menu bar
 */
class ToolkitMenuBar extends MJMenuBar {

    //===============================================================================================
    // Attributes

    private final RootLocation fRootLocation;
    /**
     * One manager per menu bar, used by both the import and the export actions.
     */
    private final PersistenceManager fPersistenceManager = new PersistenceManager();

    //===============================================================================================
    // Construction

    //-----------------------------------------------------------------------------------------------
    /**
     * Create a menu bar for the application
     *
     * @param rootLocation  Root browse location
     */
    public ToolkitMenuBar(RootLocation rootLocation) {

        // Must be assigned before the menus are built: createGotoMenu reads its children and
        // createFileMenu asks it for the top frame while choosing the exit label.
        fRootLocation = rootLocation;

        // Add components
        add(createFileMenu());
        // Menus appear left to right in the order they are added.
        add(createGotoMenu());
        add(createHelpMenu());
    }

    //===============================================================================================
    // Private methods

    //-----------------------------------------------------------------------------------------------
    // Create the help menu
    private JMenu createHelpMenu() {
        
        // The actions are created first and added below, so the order in the menu is set by the
        // add calls, not by creation.
        JMenu helpMenu = new MJMenu(sRes.getString("menu.help.name"));
        AbstractAction aboutAction = new AbstractAction(sRes.getString("menu.help.about")) {
            public void actionPerformed(ActionEvent e) {
                // The about window is parented to the frame that holds this menu bar.
                new AboutWindow(MJFrame.getFrame(ToolkitMenuBar.this)).setVisible(true);
            }
        };
        AbstractAction externalAction = new AbstractAction(sRes.getString("menu.help.external")) {
            public void actionPerformed(ActionEvent e) {
               showExternalLinks();
            }
        };

        // External links are listed above About, the reverse of the order the actions were created
        // in.
        helpMenu.add(externalAction);
        helpMenu.add(aboutAction);

        return helpMenu;
    }

    //-----------------------------------------------------------------------------------------------
    // Create the "go to" menu
    private JMenu createGotoMenu() {

        // Create "Go to" menu
        JMenu gotoMenu = new MJMenu(sRes.getString("menu.goto.name"));

        // "Go to" sub-menus
        for (final BrowseLocation nodeDef : fRootLocation.getChildren()) {

            // "Go to" sub-menu
            gotoMenu.add(new AbstractAction(nodeDef.getDisplayName()) {
                // Each iteration's location is captured in its own final variable, so each item
                // browses to its own child.
                public void actionPerformed(ActionEvent e) {
                    // The menu bar is passed as the source object of the browse.
                    nodeDef.browseTo(ToolkitMenuBar.this);
                }
            });
        }

        return gotoMenu;
    }

    //-----------------------------------------------------------------------------------------------
    // Create the application menu
    private JMenu createFileMenu() {

        // Create "File" menu
        JMenu appMenu = new MJMenu(sRes.getString("menu.file.name"));

        // "Import" menu item
        AbstractAction importAction = new AbstractAction(sRes.getString("menu.file.import") + "...") {
            public void actionPerformed(ActionEvent e) {

                // Ask user for file to import
                MPSFileChooser chooser = new MPSFileChooser();
                // Only an approved choice proceeds; if the user cancels, nothing is changed.
                if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(fRootLocation.getTopFrame())) {

                    // Import cluster session file
                    try {
                        // importSession runs before setCluster is called, so a failed import
                        // throws before the current cluster is replaced.
                        fRootLocation.setCluster(fPersistenceManager.importSession(chooser.getSelectedFile()));
                        // Browsing happens after setCluster, so the edit location is reached with
                        // the imported cluster already in place.
                        fRootLocation.getEditLocation().browseTo(ToolkitMenuBar.this);

                    } catch (PersistenceManager.PersistenceException e1) {
                        
                        // Display an error message
                        PackageInfo.LOGGER.log(Level.SEVERE, "Problem importing the file \"" +
                                                      chooser.getSelectedFile() + "\".", e1);
                        // The selected file is put into the message pattern with String.format,
                        // and the html wrapper makes the option pane render the text as HTML.
                        String msg = "<html>" +
                                     String.format(sRes.getString("dialog.error.import.message"),
                                                   chooser.getSelectedFile()) + "</html>";
                        MJOptionPane.showMessageDialog(fRootLocation.getTopFrame(), msg,
                                                       sRes.getString("dialog.error.import.title"),
                                                       JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        };

        // "Export" menu item
        AbstractAction exportAction = new AbstractAction(sRes.getString("menu.file.export") + "...") {
            public void actionPerformed(ActionEvent e) {

                // Ask user for file to export to
                MPSFileChooser chooser = new MPSFileChooser();
                // A save dialog is used here, unlike the open dialog used for import; cancelling
                // skips the export.
                if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(fRootLocation.getTopFrame())) {

                    // Export cluster configuration to file
                    try {
                        // Writes the cluster currently held by the root location to the chosen
                        // file.
                        fPersistenceManager.exportSession(fRootLocation.getCluster(), chooser.getSelectedFile());

                    } catch (PersistenceManager.PersistenceException e1) {
                        
                        // Display an error message
                        PackageInfo.LOGGER.log(Level.SEVERE, "Problem exporting the file \"" +
                                                      chooser.getSelectedFile() + "\".", e1);
                        String msg = "<html>" +
                                     String.format(sRes.getString("dialog.error.export.message"),
                                                   chooser.getSelectedFile()) + "</html>";
                        MJOptionPane.showMessageDialog(fRootLocation.getTopFrame(), msg,
                                                       sRes.getString("dialog.error.export.title"),
                                                       JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        };

        // "Exit" menu item
        String MENU_KEY = (Frame.getFrames().length > 0 &&
                           Frame.getFrames()[0] == fRootLocation.getTopFrame()) ?
                           "menu.file.exit" : "menu.file.close";
        // The label key is "exit" when the top frame is the first frame the process has; otherwise
        // it is "close". Either way the application name is formatted into the label.
        AbstractAction exitAction = new AbstractAction(String.format(sRes.getString(MENU_KEY),
                                                                     sRes.getString("application.name"))) {
            public void actionPerformed(ActionEvent e) {
                // Only the top frame is disposed; nothing else is done here.
                fRootLocation.getTopFrame().dispose();
            }
        };

        // Add menu items
        appMenu.add(importAction);
        appMenu.add(exportAction);
        // The separator sets Exit/Close apart from import and export.
        appMenu.addSeparator();
        appMenu.add(exitAction);

        return appMenu;
    }

    //-----------------------------------------------------------------------------------------------
    /* Shows external links (e.g. installation web page) */
    private void showExternalLinks() {
        // Title label
        MJLabel title = new MJLabel(sRes.getString("menu.help.external"));
        // The title is derived at 18 points, bold.
        title.setFont(title.getFont().deriveFont(Font.BOLD, 18));
        // Explanation label
        MJLabel explanation = new MJLabel(sRes.getString("menu.help.external.blurb"));
        // Italic sets the explanation apart from the link rows below.
        explanation.setFont(explanation.getFont().deriveFont(Font.ITALIC));

        // Label keys and links
        String[] nameUrlPairs = {
            "menu.help.external.installation", "http://www.vendor.example/distconfig",
            "menu.help.external.mdcs", "http://www.vendor.example/products/distriben/",
            "menu.help.external.pct", "http://www.vendor.example/products/distribtb/",
            "menu.help.external.helpdesk", "http://www.vendor.example/access/helpdesk/help/helpdesk.html",
            "menu.help.external.web", "http://www.vendor.example/",
            "menu.help.contactus", "http://www.vendor.example/support/contact_us/index.html",
        };
        // Left side panel, with labels
        MJPanel linkNamesPanel = new MJPanel();
        // Names are right-justified so their colons line up against the URL column.
        MBoxLayout linkNamesPanelLayout = 
                new MBoxLayout(linkNamesPanel, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.RIGHT);
        linkNamesPanel.setLayout(linkNamesPanelLayout);
        // Even indexes hold resource keys and odd indexes hold URLs, so both loops step by 2. Six
        // pairs give six rows on each side, each followed by a MEDIUM spacer so the rows line up.
        for (int ii = 0; ii < nameUrlPairs.length; ii = ii + 2) {
            linkNamesPanel.add(new MJLabel(sRes.getString(nameUrlPairs[ii]) + ":"));
            linkNamesPanelLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        }
        // Right side panel
        MJPanel linkUrlsPanel = new MJPanel();
        MBoxLayout linkUrlsPanelLayout = 
                new MBoxLayout(linkUrlsPanel, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
        linkUrlsPanel.setLayout(linkUrlsPanelLayout);
        // This label is never added; it only supplies the default label font, background, opacity
        // and border for the URL fields.
        MJLabel linkExample = new MJLabel();  // Get example for font/color from here
        for (int ii = 0; ii < nameUrlPairs.length; ii = ii+2) {
            // A read-only text field is used instead of a label so the URL text can be selected
            // and copied.
            MJTextField urlLabel = new MJTextField(nameUrlPairs[ii+1]);
            urlLabel.setEditable(false);
            urlLabel.setFont(linkExample.getFont());
            urlLabel.setBackground(linkExample.getBackground());
            urlLabel.setOpaque(linkExample.isOpaque());
            urlLabel.setBorder(linkExample.getBorder());
            // Caps each field at its preferred size so the column layout cannot stretch it.
            urlLabel.setMaximumSize(urlLabel.getPreferredSize());
            linkUrlsPanel.add(urlLabel);
            linkUrlsPanelLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        }
        // Keyboard focus traversal cycles among the URL fields.
        linkUrlsPanel.setFocusCycleRoot(true);
        // Main content panel
        MJPanel linksPanel = new MJPanel();
        MBoxLayout linksPanelLayout = 
                new MBoxLayout(linksPanel, MBoxLayout.Axis.X_AXIS);
        linksPanel.setLayout(linksPanelLayout);
        linksPanel.add(linkNamesPanel);
        // A LARGE spacer separates the name column from the URL column.
        linksPanelLayout.addSpacer(MBoxLayout.SpacerSize.LARGE);
        linksPanel.add(linkUrlsPanel);
        
        // Create and fill content panel
        MJPanel contentPanel = new MJPanel();
        MBoxLayout contentPanelLayout = 
                new MBoxLayout(contentPanel, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
        contentPanel.setLayout(contentPanelLayout);
        contentPanel.add(title);
        contentPanelLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        contentPanel.add(explanation);
        contentPanelLayout.addSpacer(MBoxLayout.SpacerSize.XLARGE);
        contentPanel.add(linksPanel);
        // Adds a 12-pixel margin on all four sides of the dialog content.
        contentPanel.setBorder(new EmptyBorder(12, 12, 12, 12));
        
        // Display dialog
        MJDialog dlg = new MJDialog(fRootLocation.getTopFrame(), sRes.getString("menu.help.external"), true);
        // The dialog is fixed at its packed size.
        dlg.setResizable(false);
        dlg.setContentPane(contentPanel);
        // Packing first gives the dialog its final size, so it can then be centred on the top
        // frame.
        dlg.pack();
        dlg.setLocationRelativeTo(fRootLocation.getTopFrame());
        // The dialog was created modal, so this call blocks until it is closed.
        dlg.show();
        
    }
}
