/*
 * Used as the PropertyContainer when there are no properties to edit. draw() adds a single row
 * holding a localized no-properties label, and every other operation does nothing. Each call to
 * draw() adds another such row.
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;
import com.mathworks.toolbox.testmeas.tmswing.TMStyleGuideRelatedJPanel;

import java.util.List;

import javax.swing.JComponent;

public class EmptyPropertyContainer implements PropertyContainer {
    private TMAbstractStyleGuideJPanel fEditorContainer = new TMStyleGuideRelatedJPanel();

    public void setProperties(List<Property> properties) {
    }

    public void draw() {
        MJLabel label = new MJLabel(UIConstants.getResourceBundle().getString("PropertyEditor.noProperty"));
        JComponent[][] components = new JComponent[][] {{label, null}};
        fEditorContainer.addLine(components, 0, 1);
        
    }

    public void destroy() {
    }
    
    public TMAbstractStyleGuideJPanel getPropertyContainer() {
        return fEditorContainer;
    }

    public void enableWhileRunningProperties(boolean isEnable) {
    }

    public void showHelp(boolean showWhatIsThisMenu) {
    }

    public void showResetDefaultButton(boolean isShow) {
    }
}
