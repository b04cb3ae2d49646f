package com.ixdaria.obs.www;

import java.io.Serializable;

import org.apache.struts.action.ActionForm;

/**
 * The base of the web console's forms and their beans, kept in the session between requests.
 */
public abstract class SerializableActionForm extends ActionForm implements Serializable
{
}
