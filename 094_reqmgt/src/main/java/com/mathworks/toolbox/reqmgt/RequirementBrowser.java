package com.mathworks.toolbox.reqmgt;

import com.mathworks.toolbox.reqmgt.ui.ProjectViewerInterface;

/**RequirementBrowser builds and returns the type of browser you wish to use
 * */
public class RequirementBrowser {
    /**Builds a Requirements Browser of the given type.
     * @param type to use
     *
     * @return type of browser
     */
    public static ProjectViewerInterface createBrowser(String type) {
        // Every call builds a new browser. The type is passed straight to ReqProjectViewer.
        return new ReqProjectViewer(type);
    }
}
