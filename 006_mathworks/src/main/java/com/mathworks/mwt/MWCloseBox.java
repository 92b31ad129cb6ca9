/*
 * Wraps one image button in a panel with no layout manager, registers the button with the given
 * command center under a command id (-103 when none is given), and attaches a tooltip only when
 * the text is non-null. doLayout centres the button at its preferred size, and the panel's
 * preferred size is the button's own.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;

import java.awt.Dimension;
import java.awt.Rectangle;

public class MWCloseBox extends MWPanel {

    private static final int PREF_HEIGHT = 24;
    private static final String ICON_NAME = "/com/mathworks/mwt/resources/closebox.gif";
   
    private MWButton fButton;

    public MWCloseBox(MWCommandCenter mcc, int command,String toolTip) {
        this.setLayout(null);
        fButton = new MWButton( new MWImageResource(ICON_NAME));        
        fButton.setName("MWCloseBoxButton");
        mcc.addCommandSource(fButton,command); 
        if (toolTip != null) {
            // The tooltip area is the button's current bounds moved to the origin, so it is given
            // in the button's own coordinates rather than the panel's.
            Rectangle r = fButton.getBounds();
            r.y = 0;
            r.x = 0;
            new MWToolTip(fButton,toolTip,r); 
        }
        this.add(fButton);
    }
    
    public MWCloseBox(MWCommandCenter mcc, String toolTip) {
        this(mcc,-103,toolTip);
    }
    
    public MWCloseBox(MWCommandCenter mcc, int command) {
        this(mcc,command,null);
    }
    
    public MWCloseBox(MWCommandCenter mcc) {
        this(mcc, -103);        
    }
    
    public void setFocusBehavior(boolean focus) {
        fButton.setFocusBehavior(focus);
    }
    
    public void doLayout() {
      Dimension d = fButton.getPreferredSize();
      Dimension s = this.getSize();
      // Integer division rounds down: a 30-wide panel with a 16-wide button gives x = (30 - 16) /
      // 2 = 7.
      int x = (s.width - d.width) / 2;
      int y = (s.height - d.height) / 2;
      
      fButton.setLocation(x,y);
      fButton.setSize(fButton.getPreferredSize());
    }    
    
    public Dimension getPreferredSize() {
      return fButton.getPreferredSize();
    }

}
