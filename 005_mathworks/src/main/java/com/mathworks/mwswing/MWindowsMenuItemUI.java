package com.mathworks.mwswing;

import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * The UI MJMenuItem uses under the Windows look and feel.
 */
class MWindowsMenuItemUI extends BasicMenuItemUI {
}
