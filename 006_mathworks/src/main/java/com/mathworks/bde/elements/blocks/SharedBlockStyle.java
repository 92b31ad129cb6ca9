/*
 * A block style shared by several blocks: each overridden setter applies the change through
 * BlockStyle and then repaints every registered block, so one edit updates all of them. Blocks
 * join through addBlock and are held in a HashSet, so adding one twice has no effect and the
 * repaint order is unspecified.
 */
package com.mathworks.bde.elements.blocks;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JComponent;

public class SharedBlockStyle extends BlockStyle {

    private Collection blocks;

    public SharedBlockStyle(BlockStyle blockStyle) {
        super(blockStyle);
        blocks = new HashSet();
    }

    public void addBlock(Block block) {
        blocks.add(block);
    }

    private void notifyBlocks() {
        // blocks is assigned only after super(blockStyle) returns, so a setter reached during the
        // superclass constructor finds it null and skips notification.
        if (blocks == null) return;
        for (Iterator iterator = blocks.iterator(); iterator.hasNext();) {
            Block b = (Block)iterator.next();
            b.repaint();
        }
    }

    public void setFont(Font font) {
        super.setFont(font);
        notifyBlocks();
    }

    public void setShape(int shape) {
        super.setShape(shape);
        notifyBlocks();
    }

    public void setComponent(JComponent component) {
        super.setComponent(component);
        notifyBlocks();
    }

    public void setForeground(Color foreground) {
        super.setForeground(foreground);
        notifyBlocks();
    }

    public void setBackground(Color background) {
        super.setBackground(background);
        notifyBlocks();
    }

    public void setTextColor(Color textColor) {
        super.setTextColor(textColor);
        notifyBlocks();
    }

    public void setTextPosition(int textPosition) {
        super.setTextPosition(textPosition);
        notifyBlocks();
    }

    public void setImageString(String imageString) {
        super.setImageString(imageString);
        notifyBlocks();
    }

    public void setUseIcon(boolean useIcon) {
        super.setUseIcon(useIcon);
        notifyBlocks();
    }

    public void setRotateAngle(double rotateAngle) {
        super.setRotateAngle(rotateAngle);
        notifyBlocks();
    }
}
