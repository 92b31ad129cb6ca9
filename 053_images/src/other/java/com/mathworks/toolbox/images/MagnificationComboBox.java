/*
 * An editable combo box for choosing a screen-per-image-pixel scale, offering a fixed preset list
 * shown as percentages, with a leading "Fit to window" entry held as NaN. setMag stores a scale,
 * selects a preset within 0.01 of it or clears the selection, and writes the percent text into the
 * editor. Typed text is parsed back into a scale, with an optional trailing percent sign and the
 * absolute value taken, then raised to a minimum. Unparsable text yields the stored scale. The
 * scroll pane and the listener also pass scales through findMinAllowableMag.
 */
package com.mathworks.toolbox.images;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;

/**
 * The Magnification Combo Box.
*/
public class MagnificationComboBox extends MJComboBox {
    // List of ratios of screen pixel to image pixel.
    private double[] fScreenPerImagePixelArray = new double[]
    {
        Double.NaN, 0.33, 0.5, 0.67, 1., 2., 4., 8.
    };

    /**
     * The last scale given to setMag; unlike the selected index, it keeps values that match no
     * preset.
     */
    private double fMag;

    /**
     * Lower bound applied by findMinAllowableMag until setMinAllowableMag replaces it.
     */
    private double fMinAllowableMag = 1e-10;

    public MagnificationComboBox() {
        for (int i = 0; i < fScreenPerImagePixelArray.length; i++) {
            // Item order matches the array, so a selected index maps back to its scale through
            // getSelectedScreenPerImagePixel.
            addItem(toPercentString(fScreenPerImagePixelArray[i]));
        }
        getEditor().getEditorComponent().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        setEditable(true);
    }

    public MagnificationComboBox(double minAllowableMag) {
        this();
        setMinAllowableMag(minAllowableMag);
    }

    public void setMinAllowableMag(double minAllowableMag) {
        fMinAllowableMag = minAllowableMag;
    }

    private double getMinAllowableMag() {
        return fMinAllowableMag;
    }

    double findMinAllowableMag(double screenPerImagePixel) {
        // Math.max returns NaN for a NaN input, so the fit entry's NaN passes through unbounded.
        return Math.max(screenPerImagePixel, getMinAllowableMag());
    }

    public double getSelectedScreenPerImagePixel(int index) {
        // Index 0 returns NaN; any index outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        return fScreenPerImagePixelArray[index];
    }

    public void setMag(double mag) {
        fMag = mag;

        // Set current item in combo box.
        setSelectedIndex(-1); // Default to not selectable in combo box.
        // Starts at 1 to skip the NaN entry. Example: 0.666 lies within 0.01 of 0.67 and selects
        // index 3, while 0.8 matches nothing and leaves the index at -1.
        for (int i = 1; i < fScreenPerImagePixelArray.length; i ++) {
            if (Math.abs(mag - fScreenPerImagePixelArray[i]) < 0.01) {
                setSelectedIndex(i);
                break;
            }
        }

        // The editor shows the stored mag, not the preset's text; 0.666 shows as 67%.
        updateString(mag);
    }

    public double getMag() {
        return fMag;
    }

    private void updateString(double mag) {
        getEditor().setItem(toPercentString(mag));
    }

    public void updateString() {
        updateString(getMag());
    }

    /**
     * Return the given scale value as a percent string.
     */
    private static String toPercentString(double doubleMag) {
        String returnString;
        if (Double.isNaN(doubleMag)) {
            returnString = "Fit to window";
        } else {
            // Examples: 0.33 gives 33%, and 0.0123 gives a percent of 1.23 and the text 1.23%.
            double mag = toPercent(doubleMag);
            double magRounded = Math.round(mag);
            if (magRounded == mag) {
                // Display as integer, without decimals.
                returnString = new StringBuffer().append((int) mag).append("%").toString();
            } else if (magRounded >= 10) {
                // Display all decimals rounded to nearest whole.
                returnString = new StringBuffer().append((int) magRounded).append("%").toString();
            } else if (magRounded >= 1) {
                // Display up to two decimal places.
                returnString = new StringBuffer().append(mag).append("%").toString();
            } else {  // mag is < 1.
                // Display up to three decimal places.
                returnString = new StringBuffer().append(mag).append("%").toString();
            }
        }

        return returnString;
    }

    public static double toPercent(double mag) {
        // Examples: 0.123456 gives 12.3456, rounded to 12; 0.0123456 gives 1.23456, kept as 1.23;
        // 0.00123456 gives 0.123456, kept as 0.123. Exact whole percentages pass through
        // unchanged.
        final double hundredTimesMag = 100. * mag;
        final double hundredTimesRoundedToNearestWhole = Math.round(hundredTimesMag);

        final double percent;
        if (hundredTimesRoundedToNearestWhole == hundredTimesMag) {
            percent = hundredTimesMag;
        } else if (hundredTimesRoundedToNearestWhole >= 10) {
            percent = hundredTimesRoundedToNearestWhole;
        } else if (hundredTimesRoundedToNearestWhole >= 1) {
            // Keep up to two decimal places.
            final double multiplier = 100.;
            final long longMag = Math.round(hundredTimesMag * multiplier);
            percent = longMag / multiplier;
        } else {  // mag is < 1.
            // Keep up to three decimal places.
            final double multiplier = 1000.;
            final long longMag = Math.round(hundredTimesMag * multiplier);
            percent = longMag / multiplier;
        }

        return percent;
    }

    // Test the MagnificationComboBox.
    public static void main(String[] args) {
        // A manual test frame holding two boxes with a minimum of 0.1.
        final MJFrame frame = new MJFrame();
        final Container container = frame.getContentPane();
        container.setLayout(new FlowLayout());
        final double minAllowableMag = 0.1;
        final MagnificationComboBox mag = new MagnificationComboBox(minAllowableMag);
        final MJCheckBox check = new MJCheckBox("Link");
        final MagnificationComboBox mag2 = new MagnificationComboBox(minAllowableMag);
        container.add(mag);
        container.add(check);
        container.add(mag2);
        frame.pack();
        frame.show();
    }

    public double findMagnification() {
        // Reads the editor text, which may be typed and so not a list item.
        return getDoubleMagnificationFromString((String)(getEditor().getItem()));
    }

    public double getSelectedMagnification() {
        // Index -1 means no list item is selected, so the stored scale is returned without
        // parsing.
        if (getSelectedIndex() < 0) {
            // Do not change real magnification fMag.
            return fMag;
        }

        // For index 0, "Fit to window" fails both parses, so the stored scale comes back.
        return getDoubleMagnificationFromString((String)getSelectedItem());
    }

    private double getDoubleMagnificationFromString(String str) {
        double mag;
        try {
            // Example: "150" gives 1.5 and "-50" gives 0.5; "150%" fails here and is parsed below
            // once the sign is stripped.
            mag = Math.abs(Double.valueOf(str).doubleValue())/100.;
        } catch (NumberFormatException nfEx) {
            // If a percent sign follows the number strip it and try again.
            if (str.endsWith("%")) {
                try {
                    mag = Math.abs(Double.valueOf(str.substring(0, str.length() - 1)).doubleValue())/100.;
                } catch (NumberFormatException nfEx1) {
                    // Return existing fMag.
                    mag = getMag();
                }
            } else {
                // Return existing fMag.
                mag = getMag();
            }
        }

        // Even the fallback to the stored scale passes through the minimum.
        return findMinAllowableMag(mag);
    }
}
