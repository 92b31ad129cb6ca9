package com.mathworks.toolstrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** A tool set and a tab read from their definitions, shown on a toolstrip; clicks run the actions. */
class ToolstripJobTest {
    private final BlockingQueue<String> fRun = new LinkedBlockingQueue<>();

    @Test
    void tabShowsSectionsButtonsAndGalleryAndAClickRunsTheAction() throws Exception {
        File dir = new File("examples/toolstrip");
        DefaultToolstrip toolstrip = new DefaultToolstrip();
        TSToolSet toolSet = new TSToolSet(new TSToolSetContents(SimpleDOMUtils.read(new File(dir, "tools.xml").toURI().toURL())));
        for (String id : new String[] {"run", "stop", "verbose", "plot", "stairs", "bar"}) {
            Action action = new AbstractAction(id) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    fRun.add(id);
                }
            };
            toolSet.configureAndAdd(id, action);
            action.putValue(Action.LARGE_ICON_KEY, new ImageIcon(new java.awt.image.BufferedImage(24, 24, java.awt.image.BufferedImage.TYPE_INT_ARGB)));
        }
        ToolstripTab tab = TSFactory.createTab(
                new TSTabConfiguration(SimpleDOMUtils.read(new File(dir, "hometab.xml").toURI().toURL())), toolSet);
        JFrame frame = new JFrame("Toolstrip");
        try {
            SwingUtilities.invokeAndWait(() -> {
                toolstrip.getModel().add(tab);
                toolstrip.setCurrentTab("home");
                frame.add(toolstrip.getComponent(), BorderLayout.NORTH);
                frame.setBounds(0, 0, 900, 300);
                frame.setVisible(true);
            });
            Robot robot = new Robot();
            robot.waitForIdle();
            robot.delay(500);

            assertEquals("Home", tab.getAttribute(ToolstripTab.TITLE));
            assertEquals(2, tab.getModel().size());
            assertEquals("Code", tab.getModel().get("code").getAttribute(ToolstripSection.TITLE));
            List<AbstractButton> buttons = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> collect(tab.getComponent(), buttons));
            AbstractButton run = find(buttons, "Run");
            assertNotNull(run, "Run button shown");
            assertTrue(run.isShowing() && run instanceof TSButton);
            long galleryButtons = buttons.stream().filter(b -> b instanceof GalleryButton && b.isShowing()).count();
            assertEquals(3, galleryButtons, "gallery shows its three items");

            click(robot, run);
            assertEquals("run", fRun.poll(5, TimeUnit.SECONDS));
            AbstractButton stairs = buttons.stream().filter(b -> b instanceof GalleryButton
                    && "stairs".equalsIgnoreCase((String) b.getAction().getValue(Action.NAME))).findFirst().orElse(null);
            assertNotNull(stairs);
            click(robot, stairs);
            assertEquals("stairs", fRun.poll(5, TimeUnit.SECONDS));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void aToolAddedInCodeWithoutItsToolSetComesFromTheTabsToolSet() throws Exception {
        new DefaultToolstrip();
        TSToolSet toolSet = new TSToolSet(new TSToolSetContents(SimpleDOMUtils.read(new File("examples/toolstrip/tools.xml").toURI().toURL())));
        toolSet.configureAndAdd("stop", new AbstractAction("stop") {
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        TSTabConfiguration configuration = new TSTabConfiguration("code", "Code");
        configuration.addSection("run", "Run");
        configuration.addTool("run", new TSTabConfiguration.ToolParameters("stop"));
        ToolstripTab[] tab = new ToolstripTab[1];
        SwingUtilities.invokeAndWait(() -> tab[0] = TSFactory.createTab(configuration, toolSet));
        assertEquals(1, tab[0].getModel().size(), "the section shows its tool");
    }

    private static void click(Robot robot, Component c) throws Exception {
        Point[] p = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            p[0] = c.getLocationOnScreen();
            p[0].translate(c.getWidth() / 2, c.getHeight() / 2);
        });
        robot.mouseMove(p[0].x, p[0].y);
        robot.delay(100);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    private static void collect(Container c, List<AbstractButton> out) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton) {
                out.add((AbstractButton) child);
            }
            if (child instanceof Container) {
                collect((Container) child, out);
            }
        }
    }

    private static AbstractButton find(List<AbstractButton> buttons, String text) {
        return buttons.stream().filter(b -> text.equals(b.getText())).findFirst().orElse(null);
    }
}
