package org.netbeans.editor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/** Stands in for the early NetBeans editor library's GlyphGutter: the line-number column of an editor. */
public class GlyphGutter extends JComponent {
    /** The gutter's accessible context (a bare JComponent has none), named by its users. */
    public javax.accessibility.AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJComponent() {
                public javax.accessibility.AccessibleRole getAccessibleRole() {
                    return javax.accessibility.AccessibleRole.PANEL;
                }
            };
        }
        return accessibleContext;
    }

    protected final EditorUI editorUI;

    public GlyphGutter(EditorUI editorUI) {
        this.editorUI = editorUI;
        setOpaque(true);
        // The column follows the text: its height (resize) and its lines (the document, also when replaced).
        final JTextComponent c = editorUI.getComponent();
        final DocumentListener lines = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { update(); }
            public void removeUpdate(DocumentEvent e) { update(); }
            public void changedUpdate(DocumentEvent e) { }
        };
        c.getDocument().addDocumentListener(lines);
        c.addPropertyChangeListener("document", e -> {
            if (e.getOldValue() != null) ((Document) e.getOldValue()).removeDocumentListener(lines);
            if (e.getNewValue() != null) ((Document) e.getNewValue()).addDocumentListener(lines);
            update();
        });
        c.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) { update(); }
        });
    }

    public EditorUI getEditorUI() {
        return editorUI;
    }

    public void update() {
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize() {
        JTextComponent c = editorUI.getComponent();
        if (c == null || !editorUI.isLineNumberEnabled()) return new Dimension(0, 0);
        int lines = c.getDocument().getDefaultRootElement().getElementCount();
        int w = c.getFontMetrics(c.getFont()).stringWidth(String.valueOf(lines)) + 8;
        return new Dimension(w, c.getHeight());
    }

    protected void paintComponent(Graphics g) {
        JTextComponent c = editorUI.getComponent();
        if (c == null || !editorUI.isLineNumberEnabled()) return;
        Rectangle clip = g.getClipBounds();
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setColor(getForeground());
        g.setFont(c.getFont());
        Element root = c.getDocument().getDefaultRootElement();
        int asc = c.getFontMetrics(c.getFont()).getAscent();
        for (int i = 0; i < root.getElementCount(); i++) {
            try {
                Rectangle r = c.modelToView(root.getElement(i).getStartOffset());
                if (r == null || r.y > clip.y + clip.height) break;
                if (r.y + r.height < clip.y) continue;
                g.drawString(String.valueOf(i + 1), 4, r.y + asc);
            } catch (BadLocationException e) {
                break;
            }
        }
    }
}
