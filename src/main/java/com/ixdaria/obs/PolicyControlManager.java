/*
 * Manages user groups and policy groups kept in server-wide settings reached through
 * ServerContext, and works out which policies apply to a login. Most mutating methods first reload
 * both settings when either one asks for it. They then run conflict checks through the per-policy
 * managers and owner-access checks, and change stored state only at the end. Read paths build a
 * new UserGroup for each stored group and attach every policy group whose user-group id list names
 * that group. getUser then pushes those policy groups through the policy managers and updates the
 * user policy cache. The effective-policy lookups pick a single policy kind from six boolean
 * flags, tested in a fixed order.
 */
package com.ixdaria.obs;

import com.ixdaria.afc.cpf.DefaultBackupSetPolicy;
import com.ixdaria.afc.cpf.ExcludeNetworkSharePolicy;
import com.ixdaria.afc.cpf.FileSizeFilterPolicy;
import com.ixdaria.afc.cpf.FunctionArea;
import com.ixdaria.afc.cpf.GlobalFilterPolicy;
import com.ixdaria.afc.cpf.Policy;
import com.ixdaria.afc.cpf.PolicyGroup;
import com.ixdaria.afc.cpf.SharedBackupUserPolicy;
import com.ixdaria.afc.cpf.SharedQuotaPolicy;
import com.ixdaria.afc.cpf.User;
import com.ixdaria.afc.cpf.UserGroup;
import com.ixdaria.obs.www.system.groupPolicy.policyAssignment.ListPolicyUserForm;
import com.ixdaria.obs.www.system.groupPolicy.policyGroup.EditFunctionAreaForm;
import com.ixdaria.obs.www.system.groupPolicy.policyGroup.EditPolicyGroupForm;
import com.ixdaria.obs.www.system.groupPolicy.policyGroup.EditSysUserPolicyGroupForm;
import com.ixdaria.obs.www.system.groupPolicy.userGroup.EditUserGroup;
import com.ixdaria.obs.www.system.groupPolicy.userGroup.EditUserGroupForm;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Keeps no per-instance state, so every call works directly on the shared settings. Calls made
 * through ServerContext.getPolicyControlManager() see the same data as calls made on any other
 * instance.
 */
public class PolicyControlManager
{
	public static final Collection unsetCollection = null;

	/**
	 * Compares groupID with the toString() of each stored id, so an id stored as a non-String
	 * object still matches by its text.
	 */
	private boolean containsGroupMember(PolicyGroup pg, String groupID)
	{
		for (Object userGroupId : pg.getUserGroupIds())
		{
			if (groupID.equals(userGroupId.toString())) return true;
		}
		return false;
	}

	/**
	 * Starts by giving the user an empty policy list, so repeated calls do not pile up policies.
	 * Policies are then applied per group and per policy group in a fixed manager order: quota,
	 * backup set, shared backup user, global filter, file size, network share.
	 */
	private void refreshUserPolicies(User user)
	{

		clearUserGroups(user);

		for (UserGroup ug : (Collection<UserGroup>) user.getUserGroups())
		{
			// A group whose member lookup finds no entry for this login contributes no policies,
			// even though it sits in the user's group list.
			if (ug.findMember(user.getLoginName()) == null) continue;

			for (PolicyGroup pg : (Collection<PolicyGroup>) ug.getPolicyGroups())
			{
				ServerContext.getSharedQuotaPolicyManager().assignQuotaPolicy(user, pg);
				ServerContext.getActionLogFormatter().applyPolicy(user, pg);
				ServerContext.getSharedBackupUserPolicyManager().assignBackupPolicy(user, pg);
				ServerContext.getFilterFormatter().applyPolicy(user, pg);
				ServerContext.getFileSizeFilterPolicyManager().applyPolicy(user, pg);
				ServerContext.getExcludeNetworkSharePolicyManager().applyPolicy(user, pg);
				// The cache is updated once per policy group, after all of its policies are applied.
				ServerContext.getUserPolicyCache().update(user);
			}
		}
	}

	/**
	 * Builds a new list on every call, so callers can add to it without touching the stored
	 * settings list.
	 */
	public Collection getUserGroups()
	{

		if (needsRefresh())
		{
			refreshCache();
		}

		Collection ugGroups = new ArrayList();
		// Reads from UserGroupSetting and PolicyGroupSetting objects built from the live settings
		// rather than iterating the live settings directly.
		UserGroupSetting ugSetting = new UserGroupSetting(ServerContext.getUserGroupSetting());
		PolicyGroupSetting pgSetting = new PolicyGroupSetting(ServerContext.getPolicyGroupSetting());

		for (UserGroup ugSrc : (Collection<UserGroup>) ugSetting.getUserGroups())
		{
			// When two stored groups share an id, only the first one is kept.
			if (containsUserGroup(ugSrc.getId(), ugGroups)) continue;

			UserGroup ug = new UserGroup(ugSrc);

			for (PolicyGroup pgSrc : (Collection<PolicyGroup>) pgSetting.getPolicyGroups())
			{
				if (containsGroupMember(pgSrc, ug.getId()))
				{
					// The stored policy group object itself is attached, not a new one, so changes
					// made through it reach the settings.
					PolicyGroup pg = pgSrc;
					ug.getPolicyGroups().add(pg);
				}
			}
			ugGroups.add(ug);
		}
		return ugGroups;
	}

