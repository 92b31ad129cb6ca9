/*
 * Builds a fixed-layout announcement panel on a light blue background. It holds an icon on the
 * left, a heading, a wrapped message, a caller-supplied content component, an action button and a
 * close button at the top right. The caller's listeners are attached straight to the two buttons,
 * so the banner has no state of its own once it is built. getComponent returns the same panel
 * every time.
 */
package com.mathworks.widgets;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.LanguageUtils;
import com.mathworks.widgets.desk.DTTitleButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AnnouncementBanner implements ComponentBuilder
{
    private final JComponent fMessageBar;
    
    public AnnouncementBanner(final String heading, 
                              final String message, 
                              final JComponent content, 
                              final Icon bulbIcon,
                              final String actionButtonText,
                              final ActionListener actionButtonListener, 
                              final ActionListener closeButtonListener)
    {
        // colors
        final Color backgroundColor = new Color(232, 245, 255);
        // The foreground is set on both panels, but the heading label overrides it with
        // headerColor.
        final Color foregroundColor = Color.BLACK;
        final Color headerColor = new Color(6, 85, 149);
                
        // labels
        final Font ann_banner_heading_font = FontUtils.getSystemUIFont().deriveFont(LanguageUtils.isCJK()?Font.PLAIN:Font.BOLD, 14.0F);
        
        final MJLabel headingLabel = new MJLabel(heading);
        // The font is the system UI font at 14 points, plain for CJK languages and bold for all
        // others.
        headingLabel.setFont(ann_banner_heading_font);
        headingLabel.setForeground(headerColor);
        
        final MJMultilineLabel messageLabel = new MJMultilineLabel(message, true);
        messageLabel.setOpaque(false);
        // Measures the message as if it were drawn on one line, in the label's own font. The size
        // overrides below use this measurement to decide how widely the text wraps.
        final int messageWidth = messageLabel.getFontMetrics(messageLabel.getFont()).stringWidth(message);
        
        // The preferred and maximum width is half the single-line width plus 40 pixels, so a long
        // message wraps onto about two lines. For example, a message 600 pixels wide gives a width
        // of 300 + 40 = 340. The minimum width is fixed at 100 so the panel can still shrink.
        final MJPanel messagePanel = new MJPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                size.width = messageWidth/2+40;
                return size;
            }
            
            @Override
            public Dimension getMaximumSize() {
                Dimension size = super.getMaximumSize();
                size.width = messageWidth/2+40;
                return size;
            }
            
            @Override
            public Dimension getMinimumSize() {
                Dimension size = super.getMinimumSize();
                size.width = 100;
                return size;
            }
        };
        messagePanel.add(messageLabel, BorderLayout.CENTER);
        messagePanel.setBackground(backgroundColor);
        messagePanel.setForeground(foregroundColor);
                
        // action button
        final MJButton actionButton = new MJButton(actionButtonText);
        actionButton.addActionListener(actionButtonListener);
        // The name includes the button text, so banners with different actions get different
        // component names.
        actionButton.setName("Announcement Banner Action Button: " + actionButtonText);
        
        final JPanel actionButtonPanel = new JPanel(new BorderLayout());
        actionButtonPanel.add(actionButton, BorderLayout.CENTER);
        // Non-opaque so the banner's blue background shows behind the button. bottomRow relies on
        // the same setting.
        actionButtonPanel.setOpaque(false);
        
        // close button
        final DTTitleButton closeButton = new DTTitleButton(7);
        closeButton.addActionListener(closeButtonListener);
        closeButton.setName("Announcement Banner Close Button");
        
        // icon label
        final MJLabel iconLabel = new MJLabel(bulbIcon);
        
        // The three columns hold the content, a growing gap and the action button, which pushes
        // the button to the right edge while the content stays at its preferred width.
        final String colSpecs = "pref, pref:grow, pref";
        final String rowSpecs = "pref";
        final FormLayout bottomRowFormLayout = new FormLayout(colSpecs, rowSpecs);
        
        final JPanel bottomRow = new JPanel(bottomRowFormLayout);
        bottomRow.setOpaque(false);
        
        final CellConstraints cellConstraints = new CellConstraints();
        // The content is top-aligned so that a content component taller than the button still
        // starts level with it.
        bottomRow.add(content,cellConstraints.xy (1,1,CellConstraints.DEFAULT, CellConstraints.TOP));
        bottomRow.add(actionButtonPanel,cellConstraints.xy (3,1));
        
        // message bar
        final String colSpecs_bar = "10px, pref, 10px, default, 5px, pref:grow, pref, 10px";
        // The bar has 10-pixel outer margins. Column 2 holds the icon, column 4 the text, and
        // columns 6 and 7 give a growing gap with the close button at the right. Rows 2, 4 and 6
        // hold the heading, the message and the bottom row, separated by 10- and 5-pixel gaps.
        final String rowSpecs_bar = "10px, pref, 10px, pref, 5px, pref, 10px";
        final FormLayout formLayout_bar = new FormLayout(colSpecs_bar,rowSpecs_bar);
        
        fMessageBar = new JPanel(formLayout_bar);
        // The icon spans rows 2 to 6 and is centered vertically against the whole text block.
        fMessageBar.add(iconLabel,      cellConstraints.xywh(2, 2, 1, 5, CellConstraints.DEFAULT, CellConstraints.CENTER));
        fMessageBar.add(headingLabel,    cellConstraints.xy(4, 2));
        fMessageBar.add(messagePanel,   cellConstraints.xy(4, 4));
        // The bottom row spans columns 4 to 7, so the action button's right edge lines up under
        // the close button.
        fMessageBar.add(bottomRow, cellConstraints.xywh(4, 6, 4, 1));
        fMessageBar.add(closeButton,    cellConstraints.xy(7, 2, CellConstraints.RIGHT, CellConstraints.TOP));
        fMessageBar.setBackground(backgroundColor);
        fMessageBar.setForeground(foregroundColor);
        // Draws 1-pixel shadow lines only on the top and bottom edges. Inside them is padding of 3
        // pixels on the top, left and bottom and none on the right.
        fMessageBar.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 1, 0, SystemColor.controlShadow), 
            BorderFactory.createEmptyBorder(3, 3, 3, 0))); 
    }
    
    @Override
    public JComponent getComponent()
    {
        return fMessageBar;
    }
}
