package com.mathworks.instwiz;

import com.mathworks.wizard.ui.ComponentName;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Makes the components of the wizard's pages, named for accessibility and testing.
 */
public class SwingComponentFactory {

    private static final int TEXT_FIELD_COLUMNS = 25;

    private final InstWizardIntf fApp;

    public SwingComponentFactory(InstWizardIntf app) {
        fApp = app;
    }

    /**
     * A wrapped, read-only text.
     */
    public JTextComponent createLabel(String text) {
        WIEditorPane label = new WIEditorPane(fApp, text);
        label.setFocusable(false);
        return label;
    }

    /**
     * A one-line read-only text, as for a field's label.
     */
    public JTextComponent createLabelNonWrapping(String text) {
        JTextField label = new JTextField(text);
        label.setEditable(false);
        label.setFocusable(false);
        label.setBorder(null);
        label.setOpaque(false);
        return label;
    }

    public WIEditorPane createWIEditorPane(InstWizardIntf app, String text, ComponentName name) {
        WIEditorPane pane = new WIEditorPane(app, text);
        pane.setName(name.toString());
        return pane;
    }

    public PrintableEditorPane createPrintableEditorPane(InstWizardIntf app, String text, ComponentName name) {
        PrintableEditorPane pane = new PrintableEditorPane(app, text);
        pane.setName(name.toString());
        pane.setContentType("text/html");
        pane.setText(text);
        pane.setOpaque(true);
        return pane;
    }

    /**
     * The link to the privacy policy, from the text "privacy.policy".
     */
    public JComponent createPrivacyPolicyLabel(InstWizardIntf app) {
        return new WIEditorPane(app, app.getResources().getString("privacy.policy"));
    }

    public JTextField createTextField(ComponentName name) {
        JTextField field = new JTextField(TEXT_FIELD_COLUMNS);
        field.setName(name.toString());
        field.addMouseListener(getContextMenuListener());
        return field;
    }

    public JPasswordField createPasswordField(ComponentName name) {
        JPasswordField field = new JPasswordField(TEXT_FIELD_COLUMNS);
        field.setName(name.toString());
        return field;
    }

    public JRadioButton createRadioButton(String text, ComponentName name) {
        JRadioButton button = new JRadioButton(text);
        button.setName(name.toString());
        return button;
    }

    public JCheckBox createCheckBox(String text, ComponentName name) {
        JCheckBox box = new JCheckBox(text);
        box.setName(name.toString());
        box.setOpaque(false);
        return box;
    }

    public JTextComponent createActivationKeyField(WIPanel panel, String mask, ComponentName name) {
        ActivationKeyField field = new ActivationKeyField(panel, mask);
        field.setName(name.toString());
        field.addMouseListener(getContextMenuListener());
        return field;
    }

    /**
     * The text fields' context menu: cut, copy, paste.
     */
    public MouseListener getContextMenuListener() {
        final JPopupMenu menu = new JPopupMenu();
        menu.add(new DefaultEditorKit.CutAction()).setText(fApp.getResources().getString("menu.cut"));
        menu.add(new DefaultEditorKit.CopyAction()).setText(fApp.getResources().getString("menu.copy"));
        menu.add(new DefaultEditorKit.PasteAction()).setText(fApp.getResources().getString("menu.paste"));
        return new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                mouseReleased(e);
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    Component component = e.getComponent();
                    component.requestFocus();
                    menu.show(component, e.getX(), e.getY());
                }
            }
        };
    }
}
