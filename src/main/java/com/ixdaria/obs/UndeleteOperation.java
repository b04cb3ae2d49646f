package com.ixdaria.obs;

/**
 * The undelete of files and folders of a backup set in the web console (www.user.UndeleteFile), the
 * operation its class names in the BackupSetOperationManager.
 */
public class UndeleteOperation
{
}
