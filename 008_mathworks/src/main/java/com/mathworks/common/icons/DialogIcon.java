package com.mathworks.common.icons;

import javax.swing.Icon;
import javax.swing.UIManager;

//@eclint:indenting off
public enum DialogIcon
{
    INFO_32x32("OptionPane.informationIcon"),
    QUESTION_32x32("OptionPane.questionIcon"),
    WARNING_32x32("OptionPane.warningIcon"),
    ERROR_32x32("OptionPane.errorIcon"),
    ERROR("OptionPane.errorIcon"),
    WARNING("OptionPane.warningIcon"),
    ERROR_10x10("OptionPane.errorIcon"),
    ERROR_12x12("OptionPane.errorIcon"),
    WARNING_12x12("OptionPane.warningIcon");
//@eclint:indenting on

    private final String fKey;

    DialogIcon(String key)
    {
        fKey = key;
    }

    public Icon getIcon()
    {
        // The message icons of the current look and feel, the ones its option panes show.
        return UIManager.getIcon(fKey);
    }
}
