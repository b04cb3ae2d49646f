package com.ixdaria.obs;

import com.ixdaria.afc.cpf.DefaultBackupSetPolicy;
import com.ixdaria.afc.cpf.PolicyGroup;
import com.ixdaria.afc.cpf.User;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The default backup set policy manager: gives users the default backup set policy of their
 * policy groups, checks it like the other kinds, and names the backup sets such a policy holds.
 */
public class ActionLogFormatter extends GroupPolicyManager
{
	private static boolean policyEnabled = true;
	private static boolean groupPolicyEnabled = true;

	public ActionLogFormatter()
	{
		super(DefaultBackupSetPolicy.class, "default backup set policy");
	}

	/** Gives the policy only while both the policy and the group policy switches are on. */
	public void applyPolicy(User pUser, PolicyGroup pPolicyGroup)
	{
		if (policyEnabled && groupPolicyEnabled)
		{
			super.applyPolicy(pUser, pPolicyGroup);
		}
	}

	public static void setPolicyEnabled(boolean pEnabled)
	{
		policyEnabled = pEnabled;
	}

	public static void setGroupPolicyEnabled(boolean pEnabled)
	{
		groupPolicyEnabled = pEnabled;
	}

	/** The cached users that hold a policy with the same key id get this one in its place. */
	public static void applyDefaultBackupSetPolicy(DefaultBackupSetPolicy pPolicy)
	{
		for (Iterator i = ServerContext.getUserPolicyCache().getUsers().iterator(); i.hasNext();)
		{
			User user = (User) i.next();
			DefaultBackupSetPolicy policy = user.getDefaultBackupSetPolicy();
			if (policy != null && policy.getKeyId().equals(pPolicy.getKeyId()))
			{
				user.replacePolicy(new DefaultBackupSetPolicy(pPolicy));
			}
		}
	}

	/**
	 * The name of the product's (OBM, ACB) backup set with this id, as a default backup set policy
	 * holds it; "" when none does.
	 */
	public static String formatBackupSetName(String pId, String pProduct, ActionLogFormatter pFormatter)
	{
		return pFormatter.findEntryName(pId, pProduct);
	}

	// The default and enforced backup sets a policy gives backup clients (obc handlers).

	/** backup set types, and the words the policy's slots name them by */
	private static final String[][] TYPES = {{"FILE", "File"}, {"Microsoft SQL Server", "MsSql"},
			{"Microsoft Exchange Server", "MsExchange"}, {"Oracle Database Server", "Oracle"}, {"MySQL", "MySql"},
			{"Lotus Domino", "Domino"}, {"Lotus Notes", "Notes"}, {"System State", "SystemState"},
			{"Microsoft Exchange Mail (MAPI)", "MsExchangeMail"}, {"ShadowProtect Bare Metal", "ShadowProtect"},
			{"Microsoft Windows System Backup", "MsWindows"}, {"VMware Virtualization", "VMware"},
			{"Microsoft Windows Virtualization", "MSVirtualization"}};

	/** the user's default backup set policy, null when none */
	public DefaultBackupSetPolicy getDefaultBackupSetPolicy(String pLoginName)
	{
		User user = ServerContext.getPolicyControlManager().getUser(pLoginName, false);
		return user == null ? null : user.getDefaultBackupSetPolicy();
	}

	/**
	 * The OBM backup set of the type for the OS (windows, mac, linux) that the enabled policy holds:
	 * in its Default slot for the mode auto-load, else in its Enforcement slot; null when none.
	 */
	public BackupSetItem findBackupSet(String pLoginName, String pType, String pMode, String pOs, DefaultBackupSetPolicy pPolicy)
	{
		for (String[] type : TYPES)
		{
			if (type[0].equals(pType))
			{
				return createBackupSet(pPolicy, ("auto-load".equals(pMode) ? "Default" : "Enforcement") + "Obm" + type[1], pType, pOs);
			}
		}
		return null;
	}

	/** the backup sets the user's policy enforces for the product's (OBM, ACB) clients */
	public ArrayList getEnforcedBackupSets(String pLoginName, String pProduct)
	{
		ArrayList sets = new ArrayList();
		DefaultBackupSetPolicy policy = getDefaultBackupSetPolicy(pLoginName);
		for (String os : new String[] {"windows", "mac", "linux"})
		{
			for (int i = 0; i < ("ACB".equals(pProduct) ? 1 : TYPES.length); i++)
			{
				BackupSetItem set = "ACB".equals(pProduct) ? createBackupSet(policy, "EnforcementAcb", "FILE", os)
						: findBackupSet(pLoginName, TYPES[i][0], "enforcement", os, policy);
				if (set != null)
				{
					sets.add(set);
				}
			}
		}
		return sets;
	}

	/**
	 * The set in the slot <start><Os>BackupSet of an enabled policy (the policy names one slot
	 * without its OS: EnforcementObmMsWindowsBackupSet): its id and name, the type, the OS's default settings.
	 */
	private static BackupSetItem createBackupSet(DefaultBackupSetPolicy pPolicy, String pSlotStart, String pType, String pOs)
	{
		String[] entry = pPolicy == null || !pPolicy.isEnabled() ? null : pPolicy.getBackupSet((pSlotStart + Character.toUpperCase(pOs.charAt(0))
				+ pOs.substring(1) + "BackupSet").replace("EnforcementObmMsWindowsWindows", "EnforcementObmMsWindows"));
		if (entry == null)
		{
			return null;
		}
		BackupSetItem set = new BackupSetItem(entry[1]);
		set.setId(entry[0]);
		set.setType(pType);
		set.setOs(pOs);
		set.setSettings(DefaultBackupSetPolicy.getDefaultSettings(pType, pOs));
		return set;
	}

	/** The name of the user's backup set with this id, as activity lines name the set; "" when it has none. */
	public static String describeBackupSet(String pId, ObsUser pUser)
	{
		BackupSetItem set = pUser.getBackupSet(pId);
		return set == null ? "" : set.getName();
	}
}
