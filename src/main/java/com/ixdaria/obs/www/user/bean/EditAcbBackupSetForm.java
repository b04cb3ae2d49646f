/*
 * Gives every backup-set editor bean an ACB-named subclass, so ACB helpers and pages build beans
 * under their own type while the fields stay the OBM ones. Each constructor only passes its
 * arguments on to the OBM constructor. The day and week schedule beans take no destination
 * arguments and pass fixed ones instead. EncryptingKeyBean is not a subclass but a separate bean
 * holding a key's type, algorithm, cipher mode, length and key text.
 */
package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

/**
 * The ACB backup-set editor's form: the same settings as the OBM editor's. Its beans are the OBM
 * editor's; ACB schedules have no destination, so theirs is 0 and not run when unavailable.
 */
public class EditAcbBackupSetForm extends EditBackupSetForm
{
	/**
	 * SourceBean, SharingBean, CommandBean and AllowedIPBean keep a no-arg constructor, so a blank
	 * bean can be made and then filled by setters.
	 */
	public static class SourceBean extends EditBackupSetForm.SourceBean
	{
		public SourceBean()
		{
		}

		public SourceBean(String src)
		{
			super(src);
		}
	}

	public static class SharingBean extends EditBackupSetForm.SharingBean
	{
		public SharingBean()
		{
		}

		public SharingBean(String id, String owner, String directory, String userIDs)
		{
			super(id, owner, directory, userIDs);
		}
	}

	public static class CommandBean extends EditBackupSetForm.CommandBean
	{
		public CommandBean()
		{
		}

		public CommandBean(String id, String name, String command, String workingDir)
		{
			super(id, name, command, workingDir);
		}
	}

	public static class AllowedIPBean extends EditBackupSetForm.AllowedIPBean
	{
		public AllowedIPBean()
		{
		}

		public AllowedIPBean(String id, String startIP, String endIP)
		{
			super(id, startIP, endIP);
		}
	}

	/**
	 * There is only the full constructor here, so an ACB filter cannot be made empty the way the
	 * OBM one can.
	 */
	public static class FilterBean extends EditBackupSetForm.FilterBean
	{
		public FilterBean(String id, String name, String topDir, String type, boolean include, boolean only, boolean applyToDir,
				boolean applyToFile, java.util.ArrayList patterns)
		{
			super(id, name, topDir, type, include, only, applyToDir, applyToFile, patterns);
		}
	}

	public static class DayScheduleBean extends EditBackupSetForm.DayScheduleBean
	{
		public DayScheduleBean(int hour, int minute, int duration, String id, String name, String backupType)
		{
			// Every ACB daily schedule gets destination 0, and executeIfDestUnavailable is false.
			super(hour, minute, duration, id, name, backupType, 0, false);
		}
	}

	public static class WeekScheduleBean extends EditBackupSetForm.WeekScheduleBean
	{
		public WeekScheduleBean(int hour, int minute, int duration, String id, String name, String backupType, boolean sun, boolean mon,
				boolean tue, boolean wed, boolean thu, boolean fri, boolean sat)
		{
			// The seven day flags pass through in Sunday-to-Saturday order, followed by
			// destination 0 and false, as in the daily bean.
			super(hour, minute, duration, id, name, backupType, sun, mon, tue, wed, thu, fri, sat, 0, false);
		}
	}

	public static class MonthScheduleBean extends EditBackupSetForm.MonthScheduleBean
	{
		public MonthScheduleBean(int hour, int minute, int duration, String id, String name, String backupType, int day,
				String weekOfMonth, String dayOfWeek)
		{
			// The OBM monthly bean has no destination fields, so all nine arguments pass through
			// unchanged.
			super(hour, minute, duration, id, name, backupType, day, weekOfMonth, dayOfWeek);
		}
	}

	public static class CustomScheduleBean extends EditBackupSetForm.CustomScheduleBean
	{
		public CustomScheduleBean(int hour, int minute, int duration, String id, String name, String backupType, String date)
		{
			super(hour, minute, duration, id, name, backupType, date);
		}
	}

	public static class IntegrityCheckBean extends EditBackupSetForm.IntegrityCheckBean
	{
		public IntegrityCheckBean(boolean enabled, String startTime, String lastDay, String timeGap)
		{
			super(enabled, startTime, lastDay, timeGap);
		}
	}

	public static class ArchiveBean extends EditBackupSetForm.ArchiveBean
	{
		public ArchiveBean(boolean enabled, String type, String day, String time)
		{
			super(enabled, type, day, time);
		}
	}

	public static class FastBackupBean extends EditBackupSetForm.FastBackupBean
	{
		public FastBackupBean(boolean enabled, String type)
		{
			super(enabled, type);
		}
	}

	public static class ExtraLocalBackupBean extends EditBackupSetForm.ExtraLocalBackupBean
	{
		public ExtraLocalBackupBean(boolean enabled, boolean zip, String backupTo, boolean skipOffsiteBackup,
				boolean setLocalCopyPermission, String permissionUser, String permissionGroup, String permissionMode)
		{
			super(enabled, zip, backupTo, skipOffsiteBackup, setLocalCopyPermission, permissionUser, permissionGroup, permissionMode);
		}
	}

	public static class RetentionBean extends EditBackupSetForm.RetentionBean
	{
		public RetentionBean(String unit, String period)
		{
			// Only unit and period are set; the settings list stays the empty list from the
			// parent's field initializer.
			super(unit, period);
		}
	}

    /**
     * This extends SerializableActionForm directly rather than
     * EditBackupSetForm.EncryptingKeyBean, so the two are unrelated types and neither can stand in
     * for the other.
     */
    public static class EncryptingKeyBean extends SerializableActionForm {
      public EncryptingKeyBean() {
        // A bean made without arguments has key type RESERVED, AES, ECB, length 256 and an empty
        // key.
        this("RESERVED", "AES", "ECB", 256, "");
      }
      public EncryptingKeyBean(String keyType, String algorithm, String mode, int length, String key) {
        this.keyType = keyType;
        this.algorithm = algorithm;
        // The fields cipherMode and keyLength are exposed as the properties mode and length, so
        // pages and callers must use those names.
        this.cipherMode = mode;
        this.keyLength = length;
        this.encryptingKey = key;
      }

      private String keyType;
      private String algorithm;
      private String cipherMode;
      private int keyLength;
      private String encryptingKey;

      public String getKeyType()   {
        return (this.keyType);
      }

      public void setKeyType(String keyType) {
        this.keyType = keyType;
      }

      public String getAlgorithm() {
        return (this.algorithm);
      }
      public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
      }

      /**
       * These accessors only rename the mode and length properties.
       */
      public String getMode() {
        return (this.cipherMode);
      }
      public void setMode(String mode) {
        this.cipherMode = mode;
      }

      public int getLength() {
        return (this.keyLength);
      }
      public void setLength(int length) {
        this.keyLength = length;
      }

      public String getEncryptingKey() {
        return (this.encryptingKey);
      }
      public void setEncryptingKey(String encryptingKey) {
        this.encryptingKey = encryptingKey;
      }
    }
}
