package com.mathworks.toolbox.comm;

import com.mathworks.mwswing.MJPanel;

import java.beans.PropertyChangeSupport;
import java.util.ResourceBundle;

/**
 * Base of the three BER estimator editors (theoretical, semianalytic, simulation): a panel holding
 * the tool's resources, its Eb/N0 field and the change support through which an editor tells the
 * frame of edits.
 */
abstract class AbstractEditor extends MJPanel {
    // Resource bundle of the tool; static, as the editors' field initializers read it.
    protected static ResourceBundle resources;
    // Eb/N0 range panel shared by every editor.
    protected EbnoPanel ebnoPanel;
    // Listeners of this editor's edits.
    protected PropertyChangeSupport support;

    AbstractEditor(ResourceBundle resources) {
        AbstractEditor.resources = resources;
    }
}
