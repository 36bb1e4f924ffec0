/*
 * Finds the settings page's views in the constructor: the shared title include, a voice switch and
 * the settings list. setVm only stores the view model. setClick stores the click proxy and sends
 * taps on the switch to toggleBackgroundVoice.
 */
package com.garrilix.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.feed.R;
import com.garrilix.feed.ui.fragment.UserSettingFragment;
import com.garrilix.feed.viewmodel.UserSettingViewModel;

public class FragmentUserSettingBinding extends ViewDataBinding {
    public final IncludeTitleBinding includeTitle;
    public final View voiceSwitch;
    public final RecyclerView rvSetting;
    private UserSettingViewModel mVm;
    private UserSettingFragment.ProxyClick mClick;

    public FragmentUserSettingBinding(View root) {
        super(root);
        // The include's root is passed whole, and IncludeTitleBinding casts it, so include_title's
        // root must be a TitleBar.
        includeTitle = new IncludeTitleBinding(root.findViewById(R.id.include_title));
        voiceSwitch = root.findViewById(R.id.voice_switch);
        rvSetting = root.findViewById(R.id.rv_setting);
    }

    public static FragmentUserSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_user_setting, parent, attach);
    }

    public UserSettingViewModel getVm() {
        return mVm;
    }

    /**
     * Nothing is observed here; the view model is kept only so getVm can return it.
     */
    public void setVm(UserSettingViewModel vm) {
        mVm = vm;
    }

    public UserSettingFragment.ProxyClick getClick() {
        return mClick;
    }

    public void setClick(UserSettingFragment.ProxyClick click) {
        mClick = click;
        voiceSwitch.setOnClickListener(v -> click.toggleBackgroundVoice());
    }
}
