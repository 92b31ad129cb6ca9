/*
 * Resizes a row or column by dragging. mousePressed records the part hit, the index, the starting
 * size and the pointer coordinate, and mouseDragged recomputes the size from how far the pointer
 * has moved. mouseReleased lays out the scrollbars and ends the drag. fResizeIndex is -2 whenever
 * no drag is active, so drags and releases without a prior successful press are ignored.
 */
package com.mathworks.mwt.table;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class TrackerResize extends Tracker {

    private int fPart;
    /**
     * -2 means no resize is in progress. The press handler treats the same value from
     * getResizeIndex as "nothing to resize here", and mouseReleased restores it.
     */
    private int fResizeIndex = -2;
    private int fOriginalSize;
    private int fOriginalOffset;

    public TrackerResize() {
        super(67);
    }

    public boolean mousePressed(MouseEvent me) {
        boolean consume = false;

        if (me.getSource() instanceof Table) {
            Table table = (Table)me.getSource();
            Point p = me.getPoint();
            fPart = table.findPart(p.x, p.y);
            if (fPart == 5 ||
                fPart == 3) {
                fResizeIndex = table.getResizeIndex(p.x, p.y);
                if (fResizeIndex != -2) {
                    if (fPart == 5) {
                        fOriginalSize = table.getRowHeight(fResizeIndex);
                        fOriginalOffset = p.y;
                    } else if (fPart == 3) { 
                        fOriginalSize = table.getColumnWidth(fResizeIndex);
                        fOriginalOffset = p.x;
                    }
                    consume = true;
                }
            }
        }

        return consume;
    }

    public boolean mouseDragged(MouseEvent me) {
        boolean consume = false;
        
        if (me.getSource() instanceof Table &&
            fResizeIndex != -2) {

            Table table = (Table)me.getSource();
            if (fPart == 5) {
                // New height is the original plus the pointer travel, with a floor of 10. Example:
                // original 30 with the press at y=100; dragging to 85 gives 15, and dragging to 70
                // gives 0, which is raised to 10.
                int shift = me.getPoint().y - fOriginalOffset;
                int newSize = fOriginalSize + shift;
                if (newSize < 10) {
                    newSize = 10;
                }
                if (newSize != table.getRowHeight(fResizeIndex)) {
                    table.setRowHeight(fResizeIndex, newSize);
                    table.repaint();
                }
            } else if (fPart == 3) {
                int destCol = table.getAutoExpandColumn();
	        int shift;
	        // When the auto-expand column lies left of the dragged column, the travel's sign is
	        // flipped.
	        if (destCol != -1 && destCol < fResizeIndex) {
                    shift  = fOriginalOffset - me.getPoint().x;
		} else {
		    shift = me.getPoint().x - fOriginalOffset;
		}
                
		int newSize = fOriginalSize + shift;
                if (newSize < 10) {
                    newSize = 10;
                }

                if (destCol != -1) {
                    int destWidth = table.getColumnWidth(destCol) - table.getMinAutoExpandColumnWidth();
                    int srcWidth = table.getColumnWidth(fResizeIndex);
                    int dx = newSize - srcWidth;
                    // Example: an auto-expand column 120 wide with a minimum of 100 gives
                    // destWidth 20. Dragging a 60-wide column to 90 gives dx 30, which is capped
                    // at 20, so newSize becomes 80.
                    if (destWidth != 0) {
                        // Destination column which is being auto-resized due to this resize should not be pushed
                        // below the specified min width.
                        if (dx > destWidth) {
                            dx = destWidth;
                            newSize = srcWidth + dx;
                        }
                    } else {
                        // The auto-expand column has no spare width, so a neighbour is searched
                        // for, leftward when the auto-expand column is left of the dragged one and
                        // rightward otherwise. Zero-width columns are stepped over unless
                        // isResizeZeroWidthColumns is true. The auto-expand column is stepped over
                        // only when growing. Running off the edge leaves i at -1 or at ncols.
                        int ncols = table.getData().getWidth();
	                int i;
                        int otherWidth;
                        if (destCol < fResizeIndex) {
                            i = fResizeIndex - 1;
                            otherWidth = table.getColumnWidth(i);
	                    // Skip zero-width columns and the auto-expand column
	                    while (otherWidth == 0 || i == destCol) {
	                        if (i != destCol || dx > 0) {	    
                                     if (table.isResizeZeroWidthColumns()) {
                                         break;
                                     } else if (--i >= 0) {
                                         otherWidth = table.getColumnWidth(i);
                                     } else
                                         break;
	                        } else {
	                            break;
	                        }
	                    }
                        } else {
                            i = fResizeIndex + 1;
                            otherWidth = table.getColumnWidth(i);
                            while (otherWidth == 0 || i == destCol) {
                                if (i != destCol || dx > 0) {
                                    if (table.isResizeZeroWidthColumns()) {
                                        break;
                                    } else if (++i < ncols) {
                                        otherWidth = table.getColumnWidth(i);
                                    } else
                                        break;
                                } else {
                                    break;
                                }
                            }
                        }

                        // A neighbouring column that is already too narrow cannot give up width.
                        if (otherWidth < 10 && dx > 0 && i != destCol) {
                            i = ncols;
                        }

                        // Take the change from the neighbouring column, keeping it at least 10 wide.

                        if (i != destCol) {
                            if (i == ncols || i < 0) {
                                // No neighbouring column can give up width; keep the original size.
                                newSize = srcWidth;
                            } else {
                                // Example: a neighbour 40 wide with dx 50 gives up 30 and ends at
                                // 10. A dx of -20 hands 20 back and widens that neighbour to 60.
                                int maxIncrement = table.getColumnWidth(i) - 10;
                                if (maxIncrement > dx)
                                    maxIncrement = dx;

                                newSize = srcWidth + maxIncrement;
                                table.setColumnWidth(i, otherWidth - maxIncrement);
                            }
                        }
                    }
                }

                if (newSize != table.getColumnWidth(fResizeIndex)) {
                    table.setColumnWidth(fResizeIndex, newSize);
                    table.repaint();
                }
            }
            consume = true;
        }

        return consume;
    }

    public boolean mouseReleased(MouseEvent me) {
        boolean consume = false;

        if (me.getSource() instanceof Table &&
            fResizeIndex != -2) {
            
            ((Table)me.getSource()).layoutScrollbars();
            ((Table)me.getSource()).repaint();
            
            // Ends the drag, so later drags and releases are not consumed until the next
            // successful press.
            fResizeIndex = -2;
            consume = true;
        }

        return consume;
    }
}
