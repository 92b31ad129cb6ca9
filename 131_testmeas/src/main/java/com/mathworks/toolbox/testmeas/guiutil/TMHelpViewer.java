/*
 * Wraps a HelpPanel in a scrolling panel that can be shown in a lazily created frame or moved into
 * a dialog. One shared instance comes from getInstance(), and independent ones from
 * getNewInstance(). update() loads help content and remembers a title, which addToFrame() and
 * addToDialog() apply when they show the panel. addToDialog() copies a visible frame's position
 * and size and then hides that frame, so the panel appears to switch from frame to dialog in
 * place.
 */
package com.mathworks.toolbox.testmeas.guiutil;

import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TMHelpViewer extends JPanel {
    
    private static final long serialVersionUID = 1L;

    // Singleton instance
    private static TMHelpViewer viewer = null;
    
    // For displaying Help Browser
    private HelpPanel helpView;

    // For showing help window as a frame
    private MJFrame jframe;
    
    // For showing help window as a dialog
    private MJDialog dialog;
    /**
     * Hidden owner frame for the dialog; its location places the dialog when no help frame is
     * visible.
     */
    private MJFrame dialogFrame;
    
    // Help topic
    private String frameTitle;
        
    private TMHelpViewer() {
        layoutPanel();
    }
    
    public static TMHelpViewer getInstance() {
        // Created on first call and reused afterwards; callers that need a separate viewer use
        // getNewInstance().
        if(viewer == null) {
            viewer = new TMHelpViewer();
        }
        return viewer;
    }
    
    public static TMHelpViewer getNewInstance() {
        return new TMHelpViewer();
    }
    
    private void layoutPanel() {
        setLayout(new BorderLayout(0, 0));
        helpView = new HelpPanel();
        helpView.setName("Help Area");
        JScrollPane sp = new JScrollPane(helpView);
        sp.setBorder(BorderFactory.createLoweredBevelBorder());
        add(sp, BorderLayout.CENTER);
    }
    
    /**
     * Shows a help page by map key and topic path; only the frame's title is updated at once,
     * while the dialog gets the new title on the next addToDialog().
     */
    public void update(String mapKey, String help, String frameTitle) {
        
        helpView.showHelpPage(mapKey, help);
        this.frameTitle = frameTitle;
        if(jframe != null) {
            jframe.setTitle(this.frameTitle);
        }
    }
    
    /**
     * Same as the other update, but shows the given HTML text directly instead of a help page.
     */
    public void update(String helpText, String frameTitle) {
    	helpView.setHtmlText(helpText);
        this.frameTitle = frameTitle;
        if(jframe != null) {
            jframe.setTitle(this.frameTitle);
        }
    }
    
    public void addToFrame() {        
        if(jframe == null) {
            jframe = new MJFrame();
            jframe.setSize(600, 400);
        }
        // Adding the panel to this content pane takes it out of any dialog it was in, because a
        // Swing component has only one parent.
        jframe.getContentPane().add(this);
        jframe.setTitle(frameTitle);
        jframe.setVisible(true);
    }

    public void addToDialog() {        
        if(dialogFrame == null) {
            dialogFrame = new MJFrame();
            dialogFrame.setSize(600, 400);
        }
        if(dialog == null) {
            dialog = new MJDialog(dialogFrame, frameTitle, true);
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.setSize(600, 400);
        }
        // This moves the panel out of the help frame, which is why the frame is hidden below
        // instead of being left empty.
        dialog.getContentPane().add(this);
        // Only a visible frame is copied; otherwise the dialog keeps its own size and takes the
        // hidden owner frame's location.
        if(jframe != null && jframe.isVisible()) {
            Point p = jframe.getLocation();
            dialog.setLocation(p.x, p.y);
            dialogFrame.setSize(jframe.getSize());
            dialog.setSize(jframe.getSize());
        } else {
            Point p = dialogFrame.getLocation();
            dialog.setLocation(p.x, p.y);
        }
        dialog.setTitle(frameTitle);
        if(jframe != null) {
            jframe.setVisible(false);
        }
        dialog.setVisible(true);
    }
    
    public HelpPanel getHelpPanel() {
        return helpView;
    }
        
    /**
     * Demo entry point that loads one help page into a fresh viewer and shows it in its own
     * disposable frame.
     */
    public static void main(String[] args) {
        TMHelpViewer help = TMHelpViewer.getNewInstance();
        help.update("instrument", "instrcomm_csh\\instrcomm.html", "Instrcomm Help");
        // Test 1: Embed the HelpBrowser into the frame.
        MJFrame frame = new MJFrame();
        frame.setSize(600, 400);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(help);
        frame.setTitle("Instrcomm Help");
        frame.setVisible(true);
    }
    

}
