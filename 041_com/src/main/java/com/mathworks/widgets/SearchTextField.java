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

    public SearchTextField() {
        fComponent.add(fTextField, BorderLayout.CENTER);
    }

    public SearchTextField(String text) {
        this();
        fTextField.setText(text);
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

    /** Told of each change of the text, of Enter (search) and of the text becoming empty. */
    public interface Listener {
        void search(String text);
        void searchTextChanged(String text);
        void searchCleared();
    }

    public void addSearchTextFieldListener(final Listener listener) {
        fTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changed(); }
            public void removeUpdate(DocumentEvent e) { changed(); }
            public void changedUpdate(DocumentEvent e) { changed(); }
            private void changed() {
                if (getSearchText().isEmpty()) {
                    listener.searchCleared();
                } else {
                    listener.searchTextChanged(getSearchText());
                }
            }
        });
        fTextField.addActionListener(e -> listener.search(getSearchText()));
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
