/*
 * Combo box that lists every supported format string and preselects one by its position.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJComboBox;

public class FormatComboBox extends MJComboBox {

    // Constructor
    public FormatComboBox(int initialFormatId) {
        super();
        for (int i = 0; i < MatlabFormatFactory.SUPPORTED_FORMAT_STRINGS.length; i++) {
            this.addItem(MatlabFormatFactory.SUPPORTED_FORMAT_STRINGS[i]);
        }
        // The id is used as a list index, so it must lie within the supported strings' range.
        setSelectedIndex(initialFormatId);
    }
}
