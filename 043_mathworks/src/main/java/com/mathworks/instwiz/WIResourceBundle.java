package com.mathworks.instwiz;

import com.mathworks.instutil.InstUtilExceptionHandler;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.arch.ArchGui;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of an install program: several bundles, loaded the platform's way; a bundle added
 * later overrides the keys of the earlier ones. A key that no bundle holds gives the key itself.
 * (The handler is the program's; a missing bundle is no error here, since some are optional.)
 */
public class WIResourceBundle implements InstUtilResourceBundle {

    private final List<ResourceBundle> fBundles = new ArrayList<ResourceBundle>();
    private final ArchGui fArchGui;

    public WIResourceBundle(String name, InstUtilExceptionHandler handler, ArchGui archGui) {
        fArchGui = archGui;
        addResource(name);
    }

    /**
     * Adds a bundle; a bundle that is not there is left out.
     */
    public void addResource(String name) {
        try {
            fBundles.add(0, fArchGui.getBundle(name));
        } catch (MissingResourceException e) {
            // optional bundles (for another product line) are not shipped with every program
        }
    }

    public String getString(String key) {
        for (ResourceBundle bundle : fBundles) {
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        return key;
    }
}
