/*
 * Draws and edits table cells whose value is an image resource, with an optional text label.
 * render asks getImageLocation for the image's top-left corner and the label's baseline, which are
 * written into two reused Point fields, and then paints a highlight box, the image and the label.
 * getFieldBounds and getInitialValue move the inherited text editor past the image and fill it
 * with the label, and commitEdit writes the edited text back into the same resource object.
 * getPreferredCellSize adds the image and label extent to the inherited size.
 */
package com.mathworks.mwt.table;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public class CellImageResource extends CellText {
    /**
     * Reused on every paint as output buffers for getImageLocation, so render allocates nothing
     * per call; their contents only matter between that call and the drawing that follows it.
     */
    private Point fImgPoint = new Point();
    private Point fTxtPoint = new Point();

    public CellImageResource(Table t) {
        super(t);
    }

    /**
     * Paints the cell contents
     */
    public void render(Graphics g, int row, int col, Rectangle where,
                       Object value, Style style, boolean selected) {
        // Values that are not image resources are not painted at all, and a plain resource without
        // a label paints just its image.
        if (value instanceof MWImageResource) {
            MWImageResource resource = (MWImageResource) value;
            Image image = resource.getImage(getTable());
            String text = null;

            boolean active = isTableActive();

            // Check for text and offset text accordingly.
            //
            if (value instanceof LabeledImageResource) {
                LabeledImageResource lir = (LabeledImageResource) value;
                // Tabs in the label become spaces before it is measured and drawn, so the layout
                // width matches what is painted.
                text = displayString(lir.getLabel());
            }

            // The font is set before the metrics are taken, because getImageLocation measures the
            // label with the current font of g.
            g.setFont(style.getFont());
            getImageLocation(where, image, text, g.getFontMetrics(), style,
                fImgPoint, fTxtPoint);

            if (image != null) {
                g.drawImage(image, fImgPoint.x, fImgPoint.y, getTable());
            }

            if (text != null) {
                // The highlight covers only the label, one pixel larger on each side than its
                // maximum ascent-to-descent box, and never the image.
                if (selected && style.getCustomHilite()) {
                    FontMetrics fm = g.getFontMetrics();
                    int textWidth = fm.stringWidth(text);
                    int y = fTxtPoint.y - fm.getMaxAscent();
                    int h = fm.getMaxAscent() + fm.getMaxDescent();

                    // 4: hilite background color
                    g.setColor(Decorations.getColor(4,
                            active, getTable().getBackground()));
                    g.fillRect(fTxtPoint.x-1, y-1, textWidth+2, h+2);
                }

                // 5: hilite foreground color
                if (selected && PlatformInfo.getAppearance()!=0) {
                    g.setColor(Decorations.getColor(5,
                            active, null));
                } else {
                    g.setColor(style.getForeground());
                }

                g.drawString(text, fTxtPoint.x, fTxtPoint.y);
            }
        }
    }

    /**
     * Returns the bounds of the editing field for a given cell
     */
    protected Rectangle getFieldBounds(int row, int col) {
        // Starts from the inherited bounds, which are already reduced by any visible grid line,
        // then moves the left edge right by the left margin plus the image width so the field
        // covers only the label; the width shrinks by the same amount so the right edge stays put.
        Rectangle rRet = super.getFieldBounds(row, col);

        Object value = getTable().getData().getData(row, col);
        Insets margins = getTable().getCellStyle(row, col).getMargins();
        int leftMargin = margins.left;

        if (value instanceof LabeledImageResource) {
            LabeledImageResource resource = (LabeledImageResource) value;
            Image image = resource.getImage(getTable());

            if (image != null) leftMargin += image.getWidth(getTable());
        }

        rRet.x += leftMargin;
        rRet.width -= leftMargin;

        return rRet;
    }

    /**
     * Returns the value that should be initially displayed for the editing field
     */
    protected String getInitialValue(int row, int col) {
        String sRet = "";
        // Any cell value other than a labeled resource starts editing with an empty field.
        Object value = getTable().getCellData(row, col);

        if (value instanceof LabeledImageResource)
            sRet = ((LabeledImageResource)value).getLabel();

        return sRet;
    }

    /**
     * Commits the cell editing
     */
    public void commitEdit(int row, int col) {
        MWTextField field = getField();
        Object value      = getTable().getCellData(row, col);

        // The label is changed on the existing resource and that same object is committed, so the
        // cell keeps its image; without a field or a labeled value the inherited text commit runs
        // instead.
        if (field != null && value instanceof LabeledImageResource) {
            LabeledImageResource  resource = (LabeledImageResource) value;
            resource.setLabel( field.getText() );
            commitEdit(row, col, resource);

        } else {
            super.commitEdit(row, col);
        }
    }

    /**
     * Calculates the preferred cell size during the preferred cell size calculations
     */
    protected void getPreferredCellSize(int row, int col, Dimension pSize) {
        if (pSize == null) return;
        super.getPreferredCellSize(row, col, pSize);

        Object value = getTable().getCellData(row, col);

        if (value instanceof LabeledImageResource) {
            LabeledImageResource resource = (LabeledImageResource) value;
            Image image      = resource.getImage();
            int imageWidth   = 0;
            int imageHeight  = 0;

            // A null image adds nothing, and with no font the label is ignored and only the image
            // size is added.
            if (image != null) {
                imageWidth  = image.getWidth(getTable());
                imageHeight = image.getHeight(getTable());
            }

            Font font = getTable().getCellStyle(row, col).getFont();
            if (font != null) {
                FontMetrics fm = getTable().getFontMetrics(font);

                // Height becomes the larger of the image height and the font height, and width
                // becomes image plus gap plus label; for example a 16x16 image, a 14-pixel font
                // height, a 3-pixel gap and a 40-pixel label add 59 by 16.
                if (fm.getHeight() > imageHeight) {
                    imageHeight = fm.getHeight();
                }

                imageWidth += fm.stringWidth("3")/2
                           + fm.stringWidth(resource.getLabel());
            }

            pSize.width  += imageWidth;
            pSize.height += imageHeight;
        }
    }

    /**
     * Internal method for determining where the image and text should go
     */
    private void getImageLocation(Rectangle cell, Image image, String text,
        FontMetrics fm, Style style, Point imgLocation, Point textLocation) {

        Insets margins = style.getMargins();
        // The gap between image and label is half the width of the character 3 in the current
        // font.
        int space = fm.stringWidth("3")/2;
        int imageWidth = (image != null)? image.getWidth(getTable()) : 0;
        int textWidth = (text != null)? fm.stringWidth(text) : 0;
        int imageHeight = (image != null)? image.getHeight(getTable()) : 0;
        int textHeight = (text != null)? fm.getMaxAscent()+fm.getMaxDescent() : 0;
        int avail;

        avail = cell.width - margins.left - margins.right;
        // From here textWidth holds the width of the whole image-and-label group, with the gap
        // counted only when both an image and a label with characters are present.
        textWidth += imageWidth;

        if (image != null && text != null && !text.equals("")) {
            textWidth += space;
        }

        // 0: left, 1: center, 2: right
        switch (style.getHAlignment()) {
            // Any alignment value other than 0, 1 or 2 leaves imgLocation.x at whatever the
            // previous call stored in the reused point.
            case 0:
                imgLocation.x = cell.x + margins.left;
                break;
            case 1:
                // Example: cell x 10, width 100 and margins 2 and 2 give avail 96; a 16-pixel
                // image, a 3-pixel gap and a 40-pixel label make 59, so the image starts at 10 + 2
                // + 18 = 30 and the label at 49. A group wider than avail gives a negative offset.
                imgLocation.x = cell.x + margins.left + ((avail-textWidth)/2);
                break;
            case 2:
                imgLocation.x = cell.x + cell.width - margins.right-textWidth;
                break;
        };

        textLocation.x = imgLocation.x;
        // The label is placed after the image and the gap whenever an image exists, even if the
        // label is empty.
        if (image != null) textLocation.x += imageWidth + space;

        avail = cell.height - margins.top - margins.bottom;

        // 0: top, 1: center, 2: bottom
        switch (style.getVAlignment()) {
            // textLocation.y is a baseline: top alignment puts it one maximum ascent below the top
            // margin, bottom alignment puts it one maximum descent above the bottom margin, and
            // centering centers the ascent-plus-descent box while the image is centered on its own
            // height.
            case 0:
                imgLocation.y = cell.y + margins.top;
                textLocation.y = cell.y + margins.top + fm.getMaxAscent();
                break;
            case 1:
                imgLocation.y = cell.y + margins.top + ((avail-imageHeight)/2);
                textLocation.y = cell.y + margins.top + ((avail-textHeight)/2) + fm.getMaxAscent();
                break;
            case 2:
                imgLocation.y = cell.y + cell.height - margins.bottom - imageHeight;
                textLocation.y = cell.y + cell.height - margins.bottom - fm.getMaxDescent();
                break;
        };
    }
}
