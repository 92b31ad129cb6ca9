package com.mathworks.toolbox.coder.nide.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CoderEditorApplicationImplTest {

    @Test
    void closingTheApplicationLeavesNoOpenEditors() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTextArea text = new JTextArea();
            EditorClient client = stub(EditorClient.class, text);
            CoderEditorApplicationImpl app =
                new CoderEditorApplicationImpl(stub(EditorIntegrationContext.class, text), store -> client);
            MemoryBackingStore store = new MemoryBackingStore("y = x + 1;", null);
            app.openEditor(store, null);
            assertEquals(1, app.getOpenEditors().size());

            app.closeNoPrompt();

            assertTrue(app.getOpenEditors().isEmpty(), "closed editors are still listed");
            assertNull(app.findEditor(store.getStorageLocation()));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, JTextArea text) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (method.getName().equals("equals")) {
                return proxy == args[0];
            }
            if (method.getName().equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            if (r.isInstance(text)) {
                return text;
            }
            return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0) : null;
        });
    }
}
