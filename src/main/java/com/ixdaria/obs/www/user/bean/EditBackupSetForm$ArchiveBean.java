package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Backup-set editor: the archive setting.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EditBackupSetForm$ArchiveBean extends SerializableActionForm
{
	private boolean enabled;
	private String type = "";
	private String day = "";
	private String time = "";
}