	/**
	 * Each call rebuilds every user group through getUserGroups, then keeps those whose type
	 * equals the argument exactly.
	 */
	public Collection getUserGroupsByType(String type)
	{
		Collection ugGroups = new ArrayList();

		for (Iterator iter = getUserGroups().iterator(); iter.hasNext();)
		{
			UserGroup ug1 = (UserGroup) iter.next();

			if (type.equals(ug1.getType()))
			{
				ugGroups.add(ug1);
			}
		}

		return ugGroups;
	}

	/**
	 * Linear search over a freshly rebuilt list, so every lookup pays the full rebuild cost.
	 * Returns null when no group has the id.
	 */
	public UserGroup getUserGroup(String id)
	{
		for (Iterator iter = getUserGroups().iterator(); iter.hasNext();)
		{
			UserGroup ug = (UserGroup) iter.next();
			if (id.equals(ug.getId()))
			{
				return ug;
			}
		}

		return null;
	}

	/**
	 * Returns an empty string rather than null for an unknown id, so callers can display the
	 * result directly.
	 */
	public String getUserGroupName(String id)
	{
		UserGroup ug = getUserGroup(id);

		if (ug == null)
		{
			return "";
		}

		return ug.getName();
	}

	/**
	 * Passes fromCache=false, so the user is rebuilt and its policies are reapplied. Returns null
	 * for the admin login, for an empty login, or when no group contains the login.
	 */
	public Collection getUserGroupsOfUser(String id)
	{
		User user = getUser(id, false);

		return (user != null) ? user.getUserGroups() : null;
	}

	/**
	 * Returns the stored collection with no policy groups attached, unlike getUserGroups.
	 */
	public Collection listUserGroups()
	{
		return ServerContext.getUserGroupSetting().getUserGroups();
	}

	/**
	 * The form error is cleared only after the update succeeds. A duplicate-name exception leaves
	 * the previous error text in place.
	 */
	public void saveUserGroup(EditUserGroupForm form) throws DuplicateUserGroupException
	{
		String name = form.getGroupName();
		this.updateUserGroupWithList(form.getGroupID(), name, form.getGroupType(), form.getUserGroups());

		form.setError(""); // Clear error message
	}

	/**
	 * The name check compares only against groups of the same type, built from the settings by
	 * EditUserGroup.getUserGroupsList.
	 */
	public void updateUserGroup(String groupID, String name, String groupType)
			throws DuplicateUserGroupException
	{

		this.updateUserGroupWithList(groupID, name, groupType, EditUserGroup.getUserGroupsList(
				ServerContext.getUserGroupSetting().findUserGroupsByType(groupType),
				ServerContext.getSystemUserManager(), true, null));
	}

	public void updateUserGroupWithList(String groupID, String name, String groupType, Collection ug) throws DuplicateUserGroupException
	{
		// If groupID is unknown, getUserGroup returns null and the owner lookup on the next
		// statement throws NullPointerException before anything changes.
		if (needsRefresh()) refreshCache();

		// throws if another group of the same owner already uses the name
		validateUserGroupName(groupID, this.getUserGroup(groupID).getRefId(), name, ug);
		// update the usergroup
		UserGroup ugConf = this.getUserGroup(groupID);
		// ugConf is an object built by getUserGroups, so the stored group is also looked up and
		// renamed below.
		ugConf.setName(name);
		ugConf.setType(groupType);
		UserGroup ugUSC = ServerContext.getUserGroupSetting().findUserGroup(groupID);
		ugUSC.setName(name);
		ugUSC.setType(groupType);
	}

	/*
	 * Validates the user group name.
	 * Param : 1. id of selected user group
	 * Param : 2. refID of selected user group
	 * Param : 3. theGroupName the user group name to be verified
	 * Param : 4. ug user group data for verification
	 * Throws DuplicateUserGroupException if the name is already in use
	 */
	public void validateUserGroupName(String id, String refID, String theGroupName, Collection ug) throws DuplicateUserGroupException
	{
		// The loop ends at the first clash, so only one duplicate is ever reported.
		boolean isInUse = false;
		Iterator iter = ug.iterator();
		// simple linear search
		while ((iter.hasNext()) && !isInUse)
		{
			// Elements that are neither a form bean nor a UserGroup keep the initial empty name
			// and id.
			String groupName = "";
			String groupID = "";
			Object obj = iter.next();
			if (obj instanceof EditUserGroupForm.UserGroupBean)
			{
				EditUserGroupForm.UserGroupBean ugb = (EditUserGroupForm.UserGroupBean) obj;
				groupName = ugb.getGroupName();
				groupID = ugb.getGroupID(); // original ID used for reference
			} else if (obj instanceof UserGroup)
			{
				UserGroup ugUnit = (UserGroup) obj;
				groupName = ugUnit.getName();
				groupID = ugUnit.getId();
			}
			// check the name
			UserGroup userGroup2 = getUserGroup(groupID);
			if (userGroup2 != null)
			{
				// A clash needs three things: the same owner refId, a different group id, and
				// exactly the same name, case-sensitive. For example, renaming group A to "Sales"
				// when group B of the same owner is named "Sales" throws. Group A's own entry
				// never counts. The name comes from the list element, while the owner comes from
				// the stored group.
				isInUse = userGroup2.getRefId().equals(refID) && (!groupID.equals(id)) && (groupName.equals(theGroupName));
			}
		}
		if (isInUse)
		{
			throw new DuplicateUserGroupException("", theGroupName, "");
		}

	}

