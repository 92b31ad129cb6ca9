package com.mathworks.page.datamgr.utils;

import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

/**
 * Swing banner used on Intel Macs; same geometry as FigureBanner.
 */
public class JFigureBanner extends MJPanel implements IFigureBanner {

    int fHeight;
    int fX = 0;
    int fY = 0;
    int fHorizontalDatum = 2; //WEST

    public JFigureBanner(Component component) {
        super(new BorderLayout(5,5));
        setBackground(Color.white);
        add(component, BorderLayout.NORTH);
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
        if (getParent()!=null &&
                getParent().getName()!=null &&
                getParent().getName().equals("fFigurePanel")) {
            // The layout's requested bounds are ignored here so the animation keeps control of the
            // position.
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
            super.setBounds(fX, fY, getParent().getWidth() - fX, fHeight);
        } else if (fHorizontalDatum == 4) { //EAST
            // Same as the east case in FigureBanner: fX is the width from the right edge.
            super.setBounds(getParent().getWidth() - fX, fY, fX, fHeight);
        }
    }
}
