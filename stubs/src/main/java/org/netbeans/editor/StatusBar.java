package org.netbeans.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Stands in for the early NetBeans editor library's StatusBar: named text cells under an editor. */
public class StatusBar implements SettingsChangeListener, PropertyChangeListener {
    public static final String CELL_MAIN = "main";
    public static final String CELL_POSITION = "position";
    public static final String CELL_TYPING_MODE = "typing-mode";

    private final EditorUI editorUI;
    private final JPanel panel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 0));
    private final Map<String, JLabel> cells = new HashMap<String, JLabel>();
    private boolean visible;

    public StatusBar(EditorUI editorUI) {
        this.editorUI = editorUI;
        Settings.addSettingsChangeListener(this);
        editorUI.addPropertyChangeListener(this);
        addCell(CELL_MAIN);
        settingsChange(null);
    }

    public EditorUI getEditorUI() {
        return editorUI;
    }

    public JPanel getPanel() {
        return panel;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        panel.setVisible(visible);
    }

    public void addCell(String name) {
        JLabel l = new JLabel(" ");
        cells.put(name, l);
        panel.add(l);
    }

    public String getText(String cellName) {
        JLabel l = cells.get(cellName);
        return (l == null) ? null : l.getText();
    }

    public void setText(String cellName, String text) {
        JLabel l = cells.get(cellName);
        if (l != null) l.setText(text == null || text.length() == 0 ? " " : text);
    }

    public void setBoldText(String cellName, String text) {
        setText(cellName, text);
    }

    public void setText(String cellName, String text, Coloring extraColoring) {
        setText(cellName, text);
    }

    /** Shows the bar as the kit's "status-bar-visible" setting says. */
    public void settingsChange(SettingsChangeEvent evt) {
        setVisible(SettingsUtil.getBoolean(editorUI.getKitClass(), SettingsNames.STATUS_BAR_VISIBLE, false));
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }
}
