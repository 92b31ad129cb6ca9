package com.mathworks.toolbox.images;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.bean.UDDObject;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * The image viewer's window (run under Xvfb), made as the host makes it on an image model that
 * opens at 100%: it opens showing the whole image, and its magnification box zooms the image; a typed
 * text that is no number keeps the magnification.
 */
class ImageFrameTest {

    @Test
    void windowOpensAndItsMagnificationBoxZooms() throws Exception {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("name", "shapes");
        p.put("minvalue", 0.0);
        p.put("maxvalue", 255.0);
        p.put("allintegers", true);
        p.put("displayblack", 0.0);
        p.put("displaywhite", 255.0);
        p.put("scalerangemin", 0.0);
        p.put("scalerangemax", 255.0);
        p.put("classtype", "uint8");
        p.put("imagetype", "truecolor");
        p.put("width", 200.0);
        p.put("height", 150.0);
        p.put("magnification", "100");
        BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.blue);
        g.fillRect(40, 30, 60, 40);
        g.dispose();
        ImageModel model = new ImageModel(new UDDObject(p), image);

        AtomicReference<ImageFrame> frame = new AtomicReference<ImageFrame>();
        SwingUtilities.invokeAndWait(() -> {
            frame.set(new ImageFrame(model));
            frame.get().setVisible(true);
        });
        try {
            MagnificationComboBox box = onEdt(() -> find(frame.get().getContentPane(), MagnificationComboBox.class));
            ImagePanel panel = onEdt(() -> find(frame.get().getContentPane(), ImagePanel.class));
            waitFor(() -> panel.isShowing() && panel.getScreenPerImagePixel() == 1.0);
            assertEquals("100%", onEdt(() -> box.getEditor().getItem()));
            // the whole image shows at 100%
            java.awt.Dimension view = onEdt(() -> frame.get().getScrollPane().getViewport().getExtentSize());
            assertTrue(view.width >= 200 && view.height >= 150, view.toString());

            SwingUtilities.invokeAndWait(() -> box.setSelectedItem("200%"));
            waitFor(() -> panel.getScreenPerImagePixel() == 2.0);
            assertEquals(400, onEdt(() -> panel.getPreferredSize().width));

            JTextField editor = onEdt(() -> (JTextField) box.getEditor().getEditorComponent());
            SwingUtilities.invokeAndWait(() -> {
                editor.setText("abc");
                editor.postActionEvent();
            });
            waitFor(() -> "200%".equals(box.getEditor().getItem()));
            assertEquals(2.0, onEdt(() -> panel.getScreenPerImagePixel()));

            SwingUtilities.invokeAndWait(() -> {
                editor.setText("50");
                editor.postActionEvent();
            });
            waitFor(() -> panel.getScreenPerImagePixel() == 0.5);
        } finally {
            SwingUtilities.invokeAndWait(() -> frame.get().dispose());
        }
    }

    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T found = find(k, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        AtomicReference<T> value = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                value.set(read.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return value.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }
}
