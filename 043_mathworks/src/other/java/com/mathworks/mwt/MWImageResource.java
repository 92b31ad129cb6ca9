/*
 * Wraps an image from one of four sources: raw ARGB pixels, a named resource looked up through an
 * owner class, an image producer, or an existing Image. getImage builds or loads the image lazily.
 * Loaded resource images go into a static cache keyed by name, so later instances with the same
 * name reuse them through a reference-counted SharedImage. dispose releases this instance's hold,
 * which lowers the shared count or flushes an uncached image. Every load waits on a MediaTracker
 * bound to one shared dummy component, so getImage blocks until pixels are ready.
 */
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

public class MWImageResource
{
    private static final String UNKNOWN_ICON = "/com/mathworks/mwt/resources/unknownicon.gif";
    /**
     * Shared by all instances only as the component a MediaTracker needs; it is never shown.
     */
    private static ImageWaiter sWaiter = new ImageWaiter();
    /**
     * Keys are either the raw resource name or, for relative names found through an owner class,
     * that class's package path plus the name.
     */
    private static Hashtable sImageCache = new Hashtable();

    private String fResourceName;
    private Class fOwnerClass;
    private ImageProducer fProducer;
    private int fWidth;
    private int fHeight;
    /**
     * When non-null this pixel array takes priority over any resource name in getImage.
     */
    private int[] fData;
    private boolean fIsWrapper;
    private boolean fIsLoaded;
    private Image fImage;

    /**
     * Builds an image from raw pixels. aData must hold exactly aWidth * aHeight values or getImage
     * returns null.
     */
    public MWImageResource( int aWidth, int aHeight, int[] aData )
    {
        fWidth = aWidth;
        fHeight = aHeight;
        fData = aData;
        fIsWrapper = false;
        fIsLoaded = false;
        fImage = null;
        fResourceName = null;
        fOwnerClass = null;
    }

    /**
     * A null owner is allowed. Loading then goes through Object.class and the cache key stays the
     * raw name.
     */
    public MWImageResource( String aResourceName, Object aOwnerObject )
    {
        this( 0, 0, null );

        if ( null != aOwnerObject )
        {
            fOwnerClass = aOwnerObject.getClass();
        }

        setResourceName( aResourceName );
    }

    public MWImageResource( String aResourceName, Class aOwnerClass )
    {
        this( 0, 0, null );
        fOwnerClass = aOwnerClass;
        setResourceName( aResourceName );
    }

    public MWImageResource( String aResourceName, ImageProducer aProducer )
    {
        this( 0, 0, null );
        fProducer = aProducer;
        setResourceName( aResourceName );
    }

    public MWImageResource( String aResourceName )
    {
        // The cast picks the Object overload. A null owner makes loadImage use Object.class and
        // keeps the raw name as the cache key.
        this( aResourceName, (Object) null );
    }

    public MWImageResource( Image aImage )
    {
        this( 0, 0, null );
        fImage = aImage;
        fIsWrapper = true;
    }

    /**
     * Releases any image held under the previous name first, so a shared cache entry's count is
     * not left raised.
     */
    public void setResourceName( String aResourceName )
    {
        dispose();
        fResourceName = aResourceName;
    }

    public String getResourceName()
    {
        return fResourceName;
    }

    /**
     * The component argument is not consulted, so the result is the same as getImage().
     */
    public Image getImage( Component aComponent )
    {
        return getImage();
    }

    /**
     * Tries sources in order: pixel data, an existing cache entry, then a fresh load. When a cache
     * entry is found, taking its image raises its reference count, so each later dispose must
     * balance that.
     */
    public Image getImage()
    {
        if ( null == fImage )
        {
            if ( null != fData )
            {
                buildMemoryImage();
            }
            else
            {
                if ( null != fResourceName )
                {
                    SharedImage entry = getEntry();

                    if ( null != entry )
                    {
                        if ( null != entry.getImageResource().fProducer )
                        {
                            // Reuses the producer of the instance that first loaded the entry, so
                            // a later loadImage on this instance takes the producer path.
                            fProducer = entry.getImageResource().fProducer;
                        }

                        fImage = entry.getImage();
                    }
                    else
                    {
                        loadImage();
                    }
                }
            }
        }
        else if ( fIsWrapper && !fIsLoaded )
        {
            MediaTracker mediaTracker = new MediaTracker( sWaiter );
            mediaTracker.addImage( fImage, 1 );

            try
            {
                mediaTracker.waitForID( 1 );
            }
            catch ( Exception exception )
            {}
        }

        return fImage;
    }

    private void buildMemoryImage()
    {
        // Example: a width of 4 and height of 3 need exactly 12 ints. Any other length skips the
        // build and leaves fImage null.
        if ( fWidth * fHeight == fData.length )
        {
            // An offset of 0 and a scan width of fWidth read the array as consecutive rows.
            MemoryImageSource imageSource = new MemoryImageSource( fWidth, fHeight, fData, 0, fWidth );
            fImage = Toolkit.getDefaultToolkit().createImage( imageSource );

            MediaTracker mediaTracker = new MediaTracker( sWaiter );
            mediaTracker.addImage( fImage, 1 );

            try
            {
                mediaTracker.waitForID( 1 );
            }
            catch ( Exception exception )
            {}
        }
    }

