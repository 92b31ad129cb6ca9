package com.mathworks.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.net.URL;

/** Stand-in for the host library class com.mathworks.util.ResLoader (not in any part): loads images
 *  from resources beside a class (the given class, or the given object's class) and waits for
 *  them. Called members only. */
public class ResLoader {
    private final Class fClass;
    private final MediaTracker fTracker;
    private int fId;

    public ResLoader(Object owner) {
        fClass = owner instanceof Class ? (Class) owner : owner.getClass();
        fTracker = new MediaTracker(owner instanceof Component ? (Component) owner : new Component() { });
    }

    /** The image of resource name beside the class, or null if there is none. A class of the JDK (such as Object,
     *  the owner of an image resource made without one) finds the resources of the class path, as the host's runtime
     *  finds them for it. */
    public Image loadImage(String name) {
        URL url = fClass.getClassLoader() == null && name.startsWith("/")
                ? ClassLoader.getSystemResource(name.substring(1)) : fClass.getResource(name);
        return url == null ? null : loadImage(url);
    }

    public Image loadImage(URL url) {
        Image image = Toolkit.getDefaultToolkit().getImage(url);
        addImage(image);
        return image;
    }

    public Image loadImage(ImageProducer producer) {
        Image image = Toolkit.getDefaultToolkit().createImage(producer);
        addImage(image);
        return image;
    }

    public void addImage(Image image) {
        if (image != null) fTracker.addImage(image, fId++);
    }

    public void waitForPendingImages() {
        try {
            fTracker.waitForAll();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
