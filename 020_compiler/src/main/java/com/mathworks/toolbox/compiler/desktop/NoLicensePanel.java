/*
 * Builds a white, centered notice that the compiler has no license. It shows an error icon beside
 * a bold heading, then a description, the absolute form of the given path, and a link that opens a
 * help topic. A nested content panel stacks these rows, and that panel sits in the middle cell of
 * a three-by-three layout whose outer rows and columns grow. The constructor needs a non-null path
 * because it calls getAbsolutePath on it.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.HyperlinkMJLabel;
import com.mathworks.project.impl.desktop.DocumentHeaderPanel;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComponent;

public class NoLicensePanel extends MJPanel {
   /**
    * Every text row built through getTextPane uses this font. The 14-point size is scaled by
    * ResolutionUtils for the screen resolution.
    */
   static final Font TEXT_FONT = FontUtils.getSystemUIFont().deriveFont((float) ResolutionUtils.scaleSize(14));

   public NoLicensePanel(File recentPath) {
      CellConstraints cc = new CellConstraints();
      this.setName("panel.no.license.info");

      MJLabel noLicenseImage = new MJLabel(BuiltInResources.getScaledIcon("error_icon_24.png"));
      JComponent paneText = getTextPane(CompilerResourceUtils.getString("details.nolicense.error"));
      MJPanel pane = new MJPanel();
      pane.setLayout(new FormLayout("25dlu,2dlu,150dlu", "top:d:none"));
      pane.setBackground(Color.WHITE);
      pane.setOpaque(true);
      pane.add(noLicenseImage, cc.xy(1, 1));

      // Only the heading overrides the shared font: it becomes bold and uses a scaled size of 18
      // instead of 14.
      paneText.setFont(FontUtils.getSystemUIFont().deriveFont(Font.BOLD, ResolutionUtils.scaleSize(18)));
      pane.add(paneText, cc.xy(3, 1));
      JComponent paneTextDesc = getTextPane(CompilerResourceUtils.getString("details.nolicense.desc"));
      // The leading spaces indent the path beneath the description text.
      JComponent recentPathPane = getTextPane("    " + recentPath.getAbsolutePath());

      MouseAdapter listener = new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            // Opens the proj_moved topic from the compiler.map help map under the documentation
            // root.
            MLHelpServices.cshDisplayTopic(this, MLHelpServices.getDocRoot() + File.separator + "compiler" + File.separator
                  + "compiler.map", "proj_moved");
         }
      };
      
      HyperlinkMJLabel learnMoreAboutApps = new HyperlinkMJLabel(CompilerResourceUtils.getString("details.nolicense.link"), listener,
            "link.nolicense.deploytool");

      this.setOpaque(true);
      DocumentHeaderPanel dHeaderPanel = new DocumentHeaderPanel(BuiltInResources.getString("link.noproject.error.msg"));
      // The header text is painted in the header's own background color, so the message blends
      // into the header band.
      dHeaderPanel.setTextColor(dHeaderPanel.getBackground());

      MJPanel contentHolder = new MJPanel();
      // Row 1 holds the header and takes extra height. Rows 3, 5, 6 and 8 hold the icon pane,
      // description, path and link, with fixed 10dlu gaps in rows 2, 4, 7 and 9.
      contentHolder.setLayout(new FormLayout("5dlu, 10dlu, 400dlu, 10dlu",
            "fill:pref:grow, 10dlu, top:d:none,  10dlu, top:d:none, top:d:none,  10dlu, center:pref:none, 10dlu"));
      contentHolder.setBackground(Color.WHITE);
      contentHolder.setOpaque(true);
      // The header spans all four columns, the icon pane spans columns 2 and 3, and each text row
      // sits in the 400dlu column 3.
      contentHolder.add(dHeaderPanel, cc.xyw(1, 1, 4));
      contentHolder.add(pane, cc.xyw(2, 3, 2));

      contentHolder.add(paneTextDesc, cc.xy(3, 5));
      contentHolder.add(recentPathPane, cc.xy(3, 6));
      contentHolder.add(learnMoreAboutApps, cc.xy(3, 8));
      // The side columns and outer rows grow to share leftover space, which keeps the content
      // holder at its preferred size in the middle.
      this.setLayout(new FormLayout(" left:d:grow, p,  right:d:grow", "30dlu:grow, p, 30dlu:grow"));
      this.add(contentHolder, new CellConstraints().xy(2, 2));

   }

   private static JComponent getTextPane(String description) {
      MJLabel pane = new MJLabel();
      pane.setText(description);
      pane.setFont(TEXT_FONT);
      return pane;
   }

}
