package com.mathworks.widgets.text;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.mathworks.matlab.api.editor.EditorLanguagePreferencesPanel;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.FileExtensionsPanel;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.color.ColorPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.Validate;

/**
 * Abstract implementation of the
 * {@link com.mathworks.matlab.api.editor.EditorLanguagePreferencesPanel}
 * interface.
 * 
 * This implementation will cause the preferences panel to be constructed in a
 * fixed manner. If you'd like to change how your page looks, please do not try
 * to extend this implementation. Build your page from scratch.
 * 
 * Subclasses must implement :
 * <ul>
 * <li>{@link #build()}</li>
 * <li>{@link #getModifiableKit()}</li>
 * <li>{@link #getSyntaxHighlighting()}</li>
 * <li>{@link #getLanguage()}</li>
 * <li>{@link #getSampleCode()}</li>
 * </ul>
 * 
 */
public abstract class AbstractEditorLanguagePanel implements EditorLanguagePreferencesPanel {

	/**
	 * Name of the syntax highlighting check box.
	 */
	public static final String SYNTAX_HIGHLIGHTING_CHECKBOX_NAME = "SyntaxHighlightingCheckBox";

	/**
	 * Name of the preview panel
	 */
	public static final String PREVIEW_PANE_NAME = "PreviewPane";

	/**
	 * Name of the smart indent checkbox
	 */
	public static final String SMART_INDENTING_CHECKBOX_NAME = "SmartIndentCheckBox";

	/**
	 * Max number of colors there are before we display colors in a compact
	 * form.
	 */
	private static final int MAX_COLOR_PICKERS_BEFORE_COMPACTING = 6;

	/**
	 * Fixed horizontal gap.
	 */
	private static final int HGAP = 6;
	/**
	 * Fixed vertical gap.
	 */
	private static final int VGAP = 5;

	/**
	 * Resource bundle.
	 */
	private final static ResourceBundle BUNDLE = ResourceBundle.getBundle("com/mathworks/widgets/text/resources/RES_text");

	private FileExtensionsPanel fFileExtensions;
	private MJCheckBox fEnableSmartIndenting;
	private MJCheckBox fEnableSyntaxHighlighting;
	private SyntaxTextPane fPreviewPane;
	private Map<SyntaxHighlightingColor, ColorPicker> fColorsToPickers;
	private Component fAdditionalSyntaxHighlightingComponent;
	private Component fAdditionalSmartIndentingComponent;
	private Collection<JComponent> fAdditionalSections;
	private PreviewPaneCreationListener fPreviewPaneCreationListener;

	/**
	 * Builds the UI
	 */
	protected abstract void build();

	/**
	 * Returns the modifiable MATLAB editor kit for the language associated with
	 * this panel.
	 * 
	 * @return modifiable MATLAB editor kit or {@code null}.
	 */
	protected abstract MWKit getModifiableKit();

	/**
	 * Returns the syntax highlighting for this language panel.
	 * 
	 * @return a non-{@code null} syntax highlighting instance.
	 */
	protected abstract EditorSyntaxHighlighting getSyntaxHighlighting();

