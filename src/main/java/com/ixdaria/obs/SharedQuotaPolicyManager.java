package com.ixdaria.obs;

import com.ixdaria.afc.cpf.Policy;
import com.ixdaria.afc.cpf.PolicyGroup;
import com.ixdaria.afc.cpf.SharedQuotaPolicy;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.afc.cpf.UserGroup;
import lombok.SneakyThrows;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class provides function methods to manage shared quota policies
 */

public class SharedQuotaPolicyManager {

  /**
   * Assign the shared quota policy from policy group to the user
   * @param pUser The User to assign to
   * @param pPolicyGroup The Policy Group the shared quota policy from
   */
  public void assignQuotaPolicy(User pUser, PolicyGroup pPolicyGroup) {
    // Mirrors assignBackupPolicy: a new SharedQuotaPolicy is added when the user has none,
    // otherwise passed to replacePolicy.
    SharedQuotaPolicy lSharedQuotaPolicy = pPolicyGroup.getSharedQuotaPolicy();
    if (lSharedQuotaPolicy != null) {
      if (pUser.getSharedQuotaPolicy() == null) {
        pUser.getPolicies().add(new SharedQuotaPolicy(lSharedQuotaPolicy));
      }
      else {
        pUser.replacePolicy(new SharedQuotaPolicy(lSharedQuotaPolicy));
      }
    }
  }


  /**
   * Find shared quota policy by policy name
   * @param pPolicyName The name to match
   * @return SharedQuotaPolicy The shared quota policy if found
   */
  public SharedQuotaPolicy findQuotaPolicy(String pPolicyName) {
    // Only the last flag is set, the same pattern as listQuotaPolicies and findQuotaPolicyIn.
    return (SharedQuotaPolicy) ServerContext.getPolicyControlManager().getEffectivePolicy(pPolicyName, false, false, false, false, false, true);
  }

  /**
  Validate user group quota assignment according to quota specs
  @param pUserGroup
  @param pOwner
  @param pUser
  throws UserQuotaConflictException
  */
  @SneakyThrows
  public void validateUserGroupQuota(UserGroup pUserGroup, String pOwner, User pUser) {
    // User group contain user, that is also having a user group with shared quota policy enabled (Fail)
    if (pUser == null) {
      // Lombok @SneakyThrows lets UserQuotaConflictException escape undeclared. A null user means
      // there is nothing to validate.
      return;
    }

    if (pUserGroup.hasSharedQuotaPolicy()) {// Shared Quota Policy is enabled
      if (pUser.hasSharedQuotaPolicy()) {
        String lUserGroupName = "";
        // Check if any other user group of the user has a conflicting shared quota policy
        for (Iterator lItUserGroups = pUser.getUserGroups().iterator(); lItUserGroups.hasNext(); ) {
          UserGroup lCurrentUserGroup = (UserGroup) lItUserGroups.next();
          if (lCurrentUserGroup.getId().equals(pUserGroup.getId())) {// If the iterate user group is same user group as the def one, then skip
            continue;
          }
          // The group being validated is skipped; the first other group with a shared quota policy
          // and a different key id is reported.
          if ((lCurrentUserGroup.hasSharedQuotaPolicy()) && !(pUserGroup.getSharedQuotaPolicy().getKeyId().equals((lCurrentUserGroup.getSharedQuotaPolicy()).getKeyId()))) {// If user group have shared quota policy and id does not match, it is conflicting user group
            lUserGroupName = lCurrentUserGroup.getName();
            break;
          }
        }
        if (!("".equals(lUserGroupName))) {
          throw new UserQuotaConflictException(ServerContext.getSystemUserManager().getDisplayName(pUser.getLoginName()),
                  lUserGroupName,
                  ServerContext.getSystemUserManager().getOwnerLoginName(pUser.getLoginName()));
        }
      }
    }
  }

