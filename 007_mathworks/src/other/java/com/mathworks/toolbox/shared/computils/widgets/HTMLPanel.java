package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.matlabserver.connector.api.Connector;
import com.mathworks.mlwidgets.html.LightweightBrowserBuilder;
import com.mathworks.util.Log;

import javax.swing.JComponent;

/**
 * Contains a {@link LightweightBrowser} and manages its construction and disposal.
 */
public class HTMLPanel implements DisposableComponent {

    private final HTMLBrowserPanel fPanel;

    /**
     * Create a new <code>HTMLPanel</code> and load <code>url</code> in its
     * contained <code>LightweightBrowser</code>.
     *
     * @param url the address to load, converted to its HTTPS form
     */
    public HTMLPanel(String url) {

        // The URL is converted to its HTTPS form before loading.
        String secureUrl = Connector.getHttpsUrl(url);

        LightweightBrowser lightweightBrowser;

        // A failure to create the browser is logged, not rethrown. The panel is still built, shows
        // nothing, and can still be disposed.
        try {
            lightweightBrowser = LightweightBrowserBuilder.buildDefaultBrowser();
        } catch (BrowserCreationException e) {
            Log.logException(e);
            lightweightBrowser = null;
        }

        fPanel = new HTMLBrowserPanel(lightweightBrowser, secureUrl);
    }

    /**
     * Dispose this panel.
     */
    @Override
    public void dispose() {
        // Disposes the contained browser, if one was created.
        fPanel.dispose();
    }

    /**
     * @return the <code>JComponent</code> contained in this panel.
     */
    @Override
    public JComponent getComponent() {
        return fPanel;
    }
}
