/*
 * Gives the obc6 package the obc GetFileTreeInfoRqt, inheriting everything unchanged.
 */
package com.ixdaria.obs.obc6;

public class GetFileTreeInfoRqt extends com.ixdaria.obs.obc.GetFileTreeInfoRqt
{
}
