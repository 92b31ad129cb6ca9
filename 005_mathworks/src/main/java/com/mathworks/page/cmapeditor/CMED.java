package com.mathworks.page.cmapeditor;

/**
 * The colormap editor's drawing geometry, in pixels: the row of colour cells starts X0 from the
 * left at CCELL_Y, each CELL_W x CELL_H; the markers sit under the cells at CMKR_Y, MKR_HFW either
 * side of their cell's centre, with a tip MKR_TIPH high pointing at the cell and a base MRK_BASEH
 * high (MKR_H in all).
 */
public interface CMED {
    int X0 = 10;
    int CELL_W = 8;
    int CELL_H = 40;
    int CCELL_Y = 10;
    int MKR_HFW = CELL_W / 2;
    int MKR_TIPH = 6;
    int MRK_BASEH = 10;
    int MKR_H = MKR_TIPH + MRK_BASEH;
    int CMKR_Y = CCELL_Y + CELL_H + 4;
}
