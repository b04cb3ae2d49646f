package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

/**
 * The form of the filter removal actions (OBM and CDP filters); the filter comes from the request's
 * bSetID and filID.
 */
public class EditFilterForm extends SerializableActionForm
{
}
