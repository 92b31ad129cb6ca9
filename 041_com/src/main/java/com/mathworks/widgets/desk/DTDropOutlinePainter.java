/*
 * Shows a drop outline over a component region and hides it, optionally releasing resources.
 */
package com.mathworks.widgets.desk;

import java.awt.Component;

interface DTDropOutlinePainter
{
    void show(Component aComponent, int aX, int aY, int aWidth, int aHeight, OutlineType aType);

    void hide(boolean aRelease);

    enum OutlineType { RECTANGLE, TABBED_RECTANGLE }
}