  /**
  Validate quota assignment according to quota specs
  @param pIcon
  @param pUserGroup
  @param pPolicyGroup
  @param pIsConfirmed
  @param pUser
  throws UserQuotaConflictException
  */
  public void validateQuotaAssignment(String pIcon, UserGroup pUserGroup, PolicyGroup pPolicyGroup, boolean pIsConfirmed, User pUser) throws UserQuotaConflictException {
    // pIsConfirmed plays the role of a force flag. pUser is dereferenced whenever this branch is
    // reached, so it must be non-null there.
    if (pPolicyGroup.isSharedQuotaPolicyEnabled()) {
      // PolicyGroup has shared quota policy, now continue to check if there is warning for pUserGroup
      if (pIsConfirmed || pPolicyGroup.containsUserGroupId(pUserGroup.getId())) {
        // Check if there is any user policy conflict with User Group
        SharedQuotaPolicy lUserQuotaPolicy = pUser.getSharedQuotaPolicy();
        if ((lUserQuotaPolicy != null) && !(pPolicyGroup.getSharedQuotaPolicy().getKeyId().equals(lUserQuotaPolicy.getKeyId()))
                && pUser.hasSharedQuotaPolicy()) {
          // Get user group name that is conflicting with user
          String lUserGroupName = findConflictingQuotaUserGroup(pUser);
          if (!("".equals(lUserGroupName))) {
            // Current user group is conflicting with user policy
            throw new UserQuotaConflictException(ServerContext.getSystemUserManager().getDisplayName(pUser.getLoginName()),
                    lUserGroupName,
                    ServerContext.getSystemUserManager().getOwnerLoginName(pUser.getLoginName()));
          }
        }
      } // if force assign
    }
  }

/**
Validate Group Quota Conflict
@param pPolicyGroup
@param pUserGroup
throws GroupQuotaConflictException
*/
  public void validateGroupQuotaConflict(PolicyGroup pPolicyGroup, UserGroup pUserGroup) throws GroupQuotaConflictException {
    String lPolicyGroupName;
    SharedQuotaPolicy lPolicy = pPolicyGroup.getSharedQuotaPolicy();
    // Check if the User Group has shared quota policy
    if (pUserGroup.hasSharedQuotaPolicy()) {// User Group assigned to Policy Group has shared quota policy
      SharedQuotaPolicy lUserGroupSharedBackupPolicy = pUserGroup.getSharedQuotaPolicy();
      // Throws only when both sides have a quota policy, the key ids differ, and a policy group of
      // the user group carries the user group's own key id.
      if ((lUserGroupSharedBackupPolicy != null) && (lPolicy != null) &&
              !(lUserGroupSharedBackupPolicy.getKeyId().equals(lPolicy.getKeyId()))) {
        lPolicyGroupName = findConflictingQuotaGroup(pUserGroup);
        if (!("".equals(lPolicyGroupName))) {
          throw new GroupQuotaConflictException(pUserGroup.getName(), lPolicyGroupName);
        }
      }
    }
  }

