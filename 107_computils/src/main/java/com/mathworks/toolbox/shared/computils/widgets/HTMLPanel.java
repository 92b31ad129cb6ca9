/*
 * Wraps an HTML browser panel showing the page at an address converted by Connector.getHttpsUrl,
 * and hands it out as a disposable Swing component.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.html.HtmlComponent;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;

import javax.swing.JComponent;

public class HTMLPanel implements DisposableComponent {

    private final HTMLBrowserPanel fPanel;

    public HTMLPanel(String url) {
        // The panel loads this converted address, not the one passed in.
        final String httpsUrl = Connector.getHttpsUrl(url);
        final HtmlComponent htmlComponent = HtmlComponentFactory.buildHtmlComponent();
        fPanel = new HTMLBrowserPanel(htmlComponent, httpsUrl);
    }

    @Override
    public void dispose() {
        fPanel.dispose();
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }
}
