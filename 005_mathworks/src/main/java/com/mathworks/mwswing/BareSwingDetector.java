package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * Warns when a bare (i.e. non-mwswing) Swing component is instantiated. This
 * detector is disabled by default.
 *
 * The detector will be enabled if the system property mathworks.WarnIfBareSwing
 * is true.
 *
 */
public class BareSwingDetector {

  /**
   * Flag indicating whether init() has been called.
   */
  private static boolean sIsInitialized;

  /**
   * Flag indicating whether bare swing detection is enabled.
   */
  private static boolean sIsEnabled;

  /**
   * Flag indicating whether UIs are currently installed in place of real UIs. */
  private static boolean sUIsInstalled;

  /**
   * Prefixes indicating "exempt" areas of code.
   * We will not warn for Swing components that are created by these packages.
   * <p/>
   * E.g. "com.foo.Bogus" or "com.foo.fubar" would mean that any
   * warning issued would first be checked and if an element of the stack trace
   * started with com.foo.Bogus or com.foo.fubar we'd skip the warning.
   */
  private static String[] sExemptions;

  /**
   * Nesting depth of exempt() / reinstate() calls. Warnings are suppressed
   * while it is not zero.
   */
  private static volatile int sExemptionDepth;

  /**
   * Original UI class names, registered under their {@code UIClassID}s.
   */
  private static String sOriginalButtonUIName;
  private static String sOriginalCheckBoxUIName;
  private static String sOriginalComboBoxUIName;
  private static String sOriginalLabelUIName;
  private static String sOriginalListUIName;
  private static String sOriginalOptionPaneUIName;
  private static String sOriginalPopupMenuUIName;
  private static String sOriginalProgressBarUIName;
  private static String sOriginalRadioButtonUIName;
  private static String sOriginalScrollBarUIName;
  private static String sOriginalScrollPaneUIName;
  private static String sOriginalSliderUIName;
  private static String sOriginalSpinnerUIName;
  private static String sOriginalSplitPaneUIName;
  private static String sOriginalTabbedPaneUIName;
  private static String sOriginalTableUIName;
  private static String sOriginalTextFieldUIName;
  private static String sOriginalToggleButtonUIName;
  private static String sOriginalToolBarUIName;
  private static String sOriginalTreeUIName;

  /**
   * Same file name as the in-jar resource, but resolved against the process working directory
   * rather than the class path.
   */
  private static final String EXEMPTION_FILE_NAME = "swingexemptions.txt";

