/*
 * Holds one user's login name, full name, default department and department list, and renders them
 * as list text.
 */
package com.evmenix.LibertyControl;

import java.util.ArrayList;

// ************************************************************************
// *                 Информация о пользователе                            *
// * Имя, полное имя, отделы, отдел по умолч.                             *
// ************************************************************************
public class UserItem
{
  public String  sName;
  public String  sFullName;
  public String  sDefDep;
  public final ArrayList<String> aDeps = new ArrayList<>();

  /**
   * Copies only the three strings; aDeps keeps its own entries.
   */
  public void CopyFrom(UserItem ui)
  {
    sName = ui.sName;
    sFullName = ui.sFullName;
    sDefDep = ui.sDefDep;
  }
  
  @Override
  public String toString()
  {
    // sFullName must be non-null here; "admin" with "" gives "admin", with "Site Admin" gives
    // "admin (Site Admin)".
    if(sFullName.isEmpty())
      return sName;
    return sName + " (" + sFullName + ")";
  }
}
