package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Backup-set editor: an address range the set may be backed up from.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EditBackupSetForm$AllowedIPBean extends SerializableActionForm
{
	private String id = "";
	private String startIP = "";
	private String endIP = "";
}