  /** Cached class object for BareSwingDetector. */
  static Class bareSwingDetectorClass;
  /**
   * Wraps the checked ClassNotFoundException as an unchecked error, so the lazily cached class
   * lookups need no try block.
   */
  static Class classForName(final String name) {
      try {
        return Class.forName(name);
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
  }

  /** Cached class object for JComponent. */
  static Class jComponentClass;

  /**
   * Initialize the BareSwingDetector, hook it into the UI classes if it is
   * enabled.
   */
  static synchronized void init() {
    // Must be set before setEnabled(true) below, because setEnabled only installs the detector UIs
    // once this flag is true.
    sIsInitialized = true;
    final String prop = System.getProperty("mathworks.WarnIfBareSwing");
    if (prop != null) {
      // Boolean.valueOf gives true only for "true" in any case; any other value disables. If the
      // property is absent, an earlier setEnabled(true) call made before init is kept and takes
      // effect here.
      sIsEnabled = Boolean.valueOf(prop);
    }
    if (sIsEnabled) {
      setEnabled(true);
    }
  }

  /**
   * Check if the BareSwing Detection is enabled.
   *
   * @return the detector is enabled or not
   */
  public static synchronized boolean isEnabled() {
    return sIsEnabled;
  }

  /**
   * Enables or disables the BareSwing Detection.
   *
   * @param enable whether detection should be enabled
   */
  public static synchronized void setEnabled(boolean enable) {
    // Before init() only the flag changes and UIManager is left untouched; init() later installs
    // the detectors if the flag is still true.
    if (enable && sIsInitialized) {
        // Guards the capture below. A second capture would record the detector class names as the
        // "originals", and createRealUI would then call the detector again for every component
        // without end.
        if (!sUIsInstalled) {
          // Store off the previous UI surrogate class names by the
          // UIClassIDs.
          sOriginalButtonUIName = (String)UIManager.get("ButtonUI");
          sOriginalCheckBoxUIName = (String)UIManager.get("CheckBoxUI");
          sOriginalComboBoxUIName = (String)UIManager.get("ComboBoxUI");
          sOriginalLabelUIName = (String)UIManager.get("LabelUI");
          sOriginalListUIName = (String)UIManager.get("ListUI");
          sOriginalOptionPaneUIName = (String)UIManager.get("OptionPaneUI");
          sOriginalPopupMenuUIName = (String)UIManager.get("PopupMenuUI");
          sOriginalProgressBarUIName = (String)UIManager.get("ProgressBarUI");
          sOriginalRadioButtonUIName = (String)UIManager.get("RadioButtonUI");
          sOriginalScrollBarUIName = (String)UIManager.get("ScrollBarUI");
          sOriginalScrollPaneUIName = (String)UIManager.get("ScrollPaneUI");
          sOriginalSliderUIName = (String)UIManager.get("SliderUI");
          sOriginalSpinnerUIName = (String)UIManager.get("SpinnerUI");
          sOriginalSplitPaneUIName = (String)UIManager.get("SplitPaneUI");
          sOriginalTabbedPaneUIName = (String)UIManager.get("TabbedPaneUI");
          sOriginalTableUIName = (String)UIManager.get("TableUI");
          sOriginalTextFieldUIName = (String)UIManager.get("TextFieldUI");
          sOriginalToggleButtonUIName = (String)UIManager.get("ToggleButtonUI");
          sOriginalToolBarUIName = (String)UIManager.get("ToolBarUI");
          sOriginalTreeUIName = (String)UIManager.get("TreeUI");

          // Install the detector UIs.
          UIManager.put("ButtonUI",
                        "com.mathworks.mwswing.BareSwingDetector$ButtonDetectorUI");
          UIManager.put("CheckBoxUI",
                        "com.mathworks.mwswing.BareSwingDetector$CheckBoxDetectorUI");
          UIManager.put("ComboBoxUI",
                        "com.mathworks.mwswing.BareSwingDetector$ComboBoxDetectorUI");
          UIManager.put("LabelUI",
                        "com.mathworks.mwswing.BareSwingDetector$LabelDetectorUI");
          UIManager.put("ListUI",
                        "com.mathworks.mwswing.BareSwingDetector$ListDetectorUI");
          UIManager.put("OptionPaneUI",
                        "com.mathworks.mwswing.BareSwingDetector$OptionPaneDetectorUI");
          UIManager.put("PopupMenuUI",
                        "com.mathworks.mwswing.BareSwingDetector$PopupMenuDetectorUI");
          UIManager.put("ProgressBarUI",
                        "com.mathworks.mwswing.BareSwingDetector$ProgressBarDetectorUI");
          UIManager.put("RadioButtonUI",
                        "com.mathworks.mwswing.BareSwingDetector$RadioButtonDetectorUI");
          UIManager.put("ScrollBarUI",
                        "com.mathworks.mwswing.BareSwingDetector$ScrollBarDetectorUI");
          UIManager.put("ScrollPaneUI",
                        "com.mathworks.mwswing.BareSwingDetector$ScrollPaneDetectorUI");
          UIManager.put("SliderUI",
                        "com.mathworks.mwswing.BareSwingDetector$SliderDetectorUI");
          UIManager.put("SpinnerUI",
                        "com.mathworks.mwswing.BareSwingDetector$SpinnerDetectorUI");
          UIManager.put("SplitPaneUI",
                        "com.mathworks.mwswing.BareSwingDetector$SplitPaneDetectorUI");
          UIManager.put("TabbedPaneUI",
                        "com.mathworks.mwswing.BareSwingDetector$TabbedPaneDetectorUI");
          UIManager.put("TableUI",
                        "com.mathworks.mwswing.BareSwingDetector$TableDetectorUI");
          UIManager.put("TextFieldUI",
                        "com.mathworks.mwswing.BareSwingDetector$TextFieldDetectorUI");
          UIManager.put("ToggleButtonUI",
                        "com.mathworks.mwswing.BareSwingDetector$ToggleButtonDetectorUI");
          UIManager.put("ToolBarUI",
                        "com.mathworks.mwswing.BareSwingDetector$ToolBarDetectorUI");
          UIManager.put("TreeUI",
                        "com.mathworks.mwswing.BareSwingDetector$TreeDetectorUI");

          // A new look and feel brings its own delegates, so take their names from it.
          UIManager.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
              if ("lookAndFeel".equals(evt.getPropertyName())) {
                saveLookAndFeelUINames();
              }
            }
          });
        }
        // Once set, this stays true. setEnabled(false) only clears sIsEnabled, so the detector UIs
        // remain installed and shouldWarn() silences them.
        sUIsInstalled = true;

