package com.ixdaria.obs;

import com.ixdaria.afc.cpf.PolicyGroup;
import com.ixdaria.afc.cpf.SharedBackupUserPolicy;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.afc.cpf.UserGroup;
import com.ixdaria.obs.www.system.groupPolicy.policyAssignment.ListPolicyUserForm;
import com.ixdaria.obs.www.system.groupPolicy.userGroup.EditUserGroupForm;
import lombok.SneakyThrows;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class provides function methods to manage Shared Backup Policy
 */
public class SharedBackupPolicyManager {

  public SharedBackupPolicyManager() {
  }

  /**
   * Assign the shared backup policy from policy group to the user
   * @param pUser The User to assign to
   * @param pPolicyGroup The Policy Group the shared backup policy from
   */
  public void assignBackupPolicy(User pUser, PolicyGroup pPolicyGroup) {
    // Does nothing when the policy group has no shared backup policy; otherwise the user gets a
    // new SharedBackupUserPolicy built from the group's policy.
    SharedBackupUserPolicy lSharedBackupPolicy = pPolicyGroup.getSharedBackupUserPolicy();
    if (lSharedBackupPolicy != null) {
      // A user with no shared backup policy yet gets it added to its policy list; otherwise the
      // new one goes through replacePolicy.
      if (pUser.getSharedBackupUserPolicy() == null) {
        pUser.getPolicies().add(new SharedBackupUserPolicy(lSharedBackupPolicy));
      }
      else {
        pUser.replacePolicy(new SharedBackupUserPolicy(lSharedBackupPolicy));
      }
    }
  }

  /**
   * Find the shared backup policy by matching the policy name
   * @param pPolicyName The shared backup policy name to match
   * @return SharedBackupPolicy The matched shared backup policy if found
   */
  public SharedBackupUserPolicy findBackupPolicy(String pPolicyName) {
    // Only the sixth flag is set, the same pattern as listBackupPolicies and findBackupPolicyIn;
    // the quota manager sets the seventh instead. A null result passes through the cast.
    return (SharedBackupUserPolicy) ServerContext.getPolicyControlManager().getEffectivePolicy(pPolicyName, false, false, false, false, true, false);
  }

