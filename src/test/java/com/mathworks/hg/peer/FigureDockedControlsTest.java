package com.mathworks.hg.peer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.hg.peer.ui.UIPanelPeer;
import com.mathworks.hg.peer.ui.borders.EtchedBorderWithThickness;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import host.Graphics;
import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Figure window (under Xvfb): the host makes a docked figure with a tool bar, uicontrols and a
 * uipanel; it sits in the desktop's Figures group, each control and the panel are shown where
 * their Positions put them, the panel with its titled etched border, and the user's clicks (on a
 * control, on the tool bar's push tool) reach the figure's properties and the engine.
 */
class FigureDockedControlsTest {

    @Test
    void dockedFigureShowsItsControlsAndTheirActionsReachTheEngine(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, false, false);

        Graphics.Handle fig = Graphics.figure("Name", "Controls", "WindowStyle", "docked");
        Graphics.Handle tools = Graphics.uitoolbar(fig);
        Graphics.Handle tool = Graphics.uipushtool(tools, "ClickedCallback", "disp('tool')");
        String[] styles = { "pushbutton", "togglebutton", "radiobutton", "checkbox", "edit", "popupmenu", "listbox" };
        Graphics.Handle[] controls = new Graphics.Handle[styles.length];
        for (int i = 0; i < styles.length; i++)
            controls[i] = Graphics.uicontrol(fig, "Style", styles[i], "String", "a|b", "Position",
                    new double[] { 20 + 100 * i, 30, 90, 40 }, "Callback", "disp(" + i + ")");
        Graphics.Handle panel = Graphics.uipanel(fig, "Title", "Options", "BorderWidth", 3, "Position", new double[] { 20, 100, 200, 120 });
        List<MouseEvent> panelPresses = new ArrayList<MouseEvent>();
        ((UIPanelPeer) panel.peer).addUicomponentButtonListener(panelPresses::add);
        FigurePeer peer = (FigurePeer) fig.peer;
        SwingUtilities.invokeAndWait(() -> { });

        SwingUtilities.invokeAndWait(() -> {
            assertTrue(peer.isWindowDocked());
            assertEquals("Figures", peer.getGroupName());
            Component container = peer.getFigurePanelContainer();
            assertTrue(SwingUtilities.isDescendingFrom(container, desktop.getMainFrame()));
            for (int i = 0; i < styles.length; i++) {
                Component c = ((AbstractUicontrolPeer) controls[i].peer).getComponentPeer();
                assertTrue(c.isShowing(), styles[i]);
                // left at 20 and bottom at 30 (from 1) with height 40: the top is 69 px above the
                // figure's lower edge (a popup keeps its top and takes its own height)
                assertEquals(19 + 100 * i, c.getParent().getX(), styles[i]);
                assertEquals(container.getHeight() - 69, c.getParent().getY(), styles[i]);
            }
            // the panel: left at 20, bottom at 100, height 120, under a titled etched border 3 px thick
            JComponent decorated = ((UIPanelPeer) panel.peer).getPrintableComponent();
            assertTrue(decorated.isShowing());
            assertEquals(19, decorated.getParent().getX());
            assertEquals(container.getHeight() - 219, decorated.getParent().getY());
            TitledBorder border = (TitledBorder) decorated.getBorder();
            assertEquals("Options", border.getTitle());
            assertEquals(3, ((EtchedBorderWithThickness) border.getBorder()).getThickness());
            // a press in the panel reaches its button listener, at the point on the screen
            Component area = decorated.getComponent(0);
            area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 7, 1, false, MouseEvent.BUTTON1));
            assertEquals(1, panelPresses.size());
            Point onScreen = area.getLocationOnScreen();
            assertEquals(new Point(onScreen.x + 5, onScreen.y + 7), panelPresses.get(0).getPoint());
            ((AbstractButton) ((AbstractUicontrolPeer) controls[0].peer).getComponentPeer()).doClick();
            ((AbstractButton) ((AbstractUicontrolPeer) controls[3].peer).getComponentPeer()).doClick();
            ((AbstractToolbuttonPeer) tool.peer).fAbstractButton.doClick();
        });
        assertEquals(1.0, Graphics.get(controls[3], "Value"));
        for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("disp(3)"); i++)
            Thread.sleep(100);
        assertTrue(NativeMatlab.evaluated().contains("disp(0)"));
        assertTrue(NativeMatlab.evaluated().contains("disp(3)"));
        for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("disp('tool')"); i++)
            Thread.sleep(100);
        assertTrue(NativeMatlab.evaluated().contains("disp('tool')"));
    }
}
