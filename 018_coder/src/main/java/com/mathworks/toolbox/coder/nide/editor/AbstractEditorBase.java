/*
 * Partial Editor implementation that takes its unique key, short name and long name from a
 * UiInfoProvider and manages property-change listeners through a PropertyChangeSupport. Text,
 * length, caret and selection calls are all routed through getDocument() and getTextComponent(),
 * so every one of them sees the same document and text component.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.Editor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public abstract class AbstractEditorBase implements Editor {
    private final PropertyChangeSupport fPropertyChangeSupport;
    private final UiInfoProvider fInfoProvider;

    protected AbstractEditorBase(UiInfoProvider infoProvider) {
        fInfoProvider = infoProvider;
        // The support object is built with this editor as its source, so every PropertyChangeEvent
        // fired here reports the editor itself as the event source.
        fPropertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Blocks the caller until the runnable finishes on the Swing event thread. A RuntimeException
     * passes through unchanged, while any other Throwable is wrapped in a RuntimeException so
     * callers need no throws clause.
     */
    protected static void invokeAndWait(Runnable runnable) {
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    protected UiInfoProvider getUiInfoProvider() {
        return fInfoProvider;
    }

    public String getUniqueKey() {
        return fInfoProvider.getUniqueKey();
    }

    public String getShortName() {
        return fInfoProvider.getShortName();
    }

    public String getLongName() {
        return fInfoProvider.getLongName();
    }

    public void saveAs(String filename) throws Exception {
        throw new UnsupportedOperationException();
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        fPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    public boolean lockIfOpen() {
        return false;
    }

    public void unlock() {
    }

    public void refreshToolstrip() {
    }

    public String getTextWithSystemLineEndings() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getText() {
        try {
            // Reads the whole document from offset 0 up to its current length; a
            // BadLocationException yields an empty string instead of propagating.
            return getDocument().getText(0, getDocument().getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    public void replaceText(String text, int start, int end) {
        try {
            // The method takes an end offset but CoderEditorUtils.replaceText is given a length,
            // so start 4 and end 10 replace 6 characters; a bad offset is rethrown unchecked as
            // IllegalStateException.
            CoderEditorUtils.replaceText(getDocument(), text, start, end - start);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setCaretPosition(int offset) {
        getTextComponent().setCaretPosition(offset);
    }

    public void setSelection(int startPosition, int endPosition) {
        getTextComponent().select(startPosition, endPosition);
    }

    @Override
    public String getSelection() {
        // Both a missing text component and an empty selection give an empty string, so callers
        // never receive null.
        String retval = getTextComponent() == null ? null : getTextComponent().getSelectedText();
        return retval == null ? "" : retval;
    }

    @Override
    public int getCaretPosition() {
        // Falls back to offset 0 when there is no text component.
        return getTextComponent() == null ? 0 : getTextComponent().getCaretPosition();
    }

    public int getLength() {
        return getDocument().getLength();
    }
}