  /**
    Validate The user group assignment to policy group
    @param pUserGroup The User Group to validate
    @param pPolicyGroup The Policy Group the user group is assigned to
    @param pForceAssign true if user specified we should force assign even if there is a conflict
    @param pForm The form holding the selected user groups, may be null
    @throws UserGroupPolicyConflictException Throw the exception if there is a user group policy conflict
    @throws UserPolicyConflictException Throw the exception if there is a user policy conflict
    @throws GroupMemberConflictException Throw the exception if there is a group member conflict
   */
  public void validateUserGroupAssignment(UserGroup pUserGroup, PolicyGroup pPolicyGroup, boolean pForceAssign, ListPolicyUserForm pForm) throws UserGroupPolicyConflictException,
          UserPolicyConflictException,
          GroupMemberConflictException {
    // Checks run only when the policy group has a shared backup policy, and then only if
    // assignment is forced or the user group is already in the policy group. Exceptions are thrown
    // at the first conflict found.
    if (pPolicyGroup.isSharedBackupUserPolicyEnabled()) {
      // PolicyGroup has shared backup policy, now continue to check if there is warning for pUserGroup
      if (pForceAssign || pPolicyGroup.containsUserGroupId(pUserGroup.getId())) {
        // Now check if there is any user policy conflict in User Group assignment
        for (Iterator lItUsers = pUserGroup.getMembers().iterator(); lItUsers.hasNext(); ) {
          // Retrieve the user, check if there is any user policy conflict with User Group
          User lUser = ServerContext.getPolicyControlManager().getUser((((User) lItUsers.next())).getLoginName(), true);

          // The member is fetched again by name, and that object's policies are checked rather
          // than the group's member entry.
          SharedBackupUserPolicy lUserPolicy = lUser.getSharedBackupUserPolicy();
          // A user conflicts only with an existing shared backup policy whose key id differs from
          // the policy group's.
          if ((lUserPolicy != null) && !(pPolicyGroup.getSharedBackupUserPolicy().getKeyId().equals(lUserPolicy.getKeyId()))
                  && lUser.hasSharedBackupPolicy()) {
            // Get user group name that is conflicting with user
            String lUserGroupName = findConflictingUserGroup(lUser);
            // An empty name means no user group of this user carries the same key id, so there is
            // no conflict to report.
            if (!("".equals(lUserGroupName))) {
              // Current user group is conflicting with user policy
              throw new UserPolicyConflictException(ServerContext.getSystemUserManager().getDisplayName(lUser.getLoginName()),
                      lUserGroupName,
                      ServerContext.getSystemUserManager().getOwnerLoginName(lUser.getLoginName()));
            }
          }

          SystemUserManager lErrFormatter = ServerContext.getSystemUserManager();

          // Get the login name of the group owner of the current user
          UserRecord lUserGroupOwnerFirstUserRec = lErrFormatter.findUserRecord(lUser.getLoginName(), false);

          // This return leaves the whole method, not only this member: the remaining members and
          // the policy-name comparison below are skipped.
          if (lUserGroupOwnerFirstUserRec == null) {
            return;
          }

          UserRecord lUserGroupOwnerRec = lErrFormatter.getOwnerRecord(lUserGroupOwnerFirstUserRec.getLoginName());
          // A missing owner record maps to "", so members without owner records all count as
          // having the same owner.
          String lUserGroupOwner = (lUserGroupOwnerRec == null ? "" : lUserGroupOwnerRec.getLoginName());

          // All members of the user group must have the same owner
          for (Iterator lItMembers = pUserGroup.getMembers().iterator(); lItMembers.hasNext(); ) {
            UserRecord lUserRec = lErrFormatter.findUserRecord(((User) lItMembers.next()).getLoginName(), false);

            // Members with no user record take no part in the owner comparison.
            if (lUserRec == null) {
              continue;
            }

            UserRecord lCurUserGroupOwnerRec = lErrFormatter.getOwnerRecord(lUserRec.getLoginName());
            String lCurUserGroupOwner = (lCurUserGroupOwnerRec == null ? "" : lCurUserGroupOwnerRec.getLoginName());
            if (!(lCurUserGroupOwner.equals(lUserGroupOwner))) {
              throw new GroupMemberConflictException(pUserGroup.getName());
            }
          }
        }

        //
        // Find the current policy of the first user member that has a record
        //
        String lEndUserCurPolicyName = ""; // 1st user member current user policy name
        // Both stay "" when no member has a user record; an empty lEndUserName then suppresses
        // every policy-name conflict below.
        String lEndUserName = ""; // 1st user member login name
        for (Iterator lItUsers = pUserGroup.getMembers().iterator(); lItUsers.hasNext(); ) {
          User lUser = (User) lItUsers.next();
          SystemUserManager lErrFormatter = ServerContext.getSystemUserManager();
          String lUserName = lUser.getLoginName();
          ServerContext.getSystemUserManager();
          UserRecord lUserRec = lErrFormatter.findUserRecord(lUserName, false);
          if (lUserRec != null) {
            lEndUserCurPolicyName = lUserRec.getPolicyName();
            lEndUserName = lUser.getLoginName();
            break;
          }
        }

        //
        // Get all user groups of policy group
        // Compare user group user current policy with end user current policy
        //
        for (Iterator lItUserGroupIds = pPolicyGroup.getUserGroupIds().iterator(); lItUserGroupIds.hasNext(); ) {
          String lUserGroupId = (lItUserGroupIds.next()).toString();

          // Find the user group with the user group id in the form, skip it if it is not selected
          boolean lIsAssignUserGroup = true;
          // With no form, every user group of the policy group is compared. With a form, the first
          // bean with this id decides via its selected flag; a group absent from the form stays
          // selected.
          if (pForm != null) {
            for (Iterator lItUserGroups = pForm.getUserGroups().iterator(); lItUserGroups.hasNext(); ) {
              ListPolicyUserForm.UserGroupFormBean lUserGroupBean = (ListPolicyUserForm.UserGroupFormBean) lItUserGroups.next();
              // Beans with an empty id are ignored rather than matched.
              if (!"".equals(lUserGroupBean.getId())) {
                if (!lUserGroupId.equals(lUserGroupBean.getId())) {
                  continue;
                }

                lIsAssignUserGroup = lUserGroupBean.getSelected();
                break;
              }
            }
          }

          // User group not selected, continue next user group
          if (!lIsAssignUserGroup) {
            continue;
          }

          UserGroup lUserGroup = ServerContext.getPolicyControlManager().getUserGroup(lUserGroupId);
          if (lUserGroup == null) {
            continue;
          }
          // Compare the user policy name with the 1st user policy
          for (Iterator lItUsers = lUserGroup.getMembers().iterator(); lItUsers.hasNext(); ) {
            User lCurUser = (User) lItUsers.next();
            SystemUserManager lErrFormatter = ServerContext.getSystemUserManager();
            String lCurUserName = lCurUser.getLoginName();
            ServerContext.getSystemUserManager();
            UserRecord lCurUserRec = lErrFormatter.findUserRecord(lCurUserName, false);
            // Members without a record are skipped. A conflict needs a reference member and a
            // policy name different from that member's.
            if (lCurUserRec == null) {
              continue;
            }
            // If user record found, compare with first user current policy
            if (!(lCurUserRec.getPolicyName().equals(lEndUserCurPolicyName)) && !("".equals(lEndUserName)) && !("".equals(lCurUser.getLoginName()))) {
              // Current user group is conflicting with user policy
              throw new UserGroupPolicyConflictException(lCurUser.getLoginName(),
                      lUserGroup.getName(),
                      lEndUserName,
                      pUserGroup.getName());
            }
          }
        }
      } // if force assign
    }
  }

