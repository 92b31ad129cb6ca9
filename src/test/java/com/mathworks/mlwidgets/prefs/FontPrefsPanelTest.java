package com.mathworks.mlwidgets.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.cmdwin.XCmdWndView;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.fonts.FontPicker;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > Preferences > Fonts (run under Xvfb): the panel shows the desktop's code and text fonts;
 * OK with nothing changed stores no font and tells no font listener; a code font picked there and
 * confirmed with OK becomes the desktop's code font, its listeners are told, and the Command Window,
 * which has no font of its own, shows it at once.
 */
class FontPrefsPanelTest {

    @Test
    void okWithNothingChangedStoresNoFontAndAPickedCodeFontBecomesTheDesktopFont(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        // OK with nothing changed stores no font and tells no font listener.
        int[] told = new int[1];
        FontPrefs.addCodeFontListener(f -> told[0]++);
        FontPrefs.addTextFontListener(f -> told[0]++);
        Frame[] dialog = new Frame[1];
        List<FontPicker> pickers = new ArrayList<>();
        openFonts(dialog, pickers);
        SwingUtilities.invokeAndWait(() -> ok(dialog[0]));
        assertEquals(0, told[0]);
        assertFalse(Prefs.exists("CodeFont"));

        openFonts(dialog, pickers);
        Font font = new Font(Font.SERIF, Font.BOLD, 14);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(FontPrefs.getCodeFont().getSize(), pickers.get(0).getSelectedFont().getSize());
            pickers.get(0).setSelectedFont(font);
            ok(dialog[0]);
        });
        assertEquals(14, FontPrefs.getCodeFont().getSize());
        assertTrue(FontPrefs.getCodeFont().isBold());
        assertEquals(1, told[0]); // the code font's listener, told of the new code font
        List<XCmdWndView> cmd = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> find(MLDesktop.getInstance().getMainFrame(), XCmdWndView.class, cmd));
        Font shown = cmd.get(0).getFont();
        assertEquals(font.getFamily(), shown.getFamily());
        assertEquals(14, shown.getSize());
        assertTrue(shown.isBold());
    }

    private static void openFonts(Frame[] dialog, List<FontPicker> pickers) throws Exception {
        SwingUtilities.invokeAndWait(() -> MLPrefsDialogServices.showPrefsDialog("Fonts"));
        pickers.clear();
        for (int i = 0; i < 100 && pickers.size() < 2; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "Preferences".equals(f.getTitle())) {
                    dialog[0] = f;
                    pickers.clear();
                    SwingUtilities.invokeAndWait(() -> collect(f, pickers));
                }
            }
        }
        assertEquals(2, pickers.size());
    }

    private static void ok(Frame dialog) {
        List<AbstractButton> ok = new ArrayList<>();
        buttons(dialog, ok);
        ok.stream().filter(b -> "Ok".equals(b.getText())).findFirst().get().doClick();
    }

    private static void collect(Container parent, List<FontPicker> found) {
        for (Component c : parent.getComponents()) {
            if (c instanceof FontPicker && c.isShowing()) {
                found.add((FontPicker) c);
            } else if (c instanceof Container) {
                collect((Container) c, found);
            }
        }
    }

    private static <T> void find(Container parent, Class<T> type, List<T> found) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Container) {
                find((Container) c, type, found);
            }
        }
    }

    private static void buttons(Container parent, List<AbstractButton> found) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton) {
                found.add((AbstractButton) c);
            }
            if (c instanceof Container) {
                buttons((Container) c, found);
            }
        }
    }
}
