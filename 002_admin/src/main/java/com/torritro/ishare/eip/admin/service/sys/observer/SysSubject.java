/*
 * Abstract subject that adds and removes observers and pushes a notification type with a payload
 * to them.
 */
package com.torritro.ishare.eip.admin.service.sys.observer;

import com.torritro.ishare.eip.admin.common.constant.NOTIFY_TYPE;

public abstract class SysSubject<T> {

    protected abstract void attach(SysObserver observer);
    protected abstract void detach(SysObserver observer);

    protected abstract void notifyObserver(NOTIFY_TYPE notifyType, T t);

}
