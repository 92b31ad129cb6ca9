package com.mathworks.ide.objectbrowser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.mathworks.services.ObjectRegistry;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The object browser's view follows its registry (run under Xvfb): registered objects get
 * cells, and a selection made in the registry is shown in the view.
 */
class ObjectViewTest {

    private static Object[] selectedAfterWorkers(ObjectView view, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (view.getSelectedObjects().length < count && System.currentTimeMillis() < end)
            Thread.sleep(50);
        return view.getSelectedObjects();
    }

    @Test
    void viewListsRegisteredObjectsAndFollowsTheRegistrySelection() throws Exception {
        ObjectRegistry registry = ObjectRegistry.getLayoutRegistry();
        ObjectView view = new ObjectView(registry);
        String figure = "figure 1", button = "push button";
        registry.register(new Object[] {figure, button}, null, -1, null, false);

        // The registration reaches the view through its workers; then select() picks its cell.
        long end = System.currentTimeMillis() + 10000;
        do {
            view.select(button);
        } while (view.getSelectedObjects().length == 0 && System.currentTimeMillis() < end
            && sleep());
        assertArrayEquals(new Object[] {button}, view.getSelectedObjects());

        registry.setSelected(new Object[] {figure}, true);
        Object[] selected = selectedAfterWorkers(view, 2);
        Arrays.sort(selected);
        assertArrayEquals(new Object[] {figure, button}, selected);
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(50);
        return true;
    }
}
