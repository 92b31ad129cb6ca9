package com.mathworks.mlwidgets.html;

import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocPageUrlBuilder;
import com.mathworks.html.AbstractLightweightBrowser;
import com.mathworks.html.BrowserHistoryNavigator;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlSourceReader;
import com.mathworks.html.Url;
import com.mathworks.html.UrlTransformer;
import com.mathworks.html.WebUrl;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.docconfig.LocalFileDocConfig;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

public class DummyLightweightBrowser extends AbstractLightweightBrowser {

    /**
     * Query parameter of web URLs that may carry a help page address to be resolved locally.
     */
    private static final String CONNECTOR_DOC_PARAMETER = "loadurl";
    
    private final JTextComponent fTextComponent;
    private final Component fComponent;
    /**
     * The last URL passed to load; it is null until the first load, so getCurrentLocation returns
     * null before then.
     */
    private Url fLastUrl;


    public static final String textName = "DummyLightweightBrowser.TextComponent";

    /**
     * Builds its own placeholder panel around a new text area; unlike the other constructor, it
     * does not set the text component's name.
     */
    public DummyLightweightBrowser() {
        JTextArea textArea = new JTextArea();
        fComponent = buildDummyPanel(textArea);
        fTextComponent = textArea;
    }

    /**
     * Uses the caller's component as it is and only writes loaded text into textComponent, which
     * is renamed to textName.
     */
    public DummyLightweightBrowser(Component component, JTextComponent textComponent) {
        fComponent = component;
        fTextComponent = textComponent;
        fTextComponent.setName(textName);
    }

    public String getCurrentLocation() {
        return fLastUrl == null ? null : fLastUrl.toString();
    }

    public String getHtmlText() {
        return fTextComponent.getText();
    }

    public Component getComponent() {
        return fComponent;
    }

    /**
     * Stateless view over the outer browser: no history is kept, so back, forward and reload do
     * nothing, and location and text calls go to the outer instance.
     */
    private class DummyLightweightBrowserNavigator implements BrowserHistoryNavigator {

        public boolean canGoBack() {
            return false;
        }

        public void goBack() {

        }

        public boolean canGoForward() {
            return false;
        }

        public void goForward() {

        }

        public void reload() {

        }

        public Url getCurrentLocation() {
            // Re-parses the string form of the last loaded URL instead of returning the stored Url
            // object.
            return Url.parseSilently(DummyLightweightBrowser.this.getCurrentLocation());
        }

        public void setHtmlText(final String text) {
            DummyLightweightBrowser.this.setHtmlText(text);
        }
    }

    /**
     * A new navigator is created on each call; it holds no state of its own, so every instance
     * behaves the same.
     */
    protected BrowserHistoryNavigator getBrowserHistoryNavigator() {
        return new DummyLightweightBrowserNavigator();
    }

    public void load(String url) {
        load(Url.parseSilently(url));
    }

    public void load(Url url) {
        // The URL is recorded before reading, so getCurrentLocation reports it even when readFile
        // yields only an error message.
        fLastUrl = url;
        setHtmlText(readFile(url));
    }

    private String readFile(final Url url) {
        UrlTransformer<String> transformer = new UrlTransformer<String>() {

            protected String transformWebUrl(final WebUrl webUrl) {
                // Only a loadurl value containing "static/help/" is resolved; for example, a
                // connector URL with loadurl=.../static/help/matlab/ref/plot.html is mapped
                // through the doc URL parser to a DocPage and read from the matching file under
                // the local doc root.
                final String parameter = webUrl.getParameterValue(CONNECTOR_DOC_PARAMETER);
                if (parameter != null && parameter.contains("static/help/")) {
                    try
                    {
                        final Url parse = Url.parse(parameter);
                        if (parse != null) {
                            // Resolve the connector URL to a filepath.
                            final DocPage resolve = DocCenterDocConfig.getInstance().
                                    getDocUrlParser().resolve(parse);
                            return HtmlSourceReader.getSource(DocPageUrlBuilder.buildFileUrl(
                                    new LocalFileDocConfig().getDocRoot(), resolve).toString());
                        }
                    }
                    catch (final MalformedURLException e)
                    {
                    }
                }
                // Reached for web URLs without a usable help parameter, when parsing returns null,
                // or after a MalformedURLException; the text then names the requested URL.
                return "No web access implemented in DummyHtmlComponent. " +
                        "Attempted to access: '" + url.toString() + "'.";
            }

            protected String transformFileUrl(final FileUrl fileUrl) {
                // Local files are read through HtmlSourceReader using the URL's string form.
                return HtmlSourceReader.getSource(fileUrl.toString());
            }

            protected String transformCustomProtocolUrl(final CustomProtocolUrl customProtocolUrl) {
                // Custom protocol URLs are not resolved; the displayed text is just the URL.
                return customProtocolUrl.toString();
            }
        };
        return transformer.transformUrl(url);
    }

    public void executeScript(String javaScript) {
        // Not implemented
    }

    public void dispose() {
        // Nothing to do
    }

    private void setHtmlText(final String text) {
        fTextComponent.setText(text);
    }

    /**
     * Same layout as DummyHtmlComponentPanelBuilder.buildDummyPanel, but the reset button also
     * calls LightweightBrowserBuilder.resetLightweightBrowserTypeSetting after removing the
     * preference.
     */
    private static Component buildDummyPanel(JTextArea area) {
        JPanel panel = new JPanel();
        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        MJMultilineLabel description = new MJMultilineLabel("" +
                "This panel is a mock implementation of an HTML rendering component, "+
                "typically used during testing.\n\n" +
                "To reset the preference that caused this mock "+
                "implementation to be used, run\n\n" +
                ">> com.mathworks.mlwidgets.html.HtmlComponentFactory.setDefaultType([]);\n\n" +
                "or press the button below.\n\n" +
                "");
        description.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(description);

        JButton button = new JButton("Reset the HTML rendering preference");
        button.setAlignmentX(Component.LEFT_ALIGNMENT);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Prefs.remove("HtmlComponent.DefaultType.R2014b");
                LightweightBrowserBuilder.resetLightweightBrowserTypeSetting();
            }
        });
        panel.add(button);

        JScrollPane scroller = new JScrollPane(area);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        panel.add(scroller);


        final int spacer = 15;

        layout.putConstraint(SpringLayout.EAST, description, -spacer, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.WEST, description, spacer, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, description, spacer, SpringLayout.NORTH, panel);

        layout.putConstraint(SpringLayout.WEST, button, spacer, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, button, spacer, SpringLayout.SOUTH, description);

        layout.putConstraint(SpringLayout.EAST, scroller, -spacer, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.WEST, scroller, spacer, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, scroller, spacer, SpringLayout.SOUTH, button);
        layout.putConstraint(SpringLayout.SOUTH, scroller, -spacer, SpringLayout.SOUTH, panel);

        // Fixed heights for the button (20) and the label (120) leave the rest of the panel's
        // height to the scroll pane.
        layout.getConstraints(button).setHeight(Spring.constant(20));
        layout.getConstraints(description).setHeight(Spring.constant(120));

        panel.validate();
        return panel;
    }


}
