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
    int firstCount;
    int secondCount;
    long memoryBefore;

    FreeMemoryCallback(Context context, int firstCount, int secondCount, long memoryBefore) {
        this.context = context;
        this.firstCount = firstCount;
        this.secondCount = secondCount;
        this.memoryBefore = memoryBefore;
    }

    @Override
    public boolean onResult(boolean success, List<String> output) {
        long memoryAfter = SystemUtils.getAvailMemMb(context);
        String result = String.format(context.getString(R.string.free_memory_result),
                firstCount + secondCount, Math.max(0L, memoryAfter - memoryBefore), memoryAfter);
        ToastUtils.showToast(context, result, Toast.LENGTH_SHORT);
        return true;
    }
}
