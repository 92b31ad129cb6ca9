/*
 * Builds a text field for a license file path. It gets a context menu, drag-and-drop onto a given
 * source component and a listener that reports each edit. Every document change goes through the
 * nested listener to LicenseFileController.setLicenseFile, so the controller always sees the
 * field's latest text.
 */
package com.mathworks.activationclient.view.licensefile;

import com.mathworks.activationclient.view.AdapterDocumentListener;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.TextComponentDropTarget;
import com.mathworks.wizard.ui.ComponentName;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public final class LicenseFileTextField extends JTextField {

    public LicenseFileTextField(InstWizardIntf wizard, Component source, ComponentName componentName, LicenseFileController controller) {
        SwingComponentFactory swing = wizard.getSwingComponentFactory();
        // The component name's toString becomes the Swing name of this field.
        this.setName(componentName.toString());

        addMouseListener(swing.getContextMenuListener());
        // The drop target is attached to source, which may be a different component from this
        // field. Copy or move drops on it go to a TextComponentDropTarget bound to this field.
        new DropTarget(source, DnDConstants.ACTION_COPY_OR_MOVE, new TextComponentDropTarget(wizard, this));
        getDocument().addDocumentListener(new LicenseFileDocumentListener(controller, this));
    }


    /**
     * Adapts the field's document changes into setLicenseFile calls on the controller given at
     * construction.
     */
    private static final class LicenseFileDocumentListener extends AdapterDocumentListener {
        private LicenseFileController fController;

        LicenseFileDocumentListener(LicenseFileController controller, JTextComponent component) {
            super(component);
            fController = controller;
        }

        protected void setAdapterField(String path) {
            fController.setLicenseFile(path);
        }
    }
}
