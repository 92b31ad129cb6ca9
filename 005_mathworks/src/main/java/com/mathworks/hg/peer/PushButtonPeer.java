package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PushButtonPeer extends AbstractButtonPeer {
    private int fValue = 0;

    public PushButtonPeer() {
        fType = 0;
    }

    public void createComponent() {
        assert(SwingUtilities.isEventDispatchThread());
        
        // Left and right insets are always 1, whatever the UI reports. Top and bottom keep the
        // UI's values.
        fComponent = fAbstractButton = new MJButton() {
            public Insets getInsets() {
                Insets i = super.getInsets();
                return new Insets(i.top, 1, i.bottom, 1);
            }

            // When fEnable is not 1, events skip normal Swing handling and go to doProcessEvent
            // instead.
            public void processEvent(AWTEvent e) {
                if (fEnable == 1) {
                    super.processEvent(e);
                }
                else {
                	doProcessEvent(e);
                }
            }

            // Hack to ensure the correct UI gets loaded for the LaF
            // set by the application. On windows platforms in background
            // compatibility mode, we use the classic LaF.
            public void updateUI() {
                // The look-and-feel is matched by exact class name, so a subclass of one of these
                // falls through to super.updateUI.
                LookAndFeel laf = UIManager.getLookAndFeel();
                String lafClass = laf.getClass().getName();
                if (lafClass.equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
                    setUI(new HGMotifButtonUI());
                } else if (lafClass.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel") && 
                           fParentFigure.getUIControlBackgroundCompatibilityMode() == 1) {
                    setUI(new HGWindowsButtonUI());
                } else if (lafClass.equals("apple.laf.AquaLookAndFeel") && 
                        fParentFigure.getUIControlBackgroundCompatibilityMode() == 1) {
                    setUI(new HGMotifButtonUI());
                } else {
                    super.updateUI();
                }
            }
        };
        // Be sure these are set to the default values.
        fAbstractButton.setHorizontalAlignment(SwingConstants.CENTER);
        fAbstractButton.setHorizontalTextPosition(SwingConstants.CENTER);
        fAbstractButton.setVerticalTextPosition(SwingConstants.CENTER);
        // Buttons should NOT be default capable here.
        ((MJButton)fAbstractButton).setDefaultCapable(false);
        // Disable automatic mnemonics
    	((MJButton)fAbstractButton).setAutoMnemonicEnabled(false);
        if (PlatformInfo.isMacintosh()) {
            // Turn off opaqueness on Mac.
            fAbstractButton.setOpaque(false);
        }
    }
        
    /**
     * A push button always reports the value 1.0, whatever fValue holds.
     */
    protected double[] doGetValue() {
      return new double[]{ 1.0 };
    }
    
    /**
     * Motif UI whose pressed state looks the same as its normal state.
     */
    public class HGMotifButtonUI extends com.sun.java.swing.plaf.motif.MotifButtonUI {
        protected void paintButtonPressed(Graphics g, AbstractButton b) {
                // the pressed state is not painted
        }
    }

    public class HGWindowsButtonUI extends com.sun.java.swing.plaf.windows.WindowsButtonUI {
        public void paint(Graphics g, JComponent c) {
            // The look-and-feel is switched in UIManager for every paint. Any exception is printed
            // and not rethrown.
            try {
                // Temporarily switch to the classic LaF, do the paint, then switch back.
                LookAndFeel saved = UIManager.getLookAndFeel();
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
                super.paint(g, c);
                UIManager.setLookAndFeel(saved);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
