/*
 * Address object built only within this package, whose toString returns just its title.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.AddressObject;

public class HelpPanelAddressObject extends AddressObject{

    HelpPanelAddressObject(String title, String address) {
        super(title, address);
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
