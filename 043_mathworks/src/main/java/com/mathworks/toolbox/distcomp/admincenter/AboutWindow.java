package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

class AboutWindow extends MJDialog {
   public AboutWindow(MJFrame frame) {
      super(frame, ResourceStatics.sRes.getString("about.title"), true);
      this.setResizable(false);
      // Closing this modal dialog releases it instead of just hiding it.
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      MJLabel headerLabel = new MJLabel(ResourceStatics.sRes.getString("about.header"));
      headerLabel.setFont(headerLabel.getFont().deriveFont(20.0F));
      // Capping each label's maximum size at its preferred size stops BoxLayout from stretching
      // the label wider than its text.
      headerLabel.setMaximumSize(headerLabel.getPreferredSize());
      // The HTML wrapper makes the label show the blurb in italics and aligned left.
      String blurbHtml = "<html><p align=\"left\"><i>" + ResourceStatics.sRes.getString("about.blurb") + "</i></p></html>";
      MJLabel blurbLabel = new MJLabel(blurbHtml);
      blurbLabel.setMaximumSize(blurbLabel.getPreferredSize());
      MJLabel copyrightLabel = new MJLabel(ResourceStatics.sRes.getString("about.copyright"));
      copyrightLabel.setFont(copyrightLabel.getFont().deriveFont(10.0F));
      copyrightLabel.setMaximumSize(copyrightLabel.getPreferredSize());
      ImageIcon icon = ApplicationIcon.MATLAB_32x32.getIcon();
      MJLabel companyLabel = new MJLabel(ResourceStatics.sRes.getString("about.mathworks"), icon, MJLabel.LEFT);
      companyLabel.setFont(companyLabel.getFont().deriveFont(16.0F));
      companyLabel.setMaximumSize(companyLabel.getPreferredSize());
      // The labels stack top to bottom in the order they are added.
      this.setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
      this.add(headerLabel);
      this.add(Box.createRigidArea(new Dimension(0, 12)));
      this.add(blurbLabel);
      this.add(Box.createRigidArea(new Dimension(0, 24)));
      this.add(copyrightLabel);
      this.add(Box.createRigidArea(new Dimension(0, 12)));
      // The glue takes any spare height, so the company line sits at the bottom edge while the
      // other labels stay at the top.
      this.add(Box.createVerticalGlue());
      this.add(companyLabel);
      ((JComponent)this.getContentPane()).setBorder(new CompoundBorder(new LineBorder(Color.BLACK), new EmptyBorder(12, 12, 12, 12)));
      this.setSize(400, 300);
      // Centring comes after setSize, so it uses the final 400 by 300 size.
      this.setLocationRelativeTo(frame);
      this.setName("aboutWindow");
   }
}
