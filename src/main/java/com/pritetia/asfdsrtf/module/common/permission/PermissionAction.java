/*
 * Lets a rationale handler either recheck the permissions or prompt for the denied ones.
 */
package com.pritetia.asfdsrtf.module.common.permission;

public interface PermissionAction {

    void onCheck();

    void onRequest();

}
