package com.mathworks.toolbox.shared.computils.widgets.filtering.widgets;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field and a search button bound to a FilterContainer. Typing sets an editable filter; a
 * filter set by anyone else is shown read-only as its description.
 */
public class SimpleTextFilter<T, S, E extends Exception> implements ComponentBuilder {

    public static final Border SEARCH_BORDER = new CompoundBorder(new LineBorder(ColorUtils.convertToCurrentColorScheme(new Color(168, 173, 185), UIManager.getColor("control"))),
        new EmptyBorder(0, ResolutionUtils.scaleSize(3), 0, ResolutionUtils.scaleSize(3)));

    private final JPanel fPanel;
    private final JTextField fTextField;
    private final FilterContainer<T, S, E> fFilterContainer;
    private final TextFilterFactory<T, S, E> fFilterFactory;
    private final AtomicReference<Filter<T, S, E>> fCurrentFilter;
    private final SearchButton fSearchButton;

    public SimpleTextFilter(FilterContainer<T, S, E> filterContainer, TextFilterFactory<T, S, E> filterFactory) {
        fFilterContainer = filterContainer;
        fFilterFactory = filterFactory;
        fCurrentFilter = new AtomicReference<Filter<T, S, E>>();

        fTextField = new JTextField();
        // When disabled, the field shows a filter description that came from elsewhere; black
        // keeps that text readable.
        fTextField.setDisabledTextColor(Color.BLACK);
        fTextField.setBorder(SEARCH_BORDER);

        fSearchButton = createSearchButton();

        fPanel = new MJPanel(new BorderLayout());
        fPanel.add(fTextField, BorderLayout.CENTER);
        fPanel.add(fSearchButton.getComponent(), BorderLayout.EAST);

        setTextFieldName("slproject.filter.nameText");
        setSearchButtonName("slproject.filter.searchButton");
        handleUserEdits();
        handleFilterModificationEvents();
        // Syncs with whatever filter the container already holds; this runs later on the event
        // thread.
        updateFilter();
    }

    public void setTextFieldName(String name) {
        fTextField.setName(name);
    }

    public void setSearchButtonName(String name) {
        fSearchButton.getComponent().setName(name);
    }

    private SearchButton createSearchButton() {
        // While filtering, the button shows the cancel icon and clears the filter; otherwise it
        // only focuses the field.
        SearchButton searchButton = new SearchButton(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon(), new Runnable() {
            @Override
            public void run() {
                // Check to see whether we are currently filtering
                if (fFilterContainer.getFilter() != null) {
                    // Stop filtering and clear filter text
                    clearFilter();
                }
                // Regardless, focus on search text field
                fTextField.requestFocus();
            }
        });

        return searchButton;
    }

    private void updateSearchButton() {
        // First we need to determine if the text field has focus
        // Because we may change its state during this method,
        // we must restore its focus at the end (presuming it had it to begin with)
        boolean fieldHadFocus = fTextField.hasFocus();

        // Now we must decide whether to change the icon to an "X" or a magnifying glass
        if (fFilterContainer.getFilter() == null) {
            // In this case we are not filtering
            fSearchButton.setIcon(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon());
        } else {
            // We are filtering
            fSearchButton.setIcon(MiscellaneousIcon.CANCEL_15x15.getIcon());
        }

        // Restore focus if necessary
        if (fieldHadFocus) {
            fTextField.requestFocus();
        }
    }

    private void handleUserEdits() {
        fTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent documentEvent) {
                updateFilterFromTextField();
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent) {
                updateFilterFromTextField();
            }

            @Override
            public void changedUpdate(DocumentEvent documentEvent) {
                updateFilterFromTextField();
            }
        });
    }

    private void updateFilterFromTextField() {
        // Only change filter from field if it is enabled
        // If it's disabled, the filter is coming from a globally set source
        if (fTextField.isEnabled()) {
            final String nameText = fTextField.getText();

            // If the text is empty, no filter is set, i.e. everything passes through
            final Filter<T, S, E> nameFilter = nameText.isEmpty() ? null : fFilterFactory.create(nameText);

            setEditableFilter(nameFilter);
        }

    }

    private void clearFilter() {
        // Clearing the text fires a removal event. If the field is enabled, that already sets a
        // null filter, and the repeat below then broadcasts nothing.
        fTextField.setText(null);
        setEditableFilter(null);
        fTextField.setEnabled(true);
        fTextField.setOpaque(true);
    }

    private void setEditableFilter(Filter<T, S, E> filter) {
        // fCurrentFilter must be set before the container broadcasts. Then updateFilter recognizes
        // this widget's own filter and leaves the text being typed alone.
        fCurrentFilter.set(filter);
        fFilterContainer.setFilter(filter);
    }

    private void setUneditableFilter(Filter<T, S, E> filter) {
        fCurrentFilter.set(filter);
        // The field is disabled before setText. The document events that setText causes are then
        // ignored, so the description is not turned into a new filter. The container is not
        // changed here.
        fTextField.setEnabled(false);
        fTextField.setOpaque(false);
        fTextField.setText(filter.getDescription());
        // The caret moves to the start so the beginning of a long description is visible.
        fTextField.setCaretPosition(0);
    }

    private void updateFilter() {
        // Deferred to the event thread because the container may broadcast from any thread. The
        // comparison uses the container's filter at that later time.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final Filter<T, S, E> filter = fFilterContainer.getFilter();

                final Filter<T, S, E> currentFilter = fCurrentFilter.get();
                // Identity check: only a filter this widget did not set itself changes the field.
                // Null clears and re-enables it; any other filter is shown read-only.
                if (filter != currentFilter) {
                    if (filter == null) {
                        clearFilter();
                    } else {
                        setUneditableFilter(filter);
                    }
                }

                // Next, we update the icon of the search button
                // If the container has no filter, we are not filtering
                // Otherwise, we are filtering, and would like to show the 'X' icon
                updateSearchButton();
            }
        });
    }

    private void handleFilterModificationEvents() {
        fFilterContainer.add(new FilterContainer.Listener() {
            @Override
            public void filterChanged() {
                updateFilter();
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    /**
     * Receives only non-empty field text; empty text becomes a null filter without calling the
     * factory.
     */
    public interface TextFilterFactory<T, S, E extends Exception> {

        Filter<T, S, E> create(String text);
    }

}
