package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Backup-set editor: a custom schedule on a date.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EditBackupSetForm$CustomScheduleBean extends SerializableActionForm
{
	private int hour;
	private int minute;
	private int duration;
	private String id = "";
	private String name = "";
	private String backupType = "";
	private String date = "";
}
