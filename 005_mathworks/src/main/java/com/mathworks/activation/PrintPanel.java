package com.mathworks.activation;

import com.mathworks.mwswing.MJButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Card for activating by fax or mail: writeFile writes the activation form (the student's details
 * and this machine's host id) under the root's activation folder, and the card tells where it is
 * and where to send it.
 */
public class PrintPanel extends ActivatorPanel {

    private static PrintPanel theInstance;

    private final ActivatorEditorPane text = new ActivatorEditorPane("");

    static PrintPanel getInstance() {
        if (theInstance == null) {
            theInstance = new PrintPanel();
        }
        return theInstance;
    }

    private PrintPanel() {
        super("print", new BorderLayout());
        ComponentListener listener = new ComponentListener();
        MJButton backButton = new MJButton(myRes.getString("button.back"));
        backButton.setActionCommand("back");
        backButton.addActionListener(listener);
        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
        MJButton finishButton = new MJButton(myRes.getString("button.finish"));
        finishButton.setActionCommand("finish");
        finishButton.addActionListener(listener);
        MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(listener);
        JPanel buttonPanel = layoutButtons(new MJButton[] { backButton, finishButton, cancelButton });

        ActivatorLabel boldLabel = new ActivatorLabel(myRes.getString("print.text.bold"));
        boldLabel.setFont(BOLD_FONT);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridheight = 2;
        panel.add(getImageLinkPanel(), gbc);
        gbc.gridx = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(SPACE, 0, SPACE, SPACE);
        panel.add(boldLabel, gbc);
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 0, SPACE, SPACE);
        panel.add(text, gbc);

        add(panel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        ActivatorFocus focus = new ActivatorFocus();
        focus.addComponents(new Component[] { backButton, finishButton, cancelButton });
        setFocusTraversalPolicy(focus);
        setDefaults(finishButton, finishButton, myRes.getString("print.title"));
    }

    static File getFormFile() {
        return new File(StudentActivator.getMatlabRoot() + "activation" + File.separator + "activation_form.txt");
    }

    /**
     * Writes the activation form; a failure is shown and leaves no form.
     */
    void writeFile() {
        ActivationInfo info = StudentActivator.getActivationInfo();
        String nl = System.getProperty("line.separator");
        StringBuffer form = new StringBuffer();
        form.append(myRes.getString("print.form.header")).append(nl);
        form.append(myRes.getString("print.form.release")).append(' ').append(StudentActivator.getRelease()).append(nl);
        form.append(myRes.getString("print.form.name")).append(' ').append(info.getFirstName()).append(' ')
            .append(info.getMiddleName()).append(' ').append(info.getLastName()).append(nl);
        form.append(myRes.getString("print.form.email")).append(' ').append(info.getEmail()).append(nl);
        form.append(myRes.getString("print.form.serial")).append(' ').append(info.getSerialNumber()).append(nl);
        form.append(myRes.getString("print.form.school")).append(' ').append(info.getSchoolName()).append(nl);
        form.append(myRes.getString("print.form.hostid")).append(' ').append(StudentActivator.getHostId()).append(nl);
        Location location = info.getLocation();
        if (location != null) {
            form.append(myRes.getString("print.form.sendto")).append(' ').append(location.getCompanyName())
                .append(", ").append(location.getAddressLine1()).append(", ").append(location.getCity())
                .append(", ").append(location.getCountryName()).append(", ").append(location.getFax()).append(nl);
        }
        File file = getFormFile();
        file.getParentFile().mkdirs();
        try {
            FileWriter writer = new FileWriter(file);
            writer.write(form.toString());
            writer.close();
        } catch (IOException e) {
            String message = new MessageFormat(myRes.getString("error.save")).format(new Object[] { file.getPath() });
            ActivatorOptionPane.show(fDialog, message, myRes.getString("error.title"),
                JOptionPane.ERROR_MESSAGE, JOptionPane.CLOSED_OPTION);
            return;
        }
        text.setText(new MessageFormat(myRes.getString("print.html")).format(new Object[] { file.getPath() }));
    }

    void activatePanel() {
        writeFile();
        ActivatorCardPanel.getInstance().selectPanel(this);
    }

    private final class ComponentListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.equalsIgnoreCase("finish")) {
                StudentActivator.doneNow();
            } else if (command.equalsIgnoreCase("back")) {
                AccessLoginInfoPanel.getInstance().activatePanel();
            } else if (command.equalsIgnoreCase("cancel")) {
                doQuit();
            }
        }
    }
}
