package com.mathworks.widgets;

import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.matchers.MatcherEditor;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import java.awt.BorderLayout;
import javax.swing.JComponent;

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
