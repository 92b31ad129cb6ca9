package com.mathworks.ide.inspector;

import com.mathworks.ide.filtermgr.PropertyFilter;
import com.mathworks.mlwidgets.inspector.NamedEditor;
import com.mathworks.mlwidgets.inspector.PropertyTarget;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

/**
 * The rows of the property view: one cell per property of the target, its name in the first
 * column and its value in the second. A press goes to the cell under it, which may start an edit;
 * the drag and the release go to the cell that took the press.
 */
class PropertyViewList extends MWPanel {

    static final Font sInspectorFont = new Font("Dialog", Font.PLAIN, 11);

    private static final int NAME_WIDTH = 140;

    private final Vector fCells = new Vector();
    private PropertyTarget fTarget;
    private int fSelected = -1;
    private PropertyCell fTracking;

    PropertyViewList() {
        setLayout(null);
        setFont(sInspectorFont);
        setBackground(Color.white);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                PropertyCell cell = cellAt(e.getY());
                finishEdits();
                fTracking = cell;
                if (cell == null)
                    return;
                int id = cell.getItemId();
                if (e.getX() < NAME_WIDTH)
                    cell.clickName(e.getPoint(), getItemRect(id, 0));
                else
                    cell.clickValue(e.getPoint(), getItemRect(id, 1));
            }

            public void mouseReleased(MouseEvent e) {
                if (fTracking != null)
                    fTracking.mouseReleased(e.getPoint());
                fTracking = null;
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                if (fTracking != null)
                    fTracking.mouseDragged(e.getPoint());
            }
        });
    }

    /** Shows the properties of the target that the filter keeps (all without one). */
    void setTarget(PropertyTarget target, PropertyFilter filter, boolean showReadOnly) {
        disposeCells();
        fTarget = target;
        fSelected = -1;
        while (target != null && target.hasMoreProperties()) {
            NamedEditor editor = target.nextProperty();
            if ((filter == null || filter.contains(editor.getName()))
                    && (showReadOnly || editor.isEditable()))
                fCells.addElement(PropertyCell.makePropertyCell(this, target, fCells.size(), 0, editor));
        }
        setSize(getPreferredSize());
        if (getParent() != null)
            getParent().doLayout();
        repaint();
    }

    PropertyTarget getTarget() {
        return fTarget;
    }

    int getItemCount() {
        return fCells.size();
    }

    PropertyCell getCell(int itemId) {
        return itemId >= 0 && itemId < fCells.size() ? (PropertyCell) fCells.elementAt(itemId) : null;
    }

    private PropertyCell cellAt(int y) {
        return getCell(y / getCellHeight());
    }

    int getCellHeight() {
        return getFontMetrics(getFont()).getHeight() + 5;
    }

    /** The bounds of a row's name (column 0) or value (column 1). */
    Rectangle getItemRect(int itemId, int column) {
        int h = getCellHeight();
        int width = Math.max(getSize().width, NAME_WIDTH + 100);
        if (column == 0)
            return new Rectangle(0, itemId * h, NAME_WIDTH, h);
        return new Rectangle(NAME_WIDTH, itemId * h, width - NAME_WIDTH, h);
    }

    void selectItem(int itemId) {
        fSelected = itemId;
        repaint();
    }

    void finishEdits() {
        for (int i = 0; i < fCells.size(); i++)
            getCell(i).finishEdit();
    }

    void disposeCells() {
        for (int i = 0; i < fCells.size(); i++)
            getCell(i).dispose();
        fCells.removeAllElements();
        removeAll();
    }

    public Dimension getPreferredSize() {
        return new Dimension(NAME_WIDTH + 160, Math.max(1, fCells.size()) * getCellHeight());
    }

    public void paint(Graphics g) {
        Dimension size = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, size.width, size.height);
        for (int i = 0; i < fCells.size(); i++) {
            Rectangle name = getItemRect(i, 0);
            Rectangle value = getItemRect(i, 1);
            if (i == fSelected) {
                g.setColor(Decorations.getColor(Decorations.CONTROL));
                g.fillRect(name.x, name.y, name.width, name.height);
            }
            g.setColor(Color.lightGray);
            g.drawLine(0, name.y + name.height - 1, size.width, name.y + name.height - 1);
            g.drawLine(NAME_WIDTH - 1, name.y, NAME_WIDTH - 1, name.y + name.height);
            Graphics cellGraphics = g.create();
            cellGraphics.setFont(getFont());
            cellGraphics.clipRect(name.x, name.y, name.width - 1, name.height);
            getCell(i).drawName(cellGraphics, name);
            cellGraphics.dispose();
            cellGraphics = g.create();
            cellGraphics.setFont(getFont());
            cellGraphics.clipRect(value.x, value.y, value.width, value.height);
            getCell(i).drawValue(cellGraphics, value);
            cellGraphics.dispose();
        }
        paintComponents(g);
    }

    public void update(Graphics g) {
        paint(g);
    }
}