	/**
	 * The id is the current time in milliseconds as text. The default name uses the count taken
	 * before adding, so with 3 groups stored the new one is named "User Group - 3".
	 */
	public String addUserGroup(String type, String refID)
	{
		if (needsRefresh()) refreshCache();

		String id = Long.toString(System.currentTimeMillis());
		String groupName = "User Group - " + ServerContext.getUserGroupSetting().getUserGroupCount();
		ServerContext.getUserGroupSetting().addUserGroup(id, groupName, type, refID);
		return id;
	}

	public void deleteUserGroup(String id)
	{
		if (needsRefresh()) refreshCache();
		// Removes only the user-group entry. The method does nothing to the user-group id lists of
		// policy groups.
		ServerContext.getUserGroupSetting().removeUserGroupById(id);
	}

	/**
	 * Returns false, with no checks run, when a member with exactly this login is already present.
	 * Otherwise it runs the type-specific checks, any of which may throw, and then adds the
	 * member.
	 */
	public boolean addUserToGroup(String loginName, UserGroup userGroup, String refID, EditUserGroupForm form)
	{
		if (needsRefresh()) refreshCache();

		boolean isAdded = true;

		for (Iterator iter = userGroup.getMembers().iterator(); iter.hasNext();)
		{
			User user = (User) iter.next();
			if (user.getLoginName().equals(loginName))
			{
				isAdded = false;
				break;
			}
		}

		if (isAdded)
		{
			// Reads through the cache, so the result may be null for the admin login, an empty
			// login, or a login that belongs to no group yet.
			User user = ServerContext.getPolicyControlManager().getUser(loginName, true);
			// ug is the rebuilt group with its policy groups attached, which the checks need. The
			// member itself is added to the userGroup argument.
			UserGroup ug = getUserGroup(userGroup.getId());

			// Only "backup-user" and "system-user" groups are checked; a group of any other type
			// accepts the member without checks.
			if ("backup-user".equals(userGroup.getType()))
			{
				ServerContext.getSharedQuotaPolicyManager().validateUserGroupQuota(ug, loginName, user);
				ServerContext.getActionLogFormatter().checkNewMember(ug, loginName, user);
				ServerContext.getFilterFormatter().checkNewMember(ug, loginName, user);
				checkBackupUserAccess(ug, loginName);
				ServerContext.getFileSizeFilterPolicyManager().checkNewMember(ug, loginName, user);
				ServerContext.getExcludeNetworkSharePolicyManager().checkNewMember(ug, loginName, user);
			} else if ("system-user".equals(userGroup.getType()))
			{
				ServerContext.getSharedBackupUserPolicyManager().validateUserGroupEdit(ug, loginName, form, user);
				checkSystemUserAccess(ug, loginName);
			}

			// A login with no existing groups is added as a new User under the caller's refID.
			if (user == null) user = new User(refID, loginName);

			userGroup.addMember(user);
		}

		return isAdded;
	}

	@SneakyThrows
	private void checkBackupUserAccess(UserGroup userGroup, String loginName)
	{
		SystemUserManager userManager = ServerContext.getSystemUserManager();
		String currentUser = userManager.getOwnerLoginName(loginName);
		String currentName = userManager.getDisplayName(loginName);

		// The group's owner is looked up by refId. When no record exists or the owner is an admin,
		// the check passes. Otherwise the owner must be able to manage the joining login's owner.
		UserRecord refUser = userManager.findUserRecord(userGroup.getRefId(), false);

		if (refUser == null)
			return;

		else if ("admin".equals(refUser.getRole()))
		{
			return;
		}

		else if (!userManager.canManage(refUser, currentUser))
		{
			throw new BackupUserAccessException(currentName, userGroup.getName(), "", userGroup.getRefId());
		}

		return;
	}

	/**
	 * Differs from the backup-user check in two ways: canManage is tested against the joining
	 * login itself, and the group's owner is refused as a member of its own group before canManage
	 * is consulted.
	 */
	@SneakyThrows
	private void checkSystemUserAccess(UserGroup userGroup, String loginName)
	{
		SystemUserManager userManager = ServerContext.getSystemUserManager();
		String currentUser = loginName;
		String refLoginName = userGroup.getRefId();
		UserRecord refUser = userManager.findUserRecord(refLoginName, false);

		if (refUser == null)
			return;

		else if ("admin".equals(refUser.getRole()))
			return;

		else if (loginName.equals(refLoginName))
		{
			throw new SelfRemovalException(loginName, userGroup.getName(), "");
		}

		else if (!userManager.canManage(refUser, currentUser))
		{
			throw new SystemUserAccessException(loginName, userGroup.getName(), "", refLoginName);
		}

		return;
	}

	/**
	 * Compares the policy group's owner with the user group's owner. When canManage fails, only
	 * the two known type strings throw; any other type passes silently.
	 */
	private void checkPolicyGroupAccess(PolicyGroup policyGroup, UserGroup userGroup, String type)
			throws BackupUserAccessException, SystemUserAccessException
	{
		SystemUserManager userManager = ServerContext.getSystemUserManager();

		UserRecord refUser = userManager.findUserRecord(policyGroup.getRefId(), false);

		if (refUser == null)
			return;

		else if ("admin".equals(refUser.getRole()))
			return;

		else if (!userManager.canManage(refUser, userGroup.getRefId()))
		{
			if ("backup-user".equals(type))
			{
				throw new BackupUserAccessException("", userGroup.getName(), refUser.getLoginName(), userGroup.getRefId());
			} else if ("system-user".equals(type))
			{
				throw new SystemUserAccessException("", userGroup.getName(), refUser.getLoginName(), userGroup.getRefId());
			}
		}

		return;
	}

