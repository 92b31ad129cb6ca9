/*
 * Builds the editor's language preferences panel: a combo box at the top switches a CardLayout
 * between one card each for M, C/C++, Java and HTML. The M card is built in the constructor. The
 * other three are built by the combo's listener the first time each is chosen, so their fields
 * stay null until then. Each card starts from the values in EditorOptions, and the Java, C and
 * HTML cards wire colour pickers and a method-style combo to a read-only SyntaxTextPane preview.
 * One static instance lives in sPrefsPanel: createPrefsPanel replaces it, and commitPrefsChanges
 * writes its state back through saveOptions, which skips cards never built.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.ccode.CPPKit;
import com.mathworks.widgets.text.html.HTMLKit;
import com.mathworks.widgets.text.java.JavaKit;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.text.EditorKit;

// Editor preferences panel for language-specific settings (MATLAB, Java,
// C/C++ and HTML).  Each language has its own card; the non-MATLAB cards
// are built the first time their language is selected.
public class EditorPrefsLanguagePanel extends MJPanel {
    /**
     * The one live instance, replaced by createPrefsPanel and read by commitPrefsChanges. It stays
     * null until the first createPrefsPanel call, so a commit before then does nothing.
     */
    private static EditorPrefsLanguagePanel sPrefsPanel = null;

    /**
     * Shared bundle for the gpcp.* colour labels and for the area key used by the Set colors link.
     * It is loaded once at class initialisation, so a missing bundle makes class loading fail with
     * MissingResourceException.
     */
    static ResourceBundle sPrefsRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    //
    // Wrapper for combo box items so that an integer value is associated
    // with the label.
    //
    private static class ComboBoxItem {
        /**
         * Integer the item stands for; select matches on this value, never on the label.
         */
        private final int fValue;
        private final String fLabel;

        /**
         * Scans the items in order and selects the first whose value equals the argument, then
         * stops. If none matches, the selection is left as it was. Every item must be a
         * ComboBoxItem, or the cast throws ClassCastException. Example: with items valued 0, 5, 5,
         * select(box, 5) selects index 1.
         */
        public static void select(MJComboBox comboBox, int value) {
            for (int j=0; j<comboBox.getItemCount(); j++) {
                ComboBoxItem item = (ComboBoxItem)comboBox.getItemAt(j);
                if (item.getValue() == value) {
                    comboBox.setSelectedIndex(j);
                    break;
                }
            }
        }

        /**
         * The label is translated once here, so toString, which the combo uses for display,
         * returns the localised text rather than the key.
         */
        public ComboBoxItem(String label, int value) {
            fLabel = EditorApplication.intlString(label);
            fValue = value;
        }

        public int getValue() {
            return fValue;
        }
        
        public String toString() {
            return fLabel;
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //  Members for the MATLAB language panel
    ///////////////////////////////////////////////////////////////////////////

    // Syntax highlighting
    private MJCheckBox fEnableMHighlighting;
    /**
     * Hyperlink beside the M highlighting checkbox. M token colours are not edited on this card,
     * so the link opens the colours area of the preferences dialog instead.
     */
    private HyperlinkLabel fSetMColors;

    // Indentation
    private MJRadioButton fMNoIndent;
    /**
     * The three M indentation buttons share one ButtonGroup. saveOptions writes NoIndent,
     * BlockIndent or SmartIndent for whichever one is selected, and writes nothing if none is.
     */
    private MJRadioButton fMBlockIndent;
    private MJRadioButton fMSmartIndent;

    // Function Indentation
    private MJRadioButton fMFunctionClassicIndent;
    /**
     * Function indentation choices, made mutually exclusive by their own ButtonGroup. They map to
     * ClassicFunctionIndent, MixedFunctionIndent and AllFunctionIndent in saveOptions.
     */
    private MJRadioButton fMFunctionMixedIndent;
    private MJRadioButton fMFunctionAllIndent;

    /** Comment formatting **/
    private MJLabel fMaxWidthLabel;
    /**
     * Spinner bounded from 1 to 160 in steps of 5. saveOptions reads its value back as an Integer.
     */
    private MJSpinner fMaxWidthSpinner;
    private MJLabel fMaxWidthIntLabel;
    /**
     * Seeded from EditorOptions.isAutowrapComments and saved unconditionally, because the M card
     * always exists.
     */
    private MJCheckBox fAutowrapCheckbox;

    ///////////////////////////////////////////////////////////////////////////
    //  Members for the Java language panel
    ///////////////////////////////////////////////////////////////////////////

    // Syntax highlighting
    private MJCheckBox fEnableJavaHighlighting;

    // Indentation
    private MJRadioButton fJavaNoIndent;
    /**
     * The Java fields are assigned only by createJavaPanel, so they remain null until the Java
     * card is first chosen. saveOptions tests them for null before reading them.
     */
    private MJRadioButton fJavaBlockIndent;
    private MJRadioButton fJavaSmartIndent;

    ///////////////////////////////////////////////////////////////////////////
    // Members for the C language panel
    ///////////////////////////////////////////////////////////////////////////

    // Syntax highlighting
    private MJCheckBox fEnableCHighlighting;

    // Indentation
    private MJRadioButton fCNoIndent;
    /**
     * The C fields, like the Java ones, are null until createCPanel runs, and saveOptions guards
     * on that.
     */
    private MJRadioButton fCBlockIndent;
    private MJRadioButton fCSmartIndent;

    ///////////////////////////////////////////////////////////////////////////
    // Members for HTML language panel
    ///////////////////////////////////////////////////////////////////////////

    // Syntax highlighting
    private MJCheckBox fEnableHTMLHighlighting;

    // Indentation
    private MJRadioButton fHTMLNoIndent;
    /**
     * HTML has only two indentation choices, so createIndentingPanel gets null for its middle slot
     * and saveOptions checks just these two.
     */
    private MJRadioButton fHTMLBlockIndent;
    
    // Color choosers
    private ColorPicker fJavaCommentPicker;
    /**
     * Java colour pickers, created by createJavaPanel. Each one updates one colour of
     * fJavaPreviewPane through a ColorPickerActionListener, and setJavaPreviewColors pushes all
     * five at once.
     */
    private ColorPicker fJavaErrorPicker;
    private ColorPicker fJavaKeywordsPicker;
    private ColorPicker fJavaStringPicker;
    private ColorPicker fJavaCharPicker;    

    private ColorPicker fCCommentPicker;
    /**
     * C pickers: the same five roles as Java plus a sixth for preprocessor lines.
     * setCPreviewColors and setCColors read all six.
     */
    private ColorPicker fCErrorPicker;
    private ColorPicker fCKeywordsPicker;
    private ColorPicker fCStringPicker;
    private ColorPicker fCCharPicker;
    private ColorPicker fCPreprocesorPicker;

    private ColorPicker fHTMLTagPicker;
    /**
     * Seven HTML pickers, read together by setHTMLPreviewColors and by setHTMLColors in
     * saveOptions.
     */
    private ColorPicker fHTMLErrorPicker;
    private ColorPicker fHTMLArgumentPicker;
    private ColorPicker fHTMLValuePicker;
    private ColorPicker fHTMLCharPicker;
    private ColorPicker fHTMLCommentPicker;
    private ColorPicker fHTMLDeclarationPicker;
    
    // Combo boxes
    private MJComboBox fJavaMethodCombo;
    /**
     * Method-style combos holding the localised bold, italic and plain labels. Both their
     * listeners and saveOptions map the selected label to bold, italic or none.
     */
    private MJComboBox fCMethodCombo;
    
    // Preview panes
    private SyntaxTextPane fJavaPreviewPane;
    /**
     * Read-only sample panes, created with their card. createPrefsPanel calls cleanup on each
     * non-null one before it drops the old instance.
     */
    private SyntaxTextPane fCPreviewPane;
    private SyntaxTextPane fHTMLPreviewPane;

    /**
     * Shared by the constructor and the language combo listener, which calls show on it with the
     * selected language as the card key.
     */
    private CardLayout fCardLayout;
    /**
     * Its items double as card keys; the first item added, M, is the initial selection.
     */
    private MJComboBox fLanguageCombo;
  
    /**
     * Spacing in pixels, used in Insets and layout gaps throughout the panel.
     */
    private final static int VGAP = 5;
    private final static int HGAP = 6;

    /**
     * Each string is both a combo item and the name a card is added under, so the selected item
     * directly names the card to show.
     */
    private final static String M = "M";
    final static String JAVA = "Java";
    final static String C = "C/C++";
    final static String HTML = "HTML";

    /**
     * Only fMExtensionList is filled in the constructor. The other three are assigned when their
     * card is built, and saveExtensions skips any that are still null.
     */
    private MJList fMExtensionList;
    private MJList fJavaExtensionList;
    private MJList fCExtensionList;
    private MJList fHTMLExtensionList;

    //=========================================================================

    private EditorPrefsLanguagePanel() {
        // Two rows: the language selector on top and the card stack below.
        setLayout(new MGridLayout(2, 1, 0, 0, 131072));

        // Top panel with language preference
        MJPanel topPanel = new MJPanel(new GridBagLayout());
        // One constraints object serves both the label and the combo; only gridx, weightx and fill
        // change between them.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx=0;
        constraints.gridy=0;
        constraints.gridheight=1;
        constraints.gridwidth=1;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.insets=new Insets(0, HGAP, VGAP, HGAP);

        MJLabel languageLabel =
            new MJLabel(EditorApplication.intlString("pref.language.Language"));
        languageLabel.setName("LanguageLabel");
        topPanel.add(languageLabel, constraints);

        // DefaultComboBoxModel selects the first element added, so M starts selected, matching the
        // card shown below.
        fLanguageCombo = new MJComboBox();
        fLanguageCombo.setName("LanguageComboBox");
        fLanguageCombo.addItem(M);
        fLanguageCombo.addItem(C);
        fLanguageCombo.addItem(JAVA);
        fLanguageCombo.addItem(HTML);
        fLanguageCombo.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.language.accLanguages"));
        constraints.gridx=1;
        // Weight 1 with fill NONE lets the combo keep its preferred width while its cell absorbs
        // the extra space.
        constraints.weightx=1.0;
        constraints.fill=GridBagConstraints.NONE;
        topPanel.add(fLanguageCombo, constraints);

        fCardLayout = new CardLayout();

        MJPanel bottomPanel = new MJPanel(fCardLayout);

        // Only the M card is built up front. It is also the only card whose fields saveOptions
        // reads without a null check.
        MJPanel MPanel = createMPanel();
        bottomPanel.add(MPanel, M);
        fCardLayout.show(bottomPanel, M);

        // Builds each other card the first time its language is chosen and caches it in the
        // listener's own fields, so each card is created at most once per panel instance. Later
        // choices only switch cards. Building a card also sets the outer fields that saveOptions
        // tests for null.
        fLanguageCombo.addActionListener(new ActionListener() {
                private MJPanel cPanel;
                private MJPanel javaPanel;
                private MJPanel htmlPanel;

                public void actionPerformed(ActionEvent e) {
                	// Every item added to this combo is a String, so the cast holds.
                	String language = (String)fLanguageCombo.getSelectedItem();
                	if (language.equals(C) && cPanel == null) {
                		cPanel = createCPanel();
                		bottomPanel.add(cPanel, C);
                	}
                	else if (language.equals(JAVA) && javaPanel == null) {
                		javaPanel = createJavaPanel();
                		bottomPanel.add(javaPanel, JAVA);
                	}
                	else if (language.equals(HTML) && htmlPanel == null) {
                		htmlPanel = createHTMLPanel();
                		bottomPanel.add(htmlPanel, HTML);
                	}
                	// Runs after the add, so a card built just now is already registered under its
                	// key. Choosing M shows the card added in the constructor.
                	fCardLayout.show(bottomPanel, (String)fLanguageCombo.getSelectedItem());
                }
            });        	

        // The top panel goes in row one and the card stack in row two of the MGridLayout.
        add(topPanel);
        add(bottomPanel);
    }

    ///////////////////////////////////////////////////////////////////////////
    //  MATLAB language panel
    ///////////////////////////////////////////////////////////////////////////  

    private MJPanel createMPanel() {
        // Main panel
        MJPanel MPanel = new MJPanel(new MGridLayout(4, 1, HGAP, VGAP, 131072));

        // Syntax highlighting panel
        fEnableMHighlighting = new MJCheckBox();
        // The M card has four rows: highlighting with the Set colors link, the two indentation
        // groups side by side, comment formatting, and the extension list. Each control starts
        // from its current EditorOptions value.
        fEnableMHighlighting.setName("MSyntaxHighlighting");
        // Uses the three-argument overload so this box gets its own title instead of the default
        // syntax highlighting title.
        MJPanel MSyntaxPanel = createSyntaxHighlightingPanel(fEnableMHighlighting,
        		EditorOptions.isMSyntaxHighlightingEnabled(),
        		EditorApplication.intlString("pref.language.Syntax"));

        // Set colors link
        GridBagConstraints constraints=new GridBagConstraints();
        // The link sits in row 0, column 2, beside the checkbox, which spans columns 0 and 1. An
        // EAST anchor with weight 1 pushes it to the right edge.
        constraints.gridy=0;
        constraints.gridheight=1;
        constraints.gridwidth=1;
        constraints.weighty=0.0;
        constraints.insets=new Insets(0, 0, VGAP, HGAP);

        constraints.gridx=2;
        constraints.weightx=1.0;
        constraints.fill=GridBagConstraints.NONE;
        constraints.anchor=GridBagConstraints.EAST;
        fSetMColors =
		    new HyperlinkLabel(EditorApplication.intlString("pref.language.SetColors"),
		    		   new ActionListener() {
		    		       public void actionPerformed(ActionEvent e) {
		    		    	   // Opens the preferences dialog at the colours area whose name comes
		    		    	   // from the shared bundle.
		    		    	   MLPrefsDialogServices.showPrefsDialog(sPrefsRes.getString("area.colors"));
		    		       }
		    		   }, "ColorPrefLink", "Set colors link");
        MSyntaxPanel.add(fSetMColors, constraints);

        // Add syntax panel
        MPanel.add(MSyntaxPanel);

        // Indentation panel
        ButtonGroup MIndentGroup = new ButtonGroup();        
        // Each button is created selected only if its mode string matches exactly. An unrecognised
        // stored value leaves all three unselected, and saveOptions then writes no indent mode.
        String MIndentModeValue = EditorOptions.getMIndentMode();

        fMNoIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.NoIndent"),
            		          MIndentModeValue.equals("NoIndent"));
        MIndentGroup.add(fMNoIndent);
        fMNoIndent.setName("MNoIndentRB");

        fMBlockIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.BlockIndent"),
            		          MIndentModeValue.equals("BlockIndent"));
        MIndentGroup.add(fMBlockIndent);
        fMBlockIndent.setName("MBlockIndentRB");

        fMSmartIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.SmartIndent"),
            		          MIndentModeValue.equals("SmartIndent"));
        MIndentGroup.add(fMSmartIndent);
        fMSmartIndent.setName("MSmartIndentRB");
        
        // Add indentation panel
        MJPanel MIndentPanel = createIndentingPanel(fMNoIndent, fMBlockIndent, fMSmartIndent);

        // One row, two columns: Enter-key indentation on the left and function indentation on the
        // right.
        MJPanel MPanel2 = new MJPanel(new GridLayout(1, 2, HGAP, 0));
        MPanel2.add(MIndentPanel);

        // Function indentation panel

        ButtonGroup MFunctionIndentGroup = new ButtonGroup();        
        // Matched the same way as the indent mode: only an exact string match preselects a button.
        String MFunctionIndentModeValue = EditorOptions.getMFunctionIndentMode();

        fMFunctionClassicIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.ClassicFunctionIndent"),
            		          MFunctionIndentModeValue.equals("ClassicFunctionIndent"));
        MFunctionIndentGroup.add(fMFunctionClassicIndent);
        fMFunctionClassicIndent.setName("FunctionClassicIndent");

        fMFunctionMixedIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.MixedFunctionIndent"),
            		          MFunctionIndentModeValue.equals("MixedFunctionIndent"));
        MFunctionIndentGroup.add(fMFunctionMixedIndent);
        fMFunctionMixedIndent.setName("FunctionMixedIndent");

        fMFunctionAllIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.AllFunctionIndent"),
            		          MFunctionIndentModeValue.equals("AllFunctionIndent"));
        MFunctionIndentGroup.add(fMFunctionAllIndent);
        fMFunctionAllIndent.setName("FunctionAllIndent");

        // Add function indentation panel
        MJPanel MFunctionIndentPanel = 
        	createRadioButtonPanel(fMFunctionClassicIndent, fMFunctionMixedIndent,
        			               fMFunctionAllIndent,
        			               EditorApplication.intlString("pref.language.FunctionIndentTitle"));
        // Second column of the shared row, to the right of the indentation group.
        MPanel2.add(MFunctionIndentPanel);
        
        MPanel.add(MPanel2);

        // Comment formatting panel
        MJPanel commentFormattingPanel = new MJPanel(new GridBagLayout());
        // A titled GridBagLayout panel laid out in one row: label, spinner, unit label and
        // autowrap checkbox in columns 0 to 3.
        commentFormattingPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            EditorApplication.intlString("pref.language.CommentFormatting")));
        // Reuses the constraints left over from the colour link, so every field that matters is
        // reset here before use.
        constraints.gridx=0;
        constraints.gridy=0;
        constraints.gridheight=1;
        constraints.gridwidth=1;
        constraints.weighty=0.0;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.insets=new Insets(0, HGAP, VGAP, HGAP);

        fMaxWidthLabel = new MJLabel(EditorApplication.intlString("pref.language.MaxWidth"));
        fMaxWidthLabel.setName("MaxWidthLabel");
        constraints.gridx=0;
        constraints.weightx=0.0;
        commentFormattingPanel.add(fMaxWidthLabel, constraints);

        // Starts at the stored width. SpinnerNumberModel throws IllegalArgumentException if that
        // value lies outside 1 to 160.
        fMaxWidthSpinner = new MJSpinner(
                                new SpinnerNumberModel(EditorOptions.getMaxCommentWidth(),
                                                       1, 160, 5));
        fMaxWidthSpinner.setDefaultEditorAccessibleName("Maximum comment width spinner");
        fMaxWidthSpinner.setName("MaxWidthInt");
        constraints.gridx=1;
        // No left inset, so the spinner sits right after its label.
        constraints.insets=new Insets(0, 0, VGAP, HGAP);
        commentFormattingPanel.add(fMaxWidthSpinner, constraints);

        fMaxWidthIntLabel = new MJLabel(EditorApplication.intlString("pref.language.MaxWidthIntLabel"));
        fMaxWidthIntLabel.setName("MaxWidthIntLabel");
        constraints.gridx=2;
        constraints.fill=GridBagConstraints.NONE;
        constraints.anchor=GridBagConstraints.WEST;
        // The unit label takes all the extra width, which pushes the autowrap checkbox in column 3
        // to the east edge.
        constraints.weightx=1.0;
        commentFormattingPanel.add(fMaxWidthIntLabel, constraints);

        fAutowrapCheckbox =
            new MJCheckBox(EditorApplication.intlString("pref.language.AutoWrapComments"),
            		       EditorOptions.isAutowrapComments());
        fAutowrapCheckbox.setName("AutoWrapComments");
        constraints.gridx=3;
        constraints.weightx=0.0;
        constraints.anchor=GridBagConstraints.EAST;
        commentFormattingPanel.add(fAutowrapCheckbox, constraints);

        // Add comment formatting panel
        MPanel.add(commentFormattingPanel);

        // M file extension list
        fMExtensionList = new MJList();
        // The m- prefix picks this language's extensions. saveExtensions writes them back under
        // the same prefix.
        MJPanel MExtensionPanel = createFileExtensionPanel(fMExtensionList, EditorOptions.getFileExtensions("m-"));
        MPanel.add(MExtensionPanel);

        return MPanel;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Java language panel
    ///////////////////////////////////////////////////////////////////////////  

    //
    // JavaKit reporting a content type of its own
    //
    private static class SimpleJavaKit extends JavaKit {
    	/**
    	 * Returns its own content type, which createSyntaxTextPane registers and
    	 * ColorPickerActionListener compares to choose the Java colour setter.
    	 */
    	public String getContentType() {
    		return "text/java-MATLAB";
    	}
    }
        
    /**
     * Builds the Java card. The top box holds the highlighting checkbox, method combo, five colour
     * pickers and a live preview; below it sit indentation and the extension list. It is called
     * once per panel instance by the language combo listener. Listeners that read fJavaPreviewPane
     * are attached before that field is assigned; they only run on later user actions, by which
     * time the pane exists.
     */
    private MJPanel createJavaPanel() {
        // Main panel
        MJPanel JavaPanel = new MJPanel(new MGridLayout(4, 1, HGAP, VGAP, 131072));

        // Syntax highlighting panel
        fEnableJavaHighlighting = new MJCheckBox();
        fEnableJavaHighlighting.setName("JavaSyntaxHighlighting");
        // The two-argument overload uses the default syntax highlighting title.
        MJPanel JavaSyntaxPanel = createSyntaxHighlightingPanel(fEnableJavaHighlighting,
        		EditorOptions.isJavaSyntaxHighlightingEnabled());

        // Method combo
        fJavaMethodCombo = new MJComboBox();
        fJavaMethodCombo.setName("JavaMethodCombo");
        fJavaMethodCombo.getAccessibleContext().setAccessibleName(EditorApplication.intlString("prefs.language.acc.showMethods"));
        String javaMethodType = EditorOptions.getJavaMethodType();
        // Puts the label and combo in row 0, columns 2 and 3, and preselects the label that
        // matches the stored type.
        addMethodCombo(JavaSyntaxPanel, fJavaMethodCombo, javaMethodType);
        // Maps the localised label back to a style: plain gives none, italic gives italic, and
        // anything else, including bold, gives bold. Only the preview changes here; the stored
        // option changes in saveOptions.
        fJavaMethodCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	String method = (String)fJavaMethodCombo.getSelectedItem();
                	if (method.equals(EditorApplication.intlString("prefs.language.plain"))) {
                		fJavaPreviewPane.setJavaMethodType("none", false);
                	}
                	else if (method.equals(EditorApplication.intlString("prefs.language.italic"))) {
                		fJavaPreviewPane.setJavaMethodType("italic", false);
                	}
                	else {
                		fJavaPreviewPane.setJavaMethodType("bold", false);
                	}
                }
            });

        // Keywords, comments, strings, errors, and characters color picker labels
        MJLabel JavaKeywordsLabel = new MJLabel(sPrefsRes.getString("gpcp.keywords"));
        // Label and picker share one text. createColorPicker adds a localised suffix to it for the
        // accessible name.
        fJavaKeywordsPicker = createColorPicker(EditorOptions.getJavaKeywordsColor(), sPrefsRes.getString("gpcp.keywords"));
        fJavaKeywordsPicker.setName("JavaKeywords");

        MJLabel JavaCommentLabel = new MJLabel(sPrefsRes.getString("gpcp.comments"));
        fJavaCommentPicker = createColorPicker(EditorOptions.getJavaCommentColor(), sPrefsRes.getString("gpcp.comments"));
        fJavaCommentPicker.setName("JavaComments");

        MJLabel JavaStringLabel = new MJLabel(sPrefsRes.getString("gpcp.strings"));
        fJavaStringPicker = createColorPicker(EditorOptions.getJavaStringColor(), sPrefsRes.getString("gpcp.strings"));
        fJavaStringPicker.setName("JavaStrings");

        MJLabel JavaErrorLabel = new MJLabel(EditorApplication.intlString("prefs.language.badChar"));
        fJavaErrorPicker = createColorPicker(EditorOptions.getJavaErrorsColor(),
                                             EditorApplication.intlString("prefs.language.badChar"));
        fJavaErrorPicker.setName("JavaErrors");

        MJLabel JavaCharLabel = new MJLabel(EditorApplication.intlString("prefs.language.chars"));
        fJavaCharPicker = createColorPicker(EditorOptions.getJavaCharColor(), EditorApplication.intlString("prefs.language.chars"));
        fJavaCharPicker.setName("JavaChars");

        // addColorPickers pairs these arrays by index, so the two must stay in the same order. The
        // order also sets grid positions, two pairs per row.
        MJLabel [] labels = { JavaKeywordsLabel, JavaCommentLabel,
                              JavaStringLabel, JavaErrorLabel,
        	                  JavaCharLabel };
        ColorPicker [] pickers = { fJavaKeywordsPicker, fJavaCommentPicker,
                                   fJavaStringPicker, fJavaErrorPicker,
                                   fJavaCharPicker };
        addColorPickers(JavaSyntaxPanel, labels, pickers);

        // Matches the enabled state of the colour controls to the stored highlighting flag. The
        // checkbox listener below repeats this on every toggle.
        boolean enabled = fEnableJavaHighlighting.isSelected();
        fJavaKeywordsPicker.setEnabled(enabled);
        fJavaErrorPicker.setEnabled(enabled);
        fJavaStringPicker.setEnabled(enabled);
        fJavaCharPicker.setEnabled(enabled);
        fJavaCommentPicker.setEnabled(enabled);
        JavaKeywordsLabel.setEnabled(enabled);
        JavaErrorLabel.setEnabled(enabled);
        JavaStringLabel.setEnabled(enabled);
        JavaCharLabel.setEnabled(enabled);
        JavaCommentLabel.setEnabled(enabled);

        // On each toggle it updates the controls and the preview's highlighting flag. When
        // highlighting is turned on, it also pushes all five current picker colours to the preview
        // through setJavaPreviewColors.
        fEnableJavaHighlighting.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    boolean enabled = fEnableJavaHighlighting.isSelected();
                    fJavaKeywordsPicker.setEnabled(enabled);
                    fJavaErrorPicker.setEnabled(enabled);
                    fJavaStringPicker.setEnabled(enabled);
                    fJavaCharPicker.setEnabled(enabled);
                    fJavaCommentPicker.setEnabled(enabled);
                    JavaKeywordsLabel.setEnabled(enabled);
                    JavaErrorLabel.setEnabled(enabled);
                    JavaStringLabel.setEnabled(enabled);
                    JavaCharLabel.setEnabled(enabled);
                    JavaCommentLabel.setEnabled(enabled);

                    fJavaPreviewPane.setJavaSyntaxHighlightingEnabled(enabled, false);
                    if (enabled) {
                    	setJavaPreviewColors();
                    }
                }
            });

        // Preview pane
        fJavaPreviewPane = createSyntaxTextPane("text/java-MATLAB", new SimpleJavaKit(),
                EditorApplication.intlString("prefs.language.javaSampleCode"),
                EditorApplication.intlString("prefs.language.acc.javaSample"));
        fJavaPreviewPane.setName("JavaPreviewPane");

        // Each listener carries one colour name. Because the pane reports text/java-MATLAB, the
        // listener calls the Java colour setter.
        fJavaKeywordsPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.JAVA_KEYWORD_COLOR, fJavaPreviewPane));
        fJavaStringPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.JAVA_STRING_COLOR, fJavaPreviewPane));
        fJavaCharPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.JAVA_CHAR_COLOR, fJavaPreviewPane));
        fJavaErrorPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.JAVA_ERROR_COLOR, fJavaPreviewPane));
        fJavaCommentPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.JAVA_COMMENT_COLOR, fJavaPreviewPane));

        // The stored type string goes straight to the pane, whereas the combo listener first maps
        // labels to these strings.
        fJavaPreviewPane.setJavaMethodType(javaMethodType, false);

        // Colours are applied before the enabled flag, so the preview starts with the stored
        // colours whether highlighting is on or off.
        setJavaPreviewColors();
        fJavaPreviewPane.setJavaSyntaxHighlightingEnabled(enabled, false);
        // Row 4 is the first free row: five pickers at two per row fill rows 1 to 3.
        addSyntaxTextPane(JavaSyntaxPanel, fJavaPreviewPane, 4);

        // Add syntax panel
        JavaPanel.add(JavaSyntaxPanel);

        // Indentation panel
        ButtonGroup javaIndentGroup = new ButtonGroup();        
        // Exact string matching, as on the M card. An unknown value leaves no button selected, and
        // saveOptions then writes nothing.
        String indentModeValue = EditorOptions.getJavaIndentMode();

        fJavaNoIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.NoIndent"),
            		          indentModeValue.equals("NoIndent"));
        javaIndentGroup.add(fJavaNoIndent);
        fJavaNoIndent.setName("JavaNoIndentRB");

        fJavaBlockIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.BlockIndent"),
            		          indentModeValue.equals("BlockIndent"));
        javaIndentGroup.add(fJavaBlockIndent);
        fJavaBlockIndent.setName("JavaBlockIndentRB");

        fJavaSmartIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.SmartIndent"),
            		          indentModeValue.equals("SmartIndent"));
        javaIndentGroup.add(fJavaSmartIndent);
        fJavaSmartIndent.setName("JavaSmartIndentRB");
        
        // Add indentation panel
        MJPanel javaIndentPanel = createIndentingPanel(fJavaNoIndent, fJavaBlockIndent, fJavaSmartIndent);
        // Indentation on the left, extensions on the right, in one row.
        MJPanel javaPanel2 = new MJPanel(new GridLayout(1, 2, HGAP, 0));
        javaPanel2.add(javaIndentPanel);

        // Java file extension list
        fJavaExtensionList = new MJList();
        // Read and written under the java- prefix.
        MJPanel JavaExtensionPanel = createFileExtensionPanel(fJavaExtensionList, EditorOptions.getFileExtensions("java-"));
        javaPanel2.add(JavaExtensionPanel);
        
        JavaPanel.add(javaPanel2);

        return JavaPanel;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // C language panel
    ///////////////////////////////////////////////////////////////////////////  

    //
    // CPPKit reporting a content type of its own
    //
    private static class SimpleCKit extends CPPKit {
    	/**
    	 * Its content type lets ColorPickerActionListener route colour changes to setCSyntaxColor.
    	 */
    	public String getContentType() {
    		return "text/c-MATLAB";
    	}
    }
    
    /**
     * Builds the C/C++ card with the same structure as the Java card plus a preprocessor colour,
     * so it has six pickers. It is called once per panel instance from the language combo listener
     * and sets the C fields that saveOptions checks.
     */
    public MJPanel createCPanel() {
        // Main panel
        MJPanel CPanel = new MJPanel(new MGridLayout(4, 1, HGAP, VGAP, 131072));

        // Syntax highlighting panel
        fEnableCHighlighting = new MJCheckBox();
        fEnableCHighlighting.setName("CSyntaxHighlighting");
        MJPanel CSyntaxPanel = createSyntaxHighlightingPanel(fEnableCHighlighting,
        		EditorOptions.isCSyntaxHighlightingEnabled());

        // Method combo
        fCMethodCombo = new MJComboBox();
        fCMethodCombo.setName("CMethodCombo");
        fCMethodCombo.getAccessibleContext().setAccessibleName(EditorApplication.intlString("prefs.language.acc.showMethods"));
        // Stored method type. addMethodCombo maps it to a combo label, and setCMethodType receives
        // it unchanged further on.
        String CMethodType = EditorOptions.getCMethodType();
        addMethodCombo(CSyntaxPanel, fCMethodCombo, CMethodType);
        // The same label-to-style mapping as the Java combo: plain gives none, italic gives
        // italic, and anything else gives bold.
        fCMethodCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	String method = (String)fCMethodCombo.getSelectedItem();
                	if (method.equals(EditorApplication.intlString("prefs.language.plain"))) {
                		fCPreviewPane.setCMethodType("none", false);
                	}
                	else if (method.equals(EditorApplication.intlString("prefs.language.italic"))) {
                		fCPreviewPane.setCMethodType("italic", false);
                	}
                	else {
                		fCPreviewPane.setCMethodType("bold", false);
                	}
                }
            });

        // Keywords, comments, strings, preprocessor, characters, and errors color pickers
        MJLabel CKeywordsLabel = new MJLabel(sPrefsRes.getString("gpcp.keywords"));
        fCKeywordsPicker = createColorPicker(EditorOptions.getCKeywordsColor(), sPrefsRes.getString("gpcp.keywords"));
        fCKeywordsPicker.setName("CKeywords");

        MJLabel CCommentLabel = new MJLabel(sPrefsRes.getString("gpcp.comments"));
        fCCommentPicker = createColorPicker(EditorOptions.getCCommentColor(), sPrefsRes.getString("gpcp.comments"));
        fCCommentPicker.setName("CComments");

        MJLabel CStringLabel = new MJLabel(sPrefsRes.getString("gpcp.strings"));
        fCStringPicker = createColorPicker(EditorOptions.getCStringColor(), sPrefsRes.getString("gpcp.strings"));
        fCStringPicker.setName("CStrings");

        MJLabel CPreprocessorLabel = new MJLabel(EditorApplication.intlString("prefs.language.preproc"));
        fCPreprocesorPicker = createColorPicker(EditorOptions.getCPreprocesorColor(),
                                                EditorApplication.intlString("prefs.language.preproc"));
        fCPreprocesorPicker.setName("CPreprocessor");

        MJLabel CCharLabel = new MJLabel(EditorApplication.intlString("prefs.language.chars"));
        fCCharPicker = createColorPicker(EditorOptions.getCCharColor(), EditorApplication.intlString("prefs.language.chars"));
        fCCharPicker.setName("CChars");

        MJLabel CErrorLabel = new MJLabel(EditorApplication.intlString("prefs.language.badChar"));
        fCErrorPicker = createColorPicker(EditorOptions.getCErrorsColor(),
                EditorApplication.intlString("prefs.language.badChar"));
        fCErrorPicker.setName("CErrors");

        // Six pairs at two per row fill rows 1 to 3 exactly. Index order pairs each label with its
        // picker.
        MJLabel [] CLabels = { CKeywordsLabel, CCommentLabel, CStringLabel,
                               CPreprocessorLabel, CCharLabel, CErrorLabel };
        ColorPicker [] CPickers = { fCKeywordsPicker, fCCommentPicker,
                                    fCStringPicker, fCPreprocesorPicker,
                                    fCCharPicker, fCErrorPicker };
        addColorPickers(CSyntaxPanel, CLabels, CPickers);

        // Starts the colour controls enabled or greyed out according to the stored C highlighting
        // flag.
        boolean enabled = fEnableCHighlighting.isSelected();
        fCKeywordsPicker.setEnabled(enabled);
        fCErrorPicker.setEnabled(enabled);
        fCStringPicker.setEnabled(enabled);
        fCCharPicker.setEnabled(enabled);
        fCCommentPicker.setEnabled(enabled);
        fCPreprocesorPicker.setEnabled(enabled);
        CKeywordsLabel.setEnabled(enabled);
        CErrorLabel.setEnabled(enabled);
        CStringLabel.setEnabled(enabled);
        CCharLabel.setEnabled(enabled);
        CCommentLabel.setEnabled(enabled);
        CPreprocessorLabel.setEnabled(enabled);

        // Keeps the six pickers and labels in step with the checkbox. On enable it reapplies every
        // picker colour to the preview.
        fEnableCHighlighting.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    boolean enabled = fEnableCHighlighting.isSelected();
                    fCKeywordsPicker.setEnabled(enabled);
                    fCErrorPicker.setEnabled(enabled);
                    fCStringPicker.setEnabled(enabled);
                    fCCharPicker.setEnabled(enabled);
                    fCCommentPicker.setEnabled(enabled);
                    fCPreprocesorPicker.setEnabled(enabled);
                    CKeywordsLabel.setEnabled(enabled);
                    CErrorLabel.setEnabled(enabled);
                    CStringLabel.setEnabled(enabled);
                    CCharLabel.setEnabled(enabled);
                    CCommentLabel.setEnabled(enabled);
                    CPreprocessorLabel.setEnabled(enabled);

                    fCPreviewPane.setCSyntaxHighlightingEnabled(enabled, false);
                    if (enabled) {
                    	setCPreviewColors();
                    }
                }
            });

        // Preview pane
        fCPreviewPane = createSyntaxTextPane("text/c-MATLAB", new SimpleCKit(),
                EditorApplication.intlString("prefs.language.CSampleCode"),
                EditorApplication.intlString("prefs.language.acc.CSample"));

        // Each picker drives one C colour name on the preview; the text/c-MATLAB content type
        // selects the C setter.
        fCKeywordsPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.C_KEYWORD_COLOR, fCPreviewPane));
        fCStringPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.C_STRING_COLOR, fCPreviewPane));
        fCCharPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.C_CHAR_COLOR, fCPreviewPane));
        fCErrorPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.C_ERROR_COLOR, fCPreviewPane));
        fCCommentPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.C_COMMENT_COLOR, fCPreviewPane));
        fCPreprocesorPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.C_PREPROCESSOR_COLOR, fCPreviewPane));

        fCPreviewPane.setCMethodType(CMethodType, false);

        // Stored colours go in first, then the highlighting flag. The pane lands in row 4,
        // directly under the third picker row.
        setCPreviewColors();
        fCPreviewPane.setCSyntaxHighlightingEnabled(enabled, false);
        addSyntaxTextPane(CSyntaxPanel, fCPreviewPane, 4);

        // Add syntax panel
        CPanel.add(CSyntaxPanel);

        // Indentation panel
        ButtonGroup CIndentGroup = new ButtonGroup();        
        // Same exact-match preselection as the other indentation groups.
        String CIndentModeValue = EditorOptions.getCIndentMode();

        fCNoIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.NoIndent"),
            		          CIndentModeValue.equals("NoIndent"));
        CIndentGroup.add(fCNoIndent);
        fCNoIndent.setName("CNoIndentRB");

        fCBlockIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.BlockIndent"),
            		          CIndentModeValue.equals("BlockIndent"));
        CIndentGroup.add(fCBlockIndent);
        fCBlockIndent.setName("CBlockIndentRB");

        fCSmartIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.SmartIndent"),
            		          CIndentModeValue.equals("SmartIndent"));
        CIndentGroup.add(fCSmartIndent);
        fCSmartIndent.setName("CSmartIndentRB");
        
        // All three slots are filled, so only the bottom row gets vertical weight.
        MJPanel CIndentPanel = createIndentingPanel(fCNoIndent, fCBlockIndent, fCSmartIndent);
        MJPanel CPanel2 = new MJPanel(new GridLayout(1, 2, HGAP, 0));
        CPanel2.add(CIndentPanel);

        // C file extension list
        fCExtensionList = new MJList();
        // Read and written under the c- prefix.
        MJPanel CExtensionPanel = createFileExtensionPanel(fCExtensionList, EditorOptions.getFileExtensions("c-"));
        CPanel2.add(CExtensionPanel);
        
        CPanel.add(CPanel2);

        return CPanel;
    }   

    ///////////////////////////////////////////////////////////////////////////
    // HTML language panel
    ///////////////////////////////////////////////////////////////////////////  

    //
    // HTMLKit reporting a content type of its own
    //
    private static class SimpleHTMLKit extends HTMLKit {
    	/**
    	 * Its content type routes colour changes to setHTMLSyntaxColor.
    	 */
    	public String getContentType() {
    		return "text/html-MATLAB";
    	}
    }
        
	/**
	 * Builds the HTML card: a highlighting checkbox with no method combo, seven colour pickers, a
	 * preview, a two-choice indentation group and the extension list. It runs once per panel
	 * instance from the language combo listener.
	 */
	private MJPanel createHTMLPanel() {
        // Main panel
        MJPanel HTMLPanel = new MJPanel(new MGridLayout(4, 1, HGAP, VGAP, 131072));

        // Syntax highlighting panel
        fEnableHTMLHighlighting = new MJCheckBox();
        fEnableHTMLHighlighting.setName("HTMLSyntaxHighlighting");
        MJPanel HTMLSyntaxPanel = createSyntaxHighlightingPanel(fEnableHTMLHighlighting,
        		EditorOptions.isHTMLSyntaxHighlightingEnabled());

        // Tags, comments, values, declarations, characters, errors, and arguments color pickers
        MJLabel HTMLTagLabel = new MJLabel(EditorApplication.intlString("prefs.language.tag"));
        // Tag is the first pair, so it lands in row 1, columns 0 and 1.
        fHTMLTagPicker = createColorPicker(EditorOptions.getHTMLTagColor(), EditorApplication.intlString("prefs.language.tag"));
        fHTMLTagPicker.setName("HTMLTags");

        MJLabel HTMLCommentLabel = new MJLabel(sPrefsRes.getString("gpcp.comments"));
        fHTMLCommentPicker = createColorPicker(EditorOptions.getHTMLCommentColor(), sPrefsRes.getString("gpcp.comments"));
        fHTMLCommentPicker.setName("HTMLComments");

        MJLabel HTMLValueLabel = new MJLabel(EditorApplication.intlString("prefs.language.value"));
        fHTMLValuePicker = createColorPicker(EditorOptions.getHTMLValueColor(), EditorApplication.intlString("prefs.language.value"));
        fHTMLValuePicker.setName("HTMLValues");

        MJLabel HTMLDeclarationLabel = new MJLabel(EditorApplication.intlString("prefs.language.declarations"));
        fHTMLDeclarationPicker = createColorPicker(EditorOptions.getHTMLDeclarationColor(),
                EditorApplication.intlString("prefs.language.declarations"));
        fHTMLDeclarationPicker.setName("HTMLDeclarations");

        MJLabel HTMLCharLabel = new MJLabel(EditorApplication.intlString("prefs.language.entities"));
        fHTMLCharPicker = createColorPicker(EditorOptions.getHTMLCharColor(),
                EditorApplication.intlString("prefs.language.entities"));
        fHTMLCharPicker.setName("HTMLChars");

        MJLabel HTMLArgumentLabel = new MJLabel(EditorApplication.intlString("prefs.language.argument"));
        fHTMLArgumentPicker = createColorPicker(EditorOptions.getHTMLArgumentColor(),
                EditorApplication.intlString("prefs.language.argument"));
        fHTMLArgumentPicker.setName("HTMLArguments");

        MJLabel HTMLErrorLabel = new MJLabel(EditorApplication.intlString("prefs.language.badChar"));
        fHTMLErrorPicker = createColorPicker(EditorOptions.getHTMLErrorsColor(),
                EditorApplication.intlString("prefs.language.badChar"));
        fHTMLErrorPicker.setName("HTMLErrors");
        
        // Seven pairs at two per row: tag and comment in row 1, value and declaration in row 2,
        // char and error in row 3, and argument alone in row 4, columns 0 and 1.
        MJLabel [] HTMLLabels = { HTMLTagLabel, HTMLCommentLabel, HTMLValueLabel,
                                  HTMLDeclarationLabel, HTMLCharLabel,
                                  HTMLErrorLabel, HTMLArgumentLabel };
        ColorPicker [] HTMLPickers = { fHTMLTagPicker, fHTMLCommentPicker,
                                       fHTMLValuePicker, fHTMLDeclarationPicker,
                                       fHTMLCharPicker, fHTMLErrorPicker,
                                       fHTMLArgumentPicker };
        addColorPickers(HTMLSyntaxPanel, HTMLLabels, HTMLPickers);

        // Enabled state of all fourteen HTML controls follows the stored flag.
        boolean enabled = fEnableHTMLHighlighting.isSelected();
        fHTMLTagPicker.setEnabled(enabled);
        fHTMLErrorPicker.setEnabled(enabled);
        fHTMLDeclarationPicker.setEnabled(enabled);
        fHTMLCharPicker.setEnabled(enabled);
        fHTMLCommentPicker.setEnabled(enabled);
        fHTMLArgumentPicker.setEnabled(enabled);
        fHTMLValuePicker.setEnabled(enabled);
        HTMLTagLabel.setEnabled(enabled);
        HTMLErrorLabel.setEnabled(enabled);
        HTMLArgumentLabel.setEnabled(enabled);
        HTMLCharLabel.setEnabled(enabled);
        HTMLCommentLabel.setEnabled(enabled);
        HTMLDeclarationLabel.setEnabled(enabled);
        HTMLValueLabel.setEnabled(enabled);

        // Toggles the seven pickers, seven labels and the preview flag together; turning
        // highlighting on reapplies every picker colour.
        fEnableHTMLHighlighting.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    boolean enabled = fEnableHTMLHighlighting.isSelected();
                    fHTMLTagPicker.setEnabled(enabled);
                    fHTMLErrorPicker.setEnabled(enabled);
                    fHTMLDeclarationPicker.setEnabled(enabled);
                    fHTMLCharPicker.setEnabled(enabled);
                    fHTMLCommentPicker.setEnabled(enabled);
                    fHTMLArgumentPicker.setEnabled(enabled);
                    fHTMLValuePicker.setEnabled(enabled);
                    HTMLTagLabel.setEnabled(enabled);
                    HTMLErrorLabel.setEnabled(enabled);
                    HTMLArgumentLabel.setEnabled(enabled);
                    HTMLCharLabel.setEnabled(enabled);
                    HTMLCommentLabel.setEnabled(enabled);
                    HTMLDeclarationLabel.setEnabled(enabled);
                    HTMLValueLabel.setEnabled(enabled);

                    fHTMLPreviewPane.setHTMLSyntaxHighlightingEnabled(enabled, false);
                    if (enabled) {
                    	setHTMLPreviewColors();
                    }
                }
            });

        // Preview pane
        fHTMLPreviewPane = createSyntaxTextPane("text/html-MATLAB", new SimpleHTMLKit(),
        		EditorApplication.intlString("prefs.language.HTMLSampleCode"),
        		EditorApplication.intlString("prefs.language.acc.HTMLSample"));

        // Each picker drives one HTML colour name; the text/html-MATLAB content type selects the
        // HTML setter.
        fHTMLTagPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.HTML_TAG_COLOR, fHTMLPreviewPane));
        fHTMLArgumentPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.HTML_ARGUMENT_COLOR, fHTMLPreviewPane));
        fHTMLCharPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.HTML_CHAR_COLOR, fHTMLPreviewPane));
        fHTMLErrorPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.HTML_ERROR_COLOR, fHTMLPreviewPane));
        fHTMLCommentPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.HTML_COMMENT_COLOR, fHTMLPreviewPane));
        fHTMLDeclarationPicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.HTML_DECLARATION_COLOR, fHTMLPreviewPane));
        fHTMLValuePicker.addActionListener(new ColorPickerActionListener(SyntaxTextPane.HTML_VALUE_COLOR, fHTMLPreviewPane));

        // Unlike the Java and C cards, there is no method type to set before the colours.
        setHTMLPreviewColors();
        fHTMLPreviewPane.setHTMLSyntaxHighlightingEnabled(enabled, false);
        // Row 5, because the seventh pair occupies row 4.
        addSyntaxTextPane(HTMLSyntaxPanel, fHTMLPreviewPane, 5);

        // Add syntax panel
        HTMLPanel.add(HTMLSyntaxPanel);

        // Indentation panel
        ButtonGroup HTMLIndentGroup = new ButtonGroup();        
        // Only NoIndent and BlockIndent can preselect a button here; any other stored value,
        // SmartIndent included, leaves both unselected.
        String HTMLIndentModeValue = EditorOptions.getHTMLIndentMode();

        fHTMLNoIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.NoIndent"),
            		          HTMLIndentModeValue.equals("NoIndent"));
        HTMLIndentGroup.add(fHTMLNoIndent);
        fHTMLNoIndent.setName("HTMLNoIndentRB");

        fHTMLBlockIndent =
            new MJRadioButton(EditorApplication.intlString("pref.language.BlockIndent"),
            		          HTMLIndentModeValue.equals("BlockIndent"));
        HTMLIndentGroup.add(fHTMLBlockIndent);
        fHTMLBlockIndent.setName("HTMLBlockIndentRB");          

        // The null middle slot makes createRadioButtonPanel move the block button up into row 1
        // and give both rows equal vertical weight.
        MJPanel HTMLIndentPanel = createIndentingPanel(fHTMLNoIndent, null, fHTMLBlockIndent);
        MJPanel HTMLPanel2 = new MJPanel(new GridLayout(1, 2, HGAP, 0));
        HTMLPanel2.add(HTMLIndentPanel);
        
        // HTML file extension list
        fHTMLExtensionList = new MJList();
        // Read and written under the html- prefix.
        MJPanel HTMLExtensionPanel = 
        	createFileExtensionPanel(fHTMLExtensionList, EditorOptions.getFileExtensions("html-"));
        HTMLPanel2.add(HTMLExtensionPanel);
        
        HTMLPanel.add(HTMLPanel2);

        return HTMLPanel;
	}

    //=========================================================================

    private static SyntaxTextPane createSyntaxTextPane(String contentType,
            EditorKit kit, String sampleCodeName,
            String accessibilityName) {
        // The anonymous subclass does two things. registerEditorKit passes the kit's class to
        // addKit and installs this exact kit instance for the content type through
        // setEditorKitForContentType. getPreferredSize fixes the preview at 125 by 80 pixels,
        // whatever its text.
        SyntaxTextPane syntaxTextPane = new SyntaxTextPane() {
                public void registerEditorKit(String contentType, EditorKit kit) {
                    addKit(contentType, kit.getClass());
                    setEditorKitForContentType(contentType, kit);
            	}

                public Dimension getPreferredSize() {
                    return new Dimension(125, 80);
                }    
            };

        syntaxTextPane.getAccessibleContext().setAccessibleName(accessibilityName);

        // The kit is registered before setContentType, so the content-type lookup finds this kit
        // for the custom type.
        syntaxTextPane.registerEditorKit(contentType, kit);
        syntaxTextPane.setContentType(contentType);
        syntaxTextPane.setEditable(false);
        syntaxTextPane.setContextMenuEnabled(false, false);
        // A 10-point monospaced font, converted through FontPrefs, for every preview.
        syntaxTextPane.setFont(FontPrefs.convertPointToJavaFont(
            new Font("Monospaced", Font.PLAIN, 10)), false);
        syntaxTextPane.setText(sampleCodeName);
        // The starting text and background colours come from ColorPrefs. commitPrefsChanges
        // refreshes them from the same source later.
        syntaxTextPane.setTextColor(ColorPrefs.getTextColor(), false);
        syntaxTextPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
        // Not focusable, editable, caret-row highlighted or given a context menu, so the preview
        // stays display-only.
        syntaxTextPane.setFocusable(false);
        syntaxTextPane.setHighlightCaretRow(false, false);
        syntaxTextPane.enableDelimiterMatchForArrows(false, false);

        return syntaxTextPane;

    }
    
    /**
     * Indentation groups always use the Enter-key title. item2 may be null, as the HTML card
     * passes.
     */
    private MJPanel createIndentingPanel(MJRadioButton item1,
            MJRadioButton item2,
            MJRadioButton item3) {
        return createRadioButtonPanel(item1, item2, item3,
        		EditorApplication.intlString("pref.language.GroupEnterKey"));
    }

    /**
     * Stacks up to three radio buttons in one column under a titled border.
     */
    private MJPanel createRadioButtonPanel(MJRadioButton item1,
                                           MJRadioButton item2,
                                           MJRadioButton item3,
                                           String title) {
        MJPanel indentingPanel =
            new MJPanel(new GridBagLayout());
        indentingPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), title));

        GridBagConstraints constraints=new GridBagConstraints();
        constraints.gridx=0;
        constraints.gridy=0;
        constraints.gridheight=1;
        constraints.gridwidth=1;
        constraints.weightx=1.0;
        // With all three buttons, the first two rows get weight 0 and the third gets weight 1, so
        // extra height collects at the bottom. With item2 or item3 null, every row added is
        // weighted 1.
        if (item2 != null && item3 != null) {
            constraints.weighty=0.0;
        }
        else {
            constraints.weighty=1.0;
        }
        constraints.anchor=GridBagConstraints.WEST;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.insets=new Insets(0, 0, 0, 0);
        indentingPanel.add(item1, constraints);

        constraints.gridy=1;
        // A null middle button is replaced by the third, so the second button always sits in row 1
        // with no gap.
        if (item2 == null) {
            item2 = item3;
            item3 = null;
        }
        indentingPanel.add(item2, constraints);

        // Only the three-button case reaches row 2.
        if (item3 != null) {
            constraints.gridy=2;
            constraints.weighty=1.0;
            indentingPanel.add(item3, constraints);
        }

        return indentingPanel;
    }
    
    /**
     * Uses the default syntax highlighting title. The M card calls the three-argument form with
     * its own title.
     */
    private MJPanel createSyntaxHighlightingPanel(MJCheckBox enableBox, boolean enableSyntax) {
    	return createSyntaxHighlightingPanel(enableBox, enableSyntax, EditorApplication.intlString("pref.language.SyntaxHighlighting"));
    }
    
    /**
     * Creates a titled GridBagLayout panel and puts the checkbox, with its localised text and
     * initial state, in row 0 spanning columns 0 and 1. Callers add the link, method combo,
     * pickers and preview to the same grid.
     */
    private MJPanel createSyntaxHighlightingPanel(MJCheckBox enableBox, boolean enableSyntax, String title) {
        MJPanel syntaxHighlightingPanel = new MJPanel(new GridBagLayout());
        syntaxHighlightingPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), title));
        GridBagConstraints constraints=new GridBagConstraints();
        constraints.gridx=0;
        constraints.gridy=0;
        constraints.gridheight=1;
        constraints.gridwidth=2;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.insets=new Insets(0, 0, VGAP, HGAP);
        enableBox.setText(EditorApplication.intlString("pref.language.SyntaxHighlightingEnable"));
        enableBox.setSelected(enableSyntax);
        syntaxHighlightingPanel.add(enableBox, constraints);

        return syntaxHighlightingPanel;
    }
    
    /**
     * Builds a titled panel with the extension list in a scroll pane and Add and Remove buttons
     * that edit a fresh DefaultListModel directly. saveExtensions later reads that model back
     * through the list.
     */
    private MJPanel createFileExtensionPanel(MJList list, String[] extensions) {
        MJPanel extensionPanel =
            new MJPanel(new GridBagLayout());
        extensionPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            EditorApplication.intlString("prefs.language.extensions")));

        GridBagConstraints constraints=new GridBagConstraints();
        constraints.gridx=0;
        constraints.gridy=0;
        // The list cell spans rows 0 and 1 and takes all the vertical weight.
        constraints.gridheight=2;
        constraints.gridwidth=1;
        constraints.weightx=0.0;
        constraints.weighty=1.0;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.fill=GridBagConstraints.BOTH;
        constraints.insets=new Insets(0, HGAP, VGAP, 0);
        
        final DefaultListModel model = new DefaultListModel();
        // Copies the extensions into the model in array order. An empty array gives an empty list.
        for (int i=0; i!=extensions.length; i++) {
            model.addElement(extensions[i]);
        }
        // A final local, so the anonymous button listeners below can capture the list.
        final MJList finalList = list;
        finalList.setModel(model);
        finalList.getAccessibleContext().setAccessibleName(EditorApplication.intlString("prefs.language.extensions") + " " +
                             EditorApplication.intlString("prefs.language.acc.extensions.list"));

        MJScrollPane listScrollPane = new MJScrollPane(finalList);
        // On the Mac only, both scroll bars appear as needed; elsewhere the scroll pane's default
        // policies apply.
        if (PlatformInfo.isMacintosh()) {
            listScrollPane.setHorizontalScrollBarPolicy(
                MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            listScrollPane.setVerticalScrollBarPolicy(
                MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
        // A small fixed preferred size keeps the list compact within the two-column row.
        listScrollPane.setPreferredSize(new Dimension(70, 50));
        extensionPanel.add(listScrollPane, constraints);

        final MJButton addButton =
            new MJButton(EditorApplication.intlString("prefs.language.addButton"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Null or empty input adds nothing. Any other text is appended as typed,
                // duplicates included, then selected and scrolled into view.
                String extension = DialogFactory.showInputDialog(
                    EditorPrefsLanguagePanel.this,
                    EditorApplication.intlString("prefs.language.addExtension"));
                if (extension!=null && extension.length()>0) {
                    model.addElement(extension);
                    finalList.setSelectedIndex(model.size()-1);
                    finalList.ensureIndexIsVisible(model.size()-1);
                }
            }
        });

        final MJButton removeButton =
        	new MJButton(EditorApplication.intlString("prefs.language.removeButton"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getSelectedIndices is ascending, so walking it backwards removes higher rows
                // first. Example: with {1, 3} selected, removing 3 and then 1 leaves both targets
                // correct, whereas removing 1 first would shift row 3 to 2. An empty selection
                // removes nothing.
                int[] indices = finalList.getSelectedIndices();
                // Remove from the end so the remaining indices stay valid
                for (int i=indices.length-1; i>=0; i--) {
                    model.remove(indices[i]);
                }
            }
        });

        // Add goes in row 0 and Remove in row 1 of their own panel. The constraints are reused, so
        // gridwidth 1 and weightx 0 carry over from the list cell.
        MJPanel buttonPanel = new MJPanel(new GridBagLayout());
        constraints.gridx=0;
        constraints.gridheight=1;
        constraints.weighty=1.0;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.insets=new Insets(0, HGAP, VGAP, 0);
        buttonPanel.add(addButton, constraints);

        constraints.gridy=1;
        // No bottom inset under Remove, the last button.
        constraints.insets=new Insets(0, HGAP, 0, 0);
        buttonPanel.add(removeButton, constraints);

        // The button panel goes in column 1, row 1, since gridy is still 1 from Remove, next to
        // the list spanning rows 0 and 1. Fill NONE keeps it at its preferred size.
        constraints.gridx=1;
        constraints.weightx=1.0;
        constraints.gridwidth=2;
        constraints.fill=GridBagConstraints.NONE;
        constraints.insets=new Insets(0, HGAP, VGAP, 0);
        extensionPanel.add(buttonPanel, constraints);

        return extensionPanel;
    }
    
    /**
     * Adds the label and combo in row 0, columns 2 and 3. The items are bold, italic and plain; a
     * stored value of none or italic selects the matching label. Any other value leaves the first
     * item, bold, selected.
     */
    private void addMethodCombo(MJPanel panel, MJComboBox combo, String value) {
        GridBagConstraints constraints=new GridBagConstraints();
        constraints.gridy=0;
        constraints.gridheight=1;
        constraints.gridwidth=2;
        constraints.weightx=0.0;
        constraints.weighty=0.0;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.insets=new Insets(0, HGAP, VGAP, HGAP);

        constraints.gridx=2;
        panel.add(new MJLabel(EditorApplication.intlString("prefs.language.showMethods")), constraints);

        combo.addItem(EditorApplication.intlString("prefs.language.bold"));
        combo.addItem(EditorApplication.intlString("prefs.language.italic"));
        combo.addItem(EditorApplication.intlString("prefs.language.plain"));
        if (value.equals("none")) {
        	combo.setSelectedItem(EditorApplication.intlString("prefs.language.plain"));
        }
        else if (value.equals("italic")) {
        	combo.setSelectedItem(EditorApplication.intlString("prefs.language.italic"));
        }

        constraints.gridx=3;
        panel.add(combo, constraints);
    }

    /**
     * Lays out label and picker pairs two per row, starting in row 1. Only label cells get
     * horizontal weight. Example: pair 0 fills columns 0 and 1 of row 1, pair 1 fills columns 2
     * and 3, and pair 2 starts row 2 at column 0.
     */
    private void addColorPickers(MJPanel panel, MJLabel[] labels, ColorPicker[] pickers) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = 1;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, HGAP, VGAP, HGAP);
        
        constraints.gridx = 0;
        for (int i=0; i!=labels.length; i++) {
            panel.add(labels[i], constraints);
            constraints.gridx++;
            constraints.weightx = 0.0;
            panel.add(pickers[i], constraints);

            // After a picker in column 1, the next pair starts in column 2 of the same row; after
            // column 3, it wraps to column 0 of the next row.
            if (constraints.gridx == 1) {
                constraints.gridx = 2;
            }
            else {
                constraints.gridx = 0;
                constraints.gridy++;
            }
            constraints.weightx = 1.0;
        }
    }

    /**
     * Places the preview at column 0 of the given row, spanning five columns and stretched
     * horizontally. Callers pass the first row below their pickers.
     */
    private void addSyntaxTextPane(MJPanel panel, SyntaxTextPane syntaxTextPane, int gridy) {
        GridBagConstraints constraints=new GridBagConstraints();
        constraints.gridheight=1;
        constraints.weightx=1.0;
        constraints.weighty=0.0;
        constraints.anchor=GridBagConstraints.WEST;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        constraints.insets=new Insets(0, HGAP, VGAP, HGAP);
        constraints.gridx=0;
        constraints.gridy=gridy;
        constraints.gridwidth=5;
        constraints.fill=GridBagConstraints.HORIZONTAL;
        panel.add(syntaxTextPane, constraints);
    }

    /**
     * Wraps ColorPicker construction with a starting colour and an accessible name made of the
     * label plus a localised suffix.
     */
    private  ColorPicker createColorPicker(Color color, String label) {
    	ColorPicker picker = new ColorPicker(ColorPicker.NO_OPTIONS, ColorPicker.NO_ICON, "Color");
    	picker.setValue(color);
    	picker.getAccessibleContext().setAccessibleName(label + " " + EditorApplication.intlString("prefs.language.acc.ColorPicker"));
    	return picker;
    }

	/**
	 * Copies all five current Java picker values into the preview. It needs both the pane and the
	 * pickers, so it runs only after createJavaPanel has made them.
	 */
	private void setJavaPreviewColors() {
		fJavaPreviewPane.setJavaSyntaxColor(SyntaxTextPane.JAVA_CHAR_COLOR, (Color)fJavaCharPicker.getValue(), false);
		fJavaPreviewPane.setJavaSyntaxColor(SyntaxTextPane.JAVA_STRING_COLOR, (Color)fJavaStringPicker.getValue(), false);
		fJavaPreviewPane.setJavaSyntaxColor(SyntaxTextPane.JAVA_COMMENT_COLOR, (Color)fJavaCommentPicker.getValue(), false);
		fJavaPreviewPane.setJavaSyntaxColor(SyntaxTextPane.JAVA_KEYWORD_COLOR, (Color)fJavaKeywordsPicker.getValue(), false);
		fJavaPreviewPane.setJavaSyntaxColor(SyntaxTextPane.JAVA_ERROR_COLOR, (Color)fJavaErrorPicker.getValue(), false);	
	}

	/**
	 * Copies all six C picker values, preprocessor included, into the C preview.
	 */
	private void setCPreviewColors() {
		fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_CHAR_COLOR, (Color)fCCharPicker.getValue(), false);
		fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_STRING_COLOR, (Color)fCStringPicker.getValue(), false);
		fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_COMMENT_COLOR, (Color)fCCommentPicker.getValue(), false);
		fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_KEYWORD_COLOR, (Color)fCKeywordsPicker.getValue(), false);
		fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_ERROR_COLOR, (Color)fCErrorPicker.getValue(), false);
		fCPreviewPane.setCSyntaxColor(SyntaxTextPane.C_PREPROCESSOR_COLOR, (Color)fCPreprocesorPicker.getValue(), false);		
	}

	/**
	 * Copies all seven HTML picker values into the HTML preview.
	 */
	private void setHTMLPreviewColors() {
		fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_CHAR_COLOR, (Color)fHTMLCharPicker.getValue(), false);
		fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_ARGUMENT_COLOR, (Color)fHTMLArgumentPicker.getValue(), false);
		fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_COMMENT_COLOR, (Color)fHTMLCommentPicker.getValue(), false);
		fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_DECLARATION_COLOR, (Color)fHTMLDeclarationPicker.getValue(), false);
		fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_ERROR_COLOR, (Color)fHTMLErrorPicker.getValue(), false);
		fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_TAG_COLOR, (Color)fHTMLTagPicker.getValue(), false);
		fHTMLPreviewPane.setHTMLSyntaxColor(SyntaxTextPane.HTML_VALUE_COLOR, (Color)fHTMLValuePicker.getValue(), false);			
	}
	
    /**
     * Binds one colour name to one preview pane. The pane's content type chooses the Java, C or
     * HTML setter, so one class serves all three cards; a pane with any other content type is left
     * unchanged.
     */
    private static class ColorPickerActionListener implements ActionListener {
    	
    	private String fColorName;
    	private SyntaxTextPane fPane;
    	
		public ColorPickerActionListener(String colorName, SyntaxTextPane pane) {
			fColorName = colorName;
			fPane = pane;
		}

		public void actionPerformed(ActionEvent e){
    		// Acts only on ACTION_PERFORMED events, and reads the new colour from the picker that
    		// fired.
    		if (e.getID() == ActionEvent.ACTION_PERFORMED) {
    	  		Color c = (Color)((ColorPicker)e.getSource()).getValue();
    	  		if (fPane.getContentType().equals("text/java-MATLAB")) {
    	  		   fPane.setJavaSyntaxColor(fColorName, c, false);
    	  	    }
    	  		else if (fPane.getContentType().equals("text/c-MATLAB")) {
    	  			fPane.setCSyntaxColor(fColorName, c, false);
    	  	    }
    	  		else if (fPane.getContentType().equals("text/html-MATLAB")) {
    	  			fPane.setHTMLSyntaxColor(fColorName, c, false);
    	  	    }
    		}
    	}
    }    
	
    //
    // Creates the editor language preferences panel, releasing the preview
    // panes of any previous instance.
    //
    public static MJPanel createPrefsPanel() {
    	// Clean up any previous preview panes
    	if (sPrefsPanel != null) {
    		// Only panes whose card was built are non-null. Each is cleaned up once, and its field
    		// is cleared before the old instance is dropped.
    		if (sPrefsPanel.fJavaPreviewPane != null) {
    			sPrefsPanel.fJavaPreviewPane.cleanup();
    			sPrefsPanel.fJavaPreviewPane = null;
    		}
    		if (sPrefsPanel.fCPreviewPane != null) {
    			sPrefsPanel.fCPreviewPane.cleanup();
    			sPrefsPanel.fCPreviewPane = null;
    		}
            if (sPrefsPanel.fHTMLPreviewPane != null) {
                sPrefsPanel.fHTMLPreviewPane.cleanup();
                sPrefsPanel.fHTMLPreviewPane = null;
            }
    		sPrefsPanel = null;
    	}
        // A new panel is built on every call, so lazy card building starts over and every control
        // reloads from EditorOptions.
        sPrefsPanel = new EditorPrefsLanguagePanel();
        sPrefsPanel.setName("EditorPrefsLanguagePanel");
        return sPrefsPanel;
    }
    
    //
    // Saves the panel's settings when commit is true.
    //
    public static void commitPrefsChanges(boolean commit) {
    	// Does nothing when commit is false or no panel exists; otherwise it writes every built
    	// card's settings.
    	if (commit && sPrefsPanel != null) {
    		sPrefsPanel.saveOptions();
    		
    		// Refresh preview pane colors from the current color prefs
    		SwingUtilities.invokeLater(new Runnable() {
    			// Runs later on the event thread and reads sPrefsPanel at that time. It updates
    			// only the preview panes that exist.
    			public void run() {
    				if (sPrefsPanel.fJavaPreviewPane != null) {
    					sPrefsPanel.fJavaPreviewPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
    					sPrefsPanel.fJavaPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);
    				}
    				if (sPrefsPanel.fCPreviewPane != null) {
    					sPrefsPanel.fCPreviewPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
    					sPrefsPanel.fCPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);    					
    				}
                    if (sPrefsPanel.fHTMLPreviewPane != null) {
                        sPrefsPanel.fHTMLPreviewPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);
                        sPrefsPanel.fHTMLPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);                        
                    }
    			}
    		});
    	}
	}
    
    /**
     * Writes each control's state to EditorOptions. The M controls are read unconditionally
     * because the constructor always builds that card. Each Java, C and HTML group is guarded by a
     * null check, so a card never opened leaves its stored values untouched.
     */
    private void saveOptions() {
        // MATLAB Options
        EditorOptions.setMSyntaxHighlightingEnabled(fEnableMHighlighting.isSelected());
        // If no button is selected, which happens when the stored mode matched none of them, the M
        // indent mode is not written.
        if (fMNoIndent.isSelected()) {
            EditorOptions.setMIndentMode("NoIndent");
        }
        else if (fMBlockIndent.isSelected()) {
            EditorOptions.setMIndentMode("BlockIndent");
        }
        else if (fMSmartIndent.isSelected()) {
            EditorOptions.setMIndentMode("SmartIndent");
        }
        if (fMFunctionClassicIndent.isSelected()) {
        	EditorOptions.setMFunctionIndentMode("ClassicFunctionIndent");
        }
        else if (fMFunctionMixedIndent.isSelected()) {
        	EditorOptions.setMFunctionIndentMode("MixedFunctionIndent");
        }
        else if (fMFunctionAllIndent.isSelected()) {
        	EditorOptions.setMFunctionIndentMode("AllFunctionIndent");
        }
        // The spinner model holds Integer values, so the cast matches what SpinnerNumberModel
        // returns.
        EditorOptions.setMaxCommentWidth(((Integer)fMaxWidthSpinner.getValue()).intValue());
        EditorOptions.setAutoWrapComments(fAutowrapCheckbox.isSelected());
        
        // Java Options
        if (fJavaCommentPicker != null) {
            EditorOptions.setJavaColors((Color)fJavaCommentPicker.getValue(),
                                        (Color)fJavaErrorPicker.getValue(),
                                        (Color)fJavaKeywordsPicker.getValue(),
                                        (Color)fJavaStringPicker.getValue(),
                                        (Color)fJavaCharPicker.getValue());
        }
        if (fEnableJavaHighlighting != null) {
            EditorOptions.setJavaSyntaxHighlightingEnabled(fEnableJavaHighlighting.isSelected());
        }
        // Same label-to-type mapping as the preview listener, so any label other than plain or
        // italic is saved as bold.
        if (fJavaMethodCombo != null) {
            String method = (String)fJavaMethodCombo.getSelectedItem();
            if (method.equals(EditorApplication.intlString("prefs.language.plain"))) {
            	EditorOptions.setJavaMethodType("none");
            }
            else if (method.equals(EditorApplication.intlString("prefs.language.italic"))) {
            	EditorOptions.setJavaMethodType("italic");
            }
            else {
            	EditorOptions.setJavaMethodType("bold");
            }
        }
        // Testing one button stands for the whole group, since createJavaPanel assigns all three
        // together.
        if (fJavaNoIndent != null) {
            if (fJavaNoIndent.isSelected()) {
                EditorOptions.setJavaIndentMode("NoIndent");
            }
            else if (fJavaBlockIndent.isSelected()) {
                EditorOptions.setJavaIndentMode("BlockIndent");
            }
            else if (fJavaSmartIndent.isSelected()) {
                EditorOptions.setJavaIndentMode("SmartIndent");
            }
        }

        // C Options
        if (fCCommentPicker != null) {
            // Guarded by one picker because createCPanel assigns all six together.
            EditorOptions.setCColors((Color)fCCommentPicker.getValue(),
                                     (Color)fCErrorPicker.getValue(),
                                     (Color)fCKeywordsPicker.getValue(),
                                     (Color)fCStringPicker.getValue(),
                                     (Color)fCCharPicker.getValue(),
                                     (Color)fCPreprocesorPicker.getValue());
        }
        if (fEnableCHighlighting != null) {
            EditorOptions.setCSyntaxHighlightingEnabled(fEnableCHighlighting.isSelected());
        }
        if (fCMethodCombo != null) {
            String method = (String)fCMethodCombo.getSelectedItem();
            if (method.equals(EditorApplication.intlString("prefs.language.plain"))) {
            	EditorOptions.setCMethodType("none");
            }
            else if (method.equals(EditorApplication.intlString("prefs.language.italic"))) {
            	EditorOptions.setCMethodType("italic");
            }
            else {
            	EditorOptions.setCMethodType("bold");
            }
        }
        if (fCNoIndent != null) {
            if (fCNoIndent.isSelected()) {
                EditorOptions.setCIndentMode("NoIndent");
            }
            else if (fCBlockIndent.isSelected()) {
                EditorOptions.setCIndentMode("BlockIndent");
            }
            else if (fCSmartIndent.isSelected()) {
                EditorOptions.setCIndentMode("SmartIndent");
            }
        }

        // HTML Options
        if (fHTMLCommentPicker != null) {
            // Guarded by fHTMLCommentPicker, because all seven HTML pickers are assigned together
            // in createHTMLPanel.
            EditorOptions.setHTMLColors((Color)fHTMLTagPicker.getValue(),
                    				    (Color)fHTMLCommentPicker.getValue(),
                    				    (Color)fHTMLErrorPicker.getValue(),
                    				    (Color)fHTMLValuePicker.getValue(),
                    				    (Color)fHTMLArgumentPicker.getValue(),
                    				    (Color)fHTMLCharPicker.getValue(),
                                	    (Color)fHTMLDeclarationPicker.getValue());
           }
        // Only the two HTML modes exist; with neither selected, nothing is written.
        if (fHTMLNoIndent != null) {
            if (fHTMLNoIndent.isSelected()) {
                EditorOptions.setHTMLIndentMode("NoIndent");
            }
            else if (fHTMLBlockIndent.isSelected()) {
                EditorOptions.setHTMLIndentMode("BlockIndent");
            }
        }
        if (fEnableHTMLHighlighting != null) {
            EditorOptions.setHTMLSyntaxHighlightingEnabled(fEnableHTMLHighlighting.isSelected());
        }

        // The M list always exists. The other three are null until their card is built, and
        // saveExtensions then skips them.
        saveExtensions("m-", fMExtensionList);
        saveExtensions("html-", fHTMLExtensionList);
        saveExtensions("c-", fCExtensionList);
        saveExtensions("java-", fJavaExtensionList);
    }

    /**
     * Copies the list model into a new array in display order and stores it under the prefix. A
     * null list writes nothing, while an empty list writes an empty array.
     */
    private void saveExtensions(String prefix, MJList list) {
        if (list != null) {
            String[] extensions = new String[list.getModel().getSize()];
            for (int i=0; i!=extensions.length; i++) {
                extensions[i] = (String)list.getModel().getElementAt(i);
            }
            EditorOptions.setFileExtensions(prefix, extensions);
        }
    }

	/**
	 * Returns two strings: a help map file name from MLHelpServices and the topic key for this
	 * panel.
	 */
	public static String[] getHelpInfo() {
		return new String[]{ MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_editorlanguage_prefs"  };
	}
}
