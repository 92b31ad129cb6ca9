package com.mathworks.widgets;

import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.matchers.MatcherEditor;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A search field: a text field whose text filters a list as the user types. The component's
 * first child is the text field.
 */
public class SearchTextField {
    private final MJTextField fTextField = new MJTextField();
    private final MJPanel fComponent = new MJPanel(new BorderLayout());

    private final List<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    public SearchTextField() {
        fComponent.add(fTextField, BorderLayout.CENTER);
        fTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireTextChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                fireTextChanged();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        fTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (Listener listener : fListeners) {
                    listener.search(fTextField.getText());
                }
            }
        });
    }

    /** A search field that starts with the given text. */
    public SearchTextField(String text) {
        this();
        fTextField.setText(text);
    }

    /** The hint the field shows while it is empty. */
    public void setPromptText(String promptText) {
        fTextField.setToolTipText(promptText);
    }

    public void addSearchTextFieldListener(Listener listener) {
        fListeners.add(listener);
    }

    public void removeSearchTextFieldListener(Listener listener) {
        fListeners.remove(listener);
    }

    private void fireTextChanged() {
        String text = fTextField.getText();
        for (Listener listener : fListeners) {
            listener.searchTextChanged(text);
            if (text.isEmpty()) {
                listener.searchCleared();
            }
        }
    }

    /** Hears the field: each change of its text, its clearing, and Enter (a search of its text). */
    public interface Listener {
        void search(String searchText);

        void searchTextChanged(String searchText);

        void searchCleared();
    }

    /** The customizer fills the menu that a right click on the field shows (search options). */
    public SearchTextField(String text, final PopupMenuCustomizer customizer) {
        this(text);
        fTextField.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { showMenu(e); }
            public void mouseReleased(MouseEvent e) { showMenu(e); }
            private void showMenu(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JPopupMenu menu = new JPopupMenu();
                    customizer.customize(menu);
                    menu.show(fTextField, e.getX(), e.getY());
                }
            }
        });
    }

    public String getSearchText() {
        return fTextField.getText();
    }

    /** Escape hands the focus on from the field. */
    public void enableFocusRelinquishing() {
        fTextField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    fTextField.transferFocus();
                }
            }
        });
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public void requestFocus() {
        fTextField.requestFocus();
    }

    /** A matcher that keeps the elements whose filter strings contain the typed text. */
    public <E> MatcherEditor<E> createTextComponentMatcherEditor(TextFilterator<E> filterator) {
        return new TextComponentMatcherEditor<E>(fTextField, filterator);
    }
}
