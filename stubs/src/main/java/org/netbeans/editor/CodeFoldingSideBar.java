package org.netbeans.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldHierarchyEvent;
import org.netbeans.api.editor.fold.FoldHierarchyListener;

/**
 * Stands in for the NetBeans editor library's CodeFoldingSideBar: a gutter beside a text component
 * that draws a box at the first line of each fold of the component's fold hierarchy (a minus when
 * open, a plus when collapsed) and collapses or expands a fold when its box is clicked. It listens
 * to the editor settings and repaints when they or the folds change.
 */
public class CodeFoldingSideBar extends JComponent implements SettingsChangeListener {
    private static final int WIDTH = 12;
    private static final int BOX = 8;

    protected JTextComponent component;

    public CodeFoldingSideBar() {
    }

    public CodeFoldingSideBar(JTextComponent component) {
        this.component = component;
        Settings.addSettingsChangeListener(this);
        FoldHierarchy.get(component).addFoldHierarchyListener(new FoldHierarchyListener() {
            public void foldHierarchyChanged(FoldHierarchyEvent evt) {
                repaint();
            }
        });
    }

    public void settingsChange(SettingsChangeEvent evt) {
        repaint();
    }

    protected Color getBackColor() {
        return component != null ? component.getBackground() : Color.WHITE;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(WIDTH, component != null ? component.getPreferredSize().height : 0);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        g.setColor(getBackColor());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setColor(Color.GRAY);
        for (Mark mark : getMarks()) {
            int x = (WIDTH - BOX) / 2;
            g.drawRect(x, mark.y, BOX, BOX);
            g.drawLine(x + 2, mark.y + BOX / 2, x + BOX - 2, mark.y + BOX / 2);
            if (mark.isFolded) {
                g.drawLine(x + BOX / 2, mark.y + 2, x + BOX / 2, mark.y + BOX - 2);
            }
        }
    }

    /** The boxes of the folds that show: those not inside a collapsed fold. */
    private List<Mark> getMarks() {
        List<Mark> marks = new ArrayList<Mark>();
        if (component == null || component.getDocument() == null) {
            return marks;
        }
        FoldHierarchy hierarchy = FoldHierarchy.get(component);
        hierarchy.lock();
        try {
            addMarks(hierarchy.getRootFold(), marks);
        } finally {
            hierarchy.unlock();
        }
        return marks;
    }

    private void addMarks(Fold parent, List<Mark> marks) {
        for (int i = 0; i < parent.getFoldCount(); i++) {
            Fold fold = parent.getFold(i);
            try {
                Rectangle r = component.modelToView(fold.getStartOffset());
                if (r != null) {
                    java.awt.Point p = SwingUtilities.convertPoint(component, 0, r.y, this);
                    marks.add(new Mark(fold, p.y + Math.max(0, (r.height - BOX) / 2), r.height));
                }
            } catch (BadLocationException e) {
                continue;
            }
            if (!fold.isCollapsed()) {
                addMarks(fold, marks);
            }
        }
    }

    /** The mark under the event: on its box, or (with the side bar included) anywhere on its line. */
    protected Mark getClickedMark(MouseEvent e, boolean includeSideBar) {
        for (Mark mark : getMarks()) {
            int top = includeSideBar ? mark.y - Math.max(0, (mark.lineHeight - BOX) / 2) : mark.y;
            int height = includeSideBar ? Math.max(mark.lineHeight, BOX) : BOX;
            int left = (WIDTH - BOX) / 2;
            boolean inX = includeSideBar || (e.getX() >= left && e.getX() <= left + BOX);
            if (inX && e.getY() >= top && e.getY() <= top + height) {
                return mark;
            }
        }
        return null;
    }

    /** Collapses the mark's fold if open, expands it if collapsed. */
    protected void performAction(Mark mark) {
        FoldHierarchy.get(component).toggle(mark.fold);
    }

    /** The event as the text component would get it, at the text's left edge on the same line. */
    protected MouseEvent createNewMouseEvent(MouseEvent e) {
        java.awt.Point p = SwingUtilities.convertPoint(this, 0, e.getY(), component);
        return new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiersEx(), p.x, p.y,
                e.getClickCount(), e.isPopupTrigger(), e.getButton());
    }

    /** A fold's box in the side bar. */
    public class Mark {
        public final Fold fold;
        public final int y;
        public final int lineHeight;
        public final boolean isFolded;

        public Mark(Fold fold, int y, int lineHeight) {
            this.fold = fold;
            this.y = y;
            this.lineHeight = lineHeight;
            this.isFolded = fold.isCollapsed();
        }
    }
}