	/**
	 * Skips reload and all checks. Does nothing for the admin login, an empty login, or a login
	 * found in no group.
	 */
	public void assignUserToGroup(String loginName, UserGroup ug)
	{
		User user = getUser(loginName, true);
		if (user == null) return;
		ug.addMember(user);
	}

	/**
	 * Records ugID in the policy group's id list only after every check has passed. Any exception
	 * therefore leaves the assignment unchanged, and an id already present makes the call a no-op.
	 */
	public void assignPolicyGroupToUser(String policyGroupID, String ugID, ListPolicyUserForm form)
			throws PolicyConflictException, UserConflictException, GroupPolicyConflictException,
			UserQuotaConflictException, GroupQuotaConflictException, BackupUserAccessException,
			UserGroupPolicyConflictException, UserPolicyConflictException, GroupMemberConflictException,
			SystemUserAccessException, UserGroupConflictException, GroupConflictException,
			ProductConflictException, SharedPolicyConflictException, BackupSetConflictException,
			FilterConflictException, AccessConflictException
	{
		if (needsRefresh()) refreshCache();

		boolean isAssigned = true;
		// An unknown policyGroupID leaves policyGroup null, and the loop below throws
		// NullPointerException.
		PolicyGroup policyGroup = ServerContext.getPolicyGroupSetting().findPolicyGroup(policyGroupID);

		for (Iterator iter1 = policyGroup.getUserGroupIds().iterator(); iter1.hasNext();)
		{
			String userGroupID = (String) iter1.next();
			if (userGroupID.equals(ugID))
			{
				isAssigned = false;
				break;
			}
		}

		if (isAssigned)
		{
			// Checks run against a new PolicyGroup built from the stored one, not on the stored
			// object itself.
			PolicyGroup policy = new PolicyGroup(policyGroup);

			for (Iterator iter1 = getUserGroups().iterator(); iter1.hasNext();)
			{
				UserGroup ug = (UserGroup) iter1.next();

				if (ugID.equals(ug.getId()))
				{
					// Backup-user order: group-level checks for each enabled policy, then the
					// owner access check, then per-member checks with the assign flag set to true.
					if ("backup-user".equals(ug.getType()))
					{
						if (policy.isSharedQuotaPolicyEnabled()) ServerContext.getSharedQuotaPolicyManager().validateGroupQuotaConflict(policy, ug);
						if (policy.isDefaultBackupSetPolicyEnabled()) ServerContext.getActionLogFormatter().checkUserGroup(policy, ug);
						if (policy.isGlobalFilterPolicyEnabled()) ServerContext.getFilterFormatter().checkUserGroup(policy, ug);
						if (policy.isFileSizeFilterPolicyEnabled()) ServerContext.getFileSizeFilterPolicyManager().checkUserGroup(policy, ug);
						if (policy.isExcludeNetworkSharePolicyEnabled()) ServerContext.getExcludeNetworkSharePolicyManager().checkUserGroup(policy, ug);

						checkPolicyGroupAccess(policy, ug, "backup-user");

						for (Iterator iter2 = ug.getMembers().iterator(); iter2.hasNext();)
						{
							User user = (User) iter2.next();
							// u is rebuilt without the cache, so member checks see the user's
							// current group policies.
							User u = ServerContext.getPolicyControlManager().getUser(user.getLoginName(), false);

							if (policy.isSharedQuotaPolicyEnabled()) ServerContext.getSharedQuotaPolicyManager().validateQuotaAssignment(user.getLoginName(), ug, policy, true, u);
							if (policy.isDefaultBackupSetPolicyEnabled()) ServerContext.getActionLogFormatter().checkMember(policy, user.getLoginName(), ug, u);
							if (policy.isGlobalFilterPolicyEnabled()) ServerContext.getFilterFormatter().checkMember(policy, user.getLoginName(), ug, u);
							if (policy.isFileSizeFilterPolicyEnabled()) ServerContext.getFileSizeFilterPolicyManager().checkMember(user.getLoginName(), ug, policy, true, u);
							if (policy.isExcludeNetworkSharePolicyEnabled()) ServerContext.getExcludeNetworkSharePolicyManager().checkMember(user.getLoginName(), ug, policy, true, u);
						}
					} else if ("system-user".equals(ug.getType()))
					{
						if (policy.isSharedBackupUserPolicyEnabled()) ServerContext.getSharedBackupUserPolicyManager().validateGroupPolicyConflict(policy, ug);
						checkPolicyGroupAccess(policy, ug, "system-user");
						// For system-user groups, the shared backup user policy is checked at
						// group level before the access check and at member level after it.
						if (policy.isSharedBackupUserPolicyEnabled()) ServerContext.getSharedBackupUserPolicyManager().validateUserGroupAssignment(ug, policy, true, form);
					}

					// Group ids are unique in this list, so the scan stops at the match.
					break;
				}
			}
			// Reached even when no user group matched ugID or its type was neither known value; in
			// that case no checks ran.
			policyGroup.addUserGroupId(ugID);
		}
	}

	/**
	 * An unknown ugID makes ug null and throws NullPointerException on the next statement.
	 */
	public void removePolicyGroupFromUserGroup(String policyGroupID, String ugID)
	{
		if (needsRefresh()) refreshCache();

		UserGroup ug = getUserGroup(ugID);

		if (ug.findPolicyGroup(policyGroupID) == null) return;

		// Detaches the policy group from the rebuilt user group. The stored link lives in the
		// policy group's id list, which is edited below.
		removePolicyGroup(ug.getPolicyGroups(), policyGroupID);
		PolicyGroup policyGroup = ServerContext.getPolicyGroupSetting().findPolicyGroup(policyGroupID);

		if (policyGroup.getUserGroupIds() != null)
		{
			policyGroup.removeUserGroupId(ugID);
		}
	}

