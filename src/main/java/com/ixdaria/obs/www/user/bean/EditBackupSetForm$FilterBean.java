package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Backup-set editor: a filter or CDP filter.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class EditBackupSetForm$FilterBean extends SerializableActionForm
{
	private String id = "";
	private String name = "";
	private String topDir = "";
	private String type = "";
	private boolean include;
	private boolean only;
	private boolean applyToDir;
	private boolean applyToFile;
	private ArrayList patterns = new ArrayList();
}
