package com.mathworks.mwt;

import com.mathworks.util.ResLoader;
import com.mathworks.util.jarloader.SimpleClassLoader;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.net.URL;
import java.util.Hashtable;

/**
 * Image from one of four sources: pixel data, a named resource shared through a static cache, an
 * ImageProducer, or a wrapped Image.
 */
public class MWImageResource {
    private static final String UNKNOWN_ICON = "/com/mathworks/mwt/resources/unknownicon.gif";

    // Component used only as the target of MediaTracker waits.
    private static class ImageWaiter extends Component {}
    /**
     * A single shared component serves as the MediaTracker target for every wait.
     */
    private static ImageWaiter sWaiter = new ImageWaiter();

    /**
     * A wrapper for an image that tracks references.  When references
     * hit zero, the image is flushed.
     * @see MWImageResource#getImage
     */
    private class SharedImage {
        private Image fImage;
        private int fReferenceCount;
        private MWImageResource fImageResource;

        SharedImage(Image image, MWImageResource ir) {
            fImage = image;
            fReferenceCount = 0;
            fImageResource = ir;
        }

        MWImageResource getImageResource() {
            return fImageResource;
        }

        /**
         * The first fetch at zero references blocks until loaded, and every fetch adds a
         * reference. After the count drops back to zero, the next fetch waits again.
         */
        Image getImage() {
            if (fReferenceCount == 0 && fImage != null) {
                // load the image when first asked
                MediaTracker tracker = new MediaTracker(sWaiter);
                tracker.addImage(fImage, 1);
                try {
                    tracker.waitForID(1); // ignore any errors
                } catch (Exception e) {}
            }
            fReferenceCount++;
            return fImage;
        }

        /**
         * Extra releases at zero are ignored. The image is flushed only when the last reference
         * goes, but the entry stays in the cache.
         */
        void flushImage() {
            if (fReferenceCount > 0) {
                fReferenceCount--;
                if (fReferenceCount == 0 && fImage != null) {
                    fImage.flush();
                }
            }
        }

    }

    // Cache of shared images, keyed by resource path.
    private static Hashtable sImageCache = new Hashtable();  // Hashtable to a SharedImage

    private String fResourceName;
    private Class fOwnerClass;
    private ImageProducer fProducer;  // not used in creating the key for the cache
    private int fWidth;
    private int fHeight;
    private int[] fData;
    private boolean fIsWrapper;
    private boolean fIsLoaded;
    private Image fImage;

    /**
     * Create a resource for a memory image built from pixel data.
     * @see java.awt.image.MemoryImageSource
     * @param w Width
     * @param h Height
     * @use MemoryImageSource
     */
    public MWImageResource(int w, int h, int[] data) {
        // No validation here. A size mismatch only shows when the image is built.
        fWidth = w;
        fHeight = h;
        fData = data;
        fIsWrapper = false;
        fIsLoaded = false;
        fImage = null;
        fResourceName = null;
        fOwnerClass = null;
    }

    public MWImageResource(String resName, Object obj) {
        this(0, 0, null);

        if (obj != null)
            fOwnerClass = obj.getClass();
        // The object is new, so fImage is null and nothing is flushed by dispose.
        setResourceName(resName);
    }

    public MWImageResource(String resName, Class ownerClass) {
        this(0, 0, null);
        fOwnerClass = ownerClass;
        setResourceName(resName);
    }

    public MWImageResource(String resName, ImageProducer producer) {
        this(0, 0, null);
        fProducer = producer;
        setResourceName(resName);
    }

    public MWImageResource(String resName) {
        // With no owner, resources are loaded relative to Object.
        this(resName, (Object)null);
    }

    // wraps an existing image object
    public MWImageResource(Image osImage) {
        this(0, 0, null);
        fImage = osImage;
        // getImage waits on the wrapped image while fIsLoaded is false.
        fIsWrapper = true;
    }

    /**
     * Set the resource name.
     * Dispose prior image if necessary.
     * @param resName Resource Name
     * @see MWImageResource
     * @use dispose
     */
    public void setResourceName(String resName) {
        // Releases any shared reference held under the old name before switching.
        dispose(); // if needed
        fResourceName = resName;
    }

    /**
     * Return resource name.  Return null if unset.
     * @see MWImageResource
     */
    public String getResourceName() {
        return fResourceName;
    }

    /**
     * Ensure image is loaded, then return it.
     * The component is not used.
     * @see MWImageResource
     */
    public Image getImage(Component c) {
        return getImage();
    }

    public Image getImage() {
        // Pixel data takes priority, then a cached entry, then a fresh load.
        if (fImage == null) {
            if (fData != null) {
                buildMemoryImage();
            } else if (fResourceName != null) {
                SharedImage entry = getEntry();
                if (entry != null) {
                    MWImageResource ir = entry.getImageResource();
                    // Takes over the producer of the resource that first loaded the cached image.
                    if (ir.fProducer != null) {
                        fProducer = ir.fProducer;
                    }
                    // Adds a reference, which dispose later gives back.
                    fImage = entry.getImage();
                } else {
                    loadImage();
                }
            }
        } else if (fIsWrapper && !fIsLoaded) {
            // wait for the wrapped image to be loaded
            MediaTracker tracker = new MediaTracker(sWaiter);
            tracker.addImage(fImage, 1);
            try {
                tracker.waitForID(1);
            } catch (Exception e) {}
        }
        return fImage;
  }

