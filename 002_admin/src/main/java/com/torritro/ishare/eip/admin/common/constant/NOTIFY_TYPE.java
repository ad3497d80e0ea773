/*
 * Kinds of change that can be reported to observers.
 */
package com.torritro.ishare.eip.admin.common.constant;

/**
 * 通知观察者的变更类型
 */
public enum NOTIFY_TYPE {
    ADD, UPDATE, DELETE, LOCKED, NORMAL
}
