package com.mathworks.toolbox.matlab.guide.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWTList;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GUIDE's quick start dialog (076): the templates of the engine's template list, the default
 * group's shown with the first one's preview; OK with saving off picks the selected template.
 */
class QuickStartPanelTest {

    @Test
    void listsTheDefaultGroupsTemplatesAndOkPicksTheSelectedOne(@TempDir Path root) throws Exception {
        Path guide = Files.createDirectories(root.resolve("toolbox/matlab/guide"));
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", guide.resolve("blank.png").toFile());
        Files.writeString(guide.resolve("templateinfo.xml"), "<templates default=\"1\">"
                + "<group name=\"Old\"><template name=\"Old one\" file=\"old\"/></group>"
                + "<group name=\"GUIDE templates\"><template name=\"Blank GUI (Default)\" file=\"blank\" preview=\"blank.png\"/>"
                + "<template name=\"GUI with Uicontrols\" file=\"controls\"/></group></templates>");
        System.setProperty("host.root", root.toString());
        NativeMatlab.startEngine(false);

        QuickStartPanel panel = QuickStartPanel.create(QuickStartPanel.sNew);
        Frame frame = new Frame();
        EventQueue.invokeAndWait(() -> {
            frame.add(panel);
            frame.setSize(640, 460);
            frame.setVisible(true);
            panel.initSelection();
        });
        try {
            MWTList list = onEdt(() -> find(panel, MWTList.class)).get(0);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getRows(); i++)
                names.add(list.getItemString(list.getFirstItem() + i));
            assertEquals(List.of("Blank GUI (Default)", "GUI with Uicontrols"), names);
            assertNotNull(onEdt(() -> find(panel, MWImageCanvas.class)).get(0).getImage());

            MWButton ok = onEdt(() -> find(panel, MWButton.class)).stream().filter(b -> "OK".equals(b.getLabel())).findFirst().get();
            EventQueue.invokeAndWait(() -> {
                ok.dispatchEvent(new MouseEvent(ok, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
                ok.dispatchEvent(new MouseEvent(ok, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
            });
            Object result = panel.getResult();
            java.lang.reflect.Method file = result.getClass().getMethod("getTemplateFileName");
            file.setAccessible(true);
            assertEquals(guide.resolve("blank").toString(), file.invoke(result));
        } finally {
            EventQueue.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void savesIntoAFolderThatAlreadyHoldsATempdirFolder(@TempDir Path root) throws Exception {
        Path guide = Files.createDirectories(root.resolve("toolbox/matlab/guide"));
        Files.writeString(guide.resolve("templateinfo.xml"), "<templates default=\"0\">"
                + "<group name=\"GUIDE templates\"><template name=\"Blank GUI (Default)\" file=\"blank\"/></group></templates>");
        System.setProperty("host.root", root.toString());
        NativeMatlab.startEngine(false);
        Path work = Files.createDirectories(root.resolve("work"));
        Files.createDirectories(work.resolve("tempdir"));
        String destination = work.resolve("mygui.fig").toString();

        QuickStartPanel panel = QuickStartPanel.create(QuickStartPanel.sNew);
        CountDownLatch dismissed = new CountDownLatch(1);
        panel.getCallback().addListener(args -> dismissed.countDown());
        EventQueue.invokeLater(() -> panel.validateDestinationFile("OK", "blank", destination, true));
        try {
            assertTrue(dismissed.await(20, TimeUnit.SECONDS), "the save was refused");
            Object result = panel.getResult();
            java.lang.reflect.Method file = result.getClass().getMethod("getDestFileName");
            file.setAccessible(true);
            assertEquals(destination, file.invoke(result));
        } finally {
            // A refused save leaves its alert open; it is closed so the run can end.
            EventQueue.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    w.dispose();
            });
        }
    }

    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
