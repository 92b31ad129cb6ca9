package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import java.util.List;

/**
 * Interface for a panel of property editors: supply properties, set display flags, draw, then
 * destroy. getPropertyContainer returns the Swing panel to embed.
 */
public interface PropertyContainer {

    void setProperties(List<Property> properties);

    void draw();

    void destroy();

    TMAbstractStyleGuideJPanel getPropertyContainer();

    void enableWhileRunningProperties(boolean isEnable);

    void showHelp(boolean showWhatIsThisMenu);
    
    void showResetDefaultButton(boolean isShow);

}
