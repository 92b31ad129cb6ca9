package com.mathworks.page.datamgr.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;
import java.awt.Point;

import javax.swing.JComponent;

/**
 * AWT Panel banner, used on every platform except Intel Macs.
 */
public class FigureBanner extends Panel implements IFigureBanner {

    int fHeight;
    int fX = 0;
    int fY = 0;
    /**
     * 2 anchors to the parent's west edge and 4 to its east edge; any other value leaves
     * autoLocate doing nothing but repaint.
     */
    int fHorizontalDatum = 2; //WEST

    public FigureBanner(JComponent component) {
        super(new BorderLayout(5,5));
        setBackground(Color.white);
        add(component, BorderLayout.NORTH);
        // The height is fixed from the component's preferred height at construction.
        fHeight = component.getPreferredSize().height;
    }

    public Point getVertex() {
        return new Point(fX, fY);
    }

    public int getH(){
        return fHeight;
    }

    public void setVertex(Point in) {
        fX = in.x;
        fY = in.y;
    }

    public void setHorizontalDatum(int horizontalDatum) {
        fHorizontalDatum = horizontalDatum;
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Inside the container named "fFigurePanel", bounds from the layout are ignored and the
        // stored vertex is used, so layout cannot move the banner.
        if (getParent()!=null &&
                getParent().getName()!=null &&
                getParent().getName().equals("fFigurePanel")) {
            autoLocate();
        } else {
            super.setBounds(x, y, width, height);
        }
    }

    /*
     * This method does not take fX and fY as parameters, rather it uses the
     * stored values. fX and fY may be set while the banner is not shown and
     * this x,y point will be used the next time autoLocate is called.
     * The calling method is responsible for setting fX and fY.
     */
    public void autoLocate() {
        if (getParent() == null) {
            return;
        }

        // read the parent's width each time in case it has been resized.
        
        if (fHorizontalDatum == 2) { //WEST
            // fX is a left offset: parent 500 wide, fX 10 gives x 10, width 490.
            super.setBounds(fX, fY, getParent().getWidth() - fX, fHeight);
        } else if (fHorizontalDatum == 4) { //EAST
            // fX is the width measured from the right edge: parent 500, fX 120 gives x 380, width
            // 120.
            super.setBounds(getParent().getWidth() - fX, fY, fX, fHeight);
        }
        repaint();
    }
}
