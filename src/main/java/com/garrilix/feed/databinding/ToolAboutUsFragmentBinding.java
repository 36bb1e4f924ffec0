/*
 * Finds the about page's title include, app name and version views by id. setVm fills both texts
 * from the view model's LiveData. setClick routes three rows to the click proxy. Those rows have
 * no fields and are looked up from the root each time setClick runs.
 */
package com.garrilix.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garrilix.feed.R;
import com.garrilix.feed.ui.fragment.ToolAboutUsFragment;
import com.garrilix.feed.viewmodel.ToolAboutUsViewModel;

public class ToolAboutUsFragmentBinding extends ViewDataBinding {
    public final IncludeTitleBinding includeTitle;
    public final TextView tvAppName;
    public final TextView tvVersion;
    private ToolAboutUsViewModel mVm;
    private ToolAboutUsFragment.ProxyClick mClick;

    public ToolAboutUsFragmentBinding(View root) {
        super(root);
        // IncludeTitleBinding casts the include's root, so that root must be a TitleBar.
        includeTitle = new IncludeTitleBinding(root.findViewById(R.id.include_title));
        tvAppName = root.findViewById(R.id.tv_app_name);
        tvVersion = root.findViewById(R.id.tv_version);
    }

    public static ToolAboutUsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.tool_about_us_fragment, parent, attach);
    }

    public ToolAboutUsViewModel getVm() {
        return mVm;
    }

    public void setVm(ToolAboutUsViewModel vm) {
        mVm = vm;
        // Both texts follow their LiveData, so a later value from the view model replaces the
        // shown text.
        observe(vm.getVersion(), tvVersion::setText);
        observe(vm.getAppName(), tvAppName::setText);
    }

    public ToolAboutUsFragment.ProxyClick getClick() {
        return mClick;
    }

    public void setClick(ToolAboutUsFragment.ProxyClick click) {
        mClick = click;
        View root = getRoot();
        // Each listener captures the proxy passed in, so a second call replaces all three
        // listeners.
        root.findViewById(R.id.withdraw_privacy).setOnClickListener(v -> click.toBackUserAgreement());
        root.findViewById(R.id.sdk_list).setOnClickListener(v -> click.openSdkList());
        root.findViewById(R.id.user_agreement).setOnClickListener(v -> click.openUserAgreement());
    }
}
