/*
 * Intercepts the creation of Swing UI delegates for twenty component types and reports components
 * that are not instances of the expected subclasses. setEnabled(true), reached through init or
 * called directly after init, does four things: it saves the current delegate class names, puts
 * the nested detector class names under the same UIManager keys, registers a look-and-feel
 * listener that refreshes the saved names, and loads exemption prefixes. When Swing later asks for
 * a delegate, the detector's static createUI checks the component and lets BareSwingWarning print
 * a stack trace unless a frame matches an exemption. It then builds the real delegate from the
 * saved name. The flag, the exemption counter, the prefixes and the saved names are static state
 * shared by all these paths.
 */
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
 * Development aid that detects plain Swing components.  When enabled, the UI delegate
 * names registered with the UIManager (e.g., "ButtonUI") are replaced with detector
 * delegates.  Each detector prints a warning with a stack trace when the component being
 * created is not an instance of the corresponding com.mathworks.mwswing subclass, and then
 * creates the original UI delegate.
 * <p>
 * Stack frames that start with one of the lines of "resources/swingexemptions.txt" (next to
 * this class) or of "swingexemptions.txt" in the current working directory suppress the
 * warning.  Empty lines and lines starting with '#' are ignored.
 */

public class BareSwingDetector {

    /**
     * Set only by init; until it is true, setEnabled(true) installs nothing and only raises
     * sIsEnabled.
     */
    private static boolean sIsInitialized = false;
    
    /**
     * Read by shouldWarn; installed detectors stay in place when this is false and simply skip the
     * check.
     */
    private static boolean sIsEnabled = false;
    
    /**
     * Makes installation and listener registration happen once; it is never cleared, so disabling
     * leaves the detectors installed and they keep handing out real delegates.
     */
    private static boolean sUIsInstalled = false;

    /**
     * Null until loadExemptions finds at least one usable line; while it stays null, each later
     * setEnabled(true) tries loading again and issue() filters nothing.
     */
    private static String[] sExemptions = null;
    
    /**
     * Nesting counter: every exempt must be matched by a reinstate, so two exempt calls need two
     * reinstate calls before warnings resume.
     */
    private static volatile int sExemptionDepth = 0;  
    
    // Enabled through the system property mathworks.WarnIfBareSwing
    static synchronized void init() {
        // Marked first so that the setEnabled(true) call below passes its initialization check and
        // installs the detectors.
        sIsInitialized = true;

        // An absent property leaves sIsEnabled as it was, so an earlier setEnabled(true) still
        // leads to installation here; any value other than a case-insensitive "true" turns
        // detection off.
        String initialEnabled = System.getProperty ("mathworks.WarnIfBareSwing");
        if (initialEnabled != null) {
        	sIsEnabled = initialEnabled.equalsIgnoreCase("true");
        }
        
        if (sIsEnabled) {
        	setEnabled(true);
        }   
    }
    
    /**
     * Reports only the flag, which can be true while nothing is installed if setEnabled(true) ran
     * before init.
     */
    public static synchronized boolean isEnabled () {
        return sIsEnabled;
    }
    
