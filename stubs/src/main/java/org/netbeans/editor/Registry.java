package org.netbeans.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.text.JTextComponent;

/**
 * Stands in for the early NetBeans editor library's Registry: the documents and text components
 * of the editor library, and the last one activated.
 */
public class Registry {
    private static final Map<BaseDocument, Boolean> documents = new WeakHashMap<BaseDocument, Boolean>();
    private static final Map<JTextComponent, Boolean> components = new WeakHashMap<JTextComponent, Boolean>();
    private static java.lang.ref.WeakReference<JTextComponent> lastActive;

    private Registry() {
    }

    public static synchronized void addDocument(BaseDocument doc) {
        documents.put(doc, Boolean.TRUE);
    }

    public static synchronized void addComponent(JTextComponent c) {
        components.put(c, Boolean.TRUE);
    }

    public static synchronized void removeComponent(JTextComponent c) {
        components.remove(c);
        if (lastActive != null && lastActive.get() == c) lastActive = null;
    }

    /** Makes the component the most recently active one. */
    public static synchronized void activate(JTextComponent c) {
        components.put(c, Boolean.TRUE);
        lastActive = new java.lang.ref.WeakReference<JTextComponent>(c);
    }

    public static synchronized JTextComponent getMostActiveComponent() {
        return (lastActive == null) ? null : lastActive.get();
    }

    public static synchronized BaseDocument getMostActiveDocument() {
        JTextComponent c = getMostActiveComponent();
        return (c != null && c.getDocument() instanceof BaseDocument) ? (BaseDocument) c.getDocument() : null;
    }

    static synchronized List<JTextComponent> getComponents(BaseDocument doc) {
        List<JTextComponent> l = new ArrayList<JTextComponent>();
        for (JTextComponent c : components.keySet()) {
            if (c != null && c.getDocument() == doc) l.add(c);
        }
        return l;
    }
}
