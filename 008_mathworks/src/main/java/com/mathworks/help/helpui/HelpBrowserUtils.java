package com.mathworks.help.helpui;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.html.Url;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;

public class HelpBrowserUtils {

    private static HelpBrowserResourceBundle sResBundle = new HelpBrowserResourceBundle();

    // Utility class
    private HelpBrowserUtils() { }

    /**
     * Retrieve the string value associated with the named resource.
     * @param key The identifier of the requested resource.
     * @return The string value of the resource.
     */
    public static String getString(String key) {
        return sResBundle.getString(key);
    }

    /**
     * @param fileName The name of the file whose URL will be returned.
     * @return A resource URL or null if the file was not found.
     */
    public static URL getImageURL(String fileName) {
        // The directory path itself is read from the resource bundle.
        return getImageURL(HelpBrowserUtils.getString("helpbrowser.resource.directory.path"), fileName);
    }

    public static URL getImageURL(String path, String fileName) {
        // Plain concatenation, so path must end with a separator: "a/b/" + "x.png" gives
        // "a/b/x.png".
        String name = path + fileName;
        return HelpBrowserUtils.class.getClassLoader().getResource(name);
    }

    /**
     * Constructs a badged image. You are responsible for the type and image sizes of the badge and the base
     * @param base Image to render the badge on top of.
     * @param badge Small image to place on the base.
     * @param xPos The X position of the top left corner of the badge along the x-axis.
     * @param yPos The Y position of the top left corner of the badge along the y-axis.
     * @param width The width of the badge.
     * @param height The height of the badge.
     * @return Bitmap image with badge on top of base.
     */
    public static Image createBadgedImage(ImageIcon base, ImageIcon badge, int xPos, int yPos, int width, int height) {
        if (base == null) {
            throw new IllegalArgumentException("'baseIcon' cannot be null");
        }
        if (badge == null) {
            throw new IllegalArgumentException("'baseIcon' cannot be null");
        }
        // The result has the base icon's size. The badge is scaled to width by height and drawn at
        // (xPos, yPos); any part outside the base is clipped. ARGB keeps transparency.
        Image bufferedImage = new BufferedImage(base.getIconWidth(), base.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = bufferedImage.getGraphics();
        graphics.drawImage(base.getImage(), 0, 0, null);
        graphics.drawImage(badge.getImage(), xPos, yPos, width, height, null);
        graphics.dispose();
        return bufferedImage;
    }

    @Deprecated
    public static boolean isWebAddress(String address){
        try {
            return Url.parse(address).getType() == Url.UrlType.WEB;
        }
        catch (MalformedURLException mUrlE){
            return false;
        }
    }

    /**
     * Case-insensitive prefix match on name or "-name". Returns the text after the first '=' of
     * the first match, or null if none matches. With no '=', indexOf gives -1 and the whole
     * argument is returned. A prefix match also means name "doc" matches "docroot=x".
     */
    public static String getArgument(String[] args, String name) {
        String matchString = null;
        for (String arg : args) {
            String lowerArg = arg.toLowerCase();
            String lowerName = name.toLowerCase();
            if (lowerArg.startsWith(lowerName) || lowerArg.startsWith("-" + lowerName)) {
                // Everything up to and including the "=" is the key-value separator.  Remove it.
                matchString = arg.substring(arg.indexOf('=') + 1);
                break;
            }
        }
        return matchString;
    }

    /**
     * Matches on language only and ignores country; the first DocLanguage with that language wins.
     * A null locale or no match gives the default.
     */
    public static DocLanguage getDocLanguageForLocale(Locale locale) {
        if (locale != null) {
            for (DocLanguage language : DocLanguage.values()) {
                if (language.getLocale().getLanguage().equals(locale.getLanguage())) {
                    return language;
                }
            }
        }
        // default back to English
        return DocLanguage.getDefault();
    }
}
