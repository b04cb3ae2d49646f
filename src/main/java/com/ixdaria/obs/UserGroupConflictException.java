package com.ixdaria.obs;

/**
 * A conflict that PolicyControlManager.assignPolicyGroupToUser declares; no rule raises it yet.
 */
public class UserGroupConflictException extends PolicyConflictException
{
}
