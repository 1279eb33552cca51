/*
 * A dialog-only activity. It formats the current free MB and the threshold extra into the prompt,
 * and finishes whenever the dialog goes away, whether by OK, Cancel or back.
 */
package cn.talravan.hondahack;

import android.app.Activity;
import android.os.Bundle;

import cn.talravan.utils.DialogHelper;

/**
 * 内部存储空间不足提示 (extra "threshold" in MB); OK opens OptimizeActivity to clean it.
 */
public class CleanInternalSdActivity extends Activity
{
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        // A missing extra gives 0, which is shown as is in the message.
        int threshold = getIntent ().getIntExtra ("threshold", 0);
        String message = getString (R.string.internal_sd_low, OptimizeActivity.getSdcardFreeMb (), threshold);
        DialogHelper.createBuilder (this, getString (R.string.title_prompt), message)
                .setPositiveButton (android.R.string.ok, new OptimizeClickListener (this))
                .setNegativeButton (android.R.string.cancel, null)
                .setOnDismissListener (new FinishOnDismissListener (this))
                .show ();
    }
}
