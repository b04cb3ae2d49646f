package com.ixdaria.afc.cpf;

import java.util.Collection;
import java.util.Iterator;

/**
 * What holds policies, at most one of each kind: a policy group, and a user with the policies its
 * policy groups give it.
 */
public abstract class PolicyHolder
{
	protected Collection policies;

	protected PolicyHolder(Collection pPolicies)
	{
		policies = pPolicies;
	}

	/** the policy of the kind, or null */
	public Policy getPolicy(Class pKind)
	{
		for (Iterator i = policies.iterator(); i.hasNext();)
		{
			Policy policy = (Policy) i.next();
			if (pKind.isInstance(policy))
			{
				return policy;
			}
		}
		return null;
	}

	public DefaultBackupSetPolicy getDefaultBackupSetPolicy()
	{
		return (DefaultBackupSetPolicy) getPolicy(DefaultBackupSetPolicy.class);
	}

	public ExcludeNetworkSharePolicy getExcludeNetworkSharePolicy()
	{
		return (ExcludeNetworkSharePolicy) getPolicy(ExcludeNetworkSharePolicy.class);
	}

	public FileSizeFilterPolicy getFileSizeFilterPolicy()
	{
		return (FileSizeFilterPolicy) getPolicy(FileSizeFilterPolicy.class);
	}

	public GlobalFilterPolicy getGlobalFilterPolicy()
	{
		return (GlobalFilterPolicy) getPolicy(GlobalFilterPolicy.class);
	}

	public SharedBackupUserPolicy getSharedBackupUserPolicy()
	{
		return (SharedBackupUserPolicy) getPolicy(SharedBackupUserPolicy.class);
	}

	public SharedQuotaPolicy getSharedQuotaPolicy()
	{
		return (SharedQuotaPolicy) getPolicy(SharedQuotaPolicy.class);
	}
}
