package com.mathworks.mwswing;

import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * The UI MJTextField uses under the Windows look and feel.
 */
class MWindowsTextFieldUI extends BasicTextFieldUI {
}