        // Exemptions load at most once after a non-empty read. If both sources give no usable
        // lines, the array stays null and loading is attempted again on the next enable.
        if (sExemptions == null) {
           loadExemptions();
        }

    }
    // Flag that we are enabling
    sIsEnabled = enable;
  }

  /**
   * Marks a region of code as exempt from bare Swing warnings.
   *
   * You enclose an area of code using exempt(), reinstate(),
   * as in the following example:
   * <pre>
   * private final JEditorPane findEditor() {
   * BareSwingDetector.exempt();
   * final JEditorPane pane = new MJEditorPane(new HTMLEditorKit(), "");
   * pane.setEditable(false);
   * final HTMLEditorKit kit = (HTMLEditorKit) pane.getEditorKit();
   * final HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
   * pane.setDocument(doc);
   * pane.setBackground(UIManager.getColor("Panel.background"));
   * BareSwingDetector.reinstate();
   * return pane;
   * }
   * </pre>
   *
   * This class should be used with EXTREME judgment. Once you have
   * inserted these calls to exempt parts of your code, those parts enjoy
   * the privilege of a free pass for creating Swing components. You will
   * not be warned if you make a mistake.
   * <p/>
   *
   * See also reinstate().
   */
  public static void exempt() {
    // The depth is static and shared by every thread, so an exempt region on one thread also
    // silences warnings raised on others until its reinstate().
    sExemptionDepth++;
  }

  /**
   * Places a region of code "back on the radar."
   * This is a companion to exempt() to provide for usage cases such as the
   * following where someone wants to exempt a huge block of code from
   * warning but make an exception for a specific definition:
   *
   * <pre>
   * BareSwingDetector.exempt();
   * new Stuff()
   * {
   * // Crap, gotta turn the warnings back on for this.
   * BareSwingDetector.reinstate();
   *
   * final JScrollPane scrollPane = new JScrollPane();
   * // Do stuff
   * BareSwingDetector.exempt();
   * // Then warnings get exempted again
   * }
   * };
   * // And warnings are exempt again.
   * BareSwingDetector.reinstate();
   * </pre>
   */
  public static void reinstate() {
    // Each call must pair with an earlier exempt(). In the javadoc example the depth goes 1, 0, 1,
    // 0. An unpaired call leaves it at -1, and shouldWarn() stays false until the depth returns to
    // exactly zero.
    sExemptionDepth--;
  }

  /**
   * A faster test for seeing whether we can warn.
   */
  private static final boolean shouldWarn() {
    // Checked before any stack trace is captured, so disabled or exempt paths cost no Throwable
    // allocation.
    return (sIsEnabled && (sExemptionDepth == 0));
  }

  /**
   * Load the stack trace classname prefixes that describe
   * code that we know needs to be fixed.
   *
   * We look in two places for these.
   *
   * We first look in a resource that lives next to this class.
   *
   * We then look in a file in the current working directory.
   *
   * We only consider non-empty lines not beginning with '#' in each file.
   * We take the union of these.
   */
  private static void loadExemptions() {
     final List exemptionList = new ArrayList();

     // Read the resource.  This is for in-Jar exemptions.
     final Class cls = bareSwingDetectorClass == null ?
         (bareSwingDetectorClass = classForName("com.mathworks.mwswing.BareSwingDetector")) : bareSwingDetectorClass;
     // The relative path resolves against this class's package, giving
     // com/mathworks/mwswing/resources/swingexemptions.txt on the class path.
     final URL url = cls.getResource("resources/swingexemptions.txt");
     if (url != null) {
        BufferedReader reader = null;
        try {
           reader = new BufferedReader(new InputStreamReader(url.openStream()));
           readExemptions(reader, exemptionList);
        }
        catch (IOException ignored) {
        }
        finally {
           try{
              if  (reader != null) {
                 reader.close();
              }
           }
           catch (IOException ignored) {
          }
        }
     }

     // Now read the file.
     final File file = new File(EXEMPTION_FILE_NAME);
     // When the file is missing, only the resource entries apply. Entries from both sources are
     // appended, duplicates included, which is harmless because any single match suppresses the
     // warning.
     if (file.exists()) {
        BufferedReader reader = null;
        try {
           reader = new BufferedReader(new FileReader(file));
           readExemptions(reader, exemptionList);

        }
        catch (Exception ignored) {
        }
        finally {
           try {
              if (reader != null) {
                 reader.close();
              }
           }
           catch (IOException ignored) {
           }
        }
     }

     // An empty list leaves sExemptions null, which makes issue() skip the stack scan entirely.
     if (exemptionList.size() > 0) {
        sExemptions = (String[]) exemptionList.toArray(new String[exemptionList.size()]);
     }
  }

  /**
   * Read the trace element names from the exemptions file.
   */
  private static void readExemptions(BufferedReader reader, List result) throws IOException {
     String line = reader.readLine();
     while (line != null) {
        // Lines are kept verbatim with no trimming. Surrounding whitespace becomes part of the
        // prefix, and "  # note" is treated as a prefix, not a comment.
        if (line.length() > 0 && line.charAt(0) != '#') {
           result.add(line);
        }
        line = reader.readLine();
     }
  }

  /**
   * Calls the static <code>createUI</code> method of the original UI class,
   * if it exists, with the offending {@link JComponent}. Otherwise the UI is
   * taken from the look-and-feel defaults.
   *
   * @param target
   *            {@link JComponent}
   * @param uiName
   *            name of the original UI delegate class
   * @return UI from the current look-and-feel
   */
  private static ComponentUI createRealUI(final JComponent target, final String uiName) {
    // Look up the static createUI method of the original UI class.
    if (uiName != null) {
      try {
        // A class that cannot be loaded, or that lacks a public createUI(JComponent), throws here
        // and falls through to the look-and-feel defaults.
        final Class clazz = Class.forName(uiName);
        Method method = null;
        method = clazz.getMethod("createUI", new Class[] { jComponentClass == null ?
            (jComponentClass = classForName("javax.swing.JComponent")) : jComponentClass});
        // An instance method named createUI is not used; only the static factory matches
        // UIManager's own convention.
        if (method != null && Modifier.isStatic(method.getModifiers())) {
          return (ComponentUI)method.invoke(null,
                                            new Object[] { target });
        }
      }
      catch (Exception e) {
      }
    }
    // The look-and-feel defaults hold the look-and-feel's own mapping, not the entries put through
    // UIManager.put. This lookup therefore does not reach the detector classes again.
    return UIManager.getLookAndFeelDefaults().getUI(target);
  }

  /**
   * Takes the original UI delegate names from the look and feel that was just installed.
   */
  private static synchronized void saveLookAndFeelUINames() {
    UIDefaults defaults = UIManager.getLookAndFeelDefaults();
    sOriginalButtonUIName = (String)defaults.get("ButtonUI");
    sOriginalCheckBoxUIName = (String)defaults.get("CheckBoxUI");
    sOriginalComboBoxUIName = (String)defaults.get("ComboBoxUI");
    sOriginalLabelUIName = (String)defaults.get("LabelUI");
    sOriginalListUIName = (String)defaults.get("ListUI");
    sOriginalOptionPaneUIName = (String)defaults.get("OptionPaneUI");
    sOriginalPopupMenuUIName = (String)defaults.get("PopupMenuUI");
    sOriginalProgressBarUIName = (String)defaults.get("ProgressBarUI");
    sOriginalRadioButtonUIName = (String)defaults.get("RadioButtonUI");
    sOriginalScrollBarUIName = (String)defaults.get("ScrollBarUI");
    sOriginalScrollPaneUIName = (String)defaults.get("ScrollPaneUI");
    sOriginalSliderUIName = (String)defaults.get("SliderUI");
    sOriginalSpinnerUIName = (String)defaults.get("SpinnerUI");
    sOriginalSplitPaneUIName = (String)defaults.get("SplitPaneUI");
    sOriginalTabbedPaneUIName = (String)defaults.get("TabbedPaneUI");
    sOriginalTableUIName = (String)defaults.get("TableUI");
    sOriginalTextFieldUIName = (String)defaults.get("TextFieldUI");
    sOriginalToggleButtonUIName = (String)defaults.get("ToggleButtonUI");
    sOriginalToolBarUIName = (String)defaults.get("ToolBarUI");
    sOriginalTreeUIName = (String)defaults.get("TreeUI");
  }

  /**
   * <code>TreeUI</code> to check whether the component is in fact an
   * instance of {@link MJTree}
   *
   */
  public static class TreeDetectorUI extends ComponentUI {

    /**
     * All detectors follow this pattern. A warning is issued only when detection is active and the
     * target is not the matching subclass (subclasses of it also pass). The real UI is always
     * returned, so the component works either way.
     */
    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJTree)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalTreeUIName);
    }

  }

  /**
   * <code>ToolBarUI</code> to check whether the component is in fact
   * an instance of {@link MJToolBar}
   *
   */
  public static class ToolBarDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJToolBar)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalToolBarUIName);
    }

  }

  /**
   * <code>ToggleButtonUI</code> to check whether the component
   * is in fact an instance of {@link MJToggleButton}
   *
   */
  public static class ToggleButtonDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJToggleButton)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalToggleButtonUIName);
    }

  }

  /**
   * <code>TextFieldUI</code> to check whether the component is in
   * fact an instance of {@link MJTextField}, {@link MJFormattedTextField},
   * {@link TableCellEditor} or {@link TreeCellEditor}
   *
   */
  public static class TextFieldDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      // Editor components that implement TableCellEditor or TreeCellEditor themselves are accepted
      // without a warning.
      if (shouldWarn() && !(target instanceof MJTextField
                            || target instanceof MJFormattedTextField
                            || target instanceof TableCellEditor || target instanceof TreeCellEditor)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalTextFieldUIName);
    }

  }

  /**
   * <code>TableUI</code> to check whether the component is in fact an
   * instance of {@link MJTable}
   *
   */
  public static class TableDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJTable)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalTableUIName);
    }

  }

  /**
   * <code>TabbedPaneUI</code> to check whether the component is in
   * fact an instance of {@link MJTabbedPane}
   *
   */
  public static class TabbedPaneDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJTabbedPane)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalTabbedPaneUIName);
    }

  }

  /**
   * <code>SplitPaneUI</code> to check whether the component is in
   * fact an instance of {@link MJSplitPane}
   *
   */
  public static class SplitPaneDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJSplitPane)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalSplitPaneUIName);
    }

  }

  /**
   * <code>SpinnerUI</code> to check whether the component is in fact
   * an instance of {@link MJSpinner}
   *
   */
  public static class SpinnerDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJSpinner)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalSpinnerUIName);
    }

  }

  /**
   * <code>SliderUI</code> to check whether the component is in fact an
   * instance of {@link MJSlider}
   *
   */
  public static class SliderDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJSlider)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalSliderUIName);
    }

  }

  /**
   * <code>ScrollPaneUI</code> to check whether the component is in
   * fact an instance of {@link MJScrollPane}
   *
   */
  public static class ScrollPaneDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJScrollPane)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalScrollPaneUIName);
    }

  }

  /**
   * <code>ScrollBarUI</code> to check whether the component is in
   * fact an instance of {@link MJScrollBar}
   *
   */
  public static class ScrollBarDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJScrollBar)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalScrollBarUIName);
    }

  }

  /**
   * <code>RadioButtonUI</code> to check whether the component is
   * in fact an instance of {@link MJRadioButton}
   *
   */
  public static class RadioButtonDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJRadioButton)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalRadioButtonUIName);
    }

  }

  /**
   * <code>ProgressBarUI</code> to check whether the component is
   * in fact an instance of {@link MJProgressBar}
   *
   */
  public static class ProgressBarDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJProgressBar)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalProgressBarUIName);
    }

  }

  /**
   * <code>PopupMenuUI</code> to check whether the component is in
   * fact an instance of {@link MJPopupMenu}
   *
   */
  public static class PopupMenuDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJPopupMenu)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalPopupMenuUIName);
    }

  }

  /**
   * <code>OptionPaneUI</code> to check whether the component is in
   * fact an instance of {@link MJOptionPane}
   *
   */
  public static class OptionPaneDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJOptionPane)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalOptionPaneUIName);
    }

  }

  /**
   * <code>ListUI</code> to check whether the component is in fact an
   * instance of {@link MJList}
   *
   */
  public static class ListDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJList)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalListUIName);
    }

  }

  /**
   * <code>LabelUI</code> to check whether the component is in fact an
   * instance of {@link MJLabel}, {@link ListCellRenderer},
   * {@link TableCellRenderer} or {@link TreeCellRenderer}
   *
   */
  public static class LabelDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      // Renderers that are labels implementing a cell-renderer interface, such as the default
      // table renderer, are accepted.
      if (shouldWarn() && !(target instanceof MJLabel
                            || target instanceof ListCellRenderer
                            || target instanceof TableCellRenderer || target instanceof TreeCellRenderer)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalLabelUIName);
    }

  }

  /**
   * <code>ComboBoxUI</code> to check whether the component is in
   * fact an instance of {@link MJComboBox}
   *
   */
  public static class ComboBoxDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      if (shouldWarn() && !(target instanceof MJComboBox)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalComboBoxUIName);
    }

  }

  /**
   * <code>CheckBoxUI</code> to check whether the component is in
   * fact an instance of {@link MJCheckBox}, {@link ListCellRenderer},
   * {@link TableCellRenderer} or {@link TreeCellRenderer}
   *
   */
  public static class CheckBoxDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      // Check boxes used as list, table or tree renderers are accepted, as for labels.
      if (shouldWarn() && !(target instanceof MJCheckBox
                            || target instanceof ListCellRenderer
                            || target instanceof TableCellRenderer || target instanceof TreeCellRenderer)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalCheckBoxUIName);
    }

  }

  /**
   * <code>ButtonUI</code> to check whether the component is in fact an
   * instance of {@link MJButton} or {@link BasicArrowButton}
   *
   */
  public static class ButtonDetectorUI extends ComponentUI {

    public static ComponentUI createUI(final JComponent target) {
      // BasicArrowButton is created internally by basic UIs, for example for scroll bar arrows.
      // Without this test every such control would warn.
      if (shouldWarn() && !(target instanceof MJButton
                            || target instanceof BasicArrowButton)) {
        new BareSwingWarning().issue();
      }
      return createRealUI(target, sOriginalButtonUIName);
    }

  }

  /**
   * Extends Throwable only to capture the stack at construction; it is never thrown. The trace
   * includes the detector's createUI frame and the frames of the code that built the component.
   */
  static class BareSwingWarning extends Throwable {

    public BareSwingWarning() {
      super("Creating a Swing component that is not an instance of the corresponding com.mathwork.mwswing subclass");
    }

    /**
     * Issues warning. Does not bother issuing a warning if the stack trace
     * matches any exemptions we might have.
     */
    void issue() {
      if (sExemptions != null) {
        final StackTraceElement[] elements = getStackTrace();
        for (int i = 0; i < elements.length; i++) {
          for (int j = 0; j < sExemptions.length; j++) {
            // StackTraceElement.toString gives "class.method(File.java:line)", so an entry can
            // match a package, class or method. "com.foo.Bogus" also matches "com.foo.BogusPanel".
            // An entry such as "javax.swing" or "com.mathworks.mwswing" matches the detector's own
            // frames and so suppresses every warning.
            if (elements[i].toString().startsWith(sExemptions[j])) {
              return;
            }
          }
        }
      }
      // Printed to standard output, and creation of the component continues.
      printStackTrace(System.out);
    }
  }

}
