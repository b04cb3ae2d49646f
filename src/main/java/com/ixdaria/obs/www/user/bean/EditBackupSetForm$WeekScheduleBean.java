package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Backup-set editor: a weekly schedule.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EditBackupSetForm$WeekScheduleBean extends SerializableActionForm
{
	private int hour;
	private int minute;
	private int duration;
	private String id = "";
	private String name = "";
	private String backupType = "";
	private boolean sun;
	private boolean mon;
	private boolean tue;
	private boolean wed;
	private boolean thu;
	private boolean fri;
	private boolean sat;
	private int destNo;
	private boolean executeIfDestUnavailable;
}
