package org.netbeans.editor;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.plaf.basic.BasicEditorPaneUI;
import javax.swing.text.Caret;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * Stands in for the early NetBeans editor library's BaseTextUI: the text UI of the editor panes;
 * makes the kit's EditorUI for its component and views that draw the text with its syntax colorings.
 */
public class BaseTextUI extends BasicEditorPaneUI {
    private EditorUI editorUI;
    private JTextComponent component;

    public BaseTextUI() {
    }

    protected String getPropertyPrefix() {
        return "EditorPane";
    }

    public EditorKit getEditorKit(JTextComponent c) {
        if (c instanceof JEditorPane) {
            return ((JEditorPane) c).getEditorKit();
        }
        return super.getEditorKit(c);
    }

    /** The caret of the component's kit. */
    protected Caret createCaret() {
        EditorKit kit = (component != null) ? getEditorKit(component) : null;
        return (kit instanceof BaseKit) ? ((BaseKit) kit).createCaret() : super.createCaret();
    }

    public void installUI(JComponent c) {
        component = (JTextComponent) c;
        EditorKit kit = getEditorKit(component);
        // The kit's caret asks for the EditorUI as it is installed, so it is made first.
        editorUI = (kit instanceof BaseKit) ? ((BaseKit) kit).createEditorUI() : new EditorUI();
        super.installUI(c);
        // Each text UI gives the component its kit's caret, installed on this UI's EditorUI.
        if (kit instanceof BaseKit) {
            int dot = component.getCaretPosition();
            component.setCaret(((BaseKit) kit).createCaret());
            component.getCaret().setDot(Math.min(dot, component.getDocument().getLength()));
            // Typed keys go to the kit's default-typed action (the keymap's default action).
            component.setKeymap(JTextComponent.addKeymap(null, component.getKeymap()));
            component.getKeymap().setDefaultAction(((BaseKit) kit).getActionByName(BaseKit.defaultKeyTypedAction));
        }
        editorUI.installUI(component);
    }

    public void uninstallUI(JComponent c) {
        if (editorUI != null) editorUI.uninstallUI((JTextComponent) c);
        super.uninstallUI(c);
    }

    public EditorUI getEditorUI() {
        return editorUI;
    }

    /** The offset at the start of the line shown at y. */
    public int getPosFromY(int y) {
        JTextComponent c = getComponent();
        return (c == null) ? -1 : viewToModel(c, new java.awt.Point(0, y));
    }

    /** The offset at the point, or -1. */
    public int viewToModel(JTextComponent c, int x, int y) {
        return viewToModel(c, new java.awt.Point(x, y));
    }

    public View create(Element elem) {
        return new SyntaxView(elem, this);
    }

    /** Rebuilds the views (after a change of the kit or document). */
    public void refresh() {
        modelChanged();
    }
}
