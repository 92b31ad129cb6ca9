/*
 * Drags row heights and column widths from the table's resize areas, parts 5 and 3. A press
 * records the resized index, its original size and the press coordinate; each drag sets the size
 * to the original plus the pointer's movement, no smaller than 10; the release lays out the
 * scrollbars and ends the drag. fResizeIndex of -2 means no drag is active, so drags and releases
 * are ignored until a press finds a resize index. Returning true on press claims the event from
 * later trackers.
 */
package com.mathworks.mwt.table;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class TrackerResize extends Tracker {
    private int fPart;
    private int fResizeIndex;
    private int fOriginalSize;
    private int fOriginalOffset;

    public TrackerResize() {
        super(67);
        fResizeIndex = -2;
    }

    public boolean mousePressed(MouseEvent e) {
        boolean handled = false;
        if (e.getSource() instanceof Table) {
            Table table = (Table) e.getSource();
            Point pt = e.getPoint();
            fPart = table.findPart(pt.x, pt.y);
            if (fPart == 5 || fPart == 3) {
                fResizeIndex = table.getResizeIndex(pt.x, pt.y);
                if (fResizeIndex != -2) {
                    if (fPart == 5) {
                        fOriginalSize = table.getRowHeight(fResizeIndex);
                        fOriginalOffset = pt.y;
                    } else if (fPart == 3) {
                        fOriginalSize = table.getColumnWidth(fResizeIndex);
                        fOriginalOffset = pt.x;
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }

    public boolean mouseDragged(MouseEvent e) {
        boolean handled = false;
        if (e.getSource() instanceof Table && fResizeIndex != -2) {
            Table table = (Table) e.getSource();
            int newSize;
            if (fPart == 5) {
                int offset = e.getPoint().y;
                // A 20-pixel row pressed at y 100 and dragged to y 85 would come out at 5, so it
                // is raised to 10.
                newSize = fOriginalSize + (offset - fOriginalOffset);
                if (newSize < 10) {
                    newSize = 10;
                }
                if (newSize != table.getRowHeight(fResizeIndex)) {
                    table.setRowHeight(fResizeIndex, newSize);
                    table.repaint();
                }
            } else if (fPart == 3) {
                int adj = table.getAutoExpandColumn();
                int offset = e.getPoint().x;
                int diff;
                // When the auto-expand column lies left of the resized one, the movement is
                // reversed, so dragging left widens the column.
                if (adj != -1 && adj < fResizeIndex) {
                    diff = fOriginalOffset - offset;
                } else {
                    diff = offset - fOriginalOffset;
                }
                newSize = fOriginalSize + diff;
                if (newSize < 10) {
                    newSize = 10;
                }
                // With an auto-expand column, growth is limited: its width above
                // getMinAutoExpandColumnWidth is the budget, and when none is left a neighbouring
                // column must give up the width.
                if (adj != -1) {
                    int extra = table.getColumnWidth(adj) - table.getMinAutoExpandColumnWidth();
                    int currentWidth = table.getColumnWidth(fResizeIndex);
                    int growth = newSize - currentWidth;
                    if (extra == 0) {
                        int ci;
                        int cw;
                        int columns = table.getData().getWidth();
                        // find the neighbouring column that gives up (or receives) the width
                        if (adj < fResizeIndex) {
                            ci = fResizeIndex - 1;
                            cw = table.getColumnWidth(ci);
                            // Walks left past zero-width columns, and past the auto-expand column
                            // while growing, unless zero-width columns may be resized.
                            while ((cw == 0 || ci == adj) && (ci != adj || growth > 0) && !table.isResizeZeroWidthColumns() && --ci >= 0) {
                                cw = table.getColumnWidth(ci);
                            }
                        } else {
                            ci = fResizeIndex + 1;
                            cw = table.getColumnWidth(ci);
                            while ((cw == 0 || ci == adj) && (ci != adj || growth > 0) && !table.isResizeZeroWidthColumns() && ++ci < columns) {
                                cw = table.getColumnWidth(ci);
                            }
                        }
                        // A neighbour narrower than 10 cannot give width when growing, so ci is
                        // set to columns to mean no donor.
                        if (cw < 10 && growth > 0 && ci != adj) {
                            ci = columns;
                        }
                        if (ci != adj) {
                            if (ci == columns || ci < 0) {
                                newSize = currentWidth;
                            } else {
                                cw = table.getColumnWidth(ci);
                                int avail = cw - 10;
                                // The donor keeps at least 10: with cw 50 and growth 15 it gives
                                // 15 and becomes 35; a growth of -20 passes through and widens it
                                // to 70.
                                if (avail > growth) {
                                    avail = growth;
                                }
                                newSize = currentWidth + avail;
                                table.setColumnWidth(ci, cw - avail);
                            }
                        }
                    } else {
                        // Shrinking is not capped; growth beyond the spare width, such as 30 with
                        // 12 spare, grows the column by only 12.
                        if (growth > extra) {
                            newSize = currentWidth + extra;
                        }
                    }
                }
                if (newSize != table.getColumnWidth(fResizeIndex)) {
                    table.setColumnWidth(fResizeIndex, newSize);
                    table.repaint();
                }
            }
            handled = true;
        }
        return handled;
    }

    public boolean mouseReleased(MouseEvent e) {
        boolean handled = false;
        if (e.getSource() instanceof Table && fResizeIndex != -2) {
            ((Table) e.getSource()).layoutScrollbars();
            ((Table) e.getSource()).repaint();
            fResizeIndex = -2;
            handled = true;
        }
        return handled;
    }
}
