package com.ixdaria.obs.www.system.groupPolicy.policyGroup;

/**
 * A global filter of the ACB default settings user as the page shows it; the ACB page uses
 * neither the filter mode nor the backup set type.
 */
public class EditAcbGlobalFilterForm extends EditGlobalFilterForm
{
}
