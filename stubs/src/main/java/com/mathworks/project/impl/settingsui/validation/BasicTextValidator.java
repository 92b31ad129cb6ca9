package com.mathworks.project.impl.settingsui.validation;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (BasicTextValidator): keeps a text field to its rule, a
 * typed key that the rule refuses does not go in, nor does Enter take a text that it refuses (the field signals
 * the refusal); called members only. */
public class BasicTextValidator {
    public BasicTextValidator(Object a0, Object a1) {
        final javax.swing.text.JTextComponent field = (javax.swing.text.JTextComponent) a0;
        final ValidationRule rule = (ValidationRule) a1;
        field.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyTyped(java.awt.event.KeyEvent e) {
                refuse(e, rule.getErrorMessage(e));
            }
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
                    refuse(e, rule.getErrorMessage(field.getText()));
                }
            }
            private void refuse(java.awt.event.KeyEvent e, String message) {
                if (message != null) {
                    e.consume();
                    javax.swing.UIManager.getLookAndFeel().provideErrorFeedback(field);
                }
            }
        });
    }
    public BasicTextValidator() {
    }
}
