package com.mathworks.html;

/**
 * Shows the find bar in the message bar at the top of the HtmlPanel.
 */
class MessageBarFindInPageHandler extends FindPanelHandler
{
    private final HtmlPanel fHtmlPanel;

    MessageBarFindInPageHandler(HtmlPanel htmlPanel, FindPanel findPanel)
    {
        super(htmlPanel, findPanel);
        fHtmlPanel = htmlPanel;
    }

    @Override
    protected void showFindPanel()
    {
        fHtmlPanel.addMessageBar(getFindPanel().getComponent());
    }

    @Override
    protected void hideFindPanel()
    {
        fHtmlPanel.removeMessageBar();
    }
}
