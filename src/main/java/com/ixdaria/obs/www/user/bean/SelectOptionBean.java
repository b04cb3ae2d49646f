package com.ixdaria.obs.www.user.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An option of a drop-down list: the label shown and the value sent.
 */
@Getter
@AllArgsConstructor
public class SelectOptionBean implements Serializable
{
	private final String label;
	private final String value;
}