	/**
	 * Iterator.remove deletes in place without a ConcurrentModificationException, and only the
	 * first entry with the id is removed.
	 */
	private void removePolicyGroup(Collection polGroup, String policyGroupID)
	{
		for (Iterator iter = polGroup.iterator(); iter.hasNext();)
		{
			PolicyGroup policyGroup = (PolicyGroup) iter.next();
			if (policyGroupID.equals(policyGroup.getId()))
			{
				iter.remove();
				break;
			}
		}
	}

	/**
	 * Unlike most mutators here, this one does not reload the settings first.
	 */
	public String createPolicyGroup(String type, String refID)
	{
		return ServerContext.getPolicyGroupSetting().createPolicyGroup(type, refID);
	}

	public void deletePolicyGroup(String id)
	{
		if (needsRefresh()) refreshCache();
		ServerContext.getPolicyGroupSetting().removePolicyGroupById(id);
	}

	private void clearUserGroups(User user)
	{
		user.setPolicies(new ArrayList());
	}

	/**
	 * Returns the live settings collection, so edits to it change the stored policy groups.
	 */
	public Collection getPolicyGroups()
	{
		return ServerContext.getPolicyGroupSetting().getPolicyGroups();
	}

	public Collection getPolicyGroupsByType(String type)
	{
		Collection polGroups = new ArrayList();

		for (Iterator iter = getPolicyGroups().iterator(); iter.hasNext();)
		{
			PolicyGroup policyGroup = (PolicyGroup) iter.next();

			if (type.equals(policyGroup.getType()))
			{
				polGroups.add(policyGroup);
			}
		}
		return polGroups;
	}

	public PolicyGroup getPolicyGroup(String id)
	{
		return ServerContext.getPolicyGroupSetting().findPolicyGroup(id);
	}

	/**
	 * Validation only. Returns normally when the new name and the edited policy group fit every
	 * user group already assigned, and throws otherwise.
	 */
	public void updatePolicyGroup(PolicyGroup policyGroup, String name, String id, Object[] array)
			throws PolicyConflictException, InvalidPolicyGroupTypeException
	{

		// check for duplication of group name
		boolean isInUse = false;
		PolicyGroup re_policyGroup = this.getPolicyGroup(id);

		// array holds the list entries from the edit form. Each entry supplies the name and id to
		// compare against.
		for (int i = 0; i < array.length; i++)
		{
			String groupName = "", groupID = "";
			Object obj = array[i];

			if (obj instanceof EditPolicyGroupForm.PolicyGroupListBean)
			{
				EditPolicyGroupForm.PolicyGroupListBean pglb = (EditPolicyGroupForm.PolicyGroupListBean) obj;
				groupName = pglb.getName();
				groupID = pglb.getId();
			} else if (obj instanceof EditSysUserPolicyGroupForm.PolicyGroupListBean)
			{
				EditSysUserPolicyGroupForm.PolicyGroupListBean spglb = (EditSysUserPolicyGroupForm.PolicyGroupListBean) obj;
				groupName = spglb.getName();
				groupID = spglb.getId();
			} else
			{
				// A single element of any other type aborts the whole update.
				throw new InvalidPolicyGroupTypeException("[PolicyControlManager.updatePolicyGroup]" +
						" Unrecognized type (backup user / system user) of policy group");
			}
			// the group being edited is excluded from the check
			PolicyGroup pg = this.getPolicyGroup(groupID);
			// Same rule as validateUserGroupName: same owner as the group being edited, a
			// different id, and an identical name. Policy groups whose id no longer resolves are
			// skipped.
			isInUse = pg != null && pg.getRefId().equals(re_policyGroup.getRefId()) && (!groupID.equals(id)) &&
					(groupName.equals(name));
			if (isInUse)
			{
				break; // done.
			}
		}
		if (isInUse)
		{
			throw new DuplicatePolicyGroupException("", "", name);
		}

		// Conflict checks below run against a new PolicyGroup built from the passed-in one.
		PolicyGroup policy = new PolicyGroup(policyGroup);

		for (Iterator iter = policyGroup.getUserGroupIds().iterator(); iter.hasNext();)
		{
			String ugID = (String) iter.next();
			UserGroup ug = getUserGroup(ugID);

			// An id in the list that resolves to no user group leaves ug null, and the type test
			// then throws NullPointerException.
			if ("backup-user".equals(ug.getType()))
			{
				if (policy.isSharedQuotaPolicyEnabled()) ServerContext.getSharedQuotaPolicyManager().validateGroupQuotaConflict(policy, ug);
				if (policy.isDefaultBackupSetPolicyEnabled()) ServerContext.getActionLogFormatter().checkUserGroup(policy, ug);
				if (policy.isGlobalFilterPolicyEnabled()) ServerContext.getFilterFormatter().checkUserGroup(policy, ug);
				if (policy.isFileSizeFilterPolicyEnabled()) ServerContext.getFileSizeFilterPolicyManager().checkUserGroup(policy, ug);
				if (policy.isExcludeNetworkSharePolicyEnabled()) ServerContext.getExcludeNetworkSharePolicyManager().checkUserGroup(policy, ug);

				for (Iterator iter1 = ug.getMembers().iterator(); iter1.hasNext();)
				{
					User user = (User) iter1.next();
					User u = ServerContext.getPolicyControlManager().getUser(user.getLoginName(), false);

					// These three member checks run whether or not their policies are enabled, and
					// they pass false where assignPolicyGroupToUser passes true.
					ServerContext.getSharedQuotaPolicyManager().validateQuotaAssignment(user.getLoginName(), ug, policy, false, u);
					ServerContext.getFileSizeFilterPolicyManager().checkMember(user.getLoginName(), ug, policy, false, u);
					ServerContext.getExcludeNetworkSharePolicyManager().checkMember(user.getLoginName(), ug, policy, false, u);

					if (policy.isDefaultBackupSetPolicyEnabled() && policy.containsUserGroupId(ug.getId()))
					{
						ServerContext.getActionLogFormatter().checkMember(policy, user.getLoginName(), ug, u);
					}
					if (policy.isGlobalFilterPolicyEnabled() && policy.containsUserGroupId(ug.getId()))
					{
						ServerContext.getFilterFormatter().checkMember(policy, user.getLoginName(), ug, u);
					}
				}
			} else if ("system-user".equals(ug.getType()))
			{
				if (policy.isSharedBackupUserPolicyEnabled()) ServerContext.getSharedBackupUserPolicyManager().validateGroupPolicyConflict(policy, ug);
				if (policy.isSharedBackupUserPolicyEnabled()) ServerContext.getSharedBackupUserPolicyManager().validateUserGroupAssignment(ug, policy, false, null);
			}
		}
	}

