package com.ixdaria.obs;

import java.io.IOException;

/**
 * The licence with its use, counted over the users when made: each "available" count is the
 * licence's quota less the users that use it (OBM users, ACB clients, users with the module
 * enabled). ACB clients past the ACB quota take OBM users' places.
 */
public class fi
{
	private final e license;
	private long obm, acb, msExchange, exchangeMail, msSql, oracle, domino, notes, inFileDelta, shadowCopy;

	fi(e license) throws IOException
	{
		this.license = license;
		BackupSetManager store = ServerContext.getBackupSetManager();
		for (Object login : store.getLoginNames())
		{
			ObsUser user = store.getUser((String) login, false);
			if ("ACB".equals(user.getClientType()))
			{
				acb++;
			}
			else
			{
				obm++;
			}
			msExchange += user.isMsExchangeEnabled() ? 1 : 0;
			exchangeMail += user.isExchangeMailboxEnabled() ? 1 : 0;
			msSql += user.isMsSqlEnabled() ? 1 : 0;
			oracle += user.isOracleEnabled() ? 1 : 0;
			domino += user.isLotusDominoEnabled() ? 1 : 0;
			notes += user.isLotusNotesEnabled() ? 1 : 0;
			inFileDelta += user.isInFileDeltaEnabled() ? 1 : 0;
			shadowCopy += user.isShadowCopyEnabled() ? 1 : 0;
		}
	}

	/** the licence */
	public e dA()
	{
		return license;
	}

	/** the server's own product name: it names none, so reports name the licence's product */
	public String MD()
	{
		return "";
	}

	/** OBM users available */
	public long DD()
	{
		return license.S() - obm - ND();
	}

	/** ACB clients available */
	public long AD()
	{
		return license.C() - (acb - ND());
	}

	/** ACB clients that take OBM users' places */
	public long ND()
	{
		return Math.max(0, acb - license.C());
	}

	/** MS Exchange users available */
	public long ID()
	{
		return license.J() - msExchange;
	}

	/** Exchange mailbox users available */
	public long LD()
	{
		return license.F() - exchangeMail;
	}

	/** MS SQL users available */
	public long VD()
	{
		return license.Q() - msSql;
	}

	/** Oracle users available */
	public long BD()
	{
		return license.O() - oracle;
	}

	/** Lotus Domino users available */
	public long CD()
	{
		return license.M() - domino;
	}

	/** Lotus Notes users available */
	public long ED()
	{
		return license.K() - notes;
	}

	/** in-file delta users available */
	public long FD()
	{
		return license.H() - inFileDelta;
	}

	/** volume shadow copy users available */
	public long GD()
	{
		return license.G() - shadowCopy;
	}
}
