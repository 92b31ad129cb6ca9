package com.mathworks.toolbox.distcomp.util.security;

/**
 * Static-only entry point; the native library loads when the class initializes.
 */
public class NativeStringEncoder
{
    static
    {
        System.loadLibrary( "nativecrypto" );
    }

    private NativeStringEncoder()
    {
    }

    /**
     * Encodes a string value as a byte array using the native library
     */
    public static byte[] encode( String str )
    {
        return nativeEncode( str );
    }

    private static native byte[] nativeEncode( String str );
}
