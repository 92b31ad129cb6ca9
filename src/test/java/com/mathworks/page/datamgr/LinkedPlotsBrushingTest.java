package com.mathworks.page.datamgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.hg.peer.ToolbarPeer;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.page.datamgr.brushing.ModeButton;
import com.mathworks.page.datamgr.brushing.NewVarDisambiguationDialog;
import com.mathworks.page.datamgr.linkedplots.LinkPlotPanel;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import host.Graphics;
import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Data brushing and linked plots (under Xvfb), as the host's brush and linkdata code use them on a
 * docked figure: the brushing button goes after the named tool of the figure's tool bar, and the
 * linked plot banner without data sources offers its "fix it" link, whose click asks the engine for
 * the data source dialog. A colour chosen from the brush button's drop-down is the brush colour, and
 * the button shows it.
 */
class LinkedPlotsBrushingTest {

    @Test
    void brushButtonJoinsTheToolBarAndTheLinkBannerAsksTheEngineForSources(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        Graphics.Handle fig = Graphics.figure("Name", "Linked", "WindowStyle", "docked");
        Graphics.Handle tools = Graphics.uitoolbar(fig);
        Graphics.uipushtool(tools, "TooltipString", "Zoom", "ClickedCallback", "disp('zoom')");
        Graphics.uipushtool(tools, "TooltipString", "Pan", "ClickedCallback", "disp('pan')");

        ModeButton brush = new ModeButton();
        ModeButton.moveButton((ToolbarPeer) tools.peer, brush, "Zoom");
        LinkPlotPanel link = new LinkPlotPanel();
        link.initialize(new ChartObjectProxyFactory.SeriesProxy[0], new boolean[0], true);
        link.setNoLinkState(1);
        link.addLinkPlotPanel((FigurePeer) fig.peer, fig);
        link.open();
        SwingUtilities.invokeAndWait(() -> { });
        Thread.sleep(500);

        SwingUtilities.invokeAndWait(() -> {
            Container bar = brush.getParent();
            assertNotNull(bar);
            Component[] items = bar.getComponents();
            int zoom = -1;
            for (int i = 0; i < items.length; i++)
                if (items[i] instanceof AbstractButton && "Zoom".equals(((AbstractButton) items[i]).getToolTipText()))
                    zoom = i;
            assertTrue(zoom >= 0);
            assertEquals(brush, items[zoom + 1]);
            assertEquals(Color.red, brush.getSelectedColor());

            Component label = find(((FigurePeer) fig.peer).getFigurePanelContainer(), "LinkPlotPanel:fixitLabel");
            assertNotNull(label);
            assertTrue(label.isShowing());
            label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false));
        });
        for (int i = 0; i < 50 && !asked(); i++)
            Thread.sleep(100);
        assertTrue(asked(), NativeMatlab.evaluated().toString());

        // the drop-down's blue swatch (its icon's colour) becomes the brush colour
        List<Object> heard = new CopyOnWriteArrayList<Object>();
        brush.addPropertyChangeListener("selectedColor", e -> heard.add(e.getNewValue()));
        SwingUtilities.invokeAndWait(() -> {
            brush.setPopupMenuVisible(true);
            JMenuItem blue = null;
            for (Component c : brush.getPopupMenu().getComponents()) {
                BufferedImage swatch = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                if (c instanceof JMenuItem && ((JMenuItem) c).getIcon() != null) {
                    ((JMenuItem) c).getIcon().paintIcon(c, swatch.getGraphics(), 0, 0);
                    if (swatch.getRGB(6, 6) == Color.blue.getRGB())
                        blue = (JMenuItem) c;
                }
            }
            assertNotNull(blue);
            blue.doClick();
        });
        assertEquals(Color.blue, brush.getSelectedColor());
        assertEquals(List.of(Color.blue), heard);
        SwingUtilities.invokeAndWait(() -> {
            BufferedImage shown = new BufferedImage(brush.getBounds().width, brush.getBounds().height,
                    BufferedImage.TYPE_INT_RGB);
            brush.paint(shown.getGraphics());
            int blue = 0;
            for (int y = 0; y < shown.getHeight(); y++)
                for (int x = 0; x < shown.getWidth(); x++)
                    if (shown.getRGB(x, y) == Color.blue.getRGB())
                        blue++;
            assertTrue(blue > 0, "the button shows the blue brush colour");
        });
    }

    @Test
    void newVariableDialogWithoutSourcesShowsTheVariablePicker(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> {
            NewVarDisambiguationDialog dialog = new NewVarDisambiguationDialog((MJFrame) null);
            assertTrue(SwingUtilities.isDescendingFrom(dialog.getVariableComboBox(), dialog));
            dialog.dispose();
        });
    }

    private static boolean asked() {
        synchronized (NativeMatlab.evaluated()) {
            for (String line : NativeMatlab.evaluated())
                if (line.contains("datamanager.sourceDialogBuilder"))
                    return true;
        }
        return false;
    }

    private static Component find(Component c, String name) {
        if (name.equals(c.getName()))
            return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, name);
                if (found != null)
                    return found;
            }
        return null;
    }
}
