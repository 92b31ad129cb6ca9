package com.mathworks.page.cmapeditor;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class CMColorMarker {

  private GeneralPath mark;
  private Color color;
  private int cellindex;
  private boolean selected = false;
  private boolean end;

  /**
   * construct a marker shape(insanceof Shape) given end, x and y pixel coords, cell index and color
   */
  public CMColorMarker(boolean end, int x, int y, int cellindex, Color color) {

    this.color = color;
    this.end = end;
    this.cellindex = cellindex;

    // x is the marker's left edge and x0 is its centre line. With a half width of 4 and x = 10,
    // the marker spans 10 to 18.
    float x0 = x + CMED.MKR_HFW;
    float y0 = y;

    mark = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

    float W = CMED.MKR_HFW;
    float H = CMED.MKR_TIPH;
    float BASEH = CMED.MRK_BASEH;

    // A non-end marker has an upward tip at (x0, y0), and an end marker is a plain rectangle. Both
    // are 2W wide and H + BASEH tall.
    if (!end) {
      // start from top, then down, then right, up and close
      mark.moveTo(x0, y0);
      mark.lineTo(x0 + W, y0 + H);
      mark.lineTo(x0 + W, y0 + H + BASEH);
      mark.lineTo(x0 - W, y0 + H + BASEH);
      mark.lineTo(x0 - W, y0 + H);
      mark.closePath();
    }
    else {
      // start from top left, move right, down, then left, up and close
      mark.moveTo(x0 - W, y0);
      mark.lineTo(x0 + W, y0);
      mark.lineTo(x0 + W, y0 + H + BASEH);
      mark.lineTo(x0 - W, y0 + H + BASEH);
      mark.closePath();
    }

  }

  /**
   * construct an instance of marker from another exist marker avoid potential reference to the
   * object it self
   */
  public CMColorMarker(CMColorMarker m) {

    this.selected = m.isSelected();
    this.color = m.getColor();
    this.cellindex = m.getCellindex();
    this.end = m.end;

    // The position is rebuilt from the cell index, not copied from m. The copy sits at its cell's
    // standard spot and shares no path with m.
    float x0 = CMED.X0 + this.cellindex * CMED.CELL_W + CMED.MKR_HFW;
    float y0 = CMED.CMKR_Y;

    mark = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

    float W = CMED.MKR_HFW;
    float H = CMED.MKR_TIPH;
    float BASEH = CMED.MRK_BASEH;

    if (!m.end) {
      // start from top, then down, then right, up and close
      mark.moveTo(x0, y0);
      mark.lineTo(x0 + W, y0 + H);
      mark.lineTo(x0 + W, y0 + H + BASEH);
      mark.lineTo(x0 - W, y0 + H + BASEH);
      mark.lineTo(x0 - W, y0 + H);
      mark.closePath();
    }
    else {
      // start from top left, move right, down, then left, up and close
      mark.moveTo(x0 - W, y0);
      mark.lineTo(x0 + W, y0);
      mark.lineTo(x0 + W, y0 + H + BASEH);
      mark.lineTo(x0 - W, y0 + H + BASEH);
      mark.closePath();
    }

  }

  public Shape getShape() { return mark; }

  public Rectangle getBounds() { return mark.getBounds(); }

  public void modifyPos(int x, int y) {

    float x0 = x + CMED.MKR_HFW;
    float y0 = y;

    float W = CMED.MKR_HFW;
    float H = CMED.MKR_TIPH;
    float BASEH = CMED.MRK_BASEH;

    // The same path object is cleared and refilled, so a Shape obtained earlier from getShape
    // follows the move.
    mark.reset();
    if (!end) {
      // start from top, then down, then right, up and close
      mark.moveTo(x0, y0);
      mark.lineTo(x0 + W, y0 + H);
      mark.lineTo(x0 + W, y0 + H + BASEH);
      mark.lineTo(x0 - W, y0 + H + BASEH);
      mark.lineTo(x0 - W, y0 + H);
      mark.closePath();
    }
    else {
      // start from top left, move right, down, then left, up and close
      mark.moveTo(x0 - W, y0);
      mark.lineTo(x0 + W, y0);
      mark.lineTo(x0 + W, y0 + H + BASEH);
      mark.lineTo(x0 - W, y0 + H + BASEH);
      mark.closePath();
    }

  }

  public Color getColor() { return color; }

  public void setColor(Color color) { this.color = color; }

  public int getCellindex() { return cellindex; }

  /**
   * Only the index changes; the shape stays where it is until modifyPos is called.
   */
  public void setCellindex(int cellindex) { this.cellindex = cellindex; }

  public void setSelected(boolean selected) { this.selected = selected; }

  public boolean isSelected() { return selected; }

}
