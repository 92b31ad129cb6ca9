package com.mathworks.ide.filtermgr;

import com.mathworks.mwt.MWTList;

import java.awt.Dimension;

/**
 * List of filters
 *
 */
class FilterTList extends MWTList {
   FilterTList() {
      super( false, false );
   }


    public Dimension getPreferredSize() {
      //--- Display a reasonable number of items before introducing scroll bars
        Dimension dim;
      
        // 200 pixels wide and fourteen rows tall plus one pixel; longer lists scroll.
        dim = new Dimension( 200, 14 * getCellHeight() + 1 );
        return dim;
    }


}
