package com.ixdaria.obs.www.user.bean;

import com.ixdaria.afc.util.SizeUtil;

import lombok.Getter;
import lombok.Setter;

import org.apache.struts.action.ActionForm;

/**
 * The storage statistics of a month (yyyy-MM): a row per day (StorageStatBean) and their average,
 * none when the month has no row.
 */
@Getter
@Setter
public class ShowUserStorageStatForm extends ActionForm
{
	private String yearMonth;
	private Object[] stats = new Object[0];
	private StorageStatBean averageStorage;

	/**
	 * The storage of a day, or a month's average: backed-up data, retained data, the upload, and
	 * backed-up and retained data together; sizes as people read them and raw in bytes, and the
	 * number of files.
	 */
	public static class StorageStatBean
	{
		private final String date;
		/** data size and number, retained size and number, upload size and number */
		private final long[] values;

		public StorageStatBean(String date, long[] values)
		{
			this.date = date;
			this.values = values;
		}

		public String getDate()
		{
			return date;
		}

		public String getDataSize()
		{
			return SizeUtil.format(values[0]);
		}

		public long getRawDataSize()
		{
			return values[0];
		}

		public long getDataNo()
		{
			return values[1];
		}

		public String getRetainSize()
		{
			return SizeUtil.format(values[2]);
		}

		public long getRawRetainSize()
		{
			return values[2];
		}

		public long getRetainNo()
		{
			return values[3];
		}

		public String getUploadSize()
		{
			return SizeUtil.format(values[4]);
		}

		public long getRawUploadSize()
		{
			return values[4];
		}

		public long getUploadNo()
		{
			return values[5];
		}

		public String getTotalStorageSize()
		{
			return SizeUtil.format(getRawTotalStorageSize());
		}

		public long getRawTotalStorageSize()
		{
			return values[0] + values[2];
		}

		public long getTotalStorageNo()
		{
			return values[1] + values[3];
		}
	}
}
