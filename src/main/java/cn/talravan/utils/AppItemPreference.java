/*
 * A preference row for an app package that shows an optional mark image, a properties text and an
 * install button. The package name, mark and properties setters only store values. Those values
 * reach the view when updateView runs from onCreateView, so they must be set before the row is
 * created to appear. setInstallListener also applies at once to an existing view, dimming and
 * disabling the button while the listener is null.
 */
package cn.talravan.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talravan.hondahack.R;
import cn.talravan.hondahack.UrlBuilder;

public final class AppItemPreference extends Preference {
    View itemView = null;
    String packageName;
    Drawable markDrawable;
    String properties;
    View.OnClickListener installListener;

    public AppItemPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setMarkDrawable(Drawable markDrawable) {
        this.markDrawable = markDrawable;
    }

    public void setInstallListener(View.OnClickListener installListener) {
        this.installListener = installListener;
        if (this.itemView != null) {
            View installView = this.itemView.findViewById(R.id.install);
            installView.setOnClickListener(installListener);
            installView.setClickable(installListener != null);
            installView.setAlpha(installListener != null ? 1.0F : 0.5F);
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    void updateView() {
        if (this.itemView != null) {
            if (this.markDrawable != null) {
                ImageView markView = this.itemView.findViewById(R.id.mark);
                if (markView != null) {
                    // The mark is shown only under a Chinese locale; otherwise the view is made
                    // INVISIBLE, so it keeps its space in the row.
                    if (UrlBuilder.isChineseLocale()) {
                        markView.setImageDrawable(this.markDrawable);
                    } else {
                        markView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // A null properties value leaves the layout's own text in place.
            if (this.properties != null) {
                TextView propertiesView = this.itemView.findViewById(R.id.package_properties);
                if (propertiesView != null) {
                    propertiesView.setText(this.properties);
                }
            }
        }
        // Runs even with no view, when it only re-stores the same field; with a view it binds the
        // install button's listener and its enabled look.
        setInstallListener(this.installListener);
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        this.itemView = super.onCreateView(parent);
        updateView();
        return this.itemView;
    }
}
