package com.mathworks.toolbox.reqmgt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Menu;
import java.awt.MenuBar;
import org.junit.jupiter.api.Test;

/** The requirements browser opens in its window with the menus of its settings bundle. */
class ReqMgtWindowTest {

    @Test
    void browserOpensWithItsMenus() {
        final ReqMgtWindow frame = new ReqMgtWindow();
        try {
            frame.setProjectViewer(RequirementBrowser.createBrowser("OTHERS"));
            final MenuBar bar = frame.getMenuBar();
            assertEquals(4, bar.getMenuCount());
            final Menu requirements = bar.getMenu(1);
            assertEquals("Requirements", requirements.getLabel());
            assertEquals("Synchronize", requirements.getItem(4).getLabel());
        } finally {
            frame.dispose();
        }
    }
}
