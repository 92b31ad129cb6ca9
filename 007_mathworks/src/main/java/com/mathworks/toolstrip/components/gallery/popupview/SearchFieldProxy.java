package com.mathworks.toolstrip.components.gallery.popupview;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The search field of a gallery popup: listeners hear each change of its text (search) and its
 * clearing (cancelled).
 */
class SearchFieldProxy {
    interface Listener {
        /** Enter pressed in the field. */
        void search(String text);

        void searchTextChanged(String text);

        void searchCleared();
    }

    private final JPanel fPanel = new JPanel(new BorderLayout());
    private final JTextField fField = new JTextField();
    private final List<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    SearchFieldProxy(String prompt) {
        fField.setToolTipText(prompt);
        fPanel.add(fField, BorderLayout.CENTER);
        fField.addActionListener(e -> {
            for (Listener listener : fListeners) {
                listener.search(fField.getText());
            }
        });
        fField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        });
    }

    private void changed() {
        String text = fField.getText();
        for (Listener listener : fListeners) {
            if (text.isEmpty()) {
                listener.searchCleared();
            } else {
                listener.searchTextChanged(text);
            }
        }
    }

    void addSearchTextFieldListener(Listener listener) {
        fListeners.add(listener);
    }

    JComponent getComponent() {
        return fPanel;
    }

    JTextComponent getTextComponent() {
        return fField;
    }

    String getSearchText() {
        return fField.getText();
    }

    void setSearchText(String text) {
        fField.setText(text);
    }

    void requestFocus() {
        fField.requestFocusInWindow();
    }
}
