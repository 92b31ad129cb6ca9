/*
 * Slides a banner down from above the top edge of a figure's panel container and back up, by
 * moving its vertical position in small steps on a Swing timer. addPaneltoFigure parks the banner
 * fully hidden at y = -height and inserts it into the container. open restarts the slide downward
 * and close reverses it. Each tick moves the stored vertex and has the banner relocate itself,
 * stopping once the next step would leave the range from -height to 0.
 */
package com.mathworks.page.datamgr.utils;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class AnimatedFigureBanner {

    public int fIncrement = 1;
    public Timer fAnimationTimer;
    public FigurePeer fFigurePeer;
    public IFigureBanner fHostPanel;

    /**
     * Intel Mac hosts get the Swing-based banner; all other hosts get the AWT Panel one.
     */
    public AnimatedFigureBanner(MJPanel contentsPanel) {
        // create a panel that will host the displayPanel and be animated
        if (PlatformInfo.isIntelMac()) {
            fHostPanel = new JFigureBanner(contentsPanel);
        } else {
            fHostPanel = new FigureBanner(contentsPanel);
        }

        // Fires every 10 ms while running; the sign of fIncrement sets the direction of the slide.
        fAnimationTimer = new Timer(10, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                animate();
            }
        });
    }

    public IFigureBanner getHostPanel() {
        return fHostPanel;
    }

    private void animate() {
        Point vertex = fHostPanel.getVertex();

        // Example with height 30 while opening: y goes -30, -28, and so on up to 0; the next step
        // to 2 is out of range, so it is not applied and the timer stops with the banner at 0.
        vertex.y += fIncrement;
        // keep moving while the banner is between fully hidden and fully shown
        if (vertex.y >= -fHostPanel.getH() && vertex.y <= 0) {
            fHostPanel.setVertex(vertex);
            fHostPanel.autoLocate();
        } else {
            fAnimationTimer.stop();
        }
    }

    // open the display panel; the work is always done on the EDT
    public void open() {
        if (SwingUtilities.isEventDispatchThread()) {
            utOpen();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    utOpen();
                }
            });
        }
    }

    // this method is called on the EDT. CALL ONLY VIA open()
    private void utOpen() {
        Point vertex = fHostPanel.getVertex();

        // At 0 the banner is fully shown; any other position restarts the slide from fully hidden.
        if (vertex.y >= 0) {
                return;
        }

        vertex.y = -fHostPanel.getH();
        fHostPanel.setVertex(vertex);
        fIncrement = 2;
        fHostPanel.autoLocate();
        if (!fAnimationTimer.isRunning()) {
            fAnimationTimer.start();
        }
    }

    // close the display panel
    public void close() {
        Point vertex = fHostPanel.getVertex();

        // Only a position above -height skips the close; a banner resting exactly at -height still
        // starts the timer, whose first tick steps out of range and stops it.
        if (vertex.y < -fHostPanel.getH()) {
            return;
        }

        fIncrement = -2;

        if (!fAnimationTimer.isRunning()) {
            fAnimationTimer.start();
        }
    }

    public void addPaneltoFigure(final FigurePeer figPeer) {
        fFigurePeer = figPeer;
        Point vertex = fHostPanel.getVertex();
        vertex.y = -fHostPanel.getH();
        fHostPanel.setVertex(vertex);

        if (SwingUtilities.isEventDispatchThread()) {
            // Index 0 puts the banner first in the container, and AWT paints that component above
            // its siblings.
            figPeer.getFigurePanelContainer().add((Component)fHostPanel, 0);
            figPeer.validateFigure();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    figPeer.getFigurePanelContainer().add((Component)fHostPanel, 0);
                    figPeer.validateFigure();
                }
            });
        }
    }
}
