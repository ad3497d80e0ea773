/*
 * Abstract observer that receives a notification type and a typed payload.
 */
package com.torritro.ishare.eip.admin.service.sys.observer;

import com.torritro.ishare.eip.admin.common.constant.NOTIFY_TYPE;

public abstract class SysObserver<T> {

    public abstract void update(NOTIFY_TYPE notifyType, T payload);
}
