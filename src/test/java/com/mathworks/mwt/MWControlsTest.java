package com.mathworks.mwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The older toolkit's controls (run under Xvfb): the splitter, the frame proxy, the color popup and
 * the tab strip.
 */
class MWControlsTest {

    @Test
    void splitterTakesItsSecondPaneAsFirst() throws Exception {
        EventQueue.invokeAndWait(() -> {
            MWPanel first = new MWPanel();
            MWPanel second = new MWPanel();
            MWSplitter splitter = new MWSplitter(first, second);
            splitter.setFirstComponent(second);
            assertSame(second, splitter.getFirstComponent());
        });
    }

    @Test
    void frameProxyDropsItsToolbar() throws Exception {
        MWFrameProxy proxy = new MWFrameProxy(null, "Proxy");
        try {
            EventQueue.invokeAndWait(() -> {
                proxy.realizeStandaloneFrame();
                proxy.setToolbar(new MWToolbar());
                proxy.setToolbar(null);
                assertEquals(null, proxy.getToolbar());
            });
        } finally {
            EventQueue.invokeAndWait(proxy::dispose);
        }
    }

    @Test
    void colorPopupWithNoColorsHasASize() throws Exception {
        EventQueue.invokeAndWait(() -> {
            Dimension d = new MWColorPopup().getPreferredSize();
            assertTrue(d.width > 0 && d.height > 0);
        });
    }

    @Test
    void removingATabBeforeTheSelectedOneKeepsItSelected() throws Exception {
        EventQueue.invokeAndWait(() -> {
            MWTab tabs = new MWTab();
            tabs.addItem("One");
            tabs.addItem("Two");
            tabs.addItem("Three");
            tabs.select(1);
            tabs.remove(0);
            assertEquals("Two", tabs.getItem(tabs.getSelectedIndex()));
        });
    }

    @Test
    void sliderWithMinimumRaisedToItsMaximumPaints() throws Exception {
        EventQueue.invokeAndWait(() -> {
            MWSlider slider = new MWSlider(MWSlider.HORIZONTAL, 50, 0, 100);
            slider.setSize(200, 20);
            slider.setMinimum(100);
            BufferedImage image = new BufferedImage(200, 20, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            slider.paint(g);
            g.dispose();
            assertEquals(100, slider.getValue());
        });
    }

    @Test
    void clickInTheLeftHalfOfAHorizontalSpinnerDecrements() throws Exception {
        EventQueue.invokeAndWait(() -> {
            MWSpinner spinner = new MWSpinner();
            spinner.setOrientation(MWSpinner.HORIZONTAL);
            spinner.setSize(40, 16);
            spinner.setValue(5);
            BufferedImage image = new BufferedImage(40, 16, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            spinner.paint(g);
            g.dispose();
            spinner.dispatchEvent(new MouseEvent(spinner, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 15, 8, 1, false));
            spinner.dispatchEvent(new MouseEvent(spinner, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 15, 8, 1, false));
            assertEquals(4, spinner.getValue());
        });
    }

    @Test
    void componentAddedWithAFloatingNameReadFromTextFloats() throws Exception {
        EventQueue.invokeAndWait(() -> {
            MWBorderLayout layout = new MWBorderLayout();
            MWPanel panel = new MWPanel(layout);
            String region = new StringBuilder("Float").append("ing").toString();
            panel.add(new MWLabel("Tip"), region);
            assertEquals(1, layout.getFloaterCount());
        });
    }

    @Test
    void movingOverARemovedToolLeavesTheTipAlone() throws Exception {
        EventQueue.invokeAndWait(() -> {
            MWPanel panel = new MWPanel();
            MWLabel tool = new MWLabel("Tool");
            panel.add(tool);
            MWToolTip2 tip = new MWToolTip2(panel);
            tip.addTool(tool, "Tip");
            tip.removeTool(tool);
            tool.dispatchEvent(new MouseEvent(tool, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 5, 5, 0, false));
            assertEquals(false, tip.isToolTipVisible());
        });
    }

    @Test
    void scrollbarWhoseRangeStopsBeingEmptyIsRepaintedWhole() throws Exception {
        EventQueue.invokeAndWait(() -> {
            boolean[] whole = new boolean[1];
            MWScrollbar bar = new MWScrollbar(MWScrollbar.VERTICAL) {
                public void repaint() { whole[0] = true; }
            };
            bar.setValues(0, 1, 0, 0);
            whole[0] = false;
            bar.setValues(0, 1, 0, 10);
            assertTrue(whole[0]);
        });
    }

    @Test
    void collapseKeyWithNothingSelectedKeepsTheTopRow() throws Exception {
        EventQueue.invokeAndWait(() -> {
            MWTList list = new MWTList(false, true);
            list.setSize(200, 100);
            list.add("One");
            list.add("Two");
            BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            list.bufferedPaint(g);
            list.keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
            list.bufferedPaint(g);
            g.dispose();
            assertEquals(0, list.getTopItem());
        });
    }
}
