package com.mathworks.mwswing;

import com.mathworks.util.IconUtils;
import com.mathworks.util.Log;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.ImageIcon;

/**
 * SVGBasedIcon is an implementation of ResizableIcon based on a vector image in SVG. Different
 * SVG files can be specified for a different range of target sizes to optimize the appearance of
 * the icon at various sizes. The source SVG for each range of target sizes is specified using a
 * {@link Source} object that specifies the SVG to use which is suitable for an icon as large as
 * the SVG with the entered width and height parameters. Then to permit scaling down to smaller
 * icons, for each successive {@code Source} entry, the specified width and height must be smaller
 * than or equal to the previous entry. In other words, both the height and width in successive
 * values of Source must monotonically decrease.
 * For example,
 * <pre>
 * {@code new SVGBasedIcon(new Source(featureHiUrl, 24, 24), new Source(featureUrl, 16, 16));}
 * </pre>
 */
public class SVGBasedIcon implements ResizableIcon {
    /**
     * Ordered widest first by SourceSizeComparator, so first() is the largest source and last()
     * the smallest.
     */
    private final SortedSet<Source> fSources;
    private int fCurrentWidth;
    private int fCurrentHeight;

    /**
     * A simple structure to contain information about a different source.
     */
    public static class Source {
        URL url;
        int width;
        int height;

        public Source(URL url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Keyed by requested width only; a second request with the same width but a different height
     * gets the icon cached for the first height.
     */
    private Map<Integer, ImageIcon> fIconCache = new HashMap<Integer, ImageIcon>();

    /**
     * Create an {@code SVGBasedIcon} to be based on the SVG files in {@code sources}.
     * @param sources a Collection of Source objects. Difference SVG can
     *                be specified at each target icon size. The height and width of successive
     *                entries must monotonically decrease.
     */
    public SVGBasedIcon(Collection<Source> sources) {
        // Setup a SortedSet of the sources going from largest to smallest.
        fSources = new TreeSet<Source>(new SourceSizeComparator());
        // Sources compare by width alone, so a Source whose width equals an earlier one is
        // dropped. An empty collection makes setToPreferredSize throw NoSuchElementException.
        fSources.addAll(sources);

        // Scale the sizes for the screen resolution
        for (Source curSource : fSources) {
            // Scales the caller's Source objects in place, so passing the same Source to a second
            // icon scales it again.
            curSource.width = ResolutionUtils.scaleSize(curSource.width);
            curSource.height = ResolutionUtils.scaleSize(curSource.height);
        }

        setToPreferredSize();
    }

    /**
     * Create an {@code SVGBasedIcon} to be based on the SVG files in {@code sources}.
     * @param sources an array of Source objects. Difference SVG can
     *                be specified at each target icon size. The height and width of successive
     *                entries must monotonically decrease.
     */
    public SVGBasedIcon(Source... sources) {
        this(Arrays.asList(sources));
    }

    /**
     * No range check; the stored size picks the source when the icon is next painted.
     */
    public void setDimension(int width, int height) {
        fCurrentWidth = width;
        fCurrentHeight = height;
    }

    /**
     * Sets the icon to its most preferred (biggest) size.
     */
    public void setToPreferredSize() {
        // Width and height both come from the widest source.
        fCurrentWidth = getLargestIconWidth();
        fCurrentHeight = getLargestIconHeight();
    }

    public int getSmallestIconWidth() {
        return fSources.last().width;
    }

    public int getSmallestIconHeight() {
        return fSources.last().height;
    }

    public int getLargestIconWidth() {
        return fSources.first().width;
    }

    public int getLargestIconHeight() {
        return fSources.first().height;
    }

    public int getIconWidth() {
        return fCurrentWidth;
    }

    public int getIconHeight() {
        return fCurrentHeight;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        final ImageIcon icon = getIcon(fCurrentWidth, fCurrentHeight);
        if (icon != null) {
            icon.paintIcon(c, g, x, y);
        }
    }

    /**
     * Renders and caches the icon for this width ahead of painting, so a later paint at that width
     * does not read the SVG again.
     */
    public void prepareIcon(int width, int height) {
        getIcon(width, height);
    }
    /**
     * Returns an ImageIcon object for the specified {@code width} and {@code height}, cached by width.
     * @param width the desired width of the returned icon
     * @param height the desired height of the returned icon
     * @return the ImageIcon rendered from the SVG resource with the largest target width not
     *      exceeding {@code width}, or from the smallest one if none fits.
     */
    private ImageIcon getIcon(int width, int height) {
        ImageIcon theIcon = fIconCache.get(width);
        if (theIcon == null) {
            URL useURL = null;
            // Takes the widest source not wider than the request, falling back to the narrowest.
            // With sources of width 24 and 16, a request of 30 uses 24, 20 uses 16, and 10 still
            // uses 16.
            for (Source curSource : fSources) {
                useURL = curSource.url;
                if (width >= curSource.width) {
                    break;
                }
            }

            try {
                InputStream is = useURL.openStream();
                try {
                    theIcon = IconUtils.createImageIconFromSVG(is, width, height);
                    fIconCache.put(width, theIcon);
                } finally {
                    is.close();
                }

            }
            catch (Exception e) {
                // Nothing is cached on failure, so the next call tries to load again; this call
                // returns null.
                Log.logException(e);
            }
        }

        return theIcon;
    }

    /**
     * A sorter to order a SortedSet of Source entries from widest to narrowest.
     */
    private static class SourceSizeComparator implements Comparator<Source> {
        public int compare(Source a, Source b) {
            // Widest first: a positive result places b before a.
            return b.width - a.width;
        }
    }
}
