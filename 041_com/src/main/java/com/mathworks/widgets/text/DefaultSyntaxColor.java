package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.services.Prefs;

import java.awt.Color;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Default implementation of the {@link SyntaxHighlightingColor} interface.
 * 
 * This class can be used to create colors for the language preference panels.
 * 
 * <p>
 * The default preferences key will have the following format:
 * {@code Editor.Language.<languageName>.Color.<tokenColorName>}
 * </p>
 * 
 */
public final class DefaultSyntaxColor implements SyntaxHighlightingColor, Serializable {

	/**
	 * MessageFormat pattern: language "Java" with color name "Comment.Block" gives
	 * "Editor.Language.Java.Color.Comment.Block".
	 */
	private static final String LANGUAGE_PREF_KEY = "Editor.Language.{0}.Color.{1}";

	private final String fDisplayName;
	private final Color fDefaultColor;
	private final String fPreferencesKey;
	private final String fTokenName;
    /**
     * Read-only list of all color names. The first entry is also kept as fTokenName.
     */
    private final List<String> fTokenNames;

	/**
	 * Fixed-size list over the ID array; it may be empty, never null.
	 */
	private final Collection<Integer> fTokenOrCategoryIDs;

	/**
	 * Constructor
	 * 
	 * @param displayName
	 *            non-{@code null} display name. It must be properly localized
	 *            (e.g. 'java.comments').
	 * @param defaultColor
	 *            non-{@code null} default color of the token.
	 * @param colorName
	 *            non-{@code null} name of the color (e.g. 'Comment.Block').
	 * @param languageName
	 *            non-{@code null} language name, it is used as part of the
	 *            preference key.
	 */
	public DefaultSyntaxColor(final String displayName, final Color defaultColor, final String colorName, final String languageName) {
		// A null preference key selects the default key pattern.
		this(displayName, defaultColor, colorName, languageName, null);
	}

	/**
	 * Constructor
	 * 
	 * @param displayName
	 *            non-{@code null} display name. It must be properly localized
	 *            (e.g. 'java.comments').
	 * @param defaultColor
	 *            non-{@code null} default color of the token.
	 * @param colorName
	 *            non-{@code null} name of the color (e.g. 'Comment.Block').
	 * @param languageName
	 *            non-{@code null} language name, it is used as part of the
	 *            preference key.
	 * @param preferenceKey
	 *            preferences key used to save this preference in the
	 *            Preferences Service, or {@code null} to use the default key.
	 *            For example, {@code Java.Editor.Font.Color.Comment.Block}.
	 * @see #DefaultSyntaxColor(String, Color, String, String)
	 */
	public DefaultSyntaxColor(final String displayName, final Color defaultColor, final String colorName, final String languageName, final String preferenceKey) {
        // An empty ID array makes getTokenIDs return an empty collection.
        this(displayName, defaultColor, Collections.singletonList(colorName), languageName, preferenceKey, new Integer[0]);
	}

	/**
	 * Constructor
	 * 
	 * @param displayName
	 *            non-{@code null} display name. It must be properly localized
	 *            (e.g. 'java.comments').
	 * @param defaultColor
	 *            non-{@code null} default color of the token.
	 * @param colorNames
	 *            non-{@code null} non-empty list of color names.
	 *            The first color name is used for the default preference key.
	 *            
	 * @param languageName
	 *            non-{@code null} language name, it is used as part of the
	 *            preference key.
	 * @param preferenceKey
	 *            preferences key used to save this preference in the
	 *            Preferences Service, or {@code null} to use the default key.
	 *            For example, {@code Java.Editor.Font.Color.Comment.Block}.
	 * @see #DefaultSyntaxColor(String, Color, String, String)
	 */
	public DefaultSyntaxColor(final String displayName, final Color defaultColor, final List<String> colorNames, final String languageName, final String preferenceKey) {
        this(displayName, defaultColor, colorNames, languageName, preferenceKey, new Integer[0]);
	}
	
