package com.garrilix.feed.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.hjq.bar.TitleBar;

/** The shared title include (layout include_title), whose root is the bar. */
public class IncludeTitleBinding extends ViewDataBinding {
    public final TitleBar titleBar;

    public IncludeTitleBinding(View root) {
        super(root);
        // The cast throws if the include's root is not a TitleBar.
        titleBar = (TitleBar) root;
    }
}