  /**
   * Validate Group Policy Conflict
   * @param pPolicyGroup The policy group to add or edit
   * @param pUserGroup The user group to be validated to see if conflict with policy group
   * @throws GroupPolicyConflictException The exception if User Group Policy is having conflict with group policy
   */
  public void validateGroupPolicyConflict(PolicyGroup pPolicyGroup, UserGroup pUserGroup) throws GroupPolicyConflictException {
    // Check if any of Policy Groups have shared backup policy
    if (pUserGroup.hasSharedBackupPolicy()) {
      // User Group assigned to Policy Group has shared backup policy
      SharedBackupUserPolicy lUserGroupSharedBackupPolicy = pUserGroup.getSharedBackupUserPolicy();

      // Now check all other policy group, if they are having shared backup policy
      for (Iterator lItPolicyGroups = pUserGroup.getPolicyGroups().iterator(); lItPolicyGroups.hasNext(); ) {
        PolicyGroup lPolicyGroup = (PolicyGroup) lItPolicyGroups.next();
        // If current policy group is the one in parameter that going to modify, then use the parameter one
        // so it contains the changes
        if (lPolicyGroup.getId().equals(pPolicyGroup.getId())) {
          // Uses the parameter in place of the stored group so that the pending edits to the
          // policy group are validated.
          lPolicyGroup = pPolicyGroup;
        }
        if (lPolicyGroup.isSharedBackupUserPolicyEnabled()) {
          SharedBackupUserPolicy lPolicyGroupSharedBackupPolicy = lPolicyGroup.getSharedBackupUserPolicy();
          // Differing key ids throw only if some policy group of the user group carries the user
          // group's own key id; findConflictingPolicyGroup returns "" when that policy is
          // disabled.
          if (!(lUserGroupSharedBackupPolicy.getKeyId().equals(lPolicyGroupSharedBackupPolicy.getKeyId()))) {
            // Public Id is different, no match, now find the policy group that is conflicting
            // with the shared backup policy in current user group
            String lPolicyGroupName = findConflictingPolicyGroup(pUserGroup);
            if (!("".equals(lPolicyGroupName))) {
              throw new GroupPolicyConflictException(pUserGroup.getName(), lPolicyGroupName);
            }
          }
        }
      }

      // Checks pPolicyGroup directly as well, so it is covered even when it is not in the user
      // group's policy group list.
      if (!(pPolicyGroup.isSharedBackupUserPolicyEnabled())) {
        // Assigned policy group has no shared backup policy
        return;
      }
      else if (lUserGroupSharedBackupPolicy.getKeyId().equals((pPolicyGroup.getSharedBackupUserPolicy()).getKeyId())) {
        // Public Id is equal, no conflict
        return;
      }

      // Policy Group has backup policy and is different from the one in User Group,
      // find out if it is conflicting with a Policy Group of the User Group
      String lPolicyGroupName = findConflictingPolicyGroup(pUserGroup);
      if (!("".equals(lPolicyGroupName))) {
        throw new GroupPolicyConflictException(pUserGroup.getName(), lPolicyGroupName);
      }
    }
  }

