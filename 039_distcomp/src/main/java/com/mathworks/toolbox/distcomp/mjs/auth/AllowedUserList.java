package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

import java.util.LinkedList;
import java.util.List;

/**
 *Represents a list of allowed users. This list may be general: ie "allow any user".
 */
public final class AllowedUserList
{
  /**
   * ALL is built from the string "ALL", so its list holds a user named "ALL". isUserAllowed tests
   * the instance first, so that list is never consulted.
   */
  public static final AllowedUserList ALL = new AllowedUserList("ALL");
  
  private final List<UserIdentity> fUserList;
  
  /**
   * Creates a new AllowedUserList from the given string, which is a comma separated list of users (leading and
   * trailing whitespace around each user is removed, and empty entries are skipped).
   * 
   * The constructor is private and only callable by this class. Users should call
   * {@link AllowedUserList#create(String)}
   * 
   * @param listString the list string
   */
  private AllowedUserList(String listString)
  {
    fUserList = convertCommaSeparatedString(listString);
  }
  
  /**
   * Creates a new AllowedUserList from the given string. The string can either specify a comma separated list
   * of users (leading and trailing whitespace around each user is removed), or the special string
   * "ALL", which is case-insensitive.
   * 
   * @param listString the list string
   * @return the created user list
   */
  public static AllowedUserList create(String listString)
  {
    // If the list is the special string, return pre-created ALL instance
    if(listString.trim().equalsIgnoreCase("ALL"))
    {
      // The match ignores case and surrounding whitespace, so " all " returns this shared
      // instance. A null string throws NullPointerException.
      return ALL;
    }
    else
    {
      // Otherwise create a new instance
      return new AllowedUserList(listString);
    }
  }
  
  public boolean isUserAllowed(UserIdentity userIdentity)
  {
    // This is a reference check, so only the shared ALL instance admits everyone.
    return this == ALL || fUserList.contains(userIdentity);
  }
  
  private List<UserIdentity> convertCommaSeparatedString(String commaSeparatedList)
  {
    List<UserIdentity> users = new LinkedList<UserIdentity>();
    // Split into parts
    String[] splitList = commaSeparatedList.split(",");
    // Add the parts
    for(String userName : splitList)
    {
      // Trim whitespace
      userName = userName.trim();
      // Empty entries are skipped, so "a,,b " gives [a, b], and an empty string gives an empty
      // list that admits no one. Duplicates are kept.
      if(userName.length() > 0)
      {
        users.add(new UserIdentity(userName));
      }
    }
    return users;
  }
}
