package com.mathworks.cmlink.implementations.svnkitintegration.connection;

/*
 * Stand-in for the host's Subversion repository type of its source-control link (not in any part).
 * The project names only this class (its name keys the icon of the source-control tools); no
 * Subversion adapter is installed, so no instance is made.
 */
public class ConnectingSVNKitRepository {
}
