/*
 * Stores PolicyGroup objects as the keys of a Setting and offers add, find, count, remove and
 * replace by id on top of them. Every lookup goes through getPolicyGroups, which reloads through
 * ServerContext only when isReloadRequired says so. That check returns false here, so the keys are
 * read as they stand.
 */
package com.ixdaria.obs;

import com.ixdaria.afc.cpf.PolicyGroup;
import com.ixdaria.afc.cxp.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PolicyGroupSetting extends Setting {
  private static long lastRefreshTime = -1;

  public PolicyGroupSetting() {
    ServerContext.getSettingRefreshTime();
  }

  public PolicyGroupSetting(File pFile) {
    super(pFile);
    ServerContext.getSettingRefreshTime();
  }

  /**
   * Builds from another setting's keys only, and unlike the other constructors it skips
   * ServerContext.getSettingRefreshTime.
   */
  public PolicyGroupSetting(PolicyGroupSetting pPolicyGroupSetting) {
    setKeys(pPolicyGroupSetting.getKeys());
  }

  public Collection getPolicyGroups() {
    if (isReloadRequired()) {
      ServerContext.reloadPolicyGroups();
    }
    return getKeys();
  }

  /**
   * Returns the first group with this id, or null; pId must not be null.
   */
  public PolicyGroup findPolicyGroup(String pId) {
    for (Iterator i = getPolicyGroups().iterator(); i.hasNext(); ) {
      PolicyGroup lPolicyGroup = (PolicyGroup) i.next();
      if (pId.equals(lPolicyGroup.getId())) {
        return lPolicyGroup;
      }
    }
    return null;
  }

  public void addPolicyGroup(PolicyGroup pPolicyGroup) {
    addKey(pPolicyGroup);
  }

  public void addPolicyGroup(String pId,
                             String pName,
                             Collection pList1,
                             Collection pList2,
                             String pDescription,
                             String pPolicyDescription) {
    // The PolicyGroup constructor takes the policy description third and the description last, so
    // the arguments are reordered here.
    addPolicyGroup(new PolicyGroup(pId,
            pName,
            pPolicyDescription,
            pList1,
            pList2,
            pDescription));
  }

  public String createPolicyGroup(String pName, String pPolicyDescription) {
    // The current time is used as the id
    String lId = Long.toString(System.currentTimeMillis());
    // The name uses the count before this group is added, so with 3 groups it is "Policy Group -
    // 3"; pName goes into the description slot.
    addPolicyGroup(lId,
            "Policy Group - " + getPolicyGroupCount(),
            new ArrayList(),
            new ArrayList(),
            pName,
            pPolicyDescription);
    return lId;
  }

  public void addPolicyGroup(String pId, String pName, String pDescription, String pPolicyDescription) {
    addPolicyGroup(pId,
            pName,
            new ArrayList(),
            new ArrayList(),
            pDescription,
            pPolicyDescription);
  }

  public long getPolicyGroupCount() {
    return getPolicyGroups().size();
  }

  public void removePolicyGroup(PolicyGroup pPolicyGroup) {
    removeKey(pPolicyGroup);
  }

  public void removePolicyGroupById(String pId) {
    for (Iterator i = getPolicyGroups().iterator(); i.hasNext(); ) {
      PolicyGroup lPolicyGroup = (PolicyGroup) i.next();
      if (pId.equals(lPolicyGroup.getId())) {
        removePolicyGroup(lPolicyGroup);
        break;
      }
    }
  }

  /**
   * Only replaces a group whose id already exists, and only the first match; with no match nothing
   * is added.
   */
  public void replacePolicyGroup(PolicyGroup pPolicyGroup) {
    for (Iterator i = getPolicyGroups().iterator(); i.hasNext(); ) {
      PolicyGroup lPolicyGroup = (PolicyGroup) i.next();
      if (lPolicyGroup.getId().equals(pPolicyGroup.getId())) {
        removePolicyGroup(lPolicyGroup);
        addPolicyGroup(pPolicyGroup);
        break;
      }
    }
  }


  /**
   * Always returns false, so the reload branches in the getters never run.
   */
  public static boolean isReloadRequired() {
    ServerContext.getSettingRefreshTime();
    return false;
  }
}
