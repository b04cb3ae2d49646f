/*
 * Gives named access to the slots of a backup set policy element. Each getter hands one fixed slot
 * name to the inherited getEntry and returns what it gives back. The getters come in two runs, the
 * Default slots and then the Enforcement slots, each run covering product and platform pairs.
 * getBackupSet takes the slot name as a parameter and pairs the slot's id with the name
 * findEntryName gives for it. getDefaultSettings is static and uses no policy state: it builds a
 * settings text from the type and OS alone.
 */
package com.ixdaria.afc.cpf;

import org.w3c.dom.Element;

/**
 * The default backup set policy: for each product, platform and backup set type the default
 * backup set (given to new backup clients) and the enforcement backup set (which members must
 * keep). Each slot is an entry <SlotName id="backup set id" name="backup set name"/>.
 */
public class DefaultBackupSetPolicy extends Policy
{
	/**
	 * Reading the element is left to Policy; this class adds no state of its own.
	 */
	public DefaultBackupSetPolicy(Element pElement)
	{
		super(pElement);
	}

	/**
	 * Copies through Policy's copy constructor; whatever Policy copies is all this class holds.
	 */
	public DefaultBackupSetPolicy(DefaultBackupSetPolicy pPolicy)
	{
		super(pPolicy);
	}

	/**
	 * Each Default getter reads the slot whose name it passes. The string must match the element
	 * name exactly, because another spelling reads a different slot.
	 */
	public String getDefaultObmFileWindowsBackupSet()
	{
		return getEntry("DefaultObmFileWindowsBackupSet");
	}

	public String getDefaultObmFileMacBackupSet()
	{
		return getEntry("DefaultObmFileMacBackupSet");
	}

	public String getDefaultObmFileLinuxBackupSet()
	{
		return getEntry("DefaultObmFileLinuxBackupSet");
	}

	public String getDefaultObmMsSqlWindowsBackupSet()
	{
		return getEntry("DefaultObmMsSqlWindowsBackupSet");
	}

	public String getDefaultObmMsExchangeWindowsBackupSet()
	{
		return getEntry("DefaultObmMsExchangeWindowsBackupSet");
	}

	public String getDefaultObmOracleWindowsBackupSet()
	{
		return getEntry("DefaultObmOracleWindowsBackupSet");
	}

	public String getDefaultObmOracleMacBackupSet()
	{
		return getEntry("DefaultObmOracleMacBackupSet");
	}

	public String getDefaultObmOracleLinuxBackupSet()
	{
		return getEntry("DefaultObmOracleLinuxBackupSet");
	}

	public String getDefaultObmMySqlWindowsBackupSet()
	{
		return getEntry("DefaultObmMySqlWindowsBackupSet");
	}

	public String getDefaultObmMySqlMacBackupSet()
	{
		return getEntry("DefaultObmMySqlMacBackupSet");
	}

	public String getDefaultObmMySqlLinuxBackupSet()
	{
		return getEntry("DefaultObmMySqlLinuxBackupSet");
	}

	public String getDefaultObmDominoWindowsBackupSet()
	{
		return getEntry("DefaultObmDominoWindowsBackupSet");
	}

	public String getDefaultObmDominoLinuxBackupSet()
	{
		return getEntry("DefaultObmDominoLinuxBackupSet");
	}

	public String getDefaultObmNotesWindowsBackupSet()
	{
		return getEntry("DefaultObmNotesWindowsBackupSet");
	}

	public String getDefaultObmSystemStateWindowsBackupSet()
	{
		return getEntry("DefaultObmSystemStateWindowsBackupSet");
	}

	public String getDefaultObmMsExchangeMailWindowsBackupSet()
	{
		return getEntry("DefaultObmMsExchangeMailWindowsBackupSet");
	}

	public String getDefaultObmShadowProtectWindowsBackupSet()
	{
		return getEntry("DefaultObmShadowProtectWindowsBackupSet");
	}

	public String getDefaultObmMsWindowsWindowsBackupSet()
	{
		return getEntry("DefaultObmMsWindowsWindowsBackupSet");
	}

	public String getDefaultObmVMwareWindowsBackupSet()
	{
		return getEntry("DefaultObmVMwareWindowsBackupSet");
	}

	public String getDefaultObmMSVirtualizationWindowsBackupSet()
	{
		return getEntry("DefaultObmMSVirtualizationWindowsBackupSet");
	}

	public String getDefaultAcbWindowsBackupSet()
	{
		return getEntry("DefaultAcbWindowsBackupSet");
	}

	public String getDefaultAcbMacBackupSet()
	{
		return getEntry("DefaultAcbMacBackupSet");
	}

	/**
	 * The Enforcement run follows the same pattern, with slot names prefixed Enforcement instead
	 * of Default.
	 */
	public String getEnforcementObmFileWindowsBackupSet()
	{
		return getEntry("EnforcementObmFileWindowsBackupSet");
	}

	public String getEnforcementObmFileMacBackupSet()
	{
		return getEntry("EnforcementObmFileMacBackupSet");
	}

	public String getEnforcementObmFileLinuxBackupSet()
	{
		return getEntry("EnforcementObmFileLinuxBackupSet");
	}