    /**
     * Enabling before init only sets the flag; disabling only clears the flag and never restores
     * the saved names in UIManager.
     */
    public static synchronized void setEnabled (boolean enable) {
        if (enable && sIsInitialized) {
            // The saved names are read through UIManager, so a delegate name put there earlier is
            // kept; a key with no entry saves null, which createRealUI handles.
            if (!sUIsInstalled) {
                // Save the current UI delegate names for real work
                sOriginalButtonUIName = (String)UIManager.get("ButtonUI");
                sOriginalCheckBoxUIName= (String)UIManager.get("CheckBoxUI");
                sOriginalComboBoxUIName= (String)UIManager.get("ComboBoxUI");
                sOriginalLabelUIName= (String)UIManager.get("LabelUI");
                sOriginalListUIName= (String)UIManager.get("ListUI");
                sOriginalOptionPaneUIName= (String)UIManager.get("OptionPaneUI");
                sOriginalPopupMenuUIName= (String)UIManager.get("PopupMenuUI");
                sOriginalProgressBarUIName= (String)UIManager.get("ProgressBarUI");
                sOriginalRadioButtonUIName= (String)UIManager.get("RadioButtonUI");
                sOriginalScrollBarUIName= (String)UIManager.get("ScrollBarUI");
                sOriginalScrollPaneUIName= (String)UIManager.get("ScrollPaneUI");
                sOriginalSliderUIName= (String)UIManager.get("SliderUI");
                sOriginalSpinnerUIName= (String)UIManager.get("SpinnerUI");
                sOriginalSplitPaneUIName= (String)UIManager.get("SplitPaneUI");
                sOriginalTabbedPaneUIName= (String)UIManager.get("TabbedPaneUI");
                sOriginalTableUIName= (String)UIManager.get("TableUI");
                sOriginalTextFieldUIName= (String)UIManager.get("TextFieldUI");
                sOriginalToggleButtonUIName= (String)UIManager.get("ToggleButtonUI");
                sOriginalToolBarUIName= (String)UIManager.get("ToolBarUI");
                sOriginalTreeUIName= (String)UIManager.get("TreeUI"); 

                // Replace UI delegate names with the ones in this file that do detection
                UIManager.put("ButtonUI", "com.mathworks.mwswing.BareSwingDetector$ButtonDetectorUI");
                // UIManager.put writes the developer defaults, which Swing consults before the
                // look and feel defaults, so these detector names survive later look-and-feel
                // changes.
                UIManager.put("CheckBoxUI", "com.mathworks.mwswing.BareSwingDetector$CheckBoxDetectorUI");
                UIManager.put("ComboBoxUI", "com.mathworks.mwswing.BareSwingDetector$ComboBoxDetectorUI");
                UIManager.put("LabelUI", "com.mathworks.mwswing.BareSwingDetector$LabelDetectorUI");
                UIManager.put("ListUI", "com.mathworks.mwswing.BareSwingDetector$ListDetectorUI");
                UIManager.put("OptionPaneUI", "com.mathworks.mwswing.BareSwingDetector$OptionPaneDetectorUI");
                UIManager.put("PopupMenuUI", "com.mathworks.mwswing.BareSwingDetector$PopupMenuDetectorUI");
                UIManager.put("ProgressBarUI", "com.mathworks.mwswing.BareSwingDetector$ProgressBarDetectorUI");
                UIManager.put("RadioButtonUI", "com.mathworks.mwswing.BareSwingDetector$RadioButtonDetectorUI");
                UIManager.put("ScrollBarUI", "com.mathworks.mwswing.BareSwingDetector$ScrollBarDetectorUI");
                UIManager.put("ScrollPaneUI", "com.mathworks.mwswing.BareSwingDetector$ScrollPaneDetectorUI");
                UIManager.put("SliderUI", "com.mathworks.mwswing.BareSwingDetector$SliderDetectorUI");
                UIManager.put("SpinnerUI", "com.mathworks.mwswing.BareSwingDetector$SpinnerDetectorUI");
                UIManager.put("SplitPaneUI", "com.mathworks.mwswing.BareSwingDetector$SplitPaneDetectorUI");
                UIManager.put("TabbedPaneUI", "com.mathworks.mwswing.BareSwingDetector$TabbedPaneDetectorUI");
                UIManager.put("TableUI", "com.mathworks.mwswing.BareSwingDetector$TableDetectorUI");
                UIManager.put("TextFieldUI", "com.mathworks.mwswing.BareSwingDetector$TextFieldDetectorUI");
                UIManager.put("ToggleButtonUI", "com.mathworks.mwswing.BareSwingDetector$ToggleButtonDetectorUI");                    
                UIManager.put("ToolBarUI", "com.mathworks.mwswing.BareSwingDetector$ToolBarDetectorUI");
                UIManager.put("TreeUI", "com.mathworks.mwswing.BareSwingDetector$TreeDetectorUI");

                // A new look and feel brings its own delegates, so take their names from it
                UIManager.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        // The listener reads from the look and feel defaults rather than
                        // UIManager.get. UIManager.get would now return the detector names, and
                        // createRealUI would then call back into a detector.
                        if ("lookAndFeel".equals(evt.getPropertyName())) {
                            saveLookAndFeelUINames();
                        }
                    }
                });
                
            }
            // Set even when already installed, so repeated enabling is harmless.
            sUIsInstalled = true;            
            // Prefixes are loaded on the first enable that finds any, and not reloaded afterwards.
            if (sExemptions == null) {
                loadExemptions();
            }
        }
       // With enable false nothing above runs, so only this flag changes.
       sIsEnabled = enable;
    }

    /**
     * Used around code that may legitimately create plain Swing components; the counter is shared
     * by all threads, not kept per thread.
     */
    public static void exempt () {
        ++ sExemptionDepth;
    }
    
    public static void reinstate () {
        -- sExemptionDepth;
    }
    
    /**
     * Detectors call this before the instanceof test, so a disabled or exempted context costs no
     * type checks or stack capture.
     */
    private static final boolean shouldWarn() {
        // Warn if we're enabled and we're not in a context where its ok to use plain swings
        return sIsEnabled && sExemptionDepth == 0;
    }
    
    /**
     * Lines from the classpath resource come first, then lines from the working-directory file,
     * all in one list. Read or open failures are swallowed, and lines read before an IOException
     * are kept.
     */
    private static void loadExemptions () {
        List<String> exemptions = new ArrayList<String>();

        // The relative path resolves next to this class's package, so the resource sits in a
        // resources folder beside BareSwingDetector.class.
        URL resource = BareSwingDetector.class.getResource("resources/swingexemptions.txt");
        if (resource != null) {
            BufferedReader in = null;            
            try {
                in = new BufferedReader(new InputStreamReader(resource.openStream()));
                readExemptions(in, exemptions);
            } catch (IOException ex) {
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (IOException ex) {}
            }
        }

        // Read exemptions from a file in the current working directory
        File file = new File ("swingexemptions.txt");
        // A relative File resolves against the process's current working directory, so the same
        // program can pick up different exemptions depending on where it was started.
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                readExemptions(reader, exemptions);
            } catch (Exception ex) {
            } finally {
                try {
                    if (reader != null)
                        reader.close();
                } catch (IOException ex) {
                    
                }
            }
        }
        
        // An empty result leaves sExemptions null rather than a zero-length array.
        if (exemptions.size() > 0) {
            sExemptions = exemptions.toArray(new String[exemptions.size()]);
        }
    }

    private static final String EXEMPTION_FILE_NAME = "swingexemptions.txt";
    
    /**
     * Lines are kept verbatim, including surrounding spaces. Only a first character of '#' marks a
     * comment, so "  # note" is kept as a prefix, and a line of spaces is kept too.
     */
    private static void readExemptions(BufferedReader reader, List<String> exemptions) throws IOException {
        for (String curLine = reader.readLine(); curLine != null; curLine = reader.readLine()) {
            if ((curLine.length() > 0) && (curLine.charAt(0) != '#')) {
                exemptions.add(curLine);
            }
        }
    }

    /**
     * Builds the delegate the look and feel would have produced. className is the name saved at
     * enable time or at the last look-and-feel change and is null when that key had no entry.
     */
    private static ComponentUI createRealUI(JComponent target, String className) {
        // A null name skips reflection and goes straight to the look and feel defaults.
        if (className != null) {
            try {
                // Class.forName here loads through the class loader of BareSwingDetector.
                Class UIFactory = Class.forName(className);
                // getMethod also finds a public static createUI inherited from a superclass. A
                // non-static match falls through to the defaults, and a missing method throws into
                // the catch.
                Method createUI = UIFactory.getMethod("createUI", new Class[] {JComponent.class});
                if (createUI != null && Modifier.isStatic(createUI.getModifiers())) {
                    Object[] args = new Object[] { target };
                    // A null receiver is used because createUI is static; the target is passed on
                    // so the delegate is made for this component.
                    return (ComponentUI)createUI.invoke(null, args );
                }
            } catch (Exception e) {
                // Fall through and let the look and feel defaults create the delegate.
            }
        }
        // The look and feel defaults hold no detector names, so this fallback resolves the
        // target's UI class ID to the real delegate without re-entering a detector.
        return UIManager.getLookAndFeelDefaults().getUI(target);
    }

    /**
     * Shares the class lock with setEnabled; it runs on whichever thread changed the look and
     * feel.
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
    
    // Defaults from our look and feel
    private static String sOriginalButtonUIName;
    /**
     * Each saved name is null when its key had no entry at the time it was saved; createRealUI
     * then falls back to the look and feel defaults for that component.
     */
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
    
    // Warning class. 
    static class BareSwingWarning extends Throwable {
        
        /**
         * As a Throwable, the stack trace is captured here inside the detector's createUI. Its
         * frames therefore run from the detector through Swing's delegate lookup to the component
         * constructor and the code that created it.
         */
        public BareSwingWarning() {
            super("Creating a Swing component that is not an instance of the corresponding com.mathwork.mwswing subclass"); 
        }
        
        /**
         * Every frame is tested against every prefix, and the first match suppresses the warning.
         * For a frame rendered as "javax.swing.JTable.<init>(JTable.java:100)", the prefix
         * "javax.swing.JTable" matches.
         */
        void issue() {
            if (sExemptions != null) {
                StackTraceElement[] stackFrames = getStackTrace();
                
                // A stack frame is in an exemption if the frame's string begins with one of the exempted strings
                for (int i = 0; i < stackFrames.length; ++i) {
                    for (int j = 0; j < sExemptions.length; ++j) {
                        if (stackFrames[i].toString().startsWith(sExemptions[j])) {
                            // Found in exemption list
                            return;
                        }
                    }
                }
            }
            // The trace goes to standard output, not standard error, and nothing is thrown.
            printStackTrace(System.out);                
        }
    }


    // User interface delegates subclass and declare a static method createUI(JComponent)
    
    public static class ButtonDetectorUI extends ComponentUI { 
        /**
         * UIDefaults finds this static createUI by reflection from the class name stored under the
         * key; the detector class itself is never instantiated.
         */
        public static ComponentUI createUI(JComponent b) {
            // BasicArrowButton is allowed because it is a plain JButton subclass that the basic
            // look and feel delegates create for their own arrows.
            if (shouldWarn() && !(b instanceof MJButton || b instanceof BasicArrowButton)) {                    
                new BareSwingWarning().issue();
            }
            // The real delegate is built whether or not a warning was printed, so detection never
            // changes the UI a component receives.
            return createRealUI(b, sOriginalButtonUIName);
        }
    }
            
    public static class CheckBoxDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            // Renderer instances pass, such as the JCheckBox-based boolean renderer of JTable.
            // Because the test is instanceof, any MJCheckBox subclass passes as well.
            if (shouldWarn() && !(b instanceof MJCheckBox || b instanceof ListCellRenderer || b instanceof TableCellRenderer || b instanceof TreeCellRenderer)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalCheckBoxUIName);
        }
    }
            
    public static class ComboBoxDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJComboBox)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalComboBoxUIName);
        }
    }

    public static class LabelDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            // Default list, table and tree cell renderers are JLabel subclasses implementing the
            // renderer interfaces, so they pass this check.
            if (shouldWarn() && !(b instanceof MJLabel || b instanceof ListCellRenderer || b instanceof TableCellRenderer || b instanceof TreeCellRenderer)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalLabelUIName);
        }
    }
                
    public static class ListDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJList)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalListUIName);
        }
    }               

    public static class OptionPaneDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            // JOptionPane's static show methods construct a plain JOptionPane, so they warn unless
            // a stack frame matches an exemption or the call is wrapped in exempt and reinstate.
            if (shouldWarn() && !(b instanceof MJOptionPane)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalOptionPaneUIName);
        }
    }               

    public static class PopupMenuDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJPopupMenu)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalPopupMenuUIName);
        }
    }               

    public static class ProgressBarDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJProgressBar)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalProgressBarUIName);
        }
    }               

    public static class RadioButtonDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            // Only the exact MJ type and its subclasses pass; there are no renderer allowances
            // here, unlike the check box detector.
            if (shouldWarn() && !(b instanceof MJRadioButton)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalRadioButtonUIName);
        }
    }               

    public static class ScrollBarDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJScrollBar)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalScrollBarUIName);
        }
    }               

    public static class ScrollPaneDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJScrollPane)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalScrollPaneUIName);
        }
    }               

    public static class SliderDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJSlider)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalSliderUIName);
        }
    }               

    public static class SpinnerDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJSpinner)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalSpinnerUIName);
        }
    }               

    public static class SplitPaneDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJSplitPane)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalSplitPaneUIName);
        }
    }               

    public static class TabbedPaneDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJTabbedPane)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalTabbedPaneUIName);
        }
    }               

    public static class TableDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJTable)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalTableUIName);
        }
    }               

    public static class TextFieldDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            // Four kinds pass: MJTextField, MJFormattedTextField, and a component that itself
            // implements TableCellEditor or TreeCellEditor.
            if (shouldWarn() && !(b instanceof MJTextField || b instanceof MJFormattedTextField || b instanceof TableCellEditor || b instanceof TreeCellEditor)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalTextFieldUIName);
        }
    }               

    public static class ToggleButtonDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJToggleButton)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalToggleButtonUIName);
        }
    }               

    public static class ToolBarDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJToolBar)) {                    
                new BareSwingWarning().issue();
            }
            return createRealUI(b, sOriginalToolBarUIName);
        }
    }               

    public static class TreeDetectorUI extends ComponentUI { 
        public static ComponentUI createUI(JComponent b) {
            if (shouldWarn() && !(b instanceof MJTree)) {                    
                new BareSwingWarning().issue();
            }
            // Like every detector, this one reads its saved name at call time, so a look-and-feel
            // change applies to trees created afterwards.
            return createRealUI(b, sOriginalTreeUIName);
        }
    }               
}
