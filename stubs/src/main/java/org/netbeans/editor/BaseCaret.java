package org.netbeans.editor;

import java.awt.event.MouseEvent;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/** Stands in for the early NetBeans editor library's BaseCaret: the caret of the editor panes. */
public class BaseCaret extends DefaultCaret {
    public static final String BLOCK_CARET = "block-caret";
    public static final String LINE_CARET = "line-caret";
    public static final String THIN_LINE_CARET = "thin-line-caret";

    private boolean overwriteMode;
    /** The component the caret is installed in. */
    protected JTextComponent component;
    protected javax.swing.Action selectWordAction;
    protected javax.swing.Action selectLineAction;

    public BaseCaret() {
        setUpdatePolicy(DefaultCaret.UPDATE_WHEN_ON_EDT);
    }

    public void install(JTextComponent c) {
        super.install(c);
        component = c;
        Object rate = Settings.getValue(Utilities.getKitClass(c), SettingsNames.CARET_BLINK_RATE);
        if (rate instanceof Integer) setBlinkRate(((Integer) rate).intValue());
    }

    public void deinstall(JTextComponent c) {
        super.deinstall(c);
        component = null;
    }

    public boolean isOverwriteMode() {
        return overwriteMode;
    }

    public void setOverwriteMode(boolean overwriteMode) {
        this.overwriteMode = overwriteMode;
        EditorUI ui = Utilities.getEditorUI(component);
        if (ui != null) ui.putProperty(EditorUI.OVERWRITE_MODE_PROPERTY, Boolean.valueOf(overwriteMode));
    }

    public void setDot(int dot, boolean scrollRect) {
        setDot(dot);
    }

    public void moveDot(int dot, boolean scrollRect) {
        moveDot(dot);
    }

    public int getLine() {
        JTextComponent c = getComponent();
        return (c == null) ? 0 : c.getDocument().getDefaultRootElement().getElementIndex(getDot());
    }

    public void settingsChange(SettingsChangeEvent evt) {
    }

    public void mouseClicked(MouseEvent evt) {
        super.mouseClicked(evt);
    }

    public void refresh() {
        JTextComponent c = getComponent();
        if (c != null) c.repaint();
    }
}
