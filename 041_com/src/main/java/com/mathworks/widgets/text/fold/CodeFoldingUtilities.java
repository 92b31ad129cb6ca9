package com.mathworks.widgets.text.fold;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.mcode.MFoldType;
import com.mathworks.widgets.text.mcode.MKit;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldUtilities;
import org.netbeans.editor.BaseDocument;

/**
 * The CodeFoldingUtilities class is a collection of static utility functions
 * intended to abstract code folding functionality.
 */
public final class CodeFoldingUtilities {
   /**
    * Preference key that the test helpers below write to switch code folding on or off as a whole.
    */
   public static final String PREF_FOLD_ENABLE = "Editorcode-folding-enable";

   private CodeFoldingUtilities() { /* only static methods */ }
   
    // Checks if a position is in a collapsed fold. 
    public static boolean isWithinCollapsedFold(JTextComponent editor, int offset) {
        boolean isWithinCollapsedFold = false;
        // Returns false when the editor has no fold hierarchy or no fold is found at the offset.
        // Only the fold returned for the offset is checked for being collapsed.
        FoldHierarchy foldHierarchy = FoldHierarchy.get(editor);
        if(foldHierarchy != null){
            Fold fold = FoldUtilities.findOffsetFold(foldHierarchy, offset);
            if (fold != null && fold.isCollapsed())
                isWithinCollapsedFold = true;
        }
        return isWithinCollapsedFold;
    }
    
    /**
     * Sync the folding states of editor and otherEditor.  Both panes must
     * have the same document.
     */
    public static void syncViewCodeFoldingStates(JTextComponent editor, JTextComponent otherEditor) {
        // This check runs only when assertions are enabled. The index pairing below depends on
        // both panes having the same folds in the same order.
        assert (editor.getDocument() == otherEditor.getDocument()) : 
            "This method assumes that the panes share the same document " +
            "and thus have the same folds.";
        FoldHierarchy origHierarchy = FoldHierarchy.get(editor);
        FoldHierarchy newHierarchy = FoldHierarchy.get(otherEditor);
        if (origHierarchy != null && newHierarchy != null) {
            List foldsInOrigHierarchy = 
                FoldUtilities.findRecursive(origHierarchy.getRootFold());
            List foldsInNewHierarchy = 
                FoldUtilities.findRecursive(newHierarchy.getRootFold());
            // Folds are paired by their position in the two lists, so both lists must match in
            // length and order.
            assert foldsInOrigHierarchy.size() == foldsInNewHierarchy.size() : 
                "The number of folds in the 2 views must be the same";
            // determine what should be the state of folds in newHierarchy
            // from looking at folds in origHierarchy
            List collapsedFolds = new ArrayList();
            List expandedFolds = new ArrayList();
            for (int i = 0; i < foldsInOrigHierarchy.size(); i++) {
                Fold origFold = (Fold) foldsInOrigHierarchy.get(i);
                Fold newFold = (Fold) foldsInNewHierarchy.get(i);
                if (origFold.isCollapsed()) {
                    collapsedFolds.add(newFold);
                }
                else {
                    expandedFolds.add(newFold);
                }
            }
            // Set all folds in the collapsedFolds list as collapsed, and
            // all folds in the expandedFolds list as expanded.
            Document document = otherEditor.getDocument();
            // State is applied only to a BaseDocument. For any other document, otherEditor's folds
            // are left as they were.
            if (document instanceof BaseDocument) {
                BaseDocument baseDocument = (BaseDocument)document;
                // The document read lock is taken before the hierarchy lock and released after it.
                // Keep this nesting, because the fold hierarchy expects the document to be locked
                // first.
                baseDocument.readLock();
                try {
                    newHierarchy.lock();
                    try {
                        // The two lists never share a fold, so the order of collapse and expand
                        // does not change the result.
                        newHierarchy.collapse(collapsedFolds);
                        newHierarchy.expand(expandedFolds);
                    }
                    finally {
                        newHierarchy.unlock();
                    }
                }
                finally {
                    baseDocument.readUnlock();
                }
            }
        }
    }

