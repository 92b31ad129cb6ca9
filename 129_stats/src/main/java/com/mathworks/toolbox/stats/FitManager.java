package com.mathworks.toolbox.stats;

import java.awt.BorderLayout;
import java.awt.Container;

public class FitManager extends DFFrame {
    /**
 * This is the Manager dialog box to manage various fits to a data set.
 *
 *
  */
    
    private static FitManager sFitManager = null;
    /**
     * The DistributionFitting object.
     */
    private DistributionFitting df;

    /**
     * Starts the Fit Manager Tool for the distribution fitting associated with gui
     * <br><code>FitManager.showFitManager();</code><br>
     */
    public static void showFitManager() {
        // An existing window is reused and only brought to the front.
        if (sFitManager == null) {
            sFitManager = new FitManager();
        }
        sFitManager.show();
        sFitManager.toFront();
    }
    
    /**
     * @return the instance of this FM window
     */
    public static FitManager getFitManager() { return sFitManager; }
    
    /**
     * Fit Manager dialog, holding the fit manager panel.
     */
    private FitManager() {
        // The panel is kept only as a child of the content pane, so unlike Exclude there is no
        // static accessor for it.
        FitManagerPanel sFitManagerPanel = new FitManagerPanel();
        df = DistributionFitting.getDistributionFitting();
        
        setTitle(df.getString("title.fitManager"));
        setName("FitManager");
        
        Container dialogContent = getContentPane();
        dialogContent.add(sFitManagerPanel, BorderLayout.CENTER);
        
        pack();
        center();
    }
    
    public void dispose() {
        super.dispose();
        // Clearing the static makes the next showFitManager build a new window.
        sFitManager = null;
    }
}
