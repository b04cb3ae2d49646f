package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

import java.util.ArrayList;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Backup-set editor: the retention policy: unit, period and the names of its retention settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class EditBackupSetForm$RetentionBean extends SerializableActionForm
{
	private String unit = "";
	private String period = "";
	private ArrayList settings = new ArrayList();

	public EditBackupSetForm$RetentionBean(String unit, String period)
	{
		this.unit = unit;
		this.period = period;
	}
}
