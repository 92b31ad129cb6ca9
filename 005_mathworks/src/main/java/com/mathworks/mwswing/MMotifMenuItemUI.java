package com.mathworks.mwswing;

import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * The UI MJMenuItem uses under the Motif look and feel.
 */
class MMotifMenuItemUI extends BasicMenuItemUI {
}
