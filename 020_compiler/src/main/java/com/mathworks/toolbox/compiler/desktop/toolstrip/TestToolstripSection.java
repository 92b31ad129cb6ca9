package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.toolstrip.ToolstripSection;

/**
 * A section of the test tab.
 * 
 */
public interface TestToolstripSection extends ToolstripSection {
    
    /** Toggle between a mode where a run section is shown and a mode where a close section is shown on the toolstrip.
     * 
     * @param runMode whether the tab will run a test, thus putting up the stop section.
     */
    public void setTestingMode(boolean runMode);

    /** Lets the section's controls go when the test tab closes. */
    public void dispose();
}
