package com.mathworks.mde.array;

import com.mathworks.mlwidgets.array.FormatComboBox;

/** The display formats, showing the Array Editor's default one; savePreference stores the choice. */
class FormatPrefComboBox extends FormatComboBox
{
    FormatPrefComboBox()
    {
        super(ArrayEditorPrefs.getDefaultFormat());
    }

    void savePreference()
    {
        ArrayEditorPrefs.setDefaultFormat(getSelectedIndex());
    }
}
