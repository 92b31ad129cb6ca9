package com.mathworks.toolbox.cmlinkutils.widgets.filtering.widgets;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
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
 * SimpleTextFilter builds a panel with a text field and a search button that
 * can be used to filter items. It accepts a TextFilterFactory<T, S, E> which
 * generates the Filter<T, S, E> object that is set on a
 * FilterContainer<T, S, E>.
 */
public class SimpleTextFilter<T, S, E extends Exception> implements
		ComponentBuilder {

	/**
	 * Shared by every instance, so one border is built once for all search fields.
	 */
	public static final Border SEARCH_BORDER;

	static {
		// This color is mapped into the current color scheme against the "control" color, so the
		// outline follows the active look.
		final Color defaultColor = new Color(168, 173, 185);
		final Border lineBorder = new LineBorder(ColorUtils
				.convertToCurrentColorScheme(defaultColor,
						UIManager.getColor("control")));
		// Adds 3 pixels of inner margin on the left and right, scaled for screen resolution.
		final Border marginBorder = new EmptyBorder(0,
				ResolutionUtils.scaleSize(3), 0, ResolutionUtils.scaleSize(3));
		SEARCH_BORDER = new CompoundBorder(lineBorder, marginBorder);
	}

	private final JPanel fPanel;
	private final JTextField fTextField;
	private final FilterContainer<T, S, E> fFilterContainer;
	private final TextFilterFactory<T, S, E> fFilterFactory;
	private final AtomicReference<Filter<T, S, E>> fCurrentFilter;
	private final SearchButton fSearchButton;
	/**
	 * True while this class is writing to the container or the text field. It keeps document
	 * events and container events from feeding back into each other.
	 */
	private volatile boolean fUpdating = false;

	/**
	 * A marker interface to control how filters are dealt with when ascribed to
	 * a SimpleTextFilter. A filter implementing this interface is shown as
	 * editable text in the text field; any other non-null filter is shown as a
	 * read-only description.
	 */
	public static interface EditableTextFilter<T, S, E extends Exception>
			extends Filter<T, S, E> {
	}

	/**
	 * This is the generator of Filter<T, S, E> objects based on the user's
	 * text field input. It is called whenever the user changes the text.
	 */
	public static interface TextFilterFactory<T, S, E extends Exception> {

		Filter<T, S, E> create(final String text);
	}

	public SimpleTextFilter(final FilterContainer<T, S, E> container,
			final TextFilterFactory<T, S, E> factory) {
		fFilterContainer = container;
		fFilterFactory = factory;
		fCurrentFilter = new AtomicReference<Filter<T, S, E>>();
		fTextField = new JTextField();
		// Black so that a read-only filter description stays readable while the field is disabled.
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
		// Runs last, after both listeners are attached, so a filter already on the container is
		// shown at startup.
		updateFilter();
	}

	/**
	 * Use this to override the default name attached to the SimpleTextFilter's
	 * JTextField.
	 * 
	 * @param name
	 */
	public void setTextFieldName(final String name) {
		fTextField.setName(name);
	}

	/**
	 * Use this to override the default name attached to the SimpleTextFilter's
	 * search button.
	 * 
	 * @param name
	 */
	public void setSearchButtonName(final String name) {
		fSearchButton.getComponent().setName(name);
	}

	/**
	 * Controls the behavior for the search icon embedded in the
	 * SimpleTextFilter (i.e., it clears any current filter and focuses the
	 * text field).
	 */
	private SearchButton createSearchButton() {
		return new SearchButton(
				MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon(), () -> {
					// With no filter set, the button only moves focus to the text field.
					if (fFilterContainer.getFilter() != null) {
						clearFilter();
					}
					fTextField.requestFocus();
				});
	}

	/**
	 * Controls how the search icon will be displayed relative to the current
	 * state of the FilterContainer.
	 */
	private void updateSearchButton() {
		// Focus is read before the icon changes and given back afterwards, so a user who is typing
		// keeps the caret.
		final boolean hasFocus = fTextField.hasFocus();
		if (fFilterContainer.getFilter() == null) {
			fSearchButton.setIcon(MiscellaneousIcon.MAGNIFYING_GLASS_BLUE
					.getIcon());
		} else {
			fSearchButton.setIcon(MiscellaneousIcon.CANCEL_15x15.getIcon());
		}
		if (hasFocus) {
			fTextField.requestFocus();
		}
	}

	/**
	 * Handles the case where the user edits the contents of the text field.
	 */
	private void handleUserEdits() {
		fTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
            public void insertUpdate(DocumentEvent e) {
				updateFilterFromTextField();
			}

			@Override
            public void removeUpdate(DocumentEvent e) {
				updateFilterFromTextField();
			}

			@Override
            public void changedUpdate(DocumentEvent e) {
				updateFilterFromTextField();
			}
		});
	}

	/**
	 * Sets the container's filter from the text field, but only if the text
	 * field is enabled and no update is already in progress. Empty text clears
	 * the filter.
	 */
	private void updateFilterFromTextField() {
		// A disabled field means a read-only description is shown. Its text changes must never be
		// turned into a new filter.
		if (fTextField.isEnabled() && !fUpdating) {
			try {
				fUpdating = true;
				final String text = fTextField.getText();
				// Empty text means no filter, so the factory is never called with an empty string.
				fFilterContainer.setFilter(text.isEmpty() ? null : fFilterFactory
						.create(text));
			} finally {
				fUpdating = false;
			}
		}
	}

	private void clearFilter() {
		// Clear the filter, text field, and restore the ability to edit the
		// text
		fCurrentFilter.set(null);
		fFilterContainer.setFilter(null);
		fTextField.setText(null);
		fTextField.setEnabled(true);
		fTextField.setOpaque(true);
	}

	/**
	 * Shows the description of the filter in the text field, which is disabled
	 * so that the content cannot be edited.
	 * 
	 * @param f
	 */
	private void setUneditableFilter(final Filter<T, S, E> f) {
		fCurrentFilter.set(f);
		// The field is disabled before setText, so the document events caused by the description
		// do not reach the factory.
		fTextField.setEnabled( false );
		fTextField.setOpaque( false );
		fTextField.setText(f.getDescription());
		// Caret at 0 shows the start of a long description.
		fTextField.setCaretPosition(0);
	}

	/**
	 * Shows the description of the filter, or empty text for a null filter, in
	 * an editable text field with the caret at the end.
	 * 
	 * @param f
	 */
	private void setEditableFilter(final Filter<T, S, E> f) {
		final String description = (f == null ? null : f.getDescription());
		// Puts the caret after the last character. For example, the description "abc" gives
		// position 3.
		final int caretPosition = (f == null ? 0 : f.getDescription().length());
		fTextField.setText(description);
		fTextField.setEnabled(true);
		fTextField.setOpaque(true);
		fTextField.setCaretPosition(caretPosition);
	}

	/**
	 * Brings the text field in line with the filter currently set on the
	 * FilterContainer<T, S, E>. This happens on instantiation of
	 * SimpleTextFilter<T, S, E>, but also when the Filter<T, S, E> is changed
	 * externally.
	 */
	private void updateFilter() {
		// Runs later on the event thread. This keeps the field from being changed inside a
		// document notification, which Swing rejects, and lets container changes arrive from any
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
            public void run() {
				try {
					// Set for the whole refresh, so the document events from setText do not create
					// a new filter.
					fUpdating = true;
					final Filter<T, S, E> filter = fFilterContainer.getFilter();
					if (filter instanceof EditableTextFilter || filter == null) {
						setEditableFilter(filter);
					} else {
						setUneditableFilter(filter);
					}
					updateSearchButton();
				} finally {
					fUpdating = false;
				}
			}
		});
	}

	/**
	 * Upon construction, SimpleTextFilter<T, S, E> will attach a listener to
	 * the FilterContainer that, upon Filter<T, S, E> modification events,
	 * updates the text field, or only the search button if the change came
	 * from this SimpleTextFilter.
	 */
	private void handleFilterModificationEvents() {
		fFilterContainer.add(new FilterContainer.Listener() {
			@Override
            public void filterChanged() {
				// fUpdating true means the change came from this field's own edit. In that case
				// only the icon is refreshed, and the text the user is typing is left alone.
				if (!fUpdating) {
					updateFilter();
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
                        public void run() {
							updateSearchButton();
						}
					});
				}
			}
		});
	}

	@Override
    public JComponent getComponent() {
		return fPanel;
	}
}
