/*
 * Builds a color split toolbar button with the brushing icon and red as both the selected and last
 * selected color. setState and moveButton run their work straight away on the event dispatch
 * thread and otherwise queue it there with invokeLater. moveButton rebuilds the toolbar so the
 * brush button follows the button whose tooltip matches, with a small separator after it.
 */
package com.mathworks.page.datamgr.brushing;

import com.jidesoft.combobox.JideColorSplitButton;
import com.mathworks.hg.peer.ToolbarPeer;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/*******************************************************************************
 * This class defines a JButton Component for brushing.
 */

public class ModeButton extends JideColorSplitButton {

    public ModeButton(){
        super(new ImageIcon(ModeButton.class.getResource("/com/mathworks/page/datamgr/resources/brushing.gif")));
        this.setButtonStyle(2);
        this.setMargin(new Insets(3, 3, 3, 0));
        this.setSelectedColor(Color.red);
        this.setLastSelectedColor(Color.red);
    }
    /**
     * Reports 5 pixels less than the laid-out width, so a 30-pixel button answers 25.
     */
    public int getWidth(){
        return super.getWidth()-5;
    }
    
    public void setState(final boolean b){
        // if you have to update gui on GUI thread
        if (SwingUtilities.isEventDispatchThread()){
            setButtonSelected(b);
        }else { 
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setButtonSelected(b);
                }
            });
         }
    }
    private static void utmoveButton(final ToolbarPeer tbPeer, final ModeButton brushBtn, final String previosTooltip){
        MJToolBar bar=tbPeer.getComponentPeer();
        // The components are captured before removeAll so they can be re-added in their old order.
        Component[] tbComps=bar.getComponents();
        bar.removeAll();
        for (int i=0;i<tbComps.length;i++){
            if (tbComps[i] instanceof AbstractButton && previosTooltip.equals(((AbstractButton) tbComps[i]).getToolTipText())){
                bar.add(tbComps[i]);
                bar.add(brushBtn); 
                bar.addSeparator(new Dimension(2,21));
            } 
            else if (tbComps[i]!=brushBtn){
                bar.add(tbComps[i]);
            }
        }
        // Needed because the children changed after the last layout.
        bar.revalidate();
        bar.repaint();    
    }


    public static void moveButton(final ToolbarPeer tbPeer, final ModeButton brushBtn, final String previosTooltip){
        if (SwingUtilities.isEventDispatchThread()) {
            utmoveButton(tbPeer, brushBtn, previosTooltip);
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    utmoveButton(tbPeer, brushBtn, previosTooltip);
                }
            });
        }       
    }
}
