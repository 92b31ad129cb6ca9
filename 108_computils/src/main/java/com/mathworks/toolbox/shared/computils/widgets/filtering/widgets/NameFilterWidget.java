/*
 * Provides a named text field that builds a file-name filter from the whole current text on every
 * document edit and hands it to each registered listener. Listeners sit in a copy-on-write list
 * and are called on whichever thread edits the document. Emptying the field reports null instead
 * of a filter.
 */
package com.mathworks.toolbox.shared.computils.widgets.filtering.widgets;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.filtering.filters.FileNameFilter;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameFilterWidget<S, E extends Exception> implements ComponentBuilder {

    private final JTextField fSearchTextEditor;
    private final Collection<Listener<S, E>> fListeners;

    public interface Listener<S, E extends Exception> {

        void filterChanged(Filter<File, S, E> filter);
    }

    public NameFilterWidget() {
        fSearchTextEditor = new MJTextField();
        fSearchTextEditor.setName("filter.dialog.nameTextField");
        fListeners = new CopyOnWriteArrayList<Listener<S, E>>();

        // The document listener is attached in the constructor, so edits are reported from the
        // first change; edits made before any addListener call notify nobody.
        handleEdits();
    }

    private void handleEdits() {

        fSearchTextEditor.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent documentEvent) {
                broadcastChange();
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent) {
                broadcastChange();
            }

            @Override
            public void changedUpdate(DocumentEvent documentEvent) {
                broadcastChange();
            }
        });
    }

    private void broadcastChange() {
        final String searchText = fSearchTextEditor.getText();
        final Filter<File, S, E> nameFilter;
        // An empty field yields null rather than a filter, so deleting the last character sends
        // every listener null.
        if (searchText.isEmpty()) {
            nameFilter = null;
        } else {
            nameFilter = new FileNameFilter<S, E>(searchText);
        }

        for (Listener l : fListeners) {
            l.filterChanged(nameFilter);
        }
    }

    public void addListener(Listener<S, E> l) {
        fListeners.add(l);
    }

    @Override
    public JComponent getComponent() {
        return fSearchTextEditor;
    }
}
