/*
 * A preference row with delete, preview and use buttons whose click listeners can be set before or
 * after the row's view exists. Each setter stores its listener in a field and, once onCreateView
 * has captured the view, applies it at once. onCreateView replays all three stored listeners
 * through bindListeners, so listeners set early still reach the view. Preview and use are dimmed
 * to half opacity and made unclickable while their listener is null.
 */
package cn.talravan.utils;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.talravan.hondahack.R;

public final class ActionPreference extends Preference {
    /**
     * Null until onCreateView runs; until then the setters only store their listener.
     */
    View itemView = null;
    String name;
    View.OnClickListener deleteListener;
    View.OnClickListener previewListener;
    View.OnClickListener useListener;

    public ActionPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public String getName() {
        return this.name;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
        if (this.itemView != null)
            this.itemView.findViewById(R.id.delete).setOnClickListener(deleteListener);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each setter is passed its own current field, so it re-applies the stored listener to the new
     * view.
     */
    void bindListeners() {
        setDeleteListener(this.deleteListener);
        setPreviewListener(this.previewListener);
        setUseListener(this.useListener);
    }

    public void setPreviewListener(View.OnClickListener previewListener) {
        this.previewListener = previewListener;
        if (this.itemView != null) {
            View previewView = this.itemView.findViewById(R.id.preview);
            previewView.setOnClickListener(previewListener);
            previewView.setClickable(previewListener != null);
            previewView.setAlpha(previewListener != null ? 1.0F : 0.5F);
        }
    }

    public void setUseListener(View.OnClickListener useListener) {
        this.useListener = useListener;
        if (this.itemView != null) {
            View useView = this.itemView.findViewById(R.id.use);
            useView.setOnClickListener(useListener);
            useView.setClickable(useListener != null);
            useView.setAlpha(useListener != null ? 1.0F : 0.5F);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        this.itemView = super.onCreateView(parent);
        bindListeners();
        return this.itemView;
    }
}
