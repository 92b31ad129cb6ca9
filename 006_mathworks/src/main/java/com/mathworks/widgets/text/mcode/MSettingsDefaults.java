/*
 * Holds the default editor setting values for M code. These are static finals, and several are
 * read from the editor preferences just once, when the class is first loaded. The nested
 * initializer maps numeric token IDs to colorings. Its answers follow the current
 * syntax-highlighting preference and use a shared evaluator for printing. MSettingsInitializer
 * copies these values into the settings map of the M editor kit.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.STPPrefsManager;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWSettingsDefaults;

import org.netbeans.editor.Acceptor;
import org.netbeans.editor.AcceptorFactory;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsDefaults;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.TokenCategory;
import org.netbeans.editor.TokenContextPath;

public class MSettingsDefaults extends MWSettingsDefaults {

  /**
   * Abbreviation expansion is reset by any character that is not a Java identifier character.
   */
  public static final Acceptor defaultAbbrevResetAcceptor = AcceptorFactory.NON_JAVA_IDENTIFIER;

  public static final Boolean defaultWordMatchMatchCase = Boolean.TRUE;
  /**
   * These preference reads happen only once, at class load. A later preference change is not seen
   * through these fields.
   */
  public static final String defaultFunctionIndentingType = EditorPrefsAccessor.getMFunctionIndentMode();
  public static final Boolean defaultMLintDisplay = EditorPrefsAccessor.isMLintEnabled();
  public static final int defaultMLintUnderlining = EditorPrefsAccessor.getMLintUnderlining();
  public static final String defaultFormattingType = EditorPrefsAccessor.getMFormattingType();
  
    /**
     * Space-separated words that are to be matched in completion from a static data source. 
     */
  public static final String defaultWordMatchStaticWords =
              "Exception IntrospectionException FileNotFoundException IOException ArrayIndexOutOfBoundsException "
                      + "ClassCastException ClassNotFoundException CloneNotSupportedException "
                      + "NullPointerException NumberFormatException SQLException IllegalAccessException "
                      + "IllegalArgumentException";


  /**
   * Token colorings for M code, taken from the editor preferences.
   */
  public static class MTokenColoringInitializer extends SettingsUtil.TokenColoringInitializer {

    /**
     * This evaluator is fetched once in the constructor and returned for every printing request.
     */
    Settings.Evaluator printingEvaluator;
    
    public MTokenColoringInitializer() {
      super(MTokenContext.context);
      printingEvaluator = STPPrefsManager.getPrintColoringEvaluator();
    }


    public Object getTokenColoring(TokenContextPath tcp, TokenCategory tokenIDOrCategory,
            boolean printingSet) {

      // The printing coloring does not depend on the token. The same evaluator is returned for
      // every ID whenever printingSet is true.
      if (printingSet) {
        return printingEvaluator;
      }

      // Each colored case checks the highlighting preference on every call. When highlighting is
      // off, those tokens fall back to emptyColoring.
      switch (tokenIDOrCategory.getNumericID()) {
        case 122:
          if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()){return SettingsDefaults.emptyColoring;}
          return new Coloring (null, EditorPrefsAccessor.getErrorsColor(false),null);

        case 335:
          return SettingsDefaults.emptyColoring;

        case 333:
          if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()){return SettingsDefaults.emptyColoring;}
          return new Coloring (null, EditorPrefsAccessor.getKeywordsColor(false),null);

        case 105:
        case 106:
        case 107:
        case 108:
        case 109:
        case 110:
          if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()){return SettingsDefaults.emptyColoring;}
          return new Coloring (null, EditorPrefsAccessor.getCommentColor(false),null);
          
        case 44:
          if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()){return SettingsDefaults.emptyColoring;}
          return new Coloring (null, EditorPrefsAccessor.getStringColor(false),null);
          
        // These IDs always get emptyColoring, whether highlighting is on or off.
        case 40:
        case 100:
        case 116:
        case 334:
        case 339:
          return SettingsDefaults.emptyColoring;

        case 337:
          if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()){return SettingsDefaults.emptyColoring;}
          return new Coloring (null, EditorPrefsAccessor.getIncompleteStringColor(false),null);
          
        case 338:
          if (!EditorPrefsAccessor.isMSyntaxHighlightingEnabled()){return SettingsDefaults.emptyColoring;}
          return new Coloring(null, EditorPrefsAccessor.getSystemColor(false), null);

        // Any ID not listed above gives null.
        default:
            return null;
        }
      }
  }
}
