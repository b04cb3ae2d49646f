/*
 * Gives the obc55 package the obc GetFullBackupFileRqt, inheriting everything unchanged.
 */
package com.ixdaria.obs.obc55;

public class GetFullBackupFileRqt extends com.ixdaria.obs.obc.GetFullBackupFileRqt
{
}
