package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Backup-set editor: a monthly schedule: the day of month, or the occurrence (week) and criteria (day of week).
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EditBackupSetForm$MonthScheduleBean extends SerializableActionForm
{
	private int hour;
	private int minute;
	private int duration;
	private String id = "";
	private String name = "";
	private String backupType = "";
	private int day;
	private String weekOfMonth = "";
	private String dayOfWeek = "";
}