	/**
	 * Stores the given value as the policy group's refId, which is its owner or scope. An unknown
	 * id throws NullPointerException.
	 */
	public void setPolicyGroupScope(String id, String product)
	{
		if (needsRefresh()) refreshCache();

		ServerContext.getPolicyGroupSetting().findPolicyGroup(id).setRefId(product);
	}

	public void updateFunctionAreas(String id, EditFunctionAreaForm form)
	{
		if (needsRefresh()) refreshCache();

		PolicyGroup pg = ServerContext.getPolicyGroupSetting().findPolicyGroup(id);
		applyFunctionAreas(pg, form);
	}

	/**
	 * Resets the function areas for the form's product and group, then adds only the entries
	 * marked selected. Unselected areas are dropped.
	 */
	private void applyFunctionAreas(PolicyGroup pg, EditFunctionAreaForm form)
	{

		pg.resetFunctionAreas(form.getProduct(), form.getRawGroup());

		for (int i = 0; i < form.getFunctionAreas().length; i++)
		{
			EditFunctionAreaForm.FunctionAreaBean fa =
					(EditFunctionAreaForm.FunctionAreaBean) form.getFunctionAreas()[i];

			if (fa.getSelected())
			{
				pg.addFunctionArea(new FunctionArea(fa.getId(), fa.getName(), "", fa
						.getProduct(), fa.getGroup(), fa.getResourceKey(),
						buildPermissionMask(fa), new ArrayList()));
			}
		}
	}

	/**
	 * Packs four 2-bit fields: read in bits 7-6, write in 5-4, execute in 3-2, delete in 1-0. A
	 * hidden right adds 00, a shown but disabled right sets only the field's low bit, and a shown
	 * enabled right sets both bits. The fields never overlap, so the sum equals a bitwise OR, at
	 * most 255. Example: read enabled (192), write shown but disabled (16), execute hidden (0),
	 * delete enabled (3) gives 211.
	 */
	private long buildPermissionMask(EditFunctionAreaForm.FunctionAreaBean fa)
	{
		long permission = 0;

		if (!fa.getShowRead())
		{
			permission += 0;
		} else
		{
			permission += fa.getEnableRead() ? 192 : 64;
		}

		if (!fa.getShowWrite())
		{
			permission += 0;
		} else
		{
			permission += fa.getEnableWrite() ? 48 : 16;
		}

		if (!fa.getShowExecute())
		{
			permission += 0;
		} else
		{
			permission += fa.getEnableExecute() ? 12 : 4;
		}

		if (!fa.getShowDelete())
		{
			permission += 0;
		} else
		{
			permission += fa.getEnableDelete() ? 3 : 1;
		}

		return permission;
	}

	/**
	 * Removes the member identified by the given value from every stored user group, then saves
	 * the user groups once.
	 */
	public void applyToAllUserGroups(String product)
	{
		if (needsRefresh()) refreshCache();

		applyToUserGroups(ServerContext.getUserGroupSetting().getUserGroups(), product);

		ServerContext.saveUserGroups();
	}

	private void applyToUserGroups(Collection userGroups, String product)
	{
		for (Iterator iter = userGroups.iterator(); iter.hasNext();)
		{
			UserGroup userGroup = (UserGroup) iter.next();

			userGroup.removeMember(product);
		}
	}

	/**
	 * True when either settings object asks for a reload. Callers then reload both.
	 */
	private boolean needsRefresh()
	{
		if (!ServerContext.getUserGroupSetting().isReloadRequired()
				&& !ServerContext.getPolicyGroupSetting().isReloadRequired()) return false;

		return true;
	}

	/**
	 * User groups are reloaded before policy groups.
	 */
	private void refreshCache()
	{

		ServerContext.reloadUserGroups();
		ServerContext.reloadPolicyGroups();
	}

	/**
	 * Matches the argument against each policy group's refId, exactly and case-sensitively.
	 */
	public Collection getPolicyGroupsByProduct(String product)
	{
		Collection polGroups = new ArrayList();

		for (Iterator iter = getPolicyGroups().iterator(); iter.hasNext();)
		{
			PolicyGroup policyGroup = (PolicyGroup) iter.next();

			if (product.equals(policyGroup.getRefId()))
				polGroups.add(policyGroup);
		}
		return polGroups;
	}

