package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Backup-set editor: the integrity check.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EditBackupSetForm$IntegrityCheckBean extends SerializableActionForm
{
	private boolean enabled;
	private String startTime = "";
	private String lastDay = "";
	private String timeGap = "";
}
