package com.mathworks.html;

import java.awt.Container;

/**
 * The older form of NewBrowserListener: makes the window that shows a popup browser.
 */
public interface PopupWindowListener
{
    Container createPopupComponent(HtmlPanel popupBrowser);
}
