package com.ixdaria.obs;

/**
 * The licence this server holds: product, expiry and support dates, maximum storage, which clients
 * and modules may be used and by how many users. Only the licence server grants a licence, for the
 * key obs.xml names; without one granted the server holds this, which grants nothing: no product,
 * no dates (NOT_AVAILABLE), no storage, no quotas and no modules.
 */
public class e
{
	/** a date that no licence gives */
	static final long NOT_AVAILABLE = -9058118400000L;

	/** the licence's product code: 0 for a server licence */
	public int a()
	{
		return 0;
	}

	/** the product name */
	public String p()
	{
		return "";
	}

	/** the expiry date */
	public long U()
	{
		return NOT_AVAILABLE;
	}

	/** the end of support */
	public long W()
	{
		return NOT_AVAILABLE;
	}

	/** the maximum storage */
	public long T()
	{
		return 0;
	}

	/** the quota of OBM users, -1 = unlimited */
	public long S()
	{
		return 0;
	}

	/** whether ACB clients are licensed */
	public boolean md()
	{
		return false;
	}

	/** the quota of ACB clients */
	public long C()
	{
		return 0;
	}

	/** whether the MS Exchange module is licensed */
	public boolean cd()
	{
		return false;
	}

	/** its quota of users */
	public long J()
	{
		return 0;
	}

	/** whether the Exchange mailbox module is licensed */
	public boolean kd()
	{
		return false;
	}

	/** its quota of users */
	public long F()
	{
		return 0;
	}

	/** whether the MS SQL module is licensed */
	public boolean id()
	{
		return false;
	}

	/** its quota of users */
	public long Q()
	{
		return 0;
	}

	/** whether the Oracle module is licensed */
	public boolean ed()
	{
		return false;
	}

	/** its quota of users */
	public long O()
	{
		return 0;
	}

	/** whether the MySQL module is licensed */
	public boolean ld()
	{
		return false;
	}

	/** whether the Lotus Domino module is licensed */
	public boolean fd()
	{
		return false;
	}

	/** its quota of users */
	public long M()
	{
		return 0;
	}

	/** whether the Lotus Notes module is licensed */
	public boolean gd()
	{
		return false;
	}

	/** its quota of users */
	public long K()
	{
		return 0;
	}

	/** whether in-file delta is licensed */
	public boolean hd()
	{
		return false;
	}

	/** its quota of users */
	public long H()
	{
		return 0;
	}

	/** whether volume shadow copy is licensed */
	public boolean jd()
	{
		return false;
	}

	/** its quota of users */
	public long G()
	{
		return 0;
	}
}
