package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The key bindings that one bindings file gives, in file order. The file has the form of the
 * key binding sets: a root tag holding Context tags (attribute id), each holding Action tags
 * (attribute id) with Stroke and Sequence children. The stream is read in full while the
 * collection is built.
 */
public class KeyBindingCollection {
    private final List fBindings = new ArrayList();

    public KeyBindingCollection(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("No key bindings stream");
        }
        SimpleElement top;
        try {
            top = KeyBindingReaderUtils.getTopElement(in, "KeyBindings");
        } catch (ReadWriteException e) {
            throw new IOException(e.getMessage());
        }
        SimpleNodeList contexts = top.getElementsByTagName(KeyBindingReaderUtils.CONTEXT_TAG);
        for (int c = 0; c < contexts.getLength(); c++) {
            SimpleElement context = (SimpleElement) contexts.item(c);
            String contextName = context.getAttribute(KeyBindingReaderUtils.ID_ATTRIBUTE);
            SimpleNodeList actions = context.getChildNodes();
            for (int a = 0; a < actions.getLength(); a++) {
                SimpleElement action = (SimpleElement) actions.item(a);
                if (action == null || !action.getNodeName().equals(KeyBindingReaderUtils.ACTION_TAG)) {
                    continue;
                }
                KeyBinding binding = new KeyBinding(action.getAttribute(KeyBindingReaderUtils.ID_ATTRIBUTE),
                                                    contextName);
                List strokes = KeyBindingReaderUtils.createKeyBindings(action, true);
                for (Iterator it = strokes.iterator(); it.hasNext(); ) {
                    KeyStrokeList list = (KeyStrokeList) it.next();
                    if (list.isMultiStroke()) {
                        binding.fStrokeList.add(new ArrayList(list.getKeyStrokes()));
                    } else {
                        binding.fStrokeList.add(list.getKeyStrokes().get(0));
                    }
                }
                fBindings.add(binding);
            }
        }
    }

    public int size() {
        return fBindings.size();
    }

    public KeyBinding get(int index) {
        return (KeyBinding) fBindings.get(index);
    }

    public KeyBinding[] getAll() {
        return (KeyBinding[]) fBindings.toArray(new KeyBinding[fBindings.size()]);
    }
}
