package com.mathworks.toolbox.distcomp.auth.credentials;

import java.io.Serializable;

/**
 * Identifies a user by username and domain.
 *
 */
public class UserIdentity implements Serializable
{
    private final String fUsername;
    private final String fDomain;

    /**
     * @param username                                                  
     *            the human-readable user identifier
     * @param domain
     *            the domain; blank indicates no domain
     */
    public UserIdentity( String username, String domain )
    {
        // Assertions run only when enabled. Otherwise null gets through, and equals, hashCode and
        // toString then throw.
        assert username != null;
        assert domain != null;
                
        fUsername = username;
        fDomain = domain;
    }


    /**
     * Instantiate an identity from a possibly domain-specified username string
     * of the form domain\\username.
     */
    public UserIdentity( String idStr )
    {
        // Only the first backslash separates, so CORP\alice\x gives domain "CORP" and username
        // "alice\x". With no backslash, the domain is empty.
        String sa[] = idStr.split( "\\\\", 2 );  // regexp has double escape
        
        if ( sa.length > 1 )
        {
            fDomain = sa[ 0 ];
            fUsername = sa[ 1 ];
        }
        else
        {
            fDomain = "";
            fUsername = sa[ 0 ];
        }
    }

    
    public String getUsername() 
    { 
        return fUsername; 
    }
    

    public String getDomain() 
    { 
        return fDomain; 
    }


    public boolean equals( Object object )
    {
        if ( this == object )
        {
            return true;
        }
        else if ( object == null || 
                  !( object instanceof UserIdentity ) )
        {
            return false;
        }
        else
        {
            UserIdentity that = ( UserIdentity )object;
            return this.fUsername.equals( that.fUsername ) && 
                   this.fDomain.equals( that.fDomain );
        }
    }
    

    public int hashCode()
    {
        return this.fUsername.hashCode() ^ this.fDomain.hashCode();
    }
    
    
    public String toString()
    {
        // This prints the form the one-argument constructor parses: CORP\alice. An empty domain
        // prints only the username.
        return ( fDomain.length() > 0 ? fDomain + "\\" : "" ) + fUsername;
    }
}
