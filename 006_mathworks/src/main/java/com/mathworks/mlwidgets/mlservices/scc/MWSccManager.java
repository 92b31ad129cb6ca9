/*
 * Keeps a static registry that maps each SccFileProvider to the MWSccFileListenerImpl created for
 * it, and answers menu requests and status-change notifications through that listener.
 * Registration wires the listener to the provider's file events on Windows only, and to the
 * SourceControlSystem preference on every platform; unregistration removes both.
 * fireSccStatusChange tells every registered listener to refresh its menu states.
 */
package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * This class manages the Source Control Menus and states for the SCC providers registered.
 */

public class MWSccManager
{
    /**
     * The statuses from 1 up to 4096 are distinct powers of two, so a status can combine several
     * with bitwise OR and be tested with AND. 0x9000 sets two bits, one of them the 4096 bit of
     * SCC_STATUS_OUTBYUSER.
     */
    public final static int SCC_STATUS_INVALID           = -1;
    public final static int SCC_STATUS_NOTCONTROLED      = 0;
    public final static int SCC_STATUS_CONTROLED         = 1;
    public final static int SCC_STATUS_CHECKEDOUT        = 2;
    public final static int SCC_STATUS_OUTOTHER          = 4;
    public final static int SCC_STATUS_OUTEXCLUSIVE      = 8;
    public final static int SCC_STATUS_OUTMUTIPLE        = 16;
    public final static int SCC_STATUS_OUTOFDATE         = 32;
    public final static int SCC_STATUS_DELETED           = 64;
    public final static int SCC_STATUS_LOCKED            = 128;
    public final static int SCC_STATUS_MERGED            = 256;
    public final static int SCC_STATUS_SHARED            = 512;
    public final static int SCC_STATUS_PINNED            = 1024;
    public final static int SCC_STATUS_MODIFIED          = 2048;
    public final static int SCC_STATUS_OUTBYUSER         = 4096;
    public final static int SCC_STATUS_NOMATLABPROJECT   = 0x9000;
    /**
     * Keys are providers and values are the MWSccFileListenerImpl made for each; an entry exists
     * only between register and unregister.
     */
    private static Hashtable sSccFileProviders = new Hashtable();
    /**
     * Default file ID for global scc menu.
     * It can be used as the identifier to operation global menu.
     *
     * @see #getSccMenu(SccFileProvider, String)
     */
    public static final String DEFAULT_FILE = "DEFAULT_FILE";

    public static MJMenu getSccMenu( SccFileProvider provider )
    {
        // return the global Menu is the files do not have corresponding Sys/MDL/.m files present.
        return getSccMenu( provider, DEFAULT_FILE );
    }
    /**
     * Expects provider to be registered already; the menu for fileName comes from that provider's
     * listener.
     */
    public static MJMenu getSccMenu( SccFileProvider provider, String fileName )
    {
        MWSccFileListenerImpl fileListener = (MWSccFileListenerImpl)sSccFileProviders.get( provider );
        MJMenu menu =  fileListener.getSccMenu( fileName );
        return menu;
    }
    public static int getFileStatus( String fileName )
    {
        // status lookup for a single file is not implemented;
        // currently it just returns SCC_STATUS_INVALID
        return SCC_STATUS_INVALID;
    }
    public static void registerSccFileProvider( SccFileProvider provider )
    {
        // Registering the same provider a second time does nothing, so its listener is not added
        // twice.
        if( sSccFileProviders.containsKey(provider) )
        {
            return;
        }
        MWSccFileListenerImpl sccFileListener = new MWSccFileListenerImpl( provider );
        sSccFileProviders.put( provider,  sccFileListener );
        if((PlatformInfo.isWindows()))
        {
            provider.addSccFileListener( sccFileListener );
        }
        Prefs.addListener( (PrefListener)sccFileListener, "SourceControlSystem" );
    }
    public static void unregisterSccFileProvider( SccFileProvider provider )
    {
        // Providers that were never registered are ignored.
        if( sSccFileProviders.containsKey(provider) )
        {
            SccFileListener sccFileListener = (SccFileListener)sSccFileProviders.get(provider);
            provider.removeSccFileListener( sccFileListener );
            sSccFileProviders.remove( provider );
            Prefs.removeListener( (PrefListener)sccFileListener, "SourceControlSystem" );
        }
    }
    /**
     * Refreshes the menu states of every registered provider's listener, in whatever order the
     * Hashtable enumerates its keys.
     */
    static void fireSccStatusChange(String [] fileNames)
    {
        Enumeration enm = sSccFileProviders.keys();
        while( enm.hasMoreElements() )
        {
            SccFileProvider provider = (SccFileProvider)enm.nextElement();
            ((MWSccFileListenerImpl)sSccFileProviders.get(provider)).setStateOfSCCMenus();
        }
    }
}