	/**
	 * Searches the stored groups, which have no policy groups attached, and returns the first one
	 * whose name and owner refId both match.
	 */
	public UserGroup findUserGroup(String groupName, String id)
	{
		for (Iterator iter = listUserGroups().iterator(); iter.hasNext();)
		{
			UserGroup ug = (UserGroup) iter.next();

			if (groupName.equals(ug.getName())
					&& id.equals(ug.getRefId()))
			{
				return ug;
			}
		}
		return null;
	}

	public PolicyGroup findPolicyGroup(String groupName, String id)
	{

		for (Iterator iter = getPolicyGroups().iterator(); iter.hasNext();)
		{
			PolicyGroup policyGroup = (PolicyGroup) iter.next();

			if (groupName.equals(policyGroup.getName())
					&& id.equals(policyGroup.getRefId()))
			{
				return policyGroup;
			}
		}
		return null;
	}

	/**
	 * Applies the default backup set policy of every policy group that has one, then saves the
	 * user settings once after the loop.
	 */
	public static void applyDefaultBackupSetPolicies()
	{
		for (Iterator iter = ServerContext.getPolicyGroupSetting().getPolicyGroups().iterator(); iter.hasNext();)
		{
			PolicyGroup policyGroup = (PolicyGroup) iter.next();

			DefaultBackupSetPolicy bsPolicy = policyGroup.getDefaultBackupSetPolicy();

			if (bsPolicy == null)
				continue;

			ActionLogFormatter.applyDefaultBackupSetPolicy(bsPolicy);
		}

		ServerContext.saveUserSettings();
	}

	/**
	 * Sets both the policy flag and the group policy flag to the same value.
	 */
	public static void setGlobalPolicyFlags(boolean value)
	{
		ActionLogFormatter.setPolicyEnabled(value);

		ActionLogFormatter.setGroupPolicyEnabled(value);
	}

	/**
	 * The admin login and the empty login never have a User and return null before any lookup.
	 */
	public User getUser(String loginName, boolean fromCache)
	{
		if (ServerContext.getServerConfig().getAdminLoginName().equals(loginName) || "".equals(loginName))
		{
			return null;
		}

		User user = null;

		// A cache hit returns the cached user as is, without reapplying its policies.
		if (fromCache)
		{
			user = ServerContext.getUserPolicyCache().find(loginName);
			if (user != null) return user;
		}

		UserGroupSetting ugSetting = new UserGroupSetting(ServerContext.getUserGroupSetting());
		PolicyGroupSetting pgSetting = new PolicyGroupSetting(ServerContext.getPolicyGroupSetting());

		for (Iterator ugs = ugSetting.getUserGroups().iterator(); ugs.hasNext();)
		{
			UserGroup srcUserGroup = (UserGroup) ugs.next();
			UserGroup userGroup = new UserGroup(srcUserGroup);
			boolean matched = false;

			for (Iterator ms = userGroup.getMembers().iterator(); ms.hasNext();)
			{
				User srcMember = (User) ms.next();
				if (!loginName.equals(srcMember.getLoginName())) continue;

				// The User is created from the first group that lists the login and takes that
				// member's refId. Later matching groups reuse it.
				if (user == null)
				{
					user = new User(srcMember.getRefId(), srcMember.getLoginName());
				}

				user.getUserGroups().add(userGroup);

				matched = true;
				// Only one member entry per group is used, even if the login appears twice.
				break;
			}

			if (!matched) continue;

			// Policy groups are attached only to groups that contain the login, so
			// refreshUserPolicies sees only relevant policy groups.
			for (Iterator iter = pgSetting.getPolicyGroups().iterator(); iter.hasNext();)
			{
				PolicyGroup srcPolicyGroup = (PolicyGroup) iter.next();
				if (containsGroupMember(srcPolicyGroup, userGroup.getId()))
				{
					PolicyGroup pg = srcPolicyGroup;
					userGroup.getPolicyGroups().add(pg);
				}
			}
		}

		if (user != null)
		{
			// Applying the policies also updates the user policy cache, so a later getUser call
			// with fromCache=true can return this user.
			refreshUserPolicies(user);
		}

		return user;
	}

