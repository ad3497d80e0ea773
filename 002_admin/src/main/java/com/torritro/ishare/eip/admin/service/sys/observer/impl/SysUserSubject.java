/*
 * A Spring component that holds observers in a static list and forwards each notification, with a
 * string ID, to every registered observer in the order they were attached.
 */
package com.torritro.ishare.eip.admin.service.sys.observer.impl;

import com.google.common.collect.Lists;
import com.torritro.ishare.eip.admin.common.constant.NOTIFY_TYPE;
import com.torritro.ishare.eip.admin.service.sys.observer.SysObserver;
import com.torritro.ishare.eip.admin.service.sys.observer.SysSubject;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class SysUserSubject extends SysSubject<String> {

    /**
     * The list is static, so every instance of this class shares the same observers.
     */
    private static List<SysObserver> observerList = Lists.newArrayList();

    @Override
    public void attach(SysObserver observer) {
        observerList.add(observer);
    }

    @Override
    public void detach(SysObserver observer) {
        // List.remove drops only the first entry that equals the argument, so an observer attached
        // twice stays registered once.
        observerList.remove(observer);
    }

    @Override
    public void notifyObserver(NOTIFY_TYPE notifyType, String id) {
        if(observerList == null) {
            return;
        }

        for(SysObserver observer : observerList) {
            // Calls are synchronous, so an exception thrown by one observer stops the ones after
            // it.
            observer.update(notifyType, id);
        }
    }
}
