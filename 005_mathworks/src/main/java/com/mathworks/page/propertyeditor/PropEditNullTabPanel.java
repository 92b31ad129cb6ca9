/*
 * Displays a property editor with one tab holding only a styled text label, whose initial text is
 * the loading message from the resource bundle. The base constructor calls this class's overrides
 * (tab names, info-panel flag and default tab) while building the tab. The single tab name and the
 * false info flag mean the base schedules no deferred creation of further tabs. Object type is
 * empty, and both help names are null.
 */
package com.mathworks.page.propertyeditor;

import com.mathworks.page.utils.PropertyEnumChoices;
import com.mathworks.widgets.StyledTextLabel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

public class PropEditNullTabPanel extends PropEditTabPanel
{
    private static ResourceBundle fResNull = ResourceBundle.getBundle("com.mathworks.page.propertyeditor.resources.RES_PropertyEditor");

    protected StyledTextLabel fTextLabel = null;

    //-----------------------------------------------------------------------
    public PropEditNullTabPanel(PropertyEnumChoices choices)
    {
        // The base constructor builds the tab and calls the overridden hooks below; these run
        // before this subclass's own field initializers.
        super(choices);
    }


    //-----------------------------------------------------------------------
    public PropEditNullTabPanel()
    {
        // Passing null makes the base constructor substitute debug_EnumChoices.
        super(null);
    }


    //-----------------------------------------------------------------------
    public void setText(String txt)
    {
        fTextLabel.setText(txt);
    }


    //-----------------------------------------------------------------------
    protected String getDefaultTabName()
    {
        return fResNull.getString("nullpanel.tabname");
    }


    //-----------------------------------------------------------------------
    protected String getDefaultText()
    {
        return fResNull.getString("nullpanel.message.loading");
    }


    //-----------------------------------------------------------------------
    public String getObjectType()
    {
        // Overrides the base's class-name derivation and always returns an empty type.
        return "";
    }


    //-----------------------------------------------------------------------
    protected String[] getTabNames()
    {
        // Exactly one tab, so with hasInfoPanel false the base constructor never schedules
        // CreateNonDefaultTabsRunnable.
        return new String[] {getDefaultTabName()};
    }


    //-----------------------------------------------------------------------
    protected boolean hasInfoPanel()
    {
        return false;
    }


    //-----------------------------------------------------------------------
    protected PropEditGroup mtGetDefaultTab(PropertyEnumChoices choices)
    {
        // The choices are not used, since this tab shows only text.
        return new MessageTab();
    }


    //-----------------------------------------------------------------------
    private class MessageTab extends PropEditGroup
    {
        public MessageTab()
        {
            setLayout(new BorderLayout(0, 0));

            // The text is taken from getDefaultText when the tab is built, and the font is copied
            // from the tab itself.
            fTextLabel = new StyledTextLabel(getDefaultText());
            fTextLabel.setFont(this.getFont());

            add(fTextLabel, BorderLayout.CENTER);
        }
    }

    public String getHelpTopicKeyName()
    {
        return null;
    }

    public String getHelpTopicMapName()
    {
        return null;
    }

}