	private boolean containsUserGroup(String ugID, Collection ugGroups)
	{
		for (Iterator iter = ugGroups.iterator(); iter.hasNext();)
		{
			UserGroup ug = (UserGroup) iter.next();
			if (ugID.equals(ug.getId()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first policy, in policy-group order, whose policy group yields a policy under
	 * the flags and is assigned to a group containing the login. Later matches are ignored, and
	 * null is returned when nothing matches.
	 */
	public Policy getEffectivePolicy(String loginName, boolean backupSetPolicy,
			boolean excludeNetworkSharePolicy, boolean fileSizeFilterPolicy,
			boolean globalFilterPolicy, boolean sharedBackupUserPolicy, boolean sharedQuotaPolicy)
	{
		UserGroupSetting ugSetting = new UserGroupSetting(ServerContext.getUserGroupSetting());

		Policy p = null;

		for (Iterator iter1 = new PolicyGroupSetting(ServerContext.getPolicyGroupSetting()).getPolicyGroups().iterator(); iter1.hasNext();)
		{
			PolicyGroup pg = (PolicyGroup) iter1.next();
			pg = new PolicyGroup(pg);
			p = createPolicy(pg, backupSetPolicy, excludeNetworkSharePolicy, fileSizeFilterPolicy,
					globalFilterPolicy, sharedBackupUserPolicy, sharedQuotaPolicy);

			if (p == null) continue;

			for (Iterator iter2 = pg.getUserGroupIds().iterator(); iter2.hasNext();)
			{
				String ugID = (String) iter2.next();
				UserGroup ug = ugSetting.findUserGroup(ugID);

				if (ug == null) continue;

				ug = new UserGroup(ug);

				if (ug.findMember(loginName) != null)
				{
					return p;
				}
			}
		}

		return null;
	}

	/**
	 * Each member of each assigned group of a qualifying policy group adds a new User that carries
	 * that one policy. How repeated logins are combined is left to UserCollection.
	 */
	public Collection getPoliciesByUser(boolean backupSetPolicy, boolean excludeNetworkSharePolicy,
			boolean fileSizeFilterPolicy, boolean globalFilterPolicy, boolean sharedBackupUserPolicy,
			boolean sharedQuotaPolicy)
	{
		UserGroupSetting ugSetting = new UserGroupSetting(ServerContext.getUserGroupSetting());
		PolicyGroupSetting pgSetting = new PolicyGroupSetting(ServerContext.getPolicyGroupSetting());
		Collection users = new UserCollection(PolicyDefaults.USER_LIST_MODE);
		Policy p = null;

		for (Iterator iter1 = pgSetting.getPolicyGroups().iterator(); iter1.hasNext();)
		{
			PolicyGroup pg = (PolicyGroup) iter1.next();
			pg = new PolicyGroup(pg);
			p = createPolicy(pg, backupSetPolicy, excludeNetworkSharePolicy, fileSizeFilterPolicy,
					globalFilterPolicy, sharedBackupUserPolicy, sharedQuotaPolicy);

			if (p == null) continue;

			for (Iterator iter2 = pg.getUserGroupIds().iterator(); iter2.hasNext();)
			{
				String ugID = (String) iter2.next();
				UserGroup ug = ugSetting.findUserGroup(ugID);

				if (ug == null) continue;

				ug = new UserGroup(ug);

				for (Iterator iter = ug.getMembers().iterator(); iter.hasNext();)
				{
					User user = (User) iter.next();

					if (user == null) continue;

					user = new User(user.getRefId(), user.getLoginName());
					user.getPolicies().add(p);
					users.add(user);
				}
			}
		}

		return users;
	}

	/**
	 * Only the first true flag whose policy exists in the group wins. For example, with
	 * backupSetPolicy and sharedQuotaPolicy both true and only a quota policy present, the quota
	 * policy is returned. Returns null when no true flag has a policy.
	 */
	private Policy createPolicy(PolicyGroup pg, boolean backupSetPolicy,
			boolean excludeNetworkSharePolicy, boolean fileSizeFilterPolicy,
			boolean globalFilterPolicy, boolean sharedBackupUserPolicy, boolean sharedQuotaPolicy)
	{
		Policy p = null;

		if (backupSetPolicy && pg.getDefaultBackupSetPolicy() != null)
		{
			p = new DefaultBackupSetPolicy(pg.getDefaultBackupSetPolicy());
		} else if (excludeNetworkSharePolicy && pg.getExcludeNetworkSharePolicy() != null)
		{
			p = new ExcludeNetworkSharePolicy(pg.getExcludeNetworkSharePolicy());
		} else if (fileSizeFilterPolicy && pg.getFileSizeFilterPolicy() != null)
		{
			p = new FileSizeFilterPolicy(pg.getFileSizeFilterPolicy());
		} else if (globalFilterPolicy && pg.getGlobalFilterPolicy() != null)
		{
			p = new GlobalFilterPolicy(pg.getGlobalFilterPolicy());
		} else if (sharedBackupUserPolicy && pg.getSharedBackupUserPolicy() != null)
		{
			p = new SharedBackupUserPolicy(pg.getSharedBackupUserPolicy());
		} else if (sharedQuotaPolicy && pg.getSharedQuotaPolicy() != null)
		{
			p = new SharedQuotaPolicy(pg.getSharedQuotaPolicy());
		}

		return p;
	}

	/**
	 * users must be a UserCollection, such as the one from getPoliciesByUser, or the cast throws
	 * ClassCastException. The probe User carries an empty refId, so the match depends on how User
	 * compares. The first true flag decides which getter is read.
	 */
	public Policy getUserPolicy(Collection users, String loginName, boolean backupSetPolicy,
			boolean excludeNetworkSharePolicy, boolean fileSizeFilterPolicy,
			boolean globalFilterPolicy, boolean sharedBackupUserPolicy, boolean sharedQuotaPolicy)
	{
		int idx = ((UserCollection) users).indexOf(new User("", loginName));

		if (idx <= -1) return null;

		if (backupSetPolicy)
		{
			return ((User) ((UserCollection) users).get(idx)).getDefaultBackupSetPolicy();
		} else if (excludeNetworkSharePolicy)
		{
			return ((User) ((UserCollection) users).get(idx)).getExcludeNetworkSharePolicy();
		} else if (fileSizeFilterPolicy)
		{
			return ((User) ((UserCollection) users).get(idx)).getFileSizeFilterPolicy();
		} else if (globalFilterPolicy)
		{
			return ((User) ((UserCollection) users).get(idx)).getGlobalFilterPolicy();
		} else if (sharedBackupUserPolicy)
		{
			return ((User) ((UserCollection) users).get(idx)).getSharedBackupUserPolicy();
		} else if (sharedQuotaPolicy)
		{
			return ((User) ((UserCollection) users).get(idx)).getSharedQuotaPolicy();
		}

		return null;
	}

}
