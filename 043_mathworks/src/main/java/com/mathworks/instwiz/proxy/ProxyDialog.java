package com.mathworks.instwiz.proxy;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.net.transport.MWTransportClientProperties;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The proxy through which the web services are reached: host, port, user and password. OK keeps
 * them in the wizard's connection settings, Cancel leaves those as they were.
 */
public class ProxyDialog extends JDialog {

    private final MWTransportClientProperties fProperties;
    private final JTextField fHost = new JTextField(20);
    private final JTextField fPort = new JTextField(6);
    private final JTextField fUser = new JTextField(20);
    private final JPasswordField fPassword = new JPasswordField(20);

    ProxyDialog(InstWizardIntf app, MWTransportClientProperties properties) {
        super(app.getFrame(), app.getResources().getString("proxy.title"), true);
        fProperties = properties;
        InstUtilResourceBundle res = app.getResources();
        fHost.setName("ProxyHost");
        fPort.setName("ProxyPort");
        fUser.setName("ProxyUser");
        fPassword.setName("ProxyPassword");
        JPanel fields = new JPanel(new GridLayout(4, 2, 6, 6));
        fields.add(new JLabel(res.getString("proxy.host")));
        fields.add(fHost);
        fields.add(new JLabel(res.getString("proxy.port")));
        fields.add(fPort);
        fields.add(new JLabel(res.getString("proxy.user")));
        fields.add(fUser);
        fields.add(new JLabel(res.getString("proxy.password")));
        fields.add(fPassword);
        fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JButton ok = new JButton(new AbstractAction(res.getString("button.ok")) {
            public void actionPerformed(ActionEvent e) {
                fProperties.setProxyHost(fHost.getText().trim());
                fProperties.setProxyPort(fPort.getText().trim());
                fProperties.setProxyUser(fUser.getText().trim());
                fProperties.setProxyPassword(new String(fPassword.getPassword()));
                setVisible(false);
            }
        });
        JButton cancel = new JButton(new AbstractAction(res.getString("button.cancel")) {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(app.getFrame());
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            fHost.setText(fProperties.getProxyHost());
            fPort.setText(fProperties.getProxyPort());
            fUser.setText(fProperties.getProxyUser());
            fPassword.setText(fProperties.getProxyPassword());
        }
        super.setVisible(visible);
    }
}
