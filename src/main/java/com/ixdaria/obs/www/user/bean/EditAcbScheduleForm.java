package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

/**
 * The form of the ACB schedule removal; the schedule comes from the request's bSetID and schID.
 */
public class EditAcbScheduleForm extends SerializableActionForm
{
}
