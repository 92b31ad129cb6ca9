package org.netbeans.editor.ext;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import org.netbeans.editor.EditorUI;

/** Stands in for the early NetBeans editor library's ToolTipSupport: a tooltip shown over the text. */
public class ToolTipSupport implements PropertyChangeListener, FocusListener {
    public static final String PROP_TOOL_TIP = "toolTip";
    public static final String PROP_TOOL_TIP_TEXT = "toolTipText";
    public static final String PROP_STATUS = "status";

    protected final EditorUI editorUI;
    private JComponent toolTip;
    private String toolTipText;
    private boolean visible;

    public ToolTipSupport(EditorUI editorUI) {
        this.editorUI = editorUI;
    }

    public EditorUI getEditorUI() {
        return editorUI;
    }

    public JComponent getToolTip() {
        if (toolTip == null) toolTip = createDefaultToolTip();
        return toolTip;
    }

    public void setToolTip(JComponent toolTip) {
        this.toolTip = toolTip;
    }

    protected JComponent createDefaultToolTip() {
        return new JToolTip();
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public void setToolTipText(String text) {
        this.toolTipText = text;
        if (getToolTip() instanceof JToolTip) ((JToolTip) getToolTip()).setTipText(text);
    }

    public boolean isToolTipVisible() {
        return visible;
    }

    public void setToolTipVisible(boolean visible) {
        this.visible = visible;
        if (editorUI != null && editorUI.getPopupManager() != null) {
            if (visible) editorUI.getPopupManager().install(getToolTip());
            else editorUI.getPopupManager().uninstall(getToolTip());
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    public void focusGained(FocusEvent evt) {
    }

    public void focusLost(FocusEvent evt) {
        setToolTipVisible(false);
    }
}
