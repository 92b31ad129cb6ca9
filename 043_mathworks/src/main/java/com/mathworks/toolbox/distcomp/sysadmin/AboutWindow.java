/*
 * Builds an undecorated "about" box that stacks resource-text labels vertically with fixed gaps
 * and pins the logo label to the bottom. It frames the content with a black line and 12 pixels of
 * padding, sizes itself to 400 by 300, and centres over the parent. The window disposes of itself
 * on a click anywhere inside it or as soon as it stops being the active window.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

class AboutWindow extends MJFrame
{
    public AboutWindow(MJFrame parent)
    {
        {
            // With no title bar or frame controls, the click and deactivation listeners below are
            // what close this window.
            setUndecorated(true);

            MJLabel topLabel = new MJLabel(ResourceStatics.sRes.getString("about.header"));
            topLabel.setFont(topLabel.getFont().deriveFont(20f));
            // Capping the maximum at the preferred size stops the vertical BoxLayout from
            // stretching the label across the frame width. The same cap is applied to every label
            // here.
            topLabel.setMaximumSize(topLabel.getPreferredSize());

            // The HTML wrapper makes the label render the resource blurb as an italic,
            // left-aligned paragraph.
            String carefullyFormattedAnchor = "<html><p align=\"left\"><i>" + ResourceStatics.sRes.getString("about.blurb") + "</i></p></html>";
            MJLabel secondLabel = new MJLabel(carefullyFormattedAnchor);
            secondLabel.setMaximumSize(secondLabel.getPreferredSize());

            MJLabel copyrightLabel = new MJLabel(ResourceStatics.sRes.getString("about.copyright"));
            copyrightLabel.setFont(copyrightLabel.getFont().deriveFont(10f));
            copyrightLabel.setMaximumSize(copyrightLabel.getPreferredSize());

            ImageIcon icon = ApplicationIcon.MATLAB_32x32.getIcon();
            MJLabel thirdLabel = new MJLabel(ResourceStatics.sRes.getString("about.mathworks"),
                                             icon,
                                             SwingConstants.LEFT);
            thirdLabel.setFont(thirdLabel.getFont().deriveFont(16f));
            thirdLabel.setMaximumSize(thirdLabel.getPreferredSize());

            // JFrame.setLayout forwards to the content pane, so BoxLayout must target the content
            // pane itself; targeting the frame would make BoxLayout reject the container it lays
            // out.
            setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

            add(topLabel);
            add(Box.createRigidArea(new Dimension(0, 12)));
            add(secondLabel);
            add(Box.createRigidArea(new Dimension(0, 24)));
            add(copyrightLabel);
            add(Box.createRigidArea(new Dimension(0, 12)));
            // The glue takes up all remaining height of the 300-pixel window, so the last label
            // sits at the bottom edge.
            add(Box.createVerticalGlue());
            add(thirdLabel);

            // The cast relies on the content pane being a JComponent so it can carry a border.
            JComponent p = (JComponent)getContentPane();
            LineBorder lb = new LineBorder(Color.BLACK);
            EmptyBorder eb = new EmptyBorder(12, 12, 12, 12);
            // CompoundBorder puts the black line outside and the 12-pixel empty padding inside it.
            p.setBorder(new CompoundBorder(lb, eb));

            Component p1 = getGlassPane();
            // A visible glass pane lies over the whole content, so its listener receives clicks
            // wherever they land, including on the labels.
            p1.setVisible(true);
            p1.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e)
                    {
                        dispose();
                    }
                });

            addWindowListener(new WindowAdapter() {
                    // Clicking another window or switching applications deactivates this one and
                    // disposes of it.
                    public void windowDeactivated(WindowEvent windowEvent)
                    {
                        dispose();
                    }
                });

            setSize(400, 300);
            // A null parent would centre the window on the screen instead.
            setLocationRelativeTo(parent);
        }
    }
}
