/*
 * A banner placed from a stored vertex, height and horizontal datum.
 */
package com.mathworks.page.datamgr.utils;

import java.awt.Point;

public interface IFigureBanner {
    void autoLocate();
    Point getVertex();
    int getH();
    void setVertex(Point vertex);
    void setHorizontalDatum(int datum);
}
