/*
 * Builds a search text field with a trailing button that either re-runs or clears the search, and
 * pushes each text change into a string facet controller. Every text update goes first to the
 * facet listener, which submits facetController.setParameter to the update executor, then to the
 * extra listeners. One of those swaps the button between a magnifying glass for empty text and a
 * cancel icon otherwise. The button reads that icon back to decide whether a click re-sends the
 * current text or clears the field.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.widgets;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.searching.controller.FacetController;
import com.mathworks.toolbox.cmlinkutils.widgets.SyncingTextField;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.widgets.SearchButton;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.widgets.SimpleTextFilter;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SearchBar implements ComponentBuilder
{
    private final JPanel fPanel;
    private final UpdateExecutor fUpdateExecutor = new UpdateExecutor( ProjectExecutor.getInstance() );
    private final FacetControllingTextField fTextField;
    private final SearchButton fSearchButton;
    private final AtomicReference<Icon> fSearchButtonIcon;
    private final Listener fFacetListener;

    public SearchBar(final FacetController<String> facetController, String initialSearchText)
    {
        // Must exist before the text field, because the field's constructor calls update, which
        // broadcasts the initial text through this listener straight away.
        fFacetListener = new Listener()
        {
            @Override
            public void textUpdated(final String text)
            {
                fUpdateExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The second argument tells whether the search text is empty, e.g. ""
                        // gives setParameter("", true).
                        facetController.setParameter(text, text.isEmpty());
                    }
                });
            }
        };
        fTextField = new FacetControllingTextField(facetController, initialSearchText, fFacetListener);
        fTextField.getComponent().setBorder(SimpleTextFilter.SEARCH_BORDER);
        fSearchButtonIcon = new AtomicReference<Icon>();
        // Fills the icon reference before the button exists, so the click handler's get() never
        // sees null; empty text means the magnifying glass.
        updateSearchButtonIcon("");
        fSearchButton = createSearchButton();
        fSearchButton.getComponent().setName("SearchBarSearchButton");
        // Added after the field's constructor already ran update, so this listener misses the
        // initial text and the constructor calls updateSearchButton itself at its end.
        fTextField.addListener(new Listener()
                {
                    @Override
                    public void textUpdated(String text)
                    {
                        updateSearchButton(text);
                    }
                }
        );
        fPanel = new MJPanel(new BorderLayout());
        fPanel.add(fTextField.getComponent(), BorderLayout.CENTER);
        fPanel.add(fSearchButton.getComponent(), BorderLayout.EAST);
        updateSearchButton(initialSearchText);
    }

    private SearchButton createSearchButton()
    {
        return new SearchButton(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon(), new Runnable() {
                @Override
                public void run() {
                // The icon doubles as state: the magnifying glass means the text was empty at the
                // last update, so the click re-sends the current text to the facet controller;
                // otherwise the click clears the search.
                if (fSearchButtonIcon.get().equals(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon())) {
                    fFacetListener.textUpdated(fTextField.getText());
                }
                else
                {
                    // Clears the field and pushes "" through update, so the facet controller gets
                    // an empty parameter and the button returns to the magnifying glass; focus
                    // then goes back to the field.
                    fTextField.clear();
                    fTextField.update("");
                    fTextField.getComponent().requestFocus();
                }
                }
            }
        );
    }

    private void updateSearchButton(String text)
    {
        // Focus is read before the icon changes and restored afterwards, so a text field that had
        // focus keeps it while the button updates.
        final boolean wasOwner = fTextField.getComponent().hasFocus();
        updateSearchButtonIcon(text);
        fSearchButton.setIcon(fSearchButtonIcon.get());
        if (wasOwner)
        {
           fTextField.getComponent().requestFocus();
        }
    }

    private void updateSearchButtonIcon(String text)
    {
        if (text.isEmpty())
        {
            fSearchButtonIcon.set(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon());
        }
        else
        {
            fSearchButtonIcon.set(MiscellaneousIcon.CANCEL_15x15.getIcon());
        }
    }

    public JComponent getComponent()
    {
        return fPanel;
    }

    public boolean requestFocusInWindow()
    {
        return fTextField.requestFocusInWindow();
    }

    private interface Listener
    {
        void textUpdated(String text);
    }

    private static class FacetControllingTextField extends SyncingTextField
    {
        private final FacetController<String> fFacetController;
        /**
         * Copy-on-write, so a listener added while update is iterating does not disturb the loop,
         * which walks a snapshot.
         */
        private final Collection<Listener> fListener = new CopyOnWriteArrayList<Listener>();
        private final Listener fFacetListener;

        FacetControllingTextField(FacetController<String> facetController, final String initialSearchText, Listener listener)
        {
            super(initialSearchText, "ProjectSearchTextField");
            fFacetController = facetController;
            fFacetListener = listener;
            update(initialSearchText);
        }

        public void addListener(Listener listener)
        {
            fListener.add(listener);
        }

        /**
         * The facet controller is told first, then the registered listeners, including the one
         * that refreshes the button icon.
         */
        @Override
        protected void update(String text)
        {
            broadcastToFacetControllers(text);

            for (Listener listener : fListener)
            {
                listener.textUpdated(text);
            }
        }

        private String getText()
        {
            return fTextField.getText();
        }

        public void clear()
        {
            // Setting null empties the text; the button's clear path follows this with update("")
            // to broadcast the change.
            fTextField.setText(null);
        }

        public boolean requestFocusInWindow()
        {
            return fTextField.requestFocusInWindow();
        }

        private void broadcastToFacetControllers(final String text)
        {
            fFacetListener.textUpdated(text);
        }
    }
}
