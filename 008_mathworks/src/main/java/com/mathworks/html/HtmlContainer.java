/*
 * Exposes an AWT container and a navigation call taking a URL plus a user-typed flag.
 */
package com.mathworks.html;

import java.awt.Container;

public interface HtmlContainer
{
    Container getContainer();
    void setCurrentLocation(Url url, boolean isUserTyped);
}
