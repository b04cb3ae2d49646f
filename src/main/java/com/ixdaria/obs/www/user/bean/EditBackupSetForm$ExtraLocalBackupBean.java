package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Backup-set editor: the extra local backup.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EditBackupSetForm$ExtraLocalBackupBean extends SerializableActionForm
{
	private boolean enabled;
	private boolean zip;
	private String backupTo = "";
	private boolean skipOffsiteBackup;
	private boolean setLocalCopyPermission;
	private String permissionUser = "";
	private String permissionGroup = "";
	private String permissionMode = "";
}
