/*
 * Stores UserGroup objects as the keys of a Setting and answers queries by id, type and parent id,
 * plus a count. Every read goes through getUserGroups, whose reload branch never runs because
 * isReloadRequired returns false. The finders return a new ArrayList of matches.
 */
package com.ixdaria.obs;

import com.ixdaria.afc.cpf.User;
import com.ixdaria.afc.cpf.UserGroup;
import com.ixdaria.afc.cxp.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class UserGroupSetting extends Setting {
  private static long lastRefreshTime = -1;

  public UserGroupSetting() {
    ServerContext.getSettingRefreshTime();
  }

  public UserGroupSetting(File pFile) {
    super(pFile);
    ServerContext.getSettingRefreshTime();
  }

  /**
   * Takes only the keys of another setting and skips the refresh-time call that the other
   * constructors make.
   */
  public UserGroupSetting(UserGroupSetting pUserGroupSetting) {
    setKeys(pUserGroupSetting.getKeys());
  }


  public Collection getUserGroups() {
    if (isReloadRequired()) {
      ServerContext.reloadUserGroups();
    }
    return getKeys();
  }

  public Collection findUserGroupsByType(String pType) {
    Collection lUserGroups = new ArrayList();

    for (Iterator i = getUserGroups().iterator(); i.hasNext(); ) {
      UserGroup l = (UserGroup) i.next();

      if (pType.equals(l.getType())) {
        lUserGroups.add(l);
      }
    }

    return lUserGroups;
  }


  public int getUserGroupCount() {
    return getUserGroups().size();
  }

  public void addUserGroup(UserGroup pUserGroups) {
    addKey(pUserGroups);
  }


  /**
   * Adds each listed User as a member before storing the group; pList must not be null, and each
   * element must be a User or the cast fails.
   */
  public void addUserGroup(String pId,
                           String pName,
                           String pDescription,
                           String pOwner,
                           Collection pList) {


    UserGroup lUserGroup = new UserGroup(pId, pName, pDescription, pOwner);
    for (Iterator i = pList.iterator(); i.hasNext(); ) {
      lUserGroup.addMember((User) i.next());
    }

    addUserGroup(lUserGroup);
  }

  public void addUserGroup(String pId, String pName, String pDescription, String pOwner) {
    addUserGroup(pId, pName, pDescription, pOwner, new ArrayList());
  }

  /**
   * Returns null at once for a null or empty id, otherwise returns the first group whose id
   * matches.
   */
  public UserGroup findUserGroup(String pUserGroupId) {
    if ((pUserGroupId == null) || "".equals(pUserGroupId)) {
      return null;
    }

    for (Iterator i = getUserGroups().iterator(); i.hasNext(); ) {
      UserGroup l = (UserGroup) i.next();


      if (pUserGroupId.equals(l.getId())) {
        return l;
      }
    }

    return null;
  }

  public void removeUserGroup(UserGroup pUserGroup) {
    removeKey(pUserGroup);
  }

  /**
   * Removes only the first group with a matching id; a null id throws.
   */
  public void removeUserGroupById(String pUserGroupId) {
    for (Iterator i = getUserGroups().iterator(); i.hasNext(); ) {
      UserGroup l = (UserGroup) i.next();

      if (pUserGroupId.equals(l.getId())) {
        removeUserGroup(l);
        break;
      }
    }
  }


  public static boolean isReloadRequired() {
    ServerContext.getSettingRefreshTime();
    return false;
  }

  /**
   * Collects every group whose parent id equals the argument; a null argument throws.
   */
  public Collection findUserGroupsByParent(String pParentUserGroupId) {
    Collection lUserGroups = new ArrayList();

    for (Iterator i = getUserGroups().iterator(); i.hasNext(); ) {
      UserGroup l = (UserGroup) i.next();
      if (pParentUserGroupId.equals(l.getParentId())) {
        lUserGroups.add(l);
      }
    }

    return lUserGroups;
  }
}
