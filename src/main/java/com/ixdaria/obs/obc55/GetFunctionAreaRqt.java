/*
 * Gives the obc55 package the obc GetFunctionAreaRqt, inheriting everything unchanged.
 */
package com.ixdaria.obs.obc55;

public class GetFunctionAreaRqt extends com.ixdaria.obs.obc.GetFunctionAreaRqt
{
}