	/**
	 * Returns the sample code to use for the preview pane.
	 * 
	 * @return a non-{@code null} sample
	 */
	protected abstract String getSampleCode();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final JComponent createPanel() {
		// Runs first so a subclass can call the setters below (extra components, sections, preview
		// listener) before any section reads those fields. Setters called after this point have no
		// effect on the panel returned.
		build();

		// Three columns: components appended with span 3 take the full width, while the compact
		// row puts one component in column 1 and one in column 3.
		final FormLayout layout = new FormLayout("fill:pref:grow, 1dlu, fill:pref:grow", "");
		final DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		// Syntax highlighting at the top.
		builder.append(createSyntaxHighlightingPanel(), 3);

		// 'Additional' sections (i.e. arbitrary components) next.
		if (fAdditionalSections != null) {
			// Order follows the iteration order of the map passed to setAdditionalSections.
			for (Component component : fAdditionalSections) {
				builder.append(component, 3);
			}
		}

		// Indenting next if the language supports indenting.
		if (EditorLanguageUtils.isSmartIndentingSupported(getLanguage())) {

			// The compact layout is used only when a color panel is shown and it has more than 6
			// colors. For example, 7 colors put indenting and file extensions side by side; with
			// no modifiable kit there are no pickers, so the full-width layout is kept.
			if (getModifiableKit() == null
					|| getSyntaxHighlighting().getColors().size() <= MAX_COLOR_PICKERS_BEFORE_COMPACTING) {
				builder.append(createSmartIndentingPanel(), 3);
				builder.append(createFileExtensionsPanel(), 3);
			} else {
				// Compact file extensions and indenting into one row.
				builder.appendRow(new RowSpec("fill:pref:grow"));
				// The two-component append fills column 1 and column 3 of the new row, skipping
				// the 1dlu gap column.
				builder.append(createSmartIndentingPanel(), createFileExtensionsPanel());
			}

		} else {
			// No indenting panel is built here, so fEnableSmartIndenting stays null and
			// commitSmartIndenting writes nothing.
			builder.append(createFileExtensionsPanel(), 3);
		}

		return builder.getPanel();
	}

	/**
	 * Commits some changes.
	 */
	public void commit() {
		// Reads fields created by createPanel, so commit must not run before createPanel.
		// commitFileExtensions has the same requirement.
		commitSyntaxHighlighting();
		// Pickers and preview exist only when the kit was modifiable. A non-null preview pane
		// implies the picker map was filled first.
		if (hasPreviewPaneAndColorPickers()) {
			commitColors();
		}
		commitSmartIndenting();
		commitFileExtensions();

		// Runs even when nothing changed. The update itself is deferred to the event queue.
		updatePreviewPaneForegroundBackground();
	}

	/**
	 * Cleans up after this panel.
	 */
	public void cleanup() {
		// Without a modifiable kit no preview pane was created, so there is nothing to clean up.
		if (hasPreviewPaneAndColorPickers()) {
			fPreviewPane.cleanup();
		}
	}

	/**
	 * Set an additional component in the 'Syntax Highlighting' section.
	 * 
	 * @param component
	 *            a non-{@code null} component.
	 */
	public void setSyntaxHighlightingComponent(final Component component) {
		Validate.notNull(component, "'component' cannot be null");
		fAdditionalSyntaxHighlightingComponent = component;
	}

	/**
	 * Set an additional component in the 'Smart Indenting' section.
	 * 
	 * @param component
	 *            a non-{@code null} component.
	 */
	public void setAdditionalSmartIndentingComponent(final Component component) {
		Validate.notNull(component, "'component' cannot be null");

		// Throws IllegalStateException instead of silently ignoring the component for languages
		// without smart indenting.
		if (!EditorLanguageUtils.isSmartIndentingSupported(getLanguage())) {
			throw new IllegalStateException("The language does not support smart indenting");
		}

		fAdditionalSmartIndentingComponent = component;
	}

	/**
	 * Set additional sections into this panel. Each component will be placed in
	 * its own container with the specified title. The given {@code components}
	 * map must not be {@code null}.
	 * 
	 * @param sectionsByTitle
	 *            section title to component mapping.
	 */
	public void setAdditionalSections(final Map<String, JComponent> sectionsByTitle) {
		Validate.notNull(sectionsByTitle, "'sectionsByTitle' cannot be null");

		// Each title gets its component's titled border. A null component or an empty title throws
		// IllegalArgumentException when reached.
		for (String title : sectionsByTitle.keySet()) {
			final JComponent component = sectionsByTitle.get(title);

			Validate.notNull(component, "'component' cannot be null");
			Validate.notEmpty(title, "'title' cannot be null or empty");

			component.setBorder(BorderFactory.createTitledBorder(title));
		}

		fAdditionalSections = sectionsByTitle.values();
	}