  /**
   * Validate user group edit activity
   * @param pUserGroup The editing usergroup
   * @param pOwner The login name used to look up the owner of the usergroup
   * @param pForm The form holding the selected users, may be null
   * @param pUser user in the usergroup is checked
   * @throws UserPolicyConflictException Throw if there is user policy conflict
   * @throws GroupMemberConflictException Throw if there is group member conflict
   * @throws UserGroupPolicyConflictException Throw if there is group policy conflict
   */
  @SneakyThrows
  public void validateUserGroupEdit(UserGroup pUserGroup, String pOwner, EditUserGroupForm pForm, User pUser) {
    // Lombok @SneakyThrows lets the checked conflict exceptions escape without a throws clause, so
    // the compiler does not make callers handle them. Nothing is checked unless the user group has
    // a shared backup policy.
    if (pUserGroup.hasSharedBackupPolicy()) {// Shared Backup Policy is enabled
      // A null pUser skips only the user-level check; the owner and policy checks below still run.
      if ((pUser != null) && (pUser.hasSharedBackupPolicy())) {
        String lUserGroupName = "";

        // Check if any other user group of the user has a conflicting shared backup policy
        for (Iterator lItUserGroups = pUser.getUserGroups().iterator(); lItUserGroups.hasNext(); ) {
          UserGroup lCurrentUserGroup = (UserGroup) lItUserGroups.next();
          if (lCurrentUserGroup.getId().equals(pUserGroup.getId())) // If the iterate user group is same user group as the def one, then skip
          {
            continue;
          }

          // If user group have shared backup policy and id does not match, it is conflicting user group
          if ((lCurrentUserGroup.hasSharedBackupPolicy()) && !(pUserGroup.getSharedBackupUserPolicy().getKeyId().equals(lCurrentUserGroup.getSharedBackupUserPolicy().getKeyId()))) {
            // The first other group of the user with a shared backup policy and a different key id
            // is reported.
            lUserGroupName = lCurrentUserGroup.getName();
            break;
          }
        }

        if (!("".equals(lUserGroupName))) {
          throw new UserPolicyConflictException(ServerContext.getSystemUserManager().getDisplayName(pUser.getLoginName()),
                  lUserGroupName,
                  ServerContext.getSystemUserManager().getOwnerLoginName(
                          pUser.getLoginName()));
        }
      }

      SystemUserManager lErrFormatter = ServerContext.getSystemUserManager();

      //
      // Check that all selected group members have the same owner
      //
      UserRecord lUserGroupOwnerFirstUserRec = lErrFormatter.findUserRecord(pOwner, false);

      // If not created no bother to validate the rest, end
      if (lUserGroupOwnerFirstUserRec == null) {
        // Returning here also skips the policy comparison, so the lookup at the end of the method
        // only runs on a non-null record.
        return;
      }
      UserRecord lUserGroupOwnerRec = lErrFormatter.getOwnerRecord(lUserGroupOwnerFirstUserRec.getLoginName());
      // A missing owner record maps to "", matching members whose owner record is also missing.
      String lUserGroupOwner = (lUserGroupOwnerRec == null ? "" : lUserGroupOwnerRec.getLoginName());

      for (Iterator lItUsers = pUserGroup.getMembers().iterator(); lItUsers.hasNext(); ) {
        UserRecord lUserRec = lErrFormatter.findUserRecord(((User) lItUsers.next()).getLoginName(), false);
        if (lUserRec == null) {
          continue;
        }

        UserRecord lCurUserGroupOwnerRec = lErrFormatter.getOwnerRecord(lUserRec.getLoginName());
        String lCurUserGroupOwner = (lCurUserGroupOwnerRec == null ? "" : lCurUserGroupOwnerRec.getLoginName());

        // Go to next user if removal is detected
        boolean lIsGroupMemberExists = true;
        // With no form, every member with a record is owner-checked. With a form, the bean is
        // matched by login name, and a deselected member is skipped. A member missing from the
        // form is still checked.
        if (pForm != null) {
          // Find the user in the form to check if it is selected
          for (Iterator lItUserGroupFormBeans = pForm.getUsers().iterator(); lItUserGroupFormBeans.hasNext(); ) {
            EditUserGroupForm.UserFormBean lUserFormBean = (EditUserGroupForm.UserFormBean) lItUserGroupFormBeans.next();

            // Safe checking
            if ((lUserFormBean == null) || ("".equals(lUserFormBean.getLoginName()))) {
              continue;
            }

            // Using login name to find the bean in form
            if (!(lUserRec.getLoginName().equals(lUserFormBean.getLoginName()))) {
              continue;
            }

            // User found in form bean, check if it selected
            lIsGroupMemberExists = lUserFormBean.getSelected();
            break;
          }
        }
        // If group member is not selected, go to next user
        if (!lIsGroupMemberExists) {
          continue;
        }

        // If owner is different, then warning
        if (!(lCurUserGroupOwner.equals(lUserGroupOwner))) {
          throw new GroupMemberConflictException(pUserGroup.getName());
        }
      }

      //
      // Find the current policy of the first user member of the other user groups with shared backup policy
      //
      String lEndUserCurPolicyName = ""; // 1st user member current user policy name
      String lEndUserName = ""; // 1st user member login name
      String lEndUserGroupName = "";  // 1st user member usergroup name
      String lEndUserOwnerName = "";
      // The labelled break leaves both loops once the first member with a record is found in
      // another user group that has a shared backup policy.
      searchPolicyGroups:
      for (Iterator lItPolicyGroups = pUserGroup.getPolicyGroups().iterator(); lItPolicyGroups.hasNext(); ) {
        PolicyGroup lPolicyGroup = (PolicyGroup) lItPolicyGroups.next();

        // Get all user groups of policy group
        for (Iterator lItUserGroupIds = lPolicyGroup.getUserGroupIds().iterator(); lItUserGroupIds.hasNext(); ) {
          // Get the user group using the id
          UserGroup lCurUserGroup = ServerContext.getPolicyControlManager().getUserGroup(((String) lItUserGroupIds.next()));
          if (lCurUserGroup == null) {
            continue;
          }
          else {
            // Set before the skip checks; once a reference member is found, it names the group
            // that supplied that member.
            lEndUserGroupName = lCurUserGroup.getName();
          }

          // If current user group is the one being edited, skip it and continue next loop
          if (lCurUserGroup.getId().equals(pUserGroup.getId())) {
            continue;
          }

          // If user group don't have shared backup policy, no need to check
          if (!(lCurUserGroup.hasSharedBackupPolicy())) {
            continue;
          }

          // Take the policy of the first user member that has a record
          for (Iterator lItUsers = lCurUserGroup.getMembers().iterator(); lItUsers.hasNext(); ) {

            lEndUserName = ((User) lItUsers.next()).getLoginName();
            UserRecord lCurUserRec = ServerContext.getSystemUserManager().findUserRecord(lEndUserName, false);

            // If user record not found , go to next user
            if (lCurUserRec == null) {
              lEndUserName = "";
              continue;
            }

            lEndUserCurPolicyName = lCurUserRec.getPolicyName();
            break searchPolicyGroups;
          }
        }
      }

      // Same lookup that returned non-null at the owner check; otherwise the method had already
      // returned.
      UserRecord lBookedUserCurPolicyRec = ServerContext.getSystemUserManager().findUserRecord(pOwner, false);
      // An empty pOwner or empty lEndUserName suppresses the exception even when the policy names
      // differ.
      if (!((lBookedUserCurPolicyRec.getPolicyName()).equals(lEndUserCurPolicyName)) && !("".equals(pOwner)) && !("".equals(lEndUserName))) {
        // The current policy differs from the one of the first user member found
        throw new UserGroupPolicyConflictException(lEndUserName, lEndUserGroupName, pOwner, pUserGroup.getName());
      }
    }
  }

