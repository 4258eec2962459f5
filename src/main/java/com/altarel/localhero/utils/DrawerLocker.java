/*
 * A callback through which a caller asks its host to lock a drawer or unlock it.
 */
package com.altarel.localhero.utils;

public interface DrawerLocker {

    public void setDrawerLocked(boolean enabled);
}