	/**
	 * Set a {@link PreviewPaneCreationListener} that is notified after the
	 * preview pane has been created.
	 * 
	 * @param listener
	 *            a non-{@code null} listener.
	 */
	protected void setPreviewPaneCreationListener(final PreviewPaneCreationListener listener) {
		// Must be set before createPanel (for example in build) to be notified, because the pane
		// is created only once, during createPanel.
		Validate.notNull(listener, "'listener' cannot be null");
		fPreviewPaneCreationListener = listener;
	}

	//
	// Private section
	//

	/**
	 * Create the syntax highlighting checkbox and the color pickers.
	 * 
	 * @return a non-{@code null} component.
	 */
	private JComponent createSyntaxHighlightingPanel() {
		final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", ""));
		builder.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("languagePanel.syntaxHighlightingPanelTitle")));

		// Create 'enable syntax highlighting' checkbox
		fEnableSyntaxHighlighting = createSyntaxHighlightingCheckBox();
		// Uses the checkbox overload, which places the checkbox and any extra syntax highlighting
		// component on one row.
		builder.append(createSyntaxHighlightingPanel(fEnableSyntaxHighlighting));

		// If modifiable editor kit, then create UI.
		if (getModifiableKit() != null) {

			// Pickers must exist before the preview pane because applyColorPickersToPreviewPane
			// iterates fColorsToPickers. They start enabled only if highlighting is on.
			builder.append(createColorPanel(fEnableSyntaxHighlighting.isSelected()));

			// Create preview pane.
			fPreviewPane = createSyntaxTextPane();
			// The preview starts with the picker values, which equal each color's current
			// preference.
			applyColorPickersToPreviewPane();

			// Set the preview pane state to be the same as the syntax
			// highlighting state (on/off).
			fPreviewPane.setSyntaxHighlightingEnabled(getLanguage(), fEnableSyntaxHighlighting.isSelected());

			builder.append(createPaddedPanel(fPreviewPane));
		}

		return builder.getPanel();
	}

	/**
	 * Pads 6 px left and right and 5 px at the bottom, with no top padding.
	 */
	private static Component createPaddedPanel(final JComponent comp) {
		JPanel panel = new MJPanel(new BorderLayout(0, 0));
		panel.add(comp);

		final int bottomMargin = VGAP;
		panel.setBorder(BorderFactory.createEmptyBorder(0, HGAP, bottomMargin, HGAP));
		return panel;
	}

	private MJCheckBox createSyntaxHighlightingCheckBox() {
		final MJCheckBox checkbox = new MJCheckBox(BUNDLE.getString("languagePanel.enableSyntaxHighlighting"),
				EditorPreferences.isSyntaxHighlightingEnabled(getSyntaxHighlighting()));
		// Prefixing with the internal language name keeps component names distinct when several
		// language panels coexist.
		checkbox.setName(getInternalLanguageName() + SYNTAX_HIGHLIGHTING_CHECKBOX_NAME);

		checkbox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				// Without a modifiable kit the checkbox has no pickers or preview to drive. Its
				// state is still saved by commit.
				if (hasPreviewPaneAndColorPickers()) {
					final boolean enabled = checkbox.isSelected();

					for (ColorPicker picker : fColorsToPickers.values()) {
						picker.setEnabled(enabled);
					}

					fPreviewPane.setSyntaxHighlightingEnabled(getLanguage(), enabled);

					// Reapplies the unsaved picker choices so the preview shows them again when
					// highlighting is turned back on.
					if (enabled) {
						applyColorPickersToPreviewPane();
					}
				}
			}
		});

		return checkbox;
	}

	private Component createSmartIndentingPanel() {
		fEnableSmartIndenting = new MJCheckBox(BUNDLE.getString("languagePanel.enableSmartIndent"));
		fEnableSmartIndenting.setName(getInternalLanguageName() + SMART_INDENTING_CHECKBOX_NAME);
		// Checked only when the stored style is SMART. Commit writes SMART or NONE, so any other
		// stored style becomes NONE once committed.
		fEnableSmartIndenting.setSelected(IndentingStyle.SMART.equals(EditorPreferences.getIndentingStyle(getLanguage())));

		// Rows are the checkbox, a 3dlu gap, the optional extra component, and a 2dlu bottom gap.
		final MJPanel panel = new MJPanel(new FormLayout("pref", "pref, 3dlu, pref, 2dlu"));
		panel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("languagePanel.indentingPanelTitle")));

		panel.add(fEnableSmartIndenting, new CellConstraints(1, 1));

		if (fAdditionalSmartIndentingComponent != null) {
			panel.add(fAdditionalSmartIndentingComponent, new CellConstraints(1, 3));
		}

		return panel;
	}

	private Component createFileExtensionsPanel() {
		fFileExtensions = new FileExtensionsPanel(getInternalLanguageName(),
				EditorPreferences.getFileExtensions(getLanguage()));
		return fFileExtensions.getComponent();
	}

	private Component createColorPanel(final boolean enabled) {
		final FormLayout layout = new FormLayout("fill:pref:grow, 10dlu, fill:pref:grow", "pref");
		final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		fColorsToPickers = new HashMap<SyntaxHighlightingColor, ColorPicker>();

		// Colors alternate left and right. For example, 5 colors give the rows (1,2), (3,4), (5).
		boolean leftCol = true;
		for (SyntaxHighlightingColor color : getSyntaxHighlighting().getColors()) {
			final MJLabel label = new MJLabel(color.getDisplayName());
			final ColorPicker picker = createColorPicker(color, enabled);
			fColorsToPickers.put(color, picker);

			// Offset 2 skips column 1 and the 10dlu gap column, placing the panel in column 3.
			builder.setLeadingColumnOffset(leftCol ? 0 : 2);

			builder.append(createLabelAndPickerPanel(label, picker));

			// After a right-hand picker, a 3dlu gap row and a new pref row are added for the next
			// pair.
			if (leftCol == false) {
				builder.setLeadingColumnOffset(0);

				// Start a new row holding the vertical gap.
				builder.appendRow(new RowSpec("3dlu"));
				builder.nextLine();

				// Start a new row for the next pair of pickers.
				builder.appendRow(new RowSpec("pref"));
				builder.nextLine();
			}
			leftCol = !leftCol;
		}

		return createPaddedPanel(builder.getPanel());
	}

	private static JComponent createLabelAndPickerPanel(final JLabel label, final ColorPicker picker) {
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(label);
		panel.add(Box.createHorizontalGlue());
		panel.add(picker);

		return panel;
	}

	private ColorPicker createColorPicker(final SyntaxHighlightingColor color, boolean enabled) {
		assert (color != null) : "'color' cannot be null";

		final ColorPicker picker = new ColorPicker(ColorPicker.PickerIcon.NONE);
		// Starts from the stored preference, or the default color when none is stored.
		picker.setValue(color.getCurrentColor());
		picker.setName(getInternalLanguageName() + color.getTokenName());
		picker.getAccessibleContext().setAccessibleName(color.getDisplayName());
		picker.setEnabled(enabled);

		// Picker changes only update the preview. Preferences are written on commit.
		picker.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				applyColorPickersToPreviewPane();
			}
		});

		return picker;
	}

	private Component createSyntaxHighlightingPanel(final MJCheckBox checkbox) {
		// The grow column pushes the optional extra component to the right, with a 3dlu trailing
		// margin.
		final PanelBuilder builder = new PanelBuilder(new FormLayout("pref, fill:pref:grow, pref, 3dlu", "pref"));
		builder.add(checkbox, new CellConstraints().xy(1, 1));

		if (fAdditionalSyntaxHighlightingComponent != null) {
			builder.add(fAdditionalSyntaxHighlightingComponent,
					new CellConstraints().xy(3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		}

		return builder.getPanel();
	}

	private void applyColorPickersToPreviewPane() {
		assert hasPreviewPaneAndColorPickers() : "updatePreviewPane shouldn't be called without a preview pane";

		for (final SyntaxHighlightingColor key : fColorsToPickers.keySet()) {
			final ColorPicker picker = fColorsToPickers.get(key);
			fPreviewPane.setSyntaxColor(getSyntaxHighlighting(), key, (Color) picker.getValue());
		}
	}

	/**
	 * Apply all the colors to the underlying color preferences
	 */
	private void commitColors() {
		for (final SyntaxHighlightingColor key : fColorsToPickers.keySet()) {
			final Color newColor = (Color) fColorsToPickers.get(key).getValue();
			// Every color is written, including ones the user left unchanged.
			Prefs.setColorPref(key.getPreferenceKey(), newColor);
		}
	}

	/**
	 * Updates the syntax highlighting enabled preference to reflect the GUI.
	 */
	private void commitSyntaxHighlighting() {
		EditorPreferences.setSyntaxHighlightingEnabled(getSyntaxHighlighting(), fEnableSyntaxHighlighting.isSelected());
	}

	private void commitSmartIndenting() {
		if (fEnableSmartIndenting != null) {
			EditorPreferences.setIndentingStyle(
					getLanguage(),
					fEnableSmartIndenting.isSelected() ? IndentingStyle.SMART : IndentingStyle.NONE);
		}
	}

	private void commitFileExtensions() {
		EditorPreferences.setFileExtensions(getLanguage(), fFileExtensions.getExtensions());
	}

	private String getInternalLanguageName() {
		return getLanguage().getInternalName();
	}

	private boolean hasPreviewPaneAndColorPickers() {
		// A preview pane is created only after the picker map, so this also proves the pickers
		// exist.
		return fPreviewPane != null;
	}

	private void updatePreviewPaneForegroundBackground() {
		// Deferred to the event queue, so the text and background colors are read after the
		// current event is handled rather than at commit time.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (hasPreviewPaneAndColorPickers()) {
					fPreviewPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
					fPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);
				}
			}
		});
	}

	/**
	 * Creates the SyntaxTextPane responsible for colorizing our prefs preview
	 */
	private SyntaxTextPane createSyntaxTextPane() {
		assert getSampleCode() != null;
		assert getModifiableKit() != null;
		// Throws IllegalArgumentException if the kit reports itself as not modifiable.
		Validate.isTrue(getModifiableKit().isModifiable(), "getModifiableKit() must return a modifiable kit");

		final SyntaxTextPane pane = new SyntaxTextPane();
		pane.setName(getInternalLanguageName() + PREVIEW_PANE_NAME);
		pane.setPreferredSize(new Dimension(125, 80));

		final String ACCESSIBILITY_CODE_SAMPLE = "languagePanel.acc.sampleCode";
		final String accName = MessageFormat.format(BUNDLE.getString(ACCESSIBILITY_CODE_SAMPLE), getLanguage()
				.getName());
		pane.getAccessibleContext().setAccessibleName(accName);

		// The kit is registered under the MIME type before setContentType, so the content type
		// resolves to this kit.
		pane.registerEditorKit(getLanguage().getMimeType(), getModifiableKit());
		pane.setContentType(getLanguage().getMimeType());
		// The preview is read-only and not focusable, with no context menu, caret-row highlight or
		// delimiter matching.
		pane.setEditable(false);
		pane.setContextMenuEnabled(false, false);
		pane.setFont(FontPrefs.getCodeFont(), false);
		pane.setText(getSampleCode());
		pane.setTextColor(ColorPrefs.getTextColor(), false);
		pane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
		pane.setFocusable(false);
		pane.setHighlightCaretRow(false, false);
		pane.enableDelimiterMatchForArrows(false, false);

		// Called before the caller applies picker colors and the highlighting on/off state, so
		// those settings override anything the listener sets for them.
		if (fPreviewPaneCreationListener != null) {
			fPreviewPaneCreationListener.previewPaneCreated(pane);
		}

		return pane;
	}

	/**
	 * Called after the preview pane has been created in
	 * {@link #createSyntaxHighlightingPanel()}.
	 * 
	 */
	public static interface PreviewPaneCreationListener {

		/**
		 * Called after the preview pane has been created with
		 * {@link AbstractEditorLanguagePanel#createSyntaxTextPane()}.
		 * 
		 * @param pane
		 *            the preview pane; never {@code null}.
		 */
		public void previewPaneCreated(SyntaxTextPane pane);
	}

}
