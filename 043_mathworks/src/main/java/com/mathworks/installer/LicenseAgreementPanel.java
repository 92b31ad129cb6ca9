package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIOptionPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The licence agreement: its text (the source's license.txt), and Yes or No. Next goes on only
 * with Yes: to the sign-in page where the web services are used, else to the File Installation
 * Key page. Without a user, -license yes (or license=yes in the input file) answers Yes.
 */
final class LicenseAgreementPanel extends InstallerPanel {

    private static LicenseAgreementPanel instance;

    private final JButton fNextButton;
    private final JRadioButton fYes;

    static synchronized void resetInstance() {
        instance = null;
    }

    static synchronized LicenseAgreementPanel getInstance() {
        if (instance == null) {
            instance = new LicenseAgreementPanel(Installer.getInstance());
        }
        return instance;
    }

    private LicenseAgreementPanel(InstWizardIntf app) {
        super(app, InstallerComponentName.LICENSE_AGREEMENT_PANEL);
        InstUtilResourceBundle res = getResources();
        ButtonFactory buttons = app.getButtonFactory();
        JButton back = buttons.createButton(WIButtonProperties.BACK, new DefaultBackAction(this),
                InstallerComponentName.LICENSE_AGREEMENT_BACK_BUTTON);
        fNextButton = buttons.createButton(WIButtonProperties.NEXT, new NextAction(),
                InstallerComponentName.LICENSE_AGREEMENT_NEXT_BUTTON);
        JButton cancel = buttons.createCancelButton(InstallerComponentName.LICENSE_AGREEMENT_CANCEL_BUTTON);
        JButton help = buttons.createButton(WIButtonProperties.HELP,
                new InstallerHelpAction(res.getString("help.license"), res.getString("help.license.network")),
                InstallerComponentName.LICENSE_AGREEMENT_HELP_BUTTON);

        JTextArea text = new JTextArea(readAgreement(res));
        text.setName(InstallerComponentName.LICENSE_AGREEMENT_TEXT_AREA.toString());
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setCaretPosition(0);

        fYes = app.getSwingComponentFactory().createRadioButton(res.getString("license.yes"),
                InstallerComponentName.LICENSE_AGREEMENT_YES_RADIOBUTTON);
        JRadioButton no = app.getSwingComponentFactory().createRadioButton(res.getString("license.no"),
                InstallerComponentName.LICENSE_AGREEMENT_NO_RADIOBUTTON);
        ButtonGroup group = new ButtonGroup();
        group.add(fYes);
        group.add(no);
        no.setSelected(true);
        fYes.addItemListener(e -> fNextButton.setEnabled(fYes.isSelected()));
        fNextButton.setEnabled(false);
        fYes.setOpaque(false);
        no.setOpaque(false);

        int space = getSpace();
        JPanel answers = new JPanel(new GridLayout(1, 2));
        answers.add(fYes);
        answers.add(no);
        answers.setOpaque(false);
        JPanel content = new JPanel(new BorderLayout(0, space / 2));
        content.setBorder(BorderFactory.createEmptyBorder(space, getMainImageWidth(), 0, space));
        content.add(new JScrollPane(text), BorderLayout.CENTER);
        content.add(answers, BorderLayout.SOUTH);
        content.setOpaque(false);
        add(content, BorderLayout.CENTER);
        add(layoutButtons(new JButton[] {back, fNextButton}, new JButton[] {cancel, help}), BorderLayout.SOUTH);
        setDefaults(fNextButton, fYes, res.getString("license.title"));
    }

    private static String readAgreement(InstUtilResourceBundle res) {
        File file = new File(util.getSourcePath(), "license.txt");
        try {
            return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
        } catch (IOException e) {
            return res.getString("license.missing");
        }
    }

    @Override
    public void preDisplay() {
        super.preDisplay();
        if (!getApp().isInteractive()) {
            fYes.setSelected(util.getAgreeToLicense());
            fNextButton.setEnabled(true);
        }
        getApp().getAccessibleContext().setAccessibleName(getTitle());
    }

    public JButton getNextButton() {
        return fNextButton;
    }

    private class NextAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            InstWizardIntf app = getApp();
            if (!fYes.isSelected()) {
                InstUtilResourceBundle res = getResources();
                WIOptionPane.show(app, res.getString("license.notaccepted"), res.getString("license.title"),
                        JOptionPane.ERROR_MESSAGE, -1);
                app.cancel();
                return;
            }
            util.setAgreeToLicense(true);
            if (Installer.webServicesEnabled()) {
                InstallerLoginPanel.getInstance().flipForwardTo(getInstance());
            } else {
                FikPanel.getInstance().flipForwardTo(getInstance());
            }
        }
    }
}
