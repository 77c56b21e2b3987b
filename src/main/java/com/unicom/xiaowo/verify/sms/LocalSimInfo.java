package com.unicom.xiaowo.verify.sms;

/**
 * Holds one SIM's id and slot; -1 means unset.
 */
class LocalSimInfo {

    public long mSimId = -1;
    public int mSlot = -1;

    LocalSimInfo() {}

    @Override
    public String toString() {
        return "mSimId:" + mSimId +" mSlot:" + mSlot;
    }

}