	public String getEnforcementObmMsSqlWindowsBackupSet()
	{
		return getEntry("EnforcementObmMsSqlWindowsBackupSet");
	}

	public String getEnforcementObmMsExchangeWindowsBackupSet()
	{
		return getEntry("EnforcementObmMsExchangeWindowsBackupSet");
	}

	public String getEnforcementObmOracleWindowsBackupSet()
	{
		return getEntry("EnforcementObmOracleWindowsBackupSet");
	}

	public String getEnforcementObmOracleMacBackupSet()
	{
		return getEntry("EnforcementObmOracleMacBackupSet");
	}

	public String getEnforcementObmOracleLinuxBackupSet()
	{
		return getEntry("EnforcementObmOracleLinuxBackupSet");
	}

	public String getEnforcementObmMySqlWindowsBackupSet()
	{
		return getEntry("EnforcementObmMySqlWindowsBackupSet");
	}

	public String getEnforcementObmMySqlMacBackupSet()
	{
		return getEntry("EnforcementObmMySqlMacBackupSet");
	}

	public String getEnforcementObmMySqlLinuxBackupSet()
	{
		return getEntry("EnforcementObmMySqlLinuxBackupSet");
	}

	public String getEnforcementObmDominoWindowsBackupSet()
	{
		return getEntry("EnforcementObmDominoWindowsBackupSet");
	}

	public String getEnforcementObmDominoLinuxBackupSet()
	{
		return getEntry("EnforcementObmDominoLinuxBackupSet");
	}

	public String getEnforcementObmNotesWindowsBackupSet()
	{
		return getEntry("EnforcementObmNotesWindowsBackupSet");
	}

	public String getEnforcementObmSystemStateWindowsBackupSet()
	{
		return getEntry("EnforcementObmSystemStateWindowsBackupSet");
	}

	public String getEnforcementObmMsExchangeMailWindowsBackupSet()
	{
		return getEntry("EnforcementObmMsExchangeMailWindowsBackupSet");
	}

	public String getEnforcementObmShadowProtectWindowsBackupSet()
	{
		return getEntry("EnforcementObmShadowProtectWindowsBackupSet");
	}

	public String getEnforcementObmMsWindowsBackupSet()
	{
		return getEntry("EnforcementObmMsWindowsBackupSet");
	}

	public String getEnforcementObmVMwareWindowsBackupSet()
	{
		return getEntry("EnforcementObmVMwareWindowsBackupSet");
	}

	public String getEnforcementObmMSVirtualizationWindowsBackupSet()
	{
		return getEntry("EnforcementObmMSVirtualizationWindowsBackupSet");
	}

	public String getEnforcementAcbWindowsBackupSet()
	{
		return getEntry("EnforcementAcbWindowsBackupSet");
	}

	public String getEnforcementAcbMacBackupSet()
	{
		return getEntry("EnforcementAcbMacBackupSet");
	}

	// The default backup sets backup clients are given (obc handlers).

	/** the id and name of the backup set in the slot, null when it is empty */
	public String[] getBackupSet(String pSlot)
	{
		// The slot name is used as given, so a caller can read any slot, including one with no
		// fixed getter.
		String id = getEntry(pSlot);
		// A null id returns null without calling findEntryName. Otherwise the result always has
		// two elements, index 0 the id and index 1 the name found for it within that slot.
		return id == null ? null : new String[] {id, findEntryName(id, pSlot)};
	}

	/**
	 * The settings a new backup set of the type gets on the OS (windows, mac, linux, netware), as
	 * "Name=value ..." pairs of its attributes: in-file delta on for all; shadow copy for a Windows
	 * file set, symbolic links followed for other file sets; the local port of Oracle and MySQL;
	 * the system state of a System State set.
	 */
	public static String getDefaultSettings(String pType, String pOs)
	{
		// These base pairs are shared by every type. Each addition below starts with a space so
		// the pairs stay space-separated.
		String settings = "TransferBlockSize=128 LogRetentionDays=30 EnableInFileDelta=Y DefaultDeltaType=I MaxNumOfDelta=100 MaxDeltaRatio=50";
		// The type is compared exactly and case-sensitively, and at most one branch applies. A
		// null or unknown type returns the base pairs alone.
		if ("FILE".equals(pType))
		{
			// pOs is read only in this branch. Anything but exactly "windows", including null or
			// "Windows", gets FollowSymbolicLink. For example, ("FILE", "mac") gives the base text
			// followed by " FollowSymbolicLink=Y".
			settings += "windows".equals(pOs) ? " EnableShadowCopy=Y" : " FollowSymbolicLink=Y";
		}
		else if ("Oracle Database Server".equals(pType))
		{
			// Oracle adds a host and a port but no user name, unlike the MySQL branch.
			settings += " Host=localhost Port=1521";
		}
		else if ("MySQL".equals(pType))
		{
			// MySQL adds its host and port plus an admin user name.
			settings += " Host=localhost Port=3306 AdminUsername=root";
		}
		else if ("System State".equals(pType))
		{
			// System State adds a single flag to the base pairs.
			settings += " BackupSystemState=Y";
		}
		// The OS changes the result only for FILE. For every other type the same text comes back
		// whatever pOs is.
		return settings;
	}
}
