package com.mathworks.mwt;

import com.mathworks.util.ResLoader;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;

/**
* Image Canvas Class.
*/
public class MWImageCanvas extends MWCanvas
{
    /**
    * The current image object being used.
    */
    private Image fImage;

    /**
    * The current image resource being used.
    */
    private MWImageResource fImageResource;

    /**
    * Create an image canvas with the specified image resource, width, and height.
    */
    public MWImageCanvas( String aResourceName, int aWidth, int aHeight )
    {
        // Set our widget properties
        setImageResource( new MWImageResource( aResourceName ) );
        // This size is used only while the image's size is unknown, because getPreferredSize
        // prefers the image's own width and height.
        setPreferredSize( new Dimension( aWidth, aHeight ) );
    }

    /**
    * Create an image canvas with the specified image resource.
    */
    public MWImageCanvas( String aResourceName )
    {
        // A size of 0 by 0 is the fallback until the image reports its dimensions.
        this( aResourceName, 0, 0 );
    }

    /**
    * Create an image canvas with the specified image, width, and height.
    */
    public MWImageCanvas( Image aImage, int aWidth, int aHeight )
    {
        // Set our widget properties
        setImage( aImage );
        setPreferredSize( new Dimension( aWidth, aHeight ) );
    }

    /**
    * Create an image canvas with the specified image.
    */
    public MWImageCanvas( Image aImage )
    {
        this( aImage, 0, 0 );
    }

    /**
    * Create an image canvas with the specified width and height.
    */
    public MWImageCanvas( int aWidth, int aHeight )
    {
        // The cast selects the Image overload; a bare null would be ambiguous with the String
        // constructor.
        this( (Image) null, aWidth, aHeight );
    }

    /**
    * Create an image canvas.
    */
    public MWImageCanvas()
    {
        this( (Image) null, 0, 0 );
    }

    /**
    * Sets the image resource being used by the image canvas.
    */
    public void setImageResource( MWImageResource aImageResource )
    {
        // Image and resource are mutually exclusive; getImageInternal prefers fImage, so it must
        // be cleared for the resource to be used.
        fImage = null;
        fImageResource = aImageResource;
    }

    /**
    * Returns the image resource being used by the image canvas.
    */
    public MWImageResource getImageResource()
    {
        return fImageResource;
    }

    /**
    * Sets the image being used by the image canvas.
    */
    public void setImage( Image aImage )
    {
        fImageResource = null;
        // The resource is cleared first so that this image takes effect; the call below blocks
        // until the image has loaded.
        fImage = aImage;

        // Check to see if our image is loaded.
        ensureImageIsLoaded();
    }

    /**
    * Returns the image being used by the image canvas.
    */
    public Image getImage()
    {
        // Returns null when the canvas was given a resource, because the resource is not resolved
        // here.
        return fImage;
    }

    /**
    * Gets the preferred size of the image canvas.
    */
    public Dimension getPreferredSize()
    {
        Dimension returnSize = null;
        Image currentImage = getImageInternal();

        // Get our width and height.
        int width = ( currentImage != null ) ? currentImage.getWidth( this ) : -1;
        int height = ( currentImage != null ) ? currentImage.getHeight( this ) : -1;

        // Image.getWidth and getHeight return -1 while the size is not yet known, and -1 also
        // stands in for a missing image; both cases use the superclass size.
        if ( ( width == -1 ) || ( height == -1 ) )
        {
            returnSize = super.getPreferredSize();
        }
        else
        {
            // Allocate and set the size to our width and height
            returnSize = new Dimension( width, height );
        }

        return returnSize;
    }

    /**
    * Paints the image canvas.
    */
    public void paint( Graphics aGraphics )
    {
        // Invoke the paint method of our superclass to do our initial drawing
        super.paint( aGraphics );

        Image currentImage = getImageInternal();
        if ( currentImage != null )
        {
            // The image is drawn at its natural size from the origin, not scaled. Passing this as
            // observer repaints the canvas as more pixels arrive.
            aGraphics.drawImage( currentImage, 0, 0, this );
        }
    }

    /**
    * Gets the current image being used by the image canvas.
    */
    private Image getImageInternal()
    {
        Image returnImage = null;

        // Grab the current image, if possible.
        if ( fImage != null )
        {
            returnImage = fImage;
        }
        else if ( fImageResource != null )
        {
            // The resource is resolved on every call; MWImageResource ignores the component
            // argument.
            returnImage = fImageResource.getImage( this );
        }

        return returnImage;
    }

    /**
    * Verifies that our image is fully loaded.
    */
    private void ensureImageIsLoaded()
    {
        if ( fImage != null )
        {
            // Create a ResLoader.
            ResLoader loader = new ResLoader( this );

            // Add our image and wait for it to load.
            loader.addImage( fImage );
            // Waiting here means getPreferredSize sees the real width and height at first layout
            // instead of the fallback size.
            loader.waitForPendingImages();
        }
    }

    /**
     * Demo that shows a canvas built from a loaded Image beside one built from a resource path.
     */
    public static void main( String[] args )
    {
        MWFrame frame = new MWFrame( "test" );

        // Create a ResLoader
        MWPanel panel = new MWPanel( new FlowLayout() );
        ResLoader loader = new ResLoader( panel );

        // Create the first MWImageCanvas.
        Image icon = loader.loadImage( "/com/mathworks/mwt/resources/folder.gif" );
        MWImageCanvas imageCanvas1 = new MWImageCanvas( icon, 16, 16 );

        // Create the second MWImageCanvas.
        MWImageCanvas imageCanvas2 = new MWImageCanvas( "/com/mathworks/mwt/resources/document.gif", 16, 16 );

        panel.add( imageCanvas1 );
        panel.add( new MWLabel( "<- Image, Image Resource ->" ) );
        panel.add( imageCanvas2 );

        frame.add( panel, "Center" );
        frame.pack();
        frame.setVisible( true );
    }
}
