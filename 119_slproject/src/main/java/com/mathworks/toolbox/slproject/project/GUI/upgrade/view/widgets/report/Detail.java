package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report;

import com.mathworks.toolbox.shared.computils.widgets.DonutChart;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;

import java.awt.Color;
import java.awt.Paint;
import java.util.Collections;

import javax.swing.JComponent;

/**
 * A {@link Detail} is a part of a check in the upgrade report. The {@link Detail} may
 * have children {@link Detail}.
 */
public class Detail {
    private final String fTitle;
    private final String fHTMLDescription;
    private final Paint fPaint;

    public Detail(final String title, final String HTMLDescription, final Paint paint) {
        fTitle = title;
        fHTMLDescription = HTMLDescription;
        fPaint = paint;
    }

    /**
     * The description defaults to an empty string, so the HTML getters never see null from this
     * constructor.
     */
    public Detail(final String title, final Paint paint) {
        this(title, "", paint);
    }

    public String getTitle() {
        return fTitle;
    }

    /**
     * A new chart component is built on every call, so the result can be placed in only one
     * parent.
     */
    public JComponent getStatus() {
        return getStatusIcon(fPaint);
    }

    /**
     * Get the description of the {@link Detail}, with the first line break tag replaced
     * by a new line.
     * @return Return the description of the {@link Detail}.
     */
    public String getHTMLDescription() {
        // Only the first "<br />" becomes a newline; later ones stay as tags.
        return workaroundForCheckHTMLRenderingInReport(fHTMLDescription);
    }

    /**
     * Get the description of the {@link Detail}, HTML code related to the description of
     * the {@link Detail} in order to make it compatible with HTML component used in the
     * widget, tags <html>, <head> and <body> are added to the string.
     * @return Return the description of the {@link Detail}.
     */
    public String getHTMLFormattedDescription() {
        final String htmlOpeningTag = "<html>\n<head>\n</head>\n<body>";
        final String htmlClosingTag = "\n</body>\n</html>";
        // The newlines in the wrapper are stripped too. For example, "a\n<p /><p>b" becomes
        // "<html><head></head><body>a b</body></html>".
        return workaroundForCheckHTMLRendering(htmlOpeningTag + fHTMLDescription
                + htmlClosingTag);
    }

    @Override
    public String toString() {
        return fTitle;
    }

    private static JComponent getStatusIcon(final Paint paint) {
        // A single value of 1.0 fills the whole ring with one paint, so the icon shows only a
        // status colour.
        final DonutChart statusIcon = new DonutChart(0.0,
                UpgradeWidgetUtils.UPGRADE_STATUS_ICON);
        statusIcon.setBorderColor(Color.WHITE);
        final double percentage = 1.0;
        statusIcon.setValues(Collections.singletonMap(paint, percentage));
        return statusIcon.getComponent();
    }

    /**
     * Remove every end of line from the HTML code and replace the first <p /><p> by a
     * white space.
     */
    private static String workaroundForCheckHTMLRendering(final String htmlString) {
        // Only "\n" is removed; a "\r" is kept. Only the first "<p /><p>" is replaced.
        return htmlString.replaceAll("\n", "").replaceFirst("<p /><p>", " ");
    }

    private static String workaroundForCheckHTMLRenderingInReport(
            final String htmlString) {
        return htmlString.replaceFirst("<br />", "\n");
    }
}