    /* For use with Matlab Mtest to set fold types */
    public static class CodeFoldingMKitForTest extends MKit {
        @Override
        public String getContentType() {
            return M_MIME_TYPE;
        }
        @Override
        public boolean supportsCodeFolding() {
            return true;
        }
    }
    
    /**
     * Get the current fold preference values for testing
     * @return a map of initial values
     */
    public static Map<MFoldType, Boolean[]> getCurrentFoldPrefValuesForTest() {
        // Each array holds {fold enabled, folded upon open}. restoreFoldPrefOrigValuesForTest
        // reads the values back in this order.
        Map<MFoldType, Boolean[]> initialFoldPrefs = new HashMap<MFoldType, Boolean[]>();
        for (MFoldType type : MFoldType.values()) {
            initialFoldPrefs.put(type, new Boolean[] { type.isFoldEnabled(), type.isFoldedUponOpen() });
        }
        return initialFoldPrefs;
    }

    /**
     * Restore preference values after tests
     * @param initialFoldPrefs old fold values
     * @param codeFoldingEnabled initial state of code folding preference
     */
    public static void restoreFoldPrefOrigValuesForTest(final Map<MFoldType, Boolean[]> initialFoldPrefs, final boolean codeFoldingEnabled) throws InterruptedException, InvocationTargetException {
        // The restore runs on the event dispatch thread, and the caller returns only after it has
        // finished. invokeAndWait cannot be called from that thread, hence the check below.
        final Runnable resetFunctions = new Runnable() {
            public void run() {
                for (MFoldType type : initialFoldPrefs.keySet()) {
                    Boolean[] initVals = initialFoldPrefs.get(type);
                    type.setFoldEnabled(initVals[0]);
                    type.setFoldedUponOpen(initVals[1]);
                }
                Prefs.setBooleanPref(PREF_FOLD_ENABLE, codeFoldingEnabled);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            resetFunctions.run();
        } else {
            SwingUtilities.invokeAndWait(resetFunctions);
        }
    }

    /**
     * Set code folding preferences for tests
     */
    public static void setupFoldTestValues() {
        // The preference is written only when it differs from the wanted value.
        if (!EditorPrefsAccessor.isCodeFoldingEnabled()) {
            Prefs.setBooleanPref(PREF_FOLD_ENABLE, true);
        }
        for (MFoldType type : MFoldType.values()) {
            type.setFoldEnabled(true);
            type.setFoldedUponOpen(false);
        }
    }

    /**
     * Disable code folding preferences for tests
     */
    public static void disableAllFoldsForTests() {
        if (EditorPrefsAccessor.isCodeFoldingEnabled()) {
            Prefs.setBooleanPref(PREF_FOLD_ENABLE, false);
        }
        for (MFoldType type : MFoldType.values()) {
            type.setFoldEnabled(false);
            type.setFoldedUponOpen(false);
        }
    }

    /**
     * Determine if fold sidebar is visible.  Used with MTest.
     * @param components components under test to check visibility on
     * @return true if fold sidebar panel is visible
     */
    public static boolean isFoldSideBarVisibleForTest(Component[] components) {
        boolean isFoldSideBarVisible = false;
        try {
            if (components != null) {
                for (Component component : components) {
                    if (component instanceof MJScrollPane) {
                        // A scroll pane without a row header throws here. The catch below then
                        // reports false.
                        Component rowHeaderView = ((MJScrollPane) component).getRowHeader().getView();
                        if (rowHeaderView instanceof MJPanel) {
                            Component[] rowHeaderViewComps = ((MJPanel) rowHeaderView).getComponents();
                            if ( rowHeaderViewComps != null)
                            {
                                for(Component rowHeaderViewComp: rowHeaderViewComps) {
                                    if("MWCodeFoldingSideBar".equals(rowHeaderViewComp.getName())) {
                                        // If several children carry this name, the last one
                                        // decides the result.
                                        isFoldSideBarVisible = rowHeaderViewComp.isVisible();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isFoldSideBarVisible = false;
        }
        return isFoldSideBarVisible;
    }

}
