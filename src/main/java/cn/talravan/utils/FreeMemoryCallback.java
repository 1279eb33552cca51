/*
 * Once root memory-clean commands finish, shows a toast with the number of processes stopped and
 * the memory gained.
 */
package cn.talravan.utils;

import android.content.Context;
import android.widget.Toast;

import cn.talravan.hondahack.R;
import cn.talravan.hondahack.RootCommandTask;

import java.util.List;

/**
 * Runs after the root memory-clean commands and reports the total count and the memory gained.
 */
final class FreeMemoryCallback implements RootCommandTask.ResultCallback {

    Context context;
    int forceStopCount;
    int pkillCount;
    long memoryBefore;

    FreeMemoryCallback(Context context, int forceStopCount, int pkillCount, long memoryBefore) {
        this.context = context;
        this.forceStopCount = forceStopCount;
        this.pkillCount = pkillCount;
        this.memoryBefore = memoryBefore;
    }

    @Override
    public boolean onResult(boolean success, List<String> output) {
        // Read after the commands ran, to compare with memoryBefore taken by the caller.
        long memoryAfter = SystemUtils.getAvailMemMb(context);
        // Math.max keeps the gain at zero or more, so 300 MB before and 280 after shows 0, not
        // -20.
        String result = String.format(context.getString(R.string.free_memory_result),
                forceStopCount + pkillCount, Math.max(0L, memoryAfter - memoryBefore), memoryAfter);
        ToastUtils.showToast(context, result, Toast.LENGTH_SHORT);
        // Returns true whether or not the commands succeeded.
        return true;
    }
}
