package org.netbeans.editor.ext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Utilities;

/**
 * Stands in for the early NetBeans editor library's ToolTipSupport: when the mouse rests over the
 * text, runs the kit's "build-tool-tip" action, which sets the tooltip text; a set text is shown
 * by the mouse through the editor UI's popup manager.
 */
public class ToolTipSupport implements PropertyChangeListener, FocusListener, MouseListener,
    MouseMotionListener, ActionListener {
    public static final String PROP_TOOL_TIP = "toolTip";
    public static final String PROP_TOOL_TIP_TEXT = "toolTipText";
    public static final String PROP_STATUS = "status";
    public static final String BUILD_TOOL_TIP_ACTION = "build-tool-tip";

    protected final EditorUI editorUI;
    private JComponent toolTip;
    private String toolTipText;
    private boolean visible;
    private MouseEvent lastMouseEvent;
    private final Timer enterTimer = new Timer(750, this);

    public ToolTipSupport(EditorUI editorUI) {
        this.editorUI = editorUI;
        enterTimer.setRepeats(false);
        JTextComponent c = editorUI.getComponent();
        if (c != null) {
            c.addMouseListener(this);
            c.addMouseMotionListener(this);
            c.addFocusListener(this);
        }
    }

    /** How long the mouse rests before the tooltip is asked for, in milliseconds. */
    public void setInitialDelay(int delay) {
        enterTimer.setInitialDelay(delay);
    }

    public EditorUI getEditorUI() {
        return editorUI;
    }

    /** The last mouse event over the component. */
    public MouseEvent getLastMouseEvent() {
        return lastMouseEvent;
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
        if (text != null && text.length() > 0 && lastMouseEvent != null) {
            setToolTipVisible(true);
        } else if (text == null) {
            setToolTipVisible(false);
        }
    }

    public boolean isToolTipVisible() {
        return visible;
    }

    public void setToolTipVisible(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        if (editorUI == null || editorUI.getPopupManager() == null) return;
        if (visible) {
            java.awt.Rectangle r = new java.awt.Rectangle();
            if (lastMouseEvent != null) r.setBounds(lastMouseEvent.getX(), lastMouseEvent.getY(), 1, 16);
            editorUI.getPopupManager().install(getToolTip(), r, org.netbeans.editor.PopupManager.AbovePreferred);
        } else {
            editorUI.getPopupManager().uninstall(getToolTip());
        }
    }

    /** The mouse rested: asks the kit's action for the tooltip. */
    public void actionPerformed(ActionEvent evt) {
        JTextComponent c = editorUI.getComponent();
        BaseKit kit = Utilities.getKit(c);
        Action a = (kit == null) ? null : kit.getActionByName(BUILD_TOOL_TIP_ACTION);
        if (a != null) a.actionPerformed(new ActionEvent(c, 0, ""));
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    public void focusGained(FocusEvent evt) {
    }

    public void focusLost(FocusEvent evt) {
        setToolTipVisible(false);
    }

    public void mouseMoved(MouseEvent e) {
        lastMouseEvent = e;
        setToolTipVisible(false);
        enterTimer.restart();
    }

    public void mouseDragged(MouseEvent e) {
        lastMouseEvent = e;
        enterTimer.stop();
    }

    public void mouseEntered(MouseEvent e) {
        lastMouseEvent = e;
    }

    public void mouseExited(MouseEvent e) {
        lastMouseEvent = e;
        enterTimer.stop();
        setToolTipVisible(false);
    }

    public void mousePressed(MouseEvent e) {
        lastMouseEvent = e;
        enterTimer.stop();
        setToolTipVisible(false);
    }

    public void mouseReleased(MouseEvent e) {
        lastMouseEvent = e;
    }

    public void mouseClicked(MouseEvent e) {
        lastMouseEvent = e;
    }
}
