package cn.talravan.utils;

import cn.talravan.hondahack.RootCommandTask;

import java.util.List;

// Validates that exactly one line of output was returned
final class SingleItemValidator implements RootCommandTask.ResultCallback {
    @Override
    public boolean onResult(boolean success, List<String> output) {
        // Null output, or any line count other than one, counts as failure.
        return success && output != null && output.size() == 1;
    }
}
