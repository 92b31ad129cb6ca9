/*
 * Diagram block that owns a list of ports, links each added port back to itself, and paints the
 * ports on top of its foreground. positionPorts recomputes every port position and returns the
 * union of their 9x9 squares, and overPort hit-tests the ports in block-local coordinates.
 */
package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.Port;
import com.mathworks.bde.elements.blocks.indicator.IndicatorBlock;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

public class PortBlock extends IndicatorBlock {

    protected Vector ports = new Vector();

    public DiagramElement copy() {
        return super.copy();
    }

    public void addPort(Port p) {
        ports.add(p);
        p.setBlock(this);
        repaint();
    }

    /**
     * Returns null when there are no ports; a port at (10,20) contributes the square (6,16,9,9).
     */
    public Rectangle positionPorts() {
        Rectangle portsBounds = null;
        for (Iterator iterator = ports.iterator(); iterator.hasNext();) {
            Port port = (Port) iterator.next();
            port.calculatePortPosition();
            int portX = port.getX();
            int portY = port.getY();
            // each port covers a 9x9 square centred on its position
            if (null == portsBounds) {
                portsBounds = new Rectangle(portX - 4, portY - 4, 9, 9);
            } else {
                portsBounds.add(new Rectangle(portX - 4, portY - 4, 9, 9));
            }
        }
        return portsBounds;
    }

    public Port overPort(int x, int y) {
        // Ports test against coordinates relative to the block's top-left corner; the first
        // matching port in insertion order wins.
        int localX = x - bounds.x;
        int localY = y - bounds.y;
        for (Iterator iterator = ports.iterator(); iterator.hasNext();) {
            Port port = (Port) iterator.next();
            if (port.over(localX, localY)) return port;
        }
        return null;
    }

    public void paintForeground(Graphics2D graphics) {
        super.paintForeground(graphics);
        paintPorts(graphics);
    }

    protected void paintPorts(Graphics2D graphics) {
        for (Iterator iterator = ports.iterator(); iterator.hasNext();) {
            Port port = (Port) iterator.next();
            port.paint(graphics);
        }
    }

}