    /**
     * Given image data, build a memory image.
     * Exploit MediaTracker to wait for preloading
     * @use MemoryImageSource,MediaTracker,Toolkit
     */
    private void buildMemoryImage() {

        // validate arguments
        if (fWidth * fHeight != fData.length) {
            // Example: 4x4 needs 16 ints. On a mismatch fImage stays null, so getImage returns
            // null and retries on every call.
            return;
        }

        // use MemoryImageSource with supplied data
        // to create a new image
        MemoryImageSource source =
            new MemoryImageSource(fWidth, fHeight, fData, 0, fWidth);
        fImage = Toolkit.getDefaultToolkit().createImage(source);

        // wait for the image to be loaded
        MediaTracker tracker = new MediaTracker(sWaiter);
        tracker.addImage(fImage, 1);
        try {
            tracker.waitForID(1);
        } catch (Exception e) {}
    }


    /**
     * Load the image from the producer, the owner's resources,
     * a bean icon or a file, and cache it.
     * @see com.mathworks.util.ResLoader
     * @use ResLoader
     */
    private void loadImage() {
        ResLoader rl;
        Class cls = null;
        // resName becomes the cache key. Example: owner com.mathworks.mwt.MWLabel with
        // "resources/x.gif" gives "/com/mathworks/mwt/resources/x.gif".
        String resName = fResourceName;

        if (fOwnerClass != null) cls = fOwnerClass;
        else if (objectClassCache == null) cls = objectClassCache = MWImageResource.classForName("java.lang.Object");
        else cls = objectClassCache;
        rl = new ResLoader(cls);

        Image image;
        if (fProducer != null) {
            image = rl.loadImage(fProducer);
        } else {
            image = rl.loadImage(fResourceName);
            if (image != null) {
                // Only names found in the owner's resources get the package prefix. Producer,
                // bean-icon and file images are cached under the raw name.
                if (fOwnerClass != null && resName.charAt(0) != '/') {
                    resName = classToPath(fOwnerClass) + resName;
                }
            }
            
            if (image == null) {
              // Next, treat the name as a class name and use its bean icon.
              image = beanIcon(fResourceName);
            }
            
            if (image == null) {
                try {
                    // Last resort: treat the name as a local file path.
                    image = rl.loadImage(new URL("file", "", fResourceName));
                } catch(Exception e) {}
            }
        }
        
        if (image != null) {
            // Replaces any entry with the same key. getImage raises the count to 1.
            SharedImage si = new SharedImage(image, this);  // ref count of zero
            sImageCache.put(resName, si);
            fImage = si.getImage();
        }
    }

    /**
     * Example: com.mathworks.mwt.MWLabel gives "/com/mathworks/mwt/". A null class or a class in
     * the default package gives "/".
     */
    private String classToPath(Class cls) {
        String path = "/";
        if (cls != null) {
            path += cls.getName();
            path = path.replace('.', '/');
            path = path.substring(0, path.lastIndexOf('/') + 1);
        }
        return path;
    }

    /**
     * Returns null if the class cannot be loaded or introspected. A BeanInfo with no 16x16 colour
     * icon yields the unknown icon.
     */
    private Image beanIcon(String resName) {
        Image image = null;
        BeanInfo b = null;

        try {
            Class clss = SimpleClassLoader.ourLoader.loadClass(resName);
            if (clss != null) {
                b = Introspector.getBeanInfo(clss);
            }
        } catch (Exception e) {
        }

        if (b != null) {
            image = b.getIcon(BeanInfo.ICON_COLOR_16x16);
            if (image == null) {
                Class cls = (objectClassCache == null ? (objectClassCache = MWImageResource.classForName("java.lang.Object")) : objectClassCache);
                image = new ResLoader(cls).loadImage(UNKNOWN_ICON);
            }
        }
        return image;
    }

    
    /**
     * Dispose image immediately
     * @see MWImageResource
     */
    public void dispose() {
        // A cached image gives back one reference. An image that is not cached is flushed at once.
        if (fImage != null) {
            SharedImage entry = getEntry();
            if (entry != null) {
                entry.flushImage();
            } else {
                fImage.flush();
            }
        }
        // A wrapper keeps its image but is marked unloaded, so the next getImage waits again.
        if (!fIsWrapper) {
            fImage = null;
        } else {
            fIsLoaded = false;
        }
    }


    /**
     * get appropriate cache entry, or null
     * @see MWImageResource
     * @return Object of cache entry
     */
    private final SharedImage getEntry() {
        SharedImage entry = null;
        if (fResourceName != null) {
            if (sImageCache.containsKey(fResourceName)) {
                entry = (SharedImage) sImageCache.get(fResourceName);
            } else if (fOwnerClass != null && fResourceName.charAt(0) != '/') {
                String fullPath = classToPath(fOwnerClass) + fResourceName;
                if (sImageCache.containsKey(fullPath)) {
                    entry = (SharedImage) sImageCache.get(fullPath);
                }
            }
        }
        return entry;
    }

    static Class objectClassCache;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