    /**
     * Constructor
     * 
     * @param displayName
     *              non-{@code null} display name. It must be properly localized
     *              (e.g. 'java.comments').
     * @param defaultColor
     *              non-{@code null} default color of the token.
     * @param colorName
     *              non-{@code null} name of the color (e.g. 'Comment.Block').
     * @param languageName
     *              non-{@code null} language name, it is used as part of the
     *              preference key.
     * @param preferenceKey
     *              preferences key used to save this preference in the
     *              Preferences Service, or {@code null} to use the default key.
     *              For example, {@code Java.Editor.Font.Color.Comment.Block}.
     * @param tokenOrCategoryIDs
     *              a non-{@code null} varargs array. Can have zero or multiple entries.
     * @see #DefaultSyntaxColor(String, Color, String, String)
     */
    public DefaultSyntaxColor(final String displayName, final Color defaultColor, final String colorName, final String languageName, final String preferenceKey, final Integer... tokenOrCategoryIDs) {
        // Called with no trailing IDs, the varargs array is empty, not null.
        this(displayName, defaultColor, Collections.singletonList(colorName), languageName, preferenceKey, tokenOrCategoryIDs);
    }

    /**
     * Every public constructor ends here, so these checks apply to all of them.
     */
    private DefaultSyntaxColor(final String displayName, final Color defaultColor, final List<String> colorNames, final String languageName, final String preferenceKey, final Integer... tokenOrCategoryIDs) {
       
        Validate.notEmpty(displayName, "'displayName' cannot be null or empty");
		Validate.notNull(defaultColor, "'defaultColor' cannot be null");
		// Rejects a null or empty list with IllegalArgumentException, which guarantees the get(0)
		// below succeeds.
		Validate.notEmpty(colorNames, "'tokenColorName' cannot be null or empty");
		Validate.notEmpty(languageName, "'languageName' cannot be null or empty");
        // Only an explicit null array fails. An empty array is accepted.
        Validate.notNull(tokenOrCategoryIDs, "'tokenOrCategoryIDs' cannot be null or empty");

		fDisplayName = displayName;
		fDefaultColor = defaultColor;
		fTokenNames = Collections.unmodifiableList(colorNames);
        // The first name drives both getTokenName and the default preference key.
        fTokenName = fTokenNames.get(0);

		// An explicit key is used verbatim. Otherwise the key is built from the language name and
		// the first color name.
		fPreferencesKey = (preferenceKey == null) ? MessageFormat.format(LANGUAGE_PREF_KEY, languageName, fTokenName) : preferenceKey;
        fTokenOrCategoryIDs = Arrays.asList(tokenOrCategoryIDs);
    }

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The display name is the name displayed in the editor preferences panel.
	 * </p>
	 */
	@Override
	public String getDisplayName() {
		return fDisplayName;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The current color is what is used for syntax highlighting, as well as in
	 * the preview pane of the language preference panel.
	 * </p>
	 * 
	 * @see Prefs#getColorPref(String, Color)
	 */
	@Override
	public Color getCurrentColor() {
		// The preference is read on every call, so a committed color takes effect without
		// rebuilding this object.
		return Prefs.getColorPref(getPreferenceKey(), getDefaultColor());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The token color name is typically used to determine what piece of code
	 * the color appears on. For example, if we have {@code Comments.Block}, as
	 * the token name, then it is applied to block comments.
	 * </p>
	 * 
	 * <p>If a list of color names were passed to the constructor, return the
	 * first color name.</p>
	 */
	@Override
	public String getTokenName() {
		return fTokenName;
	}

	@Override
    public List<String> getAllTokenNames() {
	    return fTokenNames;
    }

    /**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * The preference key is used to recall user preferences from the
	 * Preferences Service.
	 * </p>
	 */
	@Override
	public String getPreferenceKey() {
		return fPreferencesKey;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The default color is used when no color preference has been stored.
	 * </p>
	 */
	@Override
	public Color getDefaultColor() {
		return fDefaultColor;
	}

	/**
	 * @return the token or category IDs passed to the constructor; empty if
	 *         none were given.
	 * @see com.mathworks.matlab.api.editor.SyntaxHighlightingColor#getTokenIDs()
	 */
	@Override
	public Collection<Integer> getTokenIDs() {
		// Empty when built through a constructor that takes no IDs.
		return fTokenOrCategoryIDs;
	}

}
