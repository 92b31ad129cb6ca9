package com.mathworks.toolbox.distcomp.admincenter;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: the Admin Center's File > Change Base Port... shows its note whole, and refuses a base port
 * out of range (70000) with its message, which its error handler logs.
 */
class ChangeBaseportActionTest {

    @Test
    void outOfRangeBasePortIsRefusedWithItsMessage(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        List<LogRecord> logged = new CopyOnWriteArrayList<LogRecord>();
        com.mathworks.toolbox.distcomp.admincenter.services.action.PackageInfo.LOGGER.addHandler(new Handler() {
            public void publish(LogRecord record) {
                logged.add(record);
            }
            public void flush() {
            }
            public void close() {
            }
        });
        AdminCenter.main(new String[0]);
        Frame frame = null;
        for (int i = 0; i < 150 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) if (f.isShowing() && "Admin Center".equals(f.getTitle())) frame = f;
        }
        assertNotNull(frame);
        Window intro = await("introDialog");
        SwingUtilities.invokeAndWait(intro::dispose);
        Frame shown = frame;
        AtomicReference<JMenuItem> change = new AtomicReference<JMenuItem>();
        SwingUtilities.invokeAndWait(() -> {
            for (int m = 0; m < ((javax.swing.JFrame) shown).getJMenuBar().getMenuCount(); m++) {
                javax.swing.JMenu menu = ((javax.swing.JFrame) shown).getJMenuBar().getMenu(m);
                for (int i = 0; i < menu.getItemCount(); i++)
                    if (menu.getItem(i) != null && "Change Base Port...".equals(menu.getItem(i).getText())) change.set(menu.getItem(i));
            }
        });
        assertNotNull(change.get());
        SwingUtilities.invokeLater(change.get()::doClick);
        Window dialog = await("changeBaseportDialog");
        AtomicReference<String> cut = new AtomicReference<String>();
        AtomicReference<AbstractButton> ok = new AtomicReference<AbstractButton>();
        SwingUtilities.invokeAndWait(() -> {
            // Every one-line label of the fixed-size dialog shows its whole text (the HTML ones wrap).
            Container content = ((javax.swing.JDialog) dialog).getContentPane();
            for (JLabel label : labels(dialog, new java.util.ArrayList<JLabel>())) {
                java.awt.Rectangle shownAt = SwingUtilities.convertRectangle(label.getParent(), label.getBounds(), content);
                if (!label.getText().startsWith("<html>") && (label.getWidth() < label.getPreferredSize().width
                        || shownAt.x + label.getPreferredSize().width > content.getWidth())) cut.set(label.getText());
            }
            AbstractButton useDefault = find(dialog, AbstractButton.class, "defaultCheckbox");
            if (useDefault.isSelected()) useDefault.doClick();
            find(dialog, JTextField.class, "valueField").setText("70000");
            ok.set(find(dialog, AbstractButton.class, "okayButton"));
        });
        assertTrue(cut.get() == null, "cut: " + cut.get());
        SwingUtilities.invokeLater(ok.get()::doClick);
        String message = null;
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(100);
            for (LogRecord r : logged) if (r.getThrown() != null) message = r.getThrown().getMessage();
        }
        assertNotNull(message, "no refusal logged");
        assertTrue(message.endsWith("The base port 70000 is out of range: it must be from 1 to 65530."), message);
    }

    @Test
    void emptyBasePortIsRefusedWithAMessage(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        List<Window> before = java.util.Arrays.asList(Window.getWindows());
        AdminCenter.main(new String[0]);
        Window intro = await("introDialog");
        SwingUtilities.invokeAndWait(intro::dispose);
        AtomicReference<JMenuItem> change = new AtomicReference<JMenuItem>();
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) if (f.isShowing() && !before.contains(f) && "Admin Center".equals(f.getTitle())) {
                javax.swing.JMenuBar bar = ((javax.swing.JFrame) f).getJMenuBar();
                for (int m = 0; m < bar.getMenuCount(); m++)
                    for (int i = 0; i < bar.getMenu(m).getItemCount(); i++)
                        if (bar.getMenu(m).getItem(i) != null && "Change Base Port...".equals(bar.getMenu(m).getItem(i).getText())) change.set(bar.getMenu(m).getItem(i));
            }
        });
        assertNotNull(change.get());
        SwingUtilities.invokeLater(change.get()::doClick);
        Window dialog = await("changeBaseportDialog");
        AtomicReference<AbstractButton> ok = new AtomicReference<AbstractButton>();
        SwingUtilities.invokeAndWait(() -> {
            AbstractButton useDefault = find(dialog, AbstractButton.class, "defaultCheckbox");
            if (useDefault.isSelected()) useDefault.doClick();
            find(dialog, JTextField.class, "valueField").setText("");
            ok.set(find(dialog, AbstractButton.class, "okayButton"));
        });
        SwingUtilities.invokeLater(ok.get()::doClick);
        AtomicReference<Window> message = new AtomicReference<Window>();
        for (int i = 0; i < 100 && message.get() == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof javax.swing.JDialog && w.isShowing() && "Change Base Port".equals(((Dialog) w).getTitle())
                            && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) message.set(w);
            });
        }
        assertNotNull(message.get(), "no message for the empty base port");
        SwingUtilities.invokeAndWait(message.get()::dispose);
    }

    private static Window await(String name) throws Exception {
        AtomicReference<Window> found = new AtomicReference<Window>();
        for (int i = 0; i < 100 && found.get() == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing() && name.equals(w.getName())) found.set(w);
            });
        }
        assertNotNull(found.get(), name);
        return found.get();
    }

    private static List<JLabel> labels(Component c, List<JLabel> into) {
        if (c instanceof JLabel) into.add((JLabel) c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) labels(child, into);
        return into;
    }

    private static <T> T find(Component c, Class<T> type, String name) {
        if (type.isInstance(c) && name.equals(c.getName())) return type.cast(c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) {
            T found = find(child, type, name);
            if (found != null) return found;
        }
        return null;
    }
}
