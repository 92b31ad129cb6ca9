/*
 * Builds a static introduction page for an overview location: a centered title and subtitle, an
 * image, bulleted purpose and requirement lists, and a further-reading paragraph, all taken from
 * localized resource strings. Each text block is an HTML string shown in its own label, and the
 * labels are stacked top to bottom in a vertical BoxLayout with glue before the last paragraph.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.sysadmin.navigation.OverviewLocation;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.border.EmptyBorder;

/**
 * Adds nothing to its base pane beyond the overridden createMainPanel; the location goes straight
 * to the superclass constructor.
 */
public class OverviewView extends BrowseViewPane<OverviewLocation> {

    public OverviewView(OverviewLocation location) {
        super(location);
    }

    @Override
    protected MJPanel createMainPanel() {
        // A fresh panel is built on each call, so no components are shared between calls.
        MJPanel mainPanel = new MJPanel();

        //builds a fairly standard overview page with some images and text

        //Header
        StringBuffer headerString = new StringBuffer();
        // Swing renders label text as HTML when it begins with <html>, which gives the heading
        // sizes and centering below.
        headerString.append("<html><body><h2 align=\"center\">").append(ResourceStatics.sRes.getString("intro.header.1"));
        headerString.append("</h2><h3 align=\"center\">").append(ResourceStatics.sRes.getString("intro.header.2"));
        headerString.append("</h3><p align=\"justified\">");

        //Purpose
        StringBuffer purposeString = new StringBuffer();
        // The colon after each section title is appended here in code, not taken from the resource
        // strings.
        purposeString.append("<html><body>").append(ResourceStatics.sRes.getString("intro.purposes")).append(":<ul>");
        purposeString.append("<li>").append(ResourceStatics.sRes.getString("intro.purpose.1")).append("</li>");
        purposeString.append("<li>").append(ResourceStatics.sRes.getString("intro.purpose.2")).append("</li>");
        purposeString.append("<li>").append(ResourceStatics.sRes.getString("intro.purpose.3")).append("</li>");
        purposeString.append("<li>").append(ResourceStatics.sRes.getString("intro.purpose.4")).append("</li>");
        purposeString.append("</ul><p>").append(ResourceStatics.sRes.getString("intro.requirements"));
        purposeString.append(":<ul>");
        purposeString.append("<li>").append(ResourceStatics.sRes.getString("intro.requirement.1")).append("</li>");
        purposeString.append("<li>").append(ResourceStatics.sRes.getString("intro.requirement.2")).append("</li>");
        purposeString.append("</ul></body></html>");

        // The path has no leading slash, so getResource resolves it relative to this class's
        // package directory.
        ImageIcon overviewImg = new ImageIcon(getClass().getResource("resources/overview400.png"));

        //further reading
        StringBuffer furtherReading = new StringBuffer();
        // The intro.furtherreading resource is used as a format pattern and receives two arguments
        // in order: the external help text, then the help menu name.
        furtherReading.append("<html><body><p align=\"justified\">").
                append(String.format(ResourceStatics.sRes.getString("intro.furtherreading"),
                                    ResourceStatics.sRes.getString("menu.help.external"),
                                    ResourceStatics.sRes.getString("menu.help.name"))).
                append("</p></body></html>");

        //Label containers
        MJLabel headerLabel = new MJLabel(headerString.toString());
        MJLabel imageLabel = new MJLabel(overviewImg);
        MJLabel purposeLabel = new MJLabel(purposeString.toString());
        MJLabel readingLabel = new MJLabel(furtherReading.toString());

        //Set alignments
        headerLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        imageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        purposeLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        readingLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        //Set max dimensions
        headerLabel.setMaximumSize(headerLabel.getPreferredSize());
        // Capping the two text labels at their preferred size stops the vertical BoxLayout from
        // stretching them; the image and reading labels are left uncapped.
        purposeLabel.setMaximumSize(purposeLabel.getPreferredSize());

        //Layout in box layout
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(headerLabel);
        mainPanel.add(imageLabel);
        mainPanel.add(purposeLabel);
        // The glue takes the spare height, pushing the further-reading paragraph toward the bottom
        // of the panel.
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(readingLabel);
        // A 12-pixel rigid area keeps the last paragraph off the bottom edge, matching the
        // 12-pixel side margins set by the border below.
        mainPanel.add(Box.createRigidArea(new Dimension(0,12)));
        mainPanel.setBorder(new EmptyBorder(0, 12, 0, 12));

        return mainPanel;
    }
}
