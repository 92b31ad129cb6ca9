/*
 * Builds the panel shown when no project is open. It places a link, a bold title, a three-step
 * workflow header and a description in a white form, and centers that form in the panel. Clicking
 * the link checks that a new project file can be created in the current folder. If the check
 * succeeds, it creates and opens that project with the given target.
 */
package com.mathworks.toolbox.apps.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.fileutils.MatlabPath;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.Utils;
import com.mathworks.project.impl.model.Target;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Color;
import java.awt.Font;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class AppsNoProjectPanel extends MJPanel {

    /**
     * Both fonts are the system UI font scaled by 7/6, so a 12-point system font gives 14 points.
     */
    static final Font TEXT_FONT = FontUtils.getSystemUIFont().deriveFont((float)(FontUtils.getSystemUIFont().getSize() * 1.1666666666666667));
    static final Font BOLD_TEXT_FONT = FontUtils.getSystemUIFont().deriveFont(Font.BOLD, (float)(FontUtils.getSystemUIFont().getSize() * 1.1666666666666667));

    public AppsNoProjectPanel(final Target defaultTarget, String title, String description) {

        WorkflowHeader header = new WorkflowHeader();
        
       
        final MJPanel pickPanel = new MJPanel();
        final MJPanel describePanel = new MJPanel();
        final MJPanel packagePanel = new MJPanel();
                
        // The panes are added in workflow order: pick the main file, describe, then package.
        header.addPane(BuiltInResources.getString("apps.pickMainFile"), pickPanel);
        header.addPane(BuiltInResources.getString("apps.describe"), describePanel);
        header.addPane(BuiltInResources.getString("apps.package"), packagePanel);
 
        setName("panel.no.project.info");
        JComponent descriptionArea = getTextArea(TEXT_FONT, description);
        JComponent titleArea = getTextArea(BOLD_TEXT_FONT, title);
		HyperlinkTextLabel linkLabel = new HyperlinkTextLabel(BuiltInResources.getString("link.apps.noproject.error"), new HyperlinkTextLabel.HyperlinkHandler() {

            public void processHyperlink(String data) {
                // The name comes from the current folder at click time, not from when the panel
                // was built.
                File nextAutoProject = Utils.getNextAutoProject(MatlabPath.getCurrentDirectory());
                try {
                    // Force the creation to verify that the
                    // directory path is correct
                    if (nextAutoProject.createNewFile()) {
                        // The file is deleted only if this call created it. If it already existed,
                        // createNewFile returns false without throwing, and the flow still goes on
                        // to createAndOpen.
                        nextAutoProject.delete();
                    }                                                
                } catch (Exception e) {
                	// On any failure the error is shown, and no project is created or opened.
                	JOptionPane.showMessageDialog(AppsNoProjectPanel.this,
                	        nextAutoProject.getAbsolutePath() + "\n" + e.toString(), null, JOptionPane.ERROR_MESSAGE);
                	return;                                                                   
                }

                // Reached only when the creation check did not throw.
                ProjectGUI.getInstance().createAndOpen(nextAutoProject, defaultTarget);
            }

        }, false, "link.noproject.innerComponent", BuiltInResources.getString("link.apps.noproject.error"));
        linkLabel.getComponent().setName("link.noproject.deploytool"); 
        // Gives the link the text areas' background so it blends into the white form.
        linkLabel.getComponent().setBackground(descriptionArea.getBackground());
        linkLabel.setFont(TEXT_FONT);
        setOpaque(true);
        

        MJPanel formPanel = new MJPanel();
        // Columns 2 to 4 each stay between 145 and 200 dlu. Row 2 holds the link, row 3 the title,
        // the 30-dlu row 4 the header, and row 5 the description.
        formPanel.setLayout(new FormLayout(
                "5dlu,[145dlu,pref,200dlu],[145dlu,pref,200dlu],[145dlu,pref,200dlu], 5dlu",
                "5dlu, top:d:none, center:pref:none, 30dlu, center:pref:none,5dlu"));
        formPanel.setBackground(Color.WHITE);
        formPanel.setOpaque(true);

        CellConstraints constraints = new CellConstraints();
        formPanel.add(linkLabel.getComponent(), constraints.xyw(2, 2, 3));
        formPanel.add(titleArea, constraints.xyw(2, 3, 3));
        formPanel.add(header.getComponent(), constraints.xyw(2, 4, 3));
        // The three step panels share row 4 with the header, one per column, while the header
        // itself spans all three.
        formPanel.add(pickPanel, constraints.xy(2, 4));
        formPanel.add(describePanel, constraints.xy(3, 4));
        formPanel.add(packagePanel, constraints.xy(4, 4));
        formPanel.add(descriptionArea, constraints.xyw(2, 5, 3));

        // The growing outer rows and columns surround a single preferred-size cell, which keeps
        // the form centered as the panel resizes.
        setLayout(new FormLayout(
                         " left:d:grow, p,  right:d:grow",
                         "30dlu:grow, p, 30dlu:grow"));

        add(formPanel, new CellConstraints().xy(2, 2));
    }

    /**
     * Returns a read-only text area that wraps at word boundaries, so long titles and descriptions
     * reflow to the column width.
     */
    private static JComponent getTextArea(Font font, String text) {
    	MJTextArea linkArea = new MJTextArea(); 
        linkArea.setEditable(false);
        linkArea.setLineWrap(true);
        linkArea.setWrapStyleWord(true);
        linkArea.setFont(font);
        linkArea.setText(text);
        return linkArea;
    }
}
