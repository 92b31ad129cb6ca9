/*
 * Edits a property that holds a string array through a multi-line text area, with one entry per
 * line. The constructor builds the text area and fills it from the property's current value
 * through updateUI. It then wraps the area in a scroll pane of fixed height and adds it with a
 * use-default overlay, plus a default-value line when the property info has a default string.
 * Losing focus calls commitEdit, which splits the text at newlines into the property value, or
 * unsets the value when the text is empty. updateUI works the other way, joining the array with
 * newlines, or clearing the text for a DefaultValue.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.util.StringUtils;

import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Configurable view for string vectors.
 */
public class StringVectorView extends ConfigurablePropertyView {

    private final JTextArea fStringVectorTextArea;

    private static final Dimension MIN_SCROLL_PANE_SIZE = new Dimension(250, 100);
    /**
     * The width is unbounded so the pane can stretch sideways. The minimum and maximum heights are
     * both 100, so it never grows or shrinks vertically.
     */
    private static final Dimension MAX_SCROLL_PANE_SIZE = new Dimension(Integer.MAX_VALUE, 100);

    public StringVectorView(final Property property, final String name) {
        super(property);

        fStringVectorTextArea = createStringVectorTextArea(name);
        // This needs fStringVectorTextArea already assigned on the line above, otherwise updateUI
        // would dereference a null field.
        updateUI(getProperty().getValue());

        JScrollPane stringVectorTextAreaScrollPane = new MJScrollPane(fStringVectorTextArea);
        stringVectorTextAreaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        stringVectorTextAreaScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        stringVectorTextAreaScrollPane.setMinimumSize(MIN_SCROLL_PANE_SIZE);
        stringVectorTextAreaScrollPane.setMaximumSize(MAX_SCROLL_PANE_SIZE);
        stringVectorTextAreaScrollPane.setPreferredSize(MIN_SCROLL_PANE_SIZE);

        addLine(addUseDefaultOverlayDecorator(stringVectorTextAreaScrollPane,name),8);

        // Only include the default value indication if there is actually a string to display
        if (getProperty().getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }
    }

    public JTextArea getStringVectorTextArea() {
        return fStringVectorTextArea;
    }

    /**
     * Creates a JTextArea to view string vectors. The strings should appear on new lines.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private JTextArea createStringVectorTextArea(final String name) {

        MJTextArea stringVectorEditField = new MJTextArea();
        // Committing on focus loss means typed text reaches the property whenever focus leaves,
        // including through the Tab traversal keys set below.
        stringVectorEditField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commitEdit();
            }
        });
        
        // Customize default key bindings:
        // Tab and Ctrl+Tab move the focus forward, Shift+Tab moves it backward
		
		final Set forwardKeyStrokes;
		final KeyStroke commitAndTraverseForward = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
		final KeyStroke insertTab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK);
		forwardKeyStrokes = new HashSet();
		forwardKeyStrokes.add(commitAndTraverseForward);
		forwardKeyStrokes.add(insertTab);
		// Making plain Tab a forward traversal key means Tab leaves the area instead of typing a
		// tab character. Leaving the area also fires focusLost, which commits the edit.
		stringVectorEditField.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeyStrokes);

		final KeyStroke traverseBackwards = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK);
		final Set backwardsKeyStrokes = new HashSet();
		backwardsKeyStrokes.add(traverseBackwards);
		stringVectorEditField.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardsKeyStrokes);
        
        stringVectorEditField.addContextMenu(new GlassPaneTextContextMenu());
        
        stringVectorEditField.setName(name);

        return stringVectorEditField;
    }

    public void commitEdit() {
        final Property property = getProperty();

        String[] entries = null;
        // Empty text leaves entries null, so the property is unset rather than given an array.
        if (fStringVectorTextArea.getText().length() != 0) {
            entries = StringUtils.stringToArray(fStringVectorTextArea.getText(), "\n"); //$NON-NLS-1$
        }

        if (entries == null) {
            property.unsetValue();
        }
        else {
            property.setValue(entries);
        }
    }

    @Override
    public void updateUI(Object value) {
        // A DefaultValue is shown as empty text, which commitEdit turns back into unsetValue, so
        // the round trip keeps the property on its default.
        if (value instanceof DefaultValue) {
            fStringVectorTextArea.setText("");
        } else {
            // The assert only checks when assertions are enabled. Without them, a value that is
            // not a String[] fails with a ClassCastException at the cast below.
            assert value instanceof String[] : "StringVectorView can only handle string arrays."; //$NON-NLS-1$
            fStringVectorTextArea.setText(StringUtils.arrayToString((String[])value, "\n")); //$NON-NLS-1$
        }
    }

}