    /**
     * Fallback chain when the name is not yet cached: the owner-relative resource, then a bean
     * icon that treats the name as a class name, then a local file path. Failures of the file URL
     * attempt are ignored.
     */
    private void loadImage()
    {
        Image image = null;
        SharedImage sharedImage = null;

        String key = fResourceName;
        Class ownerClass = ( null != fOwnerClass ) ? fOwnerClass : Object.class;
        ResLoader resourceLoader = new ResLoader( ownerClass );

        if ( null != fProducer )
        {
            image = resourceLoader.loadImage( fProducer );
        }
        else
        {
            image = resourceLoader.loadImage( fResourceName );

            // Caches a relative name under its full path. Example: owner com.mathworks.mwt.MWLabel
            // and "resources/a.gif" give the key "/com/mathworks/mwt/resources/a.gif", which
            // getEntry rebuilds the same way.
            if ( ( null != image ) && ( null != fOwnerClass ) && key.charAt( 0 ) != '/' )
            {
                key = classToPath( fOwnerClass ) + key;
            }

            if ( null == image )
            {
                image = beanIcon( fResourceName );
            }

            if ( null == image )
            {
                try
                {
                    image = resourceLoader.loadImage( new URL( "file", "", fResourceName ) );
                }
                catch ( Exception exception )
                {}
            }
        }

        if ( null != image )
        {
            sharedImage = new SharedImage( image, this );
            sImageCache.put( key, sharedImage );
            // This first getImage on the new entry waits for loading and sets its reference count
            // to 1.
            fImage = sharedImage.getImage();
        }
    }

    /**
     * Example: com.mathworks.mwt.MWLabel becomes "/com/mathworks/mwt/MWLabel" and is cut after the
     * last slash to "/com/mathworks/mwt/". A null class gives "/".
     */
    private String classToPath( Class aClass )
    {
        String path = "/";

        if ( null != aClass )
        {
            String className = "/" + aClass.getName();
            className = className.replace( '.', '/' );
            path = className.substring( 0, className.lastIndexOf( '/' ) + 1 );
        }

        return path;
    }

    /**
     * Any failure while loading the class or introspecting it yields null. The unknown-icon
     * fallback applies only when a BeanInfo exists but has no 16x16 color icon, since 1 is
     * BeanInfo.ICON_COLOR_16x16.
     */
    private Image beanIcon( String aClassPath )
    {
        BeanInfo beanInfo = null;
        Image image = null;

        try
        {
            Class beanClass = SimpleClassLoader.ourLoader.loadClass( aClassPath );

            if ( null != beanClass )
            {
                beanInfo = Introspector.getBeanInfo( beanClass );
            }
        }
        catch ( Exception exception )
        {}

        if ( null != beanInfo )
        {
            image = beanInfo.getIcon( 1 );

            if ( null == image )
            {
                image = new ResLoader( Object.class ).loadImage( UNKNOWN_ICON );
            }
        }

        return image;
    }

    /**
     * Cached images are only released through the entry count, so another instance sharing the
     * entry keeps a usable image. A wrapped Image keeps its reference so it can be waited on
     * again.
     */
    public void dispose()
    {
        if ( null != fImage )
        {
            SharedImage entry = getEntry();

            if ( null != entry )
            {
                entry.flushImage();
            }
            else
            {
                fImage.flush();
            }
        }

        if ( !fIsWrapper )
        {
            fImage = null;
        }
        else
        {
            fIsLoaded = false;
        }
    }

    /**
     * Looks up the raw name first, then the owner-qualified path, matching both key forms that
     * loadImage stores.
     */
    private final SharedImage getEntry()
    {
        SharedImage entry = null;

        if ( null != fResourceName )
        {
            if ( sImageCache.containsKey( fResourceName ) )
            {
                entry = (SharedImage) sImageCache.get( fResourceName );
            }
            else
            {
                if ( ( null != fOwnerClass ) && fResourceName.charAt( 0 ) != '/' )
                {
                    String path = classToPath( fOwnerClass ) + fResourceName;

                    if ( sImageCache.containsKey( path ) )
                    {
                        entry = (SharedImage) sImageCache.get( path );
                    }
                }
            }
        }

        return entry;
    }

    /**
     * Subclassed only because java.awt.Component is abstract and MediaTracker needs a component
     * instance.
     */
    private static class ImageWaiter extends Component
    {}

    /**
     * Holds one cached image and counts how many resource instances have taken it. It also keeps
     * the instance that loaded it, so a producer can be passed to later users.
     */
    private class SharedImage
    {
        private Image fImage;
        private int fReferenceCount;
        private MWImageResource fImageResource;

        SharedImage( Image aImage, MWImageResource aImageResource )
        {
            fImage = aImage;
            fReferenceCount = 0;
            fImageResource = aImageResource;
        }

        MWImageResource getImageResource()
        {
            return fImageResource;
        }

        Image getImage()
        {
            // Only the first taker waits for loading. Later calls find the image already tracked
            // and just raise the count.
            if ( ( 0 == fReferenceCount ) && ( null != fImage ) )
            {
                MediaTracker mediaTracker = new MediaTracker( sWaiter );
                mediaTracker.addImage( fImage, 1 );

                try
                {
                    mediaTracker.waitForID( 1 );
                }
                catch ( Exception exception )
                {}
            }

            fReferenceCount++;
            return fImage;
        }

        void flushImage()
        {
            // The guard keeps the count from going below zero. The image is flushed only when the
            // last holder releases it.
            if ( fReferenceCount > 0 )
            {
                fReferenceCount--;

                if ( ( 0 == fReferenceCount ) && ( null != fImage ) )
                {
                    fImage.flush();
                }
            }
        }
    }
}
