package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Backup-set editor: a share of the backup set; the password is the owner's, given to add one.
 */
@Getter
@Setter
@NoArgsConstructor
public class EditBackupSetForm$SharingBean extends SerializableActionForm
{
	private String id = "";
	private String owner = "";
	private String directory = "";
	private String userIDs = "";
	private String password = "";

	public EditBackupSetForm$SharingBean(String id, String owner, String directory, String userIDs)
	{
		this.id = id;
		this.owner = owner;
		this.directory = directory;
		this.userIDs = userIDs;
	}
}
