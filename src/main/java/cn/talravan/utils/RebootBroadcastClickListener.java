/*
 * Dialog button listener that calls SystemUtils.sendRebootBroadcast(true). It has no fields, so
 * one instance can serve several buttons or dialogs.
 */
package cn.talravan.utils;

import android.content.DialogInterface;

/**
 * Every button this listener is attached to sends the reboot broadcast; which is ignored.
 */
final class RebootBroadcastClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SystemUtils.sendRebootBroadcast(true);
    }
}
