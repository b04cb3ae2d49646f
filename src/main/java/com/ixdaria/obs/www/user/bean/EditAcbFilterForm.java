package com.ixdaria.obs.www.user.bean;

/**
 * The form of the ACB filter removal; the filter comes from the request's bSetID and filID.
 */
public class EditAcbFilterForm extends EditFilterForm
{
}