  /**
  Find conflicting Policy Group, check all policy group in User Group, find the first matching one, else return empty string
  @param pUserGroup
  */
  private String findConflictingQuotaGroup(UserGroup pUserGroup) {
    // User group contain policy group that is also having a shared quota policy, the shared quota policy id matches (Fail)
    String lPolicyGroupName = "";
    // Returns the first policy group whose quota key id equals the user group's. Returns "" when
    // the user group's quota policy is null or disabled.
    SharedQuotaPolicy lCurUserGroupSharedQuotaPolicy = pUserGroup.getSharedQuotaPolicy();
    if ((lCurUserGroupSharedQuotaPolicy != null) && (lCurUserGroupSharedQuotaPolicy.isEnabled())) {
      for (Iterator lItPolicyGroups = pUserGroup.getPolicyGroups().iterator(); lItPolicyGroups.hasNext(); ) {
        PolicyGroup lPolicyGroup = (PolicyGroup) lItPolicyGroups.next();
        SharedQuotaPolicy lCurUserPolicy = lPolicyGroup.getSharedQuotaPolicy();
        if ((lCurUserPolicy != null) && (lCurUserPolicy.getKeyId().equals(lCurUserGroupSharedQuotaPolicy.getKeyId()))) {
          lPolicyGroupName = lPolicyGroup.getName();
          break;
        }
      }
    }
    return lPolicyGroupName;
  }

/**
Find conflicting quota user group
*/
  private String findConflictingQuotaUserGroup(User pUser) {
    // User group contain user group that is also having a shared quota policy, the shared quota policy id matches (Fail)
    String lUserGroupName = "";
    // Returns the first user group whose quota key id equals the user's. Returns "" when the
    // user's quota policy is null or disabled.
    SharedQuotaPolicy lUserQuotaPolicy = pUser.getSharedQuotaPolicy();
    if ((lUserQuotaPolicy != null) && (lUserQuotaPolicy.isEnabled())) {
      for (Iterator lItUserGroups = pUser.getUserGroups().iterator(); lItUserGroups.hasNext(); ) {
        UserGroup lUserGroup = (UserGroup) lItUserGroups.next();
        SharedQuotaPolicy lCurUserQuotaPolicy = lUserGroup.getSharedQuotaPolicy();
        if ((lCurUserQuotaPolicy != null) && (lUserQuotaPolicy.getKeyId().equals(lCurUserQuotaPolicy.getKeyId()))) {
          lUserGroupName = lUserGroup.getName();
          break;
        }
      }
    }
    return lUserGroupName;
  }

/**
get total group used storage
@param pUser
@param pSharedQuotaPolicy
@return Total group used size
@see UserNotFoundException
*/
  public long getTotalGroupUsedSize(User pUser, SharedQuotaPolicy pSharedQuotaPolicy) {
    // Sums backup plus retention size over all members of every user group sharing this quota key
    // id, leaving out pUser by login name. A member of two such groups is counted once per group.
    // Example: members of 10+5 and 20+0, plus pUser, give 35. The result is 0 when the policy is
    // null or disabled.
    long lTotalGroupUsedSize = 0;
    if ((pSharedQuotaPolicy != null) && (pSharedQuotaPolicy.isEnabled())) {
      for (Iterator lItUserGroups = ServerContext.getPolicyControlManager().getUserGroups().iterator(); lItUserGroups.hasNext(); ) {
        UserGroup lUserGroup = (UserGroup) lItUserGroups.next();
        SharedQuotaPolicy lCurUserGroupQuota = lUserGroup.getSharedQuotaPolicy();
        if ((lCurUserGroupQuota != null) && (lCurUserGroupQuota.getKeyId().equals(pSharedQuotaPolicy.getKeyId()))) {
          for (Iterator lItUsers = lUserGroup.getMembers().iterator(); lItUsers.hasNext(); ) {
            User lUser = ((User) lItUsers.next());
            try {
              ObsUser lObsUser = ServerContext.getBackupSetManager().getUser(lUser.getLoginName(), false);
              if (!(lObsUser.getLoginName().equals(pUser.getLoginName()))) {
                lTotalGroupUsedSize += lObsUser.getDataSize() + lObsUser.getRetainSize();
              }
            }
            catch (UserNotFoundException ex) {
              // Entry not found in user setting file, remove the reference in the user group list
              lItUsers.remove();
              continue;
            }
            catch (Exception e) {
              // Any other failure is logged, and that member adds nothing to the total.
              ServerContext.getLogger().logError("[getTotalGroupUsedSize]", e, pUser.getLoginName(), "");
            }
          }
        }
      }
    }

    return lTotalGroupUsedSize;
  }

   /**
    Lists all shared quota policies
    */
  public Collection listQuotaPolicies() {
    // Same flag pattern as findQuotaPolicy: only the last flag is set.
    return ServerContext.getPolicyControlManager().getPoliciesByUser(false, false, false, false, false, true);
  }

  /**
  Find quota policy in list of policies
  @param pList
  @param pPolicyName
  */
  public Policy findQuotaPolicyIn(Collection pList, String pPolicyName) {
    return ServerContext.getPolicyControlManager().getUserPolicy(pList, pPolicyName, false, false, false, false, false, true);
  }

}