  /**
    Find conflicting user group by finding user group who is having backup policy and policy id equals and not empty
    @param pUser The user the find
    */
  private String findConflictingUserGroup(User pUser) {
    // Returns the first user group, in the order the user lists them, whose shared backup policy
    // has the same key id as the user's. Returns "" when the user's policy is null or disabled, or
    // when no group matches.
    String lUserGroupName = "";
    SharedBackupUserPolicy lUserPolicy = pUser.getSharedBackupUserPolicy();
    if ((lUserPolicy != null) && (lUserPolicy.isEnabled())) {
      for (Iterator lItUserGroups = pUser.getUserGroups().iterator(); lItUserGroups.hasNext(); ) {
        UserGroup lUserGroup = (UserGroup) lItUserGroups.next();
        SharedBackupUserPolicy lCurUserPolicy = lUserGroup.getSharedBackupUserPolicy();
        if ((lCurUserPolicy != null) && (lUserPolicy.getKeyId().equals(lCurUserPolicy.getKeyId()))) {
          lUserGroupName = lUserGroup.getName();
          break;
        }
      }
    }
    return lUserGroupName;
  }

  /**
    Find conflicting Policy Group, check all policy group in User Group, find the first matching one, else return empty string
    @param pUserGroup The user group to check
    */
  private String findConflictingPolicyGroup(UserGroup pUserGroup) {
    // Returns the first policy group of the user group whose shared backup policy has the same key
    // id as the user group's. Returns "" when that policy is null or disabled, or when nothing
    // matches.
    String lPolicyGroupName = "";
    SharedBackupUserPolicy lCurUserGroupSharedBackupPolicy = pUserGroup.getSharedBackupUserPolicy();
    if ((lCurUserGroupSharedBackupPolicy != null) && (lCurUserGroupSharedBackupPolicy.isEnabled())) {
      for (Iterator lItPolicyGroups = pUserGroup.getPolicyGroups().iterator(); lItPolicyGroups.hasNext(); ) {
        PolicyGroup lPolicyGroup = (PolicyGroup) lItPolicyGroups.next();
        SharedBackupUserPolicy lCurUserPolicy = lPolicyGroup.getSharedBackupUserPolicy();
        if ((lCurUserPolicy != null) && (lCurUserPolicy.getKeyId().equals(lCurUserGroupSharedBackupPolicy.getKeyId()))) {
          lPolicyGroupName = lPolicyGroup.getName();
          break;
        }
      }
    }
    return lPolicyGroupName;
  }

  /**
    Lists all shared backup policies
    */
  public Collection listBackupPolicies() {
    // Same flag pattern as findBackupPolicy: only the sixth flag is set.
    return ServerContext.getPolicyControlManager().getPoliciesByUser(false, false, false, false, true, false);
  }

  /**
    Find shared backup policy in list of policies
    @param pList The list
    @param pPolicyName The policy name the find
    */
  public SharedBackupUserPolicy findBackupPolicyIn(Collection pList, String pPolicyName) {
    // Same flag pattern as findBackupPolicy, applied to the given list instead of all policies.
    return (SharedBackupUserPolicy) ServerContext.getPolicyControlManager().getUserPolicy(pList, pPolicyName, false, false, false, false, true, false);
  }
}
