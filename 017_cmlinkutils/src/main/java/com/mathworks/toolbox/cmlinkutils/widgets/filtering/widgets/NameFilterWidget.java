/*
 * Provides a text field whose contents become a file-name filter. Each insert, removal or
 * attribute change in its document rebuilds the filter from the whole current text. The new filter
 * goes to every registered listener, on whichever thread edited the document. A listener gets
 * nothing until the first edit after it registers.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.filtering.widgets;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.filtering.filters.FileNameFilter;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameFilterWidget<S, E extends Exception> implements ComponentBuilder
{
  private final JTextField fSearchTextEditor;
  /**
   * A copy-on-write list lets listeners be added while a broadcast is iterating its snapshot.
   */
  private final Collection<Listener<S, E>> fListeners;

  public NameFilterWidget()
  {
    fSearchTextEditor =  new MJTextField();
    fSearchTextEditor.setName("filter.dialog.nameTextField");

    fListeners = new CopyOnWriteArrayList<Listener<S, E>>();
    handleEdits();
  }

  private void handleEdits()
  {
    fSearchTextEditor.getDocument().addDocumentListener(new DocumentListener()
    {
      @Override
      public void insertUpdate(final DocumentEvent e)
      {
        broadcastChange();
      }

      @Override
      public void removeUpdate(final DocumentEvent e)
      {
        broadcastChange();
      }

      @Override
      public void changedUpdate(final DocumentEvent e)
      {
        broadcastChange();
      }
    });
  }

  private void broadcastChange()
  {
    String nameFilter = fSearchTextEditor.getText();
    Filter<File, S, E> filter;
    // Empty text sends null instead of a filter. Whitespace still counts as text, so " " yields a
    // FileNameFilter. Typing "ab" sends filters for "a" and then "ab"; deleting back to empty
    // sends null.
    if(nameFilter.isEmpty())
    {
      filter = null;
    }
    else
    {
      filter = new FileNameFilter<S, E>(nameFilter);
    }
    for (Listener<S, E> listener : fListeners)
    {
      listener.filterChanged(filter);
    }
  }

  public void addListener(Listener<S, E> listener)
  {
    fListeners.add(listener);
  }

  @Override
  public JComponent getComponent()
  {
    return fSearchTextEditor;
  }

  public interface Listener<S, E extends Exception>
  {
    /**
     * Called when the search filter has changed.
     * @param newFilter The filter.
     */
    public void filterChanged(Filter<File, S, E> newFilter);
  }
}
