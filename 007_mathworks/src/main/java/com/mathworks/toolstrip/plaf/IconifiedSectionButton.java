package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.client.Client;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSDropDownButton;
import javax.swing.JComponent;

/**
 * A section shrunk to one button: its title, and its controls in a popup.
 */
public class IconifiedSectionButton extends TSDropDownButton {
    private final ToolstripSection fSection;

    public IconifiedSectionButton(final ToolstripSection section) {
        super(section.getAttribute(Client.TITLE));
        fSection = section;
        setName(section.getName() + ".iconified");
        setOrientation(ButtonOrientation.VERTICAL);
        setPopupListener(new PopupListener() {
            @Override
            public void onPopupEvent(JComponent caller, PopupCallback callback) {
                callback.show(section.getComponent());
            }
        });
    }

    public ToolstripSection getSection() {
        return fSection;
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.IconifiedSectionButtonUI";
    }
}
