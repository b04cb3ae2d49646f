package com.ixdaria.obs;

import com.ixdaria.afc.cpf.DefaultBackupSetPolicy;
import com.ixdaria.afc.cpf.PolicyGroup;
import com.ixdaria.afc.cpf.User;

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

	/** The name of the user's backup set with this id, as activity lines name the set; "" when it has none. */
	public static String describeBackupSet(String pId, ObsUser pUser)
	{
		od set = pUser.getBackupSet(pId);
		return set == null ? "" : set.Mf();
	}
}
