package com.mathworks.html;

import java.awt.Component;

import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Shows the find bar in a popup over the top right corner of the HtmlPanel.
 */
class PopupFindInPageHandler extends FindPanelHandler
{
    private final HtmlPanel fHtmlPanel;
    private Popup fPopup;

    PopupFindInPageHandler(HtmlPanel htmlPanel, FindPanel findPanel)
    {
        super(htmlPanel, findPanel);
        fHtmlPanel = htmlPanel;
    }

    @Override
    protected void showFindPanel()
    {
        hideFindPanel();
        Component owner = fHtmlPanel.getComponent();
        Component bar = getFindPanel().getComponent();
        int x = owner.getLocationOnScreen().x + Math.max(0, owner.getWidth() - bar.getPreferredSize().width);
        int y = owner.getLocationOnScreen().y;
        fPopup = PopupFactory.getSharedInstance().getPopup(owner, bar, x, y);
        fPopup.show();
    }

    @Override
    protected void hideFindPanel()
    {
        if (fPopup != null) {
            fPopup.hide();
            fPopup = null;
        }
    }
}
