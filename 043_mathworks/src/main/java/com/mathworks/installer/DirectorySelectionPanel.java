package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIOptionPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The destination folder: typed or browsed for. Next goes to the confirmation page (a typical
 * install) or to the options page (a custom one).
 */
final class DirectorySelectionPanel extends InstallerPanel {

    private static DirectorySelectionPanel instance;

    private final JButton fNextButton;
    private final JTextField fFolder;

    static synchronized void resetInstance() {
        instance = null;
    }

    static synchronized DirectorySelectionPanel getInstance() {
        if (instance == null) {
            instance = new DirectorySelectionPanel(Installer.getInstance());
        }
        return instance;
    }

    private DirectorySelectionPanel(InstWizardIntf app) {
        super(app, InstallerComponentName.DIRECTORY_PANEL);
        InstUtilResourceBundle res = getResources();
        ButtonFactory buttons = app.getButtonFactory();
        JButton back = buttons.createButton(WIButtonProperties.BACK, new DefaultBackAction(this),
                InstallerComponentName.DIRECTORY_BACK_BUTTON);
        fNextButton = buttons.createButton(WIButtonProperties.NEXT, new NextAction(),
                InstallerComponentName.DIRECTORY_NEXT_BUTTON);
        JButton cancel = buttons.createCancelButton(InstallerComponentName.DIRECTORY_CANCEL_BUTTON);
        JButton help = buttons.createButton(WIButtonProperties.HELP,
                new InstallerHelpAction(res.getString("help.directory"), res.getString("help.directory.network")),
                InstallerComponentName.DIRECTORY_HELP_BUTTON);
        fFolder = app.getSwingComponentFactory().createTextField(InstallerComponentName.DIRECTORY_TEXTFIELD);
        JButton browse = new JButton(new AbstractAction(res.getString("button.browse")) {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser(fFolder.getText());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(DirectorySelectionPanel.this) == JFileChooser.APPROVE_OPTION) {
                    fFolder.setText(chooser.getSelectedFile().getPath());
                }
            }
        });
        browse.setName(InstallerComponentName.DIRECTORY_BROWSE_BUTTON.toString());

        int space = getSpace();
        JPanel row = new JPanel(new BorderLayout(space / 2, 0));
        row.add(app.getSwingComponentFactory().createLabel(res.getString("directory.text")), BorderLayout.NORTH);
        row.add(fFolder, BorderLayout.CENTER);
        row.add(browse, BorderLayout.EAST);
        row.setOpaque(false);
        row.setBorder(BorderFactory.createEmptyBorder(space, getMainImageWidth(), 0, space));
        add(row, BorderLayout.NORTH);
        add(layoutButtons(new JButton[] {back, fNextButton}, new JButton[] {cancel, help}), BorderLayout.SOUTH);
        setDefaults(fNextButton, fFolder, res.getString("directory.title"));
    }

    @Override
    public void preDisplay() {
        super.preDisplay();
        fFolder.setText(util.getDestinationPath());
    }

    public JButton getNextButton() {
        return fNextButton;
    }

    private class NextAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            InstUtilResourceBundle res = getResources();
            String folder = fFolder.getText().trim();
            File dir = new File(folder);
            if (folder.length() == 0 || (dir.exists() && !dir.isDirectory())) {
                WIOptionPane.show(getApp(), res.getString("directory.invalid"), res.getString("directory.title"),
                        JOptionPane.ERROR_MESSAGE, -1);
                if (!getApp().isInteractive() && !util.getWait()) {
                    getApp().cancel();
                }
                return;
            }
            util.cleanAndSetDestinationPath(folder);
            Installer.resetInstalledList();
            if (util.isTypical()) {
                ConfirmationPanel.getInstance().flipForwardTo(getInstance());
            } else {
                OptionsPanel.getInstance().flipForwardTo(getInstance());
            }
        }
    }
}
