/*
 * Provides the top panel of the configuration editor, with a name field and a description field
 * laid out as a two-row label/field form. The constructor seeds both fields from the
 * configuration, and the name field is validated against the current name and the list of all
 * names. commitIntoSafeConfiguration reads both fields back into the configuration, wrapping any
 * failure in a PropertyCommitFailedException tagged with the GENERAL section and the property's
 * name. setFocus recognises the same two property names.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;

import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ConfigTopPanel extends PropertyPanel {
    private static final String NAME_LABEL = Res.sRes.getString("configuration.name"); //$NON-NLS-1$
    private static final String DESCRIPTION_LABEL = Res.sRes.getString("configuration.description"); //$NON-NLS-1$

    private PropertyValueWrapper fName;
    private PropertyValueWrapper fDescription;
    private JPanel fPanel;

    public ConfigTopPanel(SafeConfiguration configuration) {

        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";

        final boolean trim = PConstants.sTRIM_STRINGS;

        //Name
        NameValidator nameValidator = new NameValidator(configuration.getName(),
                                                        configuration.getAllNames());
        // Only the name value gets a validator; the description value below is built without one,
        // and both share the trimming setting read above.
        ImplicitStringValue nameValue = new ImplicitStringValue(trim, nameValidator, "Name");
        fName = new PropertyValueWrapperImpl(nameValue, configuration.getName());

        //Description
        ImplicitStringValue descValue = new ImplicitStringValue(trim, "Description");
        fDescription = new PropertyValueWrapperImpl(descValue, configuration.getDescription());

        //Layout panel
        FormLayout layout = new FormLayout(
            " fill:pref, 10dlu, fill:100dlu:grow ", //$NON-NLS-1$
            " center:pref, 6dlu, center:pref "); //$NON-NLS-1$
        // The column spec gives label, a 10dlu gap, and a field at least 100dlu wide that grows;
        // the row spec gives name, a 6dlu gap, and description. That is why components go only to
        // columns 1 and 3 and rows 1 and 3.
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(new MJLabel(NAME_LABEL), cc.xy(1, 1));
        builder.add(fName.getJComponent(), cc.xy(3, 1));
        builder.add(new MJLabel(DESCRIPTION_LABEL), cc.xy(1, 3));
        builder.add(fDescription.getJComponent(), cc.xy(3, 3));
        builder.setBorder(PConstants.sPROPPANEL_BORDER);
        fPanel = builder.getPanel();
    }

    /**
     * Given a SafeConfiguration object, updates it with all the values from this panel.
     */
    public void commitIntoSafeConfiguration(SafeConfiguration configuration) throws PropertyCommitFailedException {

        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        // Name is committed before description, so a failure here throws before the description is
        // written. Only the original exception's message is passed on.
        try {
            // The cast assumes the wrapped value holds a String or null.
            configuration.setName((String) fName.getValue());
        } catch (Exception e) {
            throw new PropertyCommitFailedException(ConfigSectionName.GENERAL, "Name", e.getMessage());
        }
        
        try {
            configuration.setDescription((String) fDescription.getValue());
        } catch (Exception e) {
            throw new PropertyCommitFailedException(ConfigSectionName.GENERAL, "Description", e.getMessage());
        }
    }

    /*************************************************************************
     * Methods required by PropertyPanel
     *************************************************************************/

    public synchronized JComponent getJComponent() {
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
        return fPanel;
    }

    public boolean setFocus(ConfigSectionName propSection, String propName) {
        // Only the GENERAL section is handled. The accepted property names are exactly the strings
        // used in the commit exceptions above, and any other name returns false.
        if (propSection != ConfigSectionName.GENERAL) {
            return false;
        }
        
        if ("Name".equals(propName)) {
            fName.setFocus();
            return true;
        } else if ("Description".equals(propName)) {
            fDescription.setFocus();
            return true;
        }
        return false;
    }
}
