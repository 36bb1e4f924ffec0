/*
 * Finds the home screen's views by id and connects them to three sources, one setter each. setVm
 * feeds the name, the money and the customer-service button's visibility from FeedHomeViewModel.
 * setClick and setRefreshListener route the buttons to the fragment's handlers. setResource turns
 * the home data's load state into a status text and a full-screen touch blocker. Each setter
 * stores its argument so the matching getter returns it.
 */
package com.garrilix.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.bean.DDHLMainModel;
import com.garrilix.common.network.RefreshListener;
import com.garrilix.common.network.Resource;
import com.garrilix.common.network.Status;
import com.garrilix.feed.R;
import com.garrilix.feed.ui.fragment.FeedHomeFragment;
import com.garrilix.feed.viewmodel.FeedHomeViewModel;

public class FragmentFeedHomeBinding extends ViewDataBinding {
    public final FrameLayout flTranslucent;
    public final View btnRefresh;
    public final TextView tvStatus;
    public final View gpMain;
    public final ImageView ivHead;
    public final TextView tvName;
    public final TextView tvMoney;
    public final View btnKefu;
    public final View btnSetting;
    public final View btnWithdraw;
    public final FrameLayout flAdContainer;
    public final RecyclerView rvRedPaper;
    public final View viewTouchBlocker;
    private FeedHomeViewModel mVm;
    private FeedHomeFragment.HomeClickHandler mClick;
    private Resource<DDHLMainModel.Result> mResource;
    private RefreshListener mRefreshListener;

    public FragmentFeedHomeBinding(View root) {
        super(root);
        flTranslucent = root.findViewById(R.id.flTranslucent);
        btnRefresh = root.findViewById(R.id.btnRefresh);
        tvStatus = root.findViewById(R.id.tvStatus);
        gpMain = root.findViewById(R.id.gpMain);
        ivHead = root.findViewById(R.id.ivHead);
        tvName = root.findViewById(R.id.tvName);
        tvMoney = root.findViewById(R.id.tvMoney);
        btnKefu = root.findViewById(R.id.btnKefu);
        btnSetting = root.findViewById(R.id.btnSetting);
        btnWithdraw = root.findViewById(R.id.btnWithdraw);
        flAdContainer = root.findViewById(R.id.flAdContainer);
        rvRedPaper = root.findViewById(R.id.rvRedPaper);
        viewTouchBlocker = root.findViewById(R.id.viewTouchBlocker);
    }

    public static FragmentFeedHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_feed_home, parent, attach);
    }

    public FeedHomeViewModel getVm() {
        return mVm;
    }

    public void setVm(FeedHomeViewModel vm) {
        mVm = vm;
        observe(vm.getUserName(), tvName::setText);
        observe(vm.getUserMoney(), tvMoney::setText);
        // Only Boolean.TRUE shows the button. Null and false both set it GONE, so it takes no
        // space.
        observe(vm.getKefuVisible(), v -> btnKefu.setVisibility(Boolean.TRUE.equals(v) ? View.VISIBLE : View.GONE));
    }

    public FeedHomeFragment.HomeClickHandler getClick() {
        return mClick;
    }

    public void setClick(FeedHomeFragment.HomeClickHandler click) {
        mClick = click;
        // Each listener calls the handler passed to this method, so calling setClick again
        // replaces all three listeners.
        btnKefu.setOnClickListener(v -> click.openCustomerService());
        btnSetting.setOnClickListener(v -> click.openUserSettings());
        btnWithdraw.setOnClickListener(v -> click.onWithdrawClick());
    }

    public Resource<DDHLMainModel.Result> getResource() {
        return mResource;
    }

    /** Loading blocks touches and says so; an error says so until a refresh succeeds. */
    public void setResource(Resource<DDHLMainModel.Result> resource) {
        mResource = resource;
        // A null resource is treated as SUCCESS, which hides both the status text and the blocker.
        Status status = resource == null ? Status.SUCCESS : resource.getStatus();
        tvStatus.setVisibility(status == Status.SUCCESS ? View.GONE : View.VISIBLE);
        // For example, LOADING shows home_loading along with the blocker, and ERROR shows
        // home_load_failed without the blocker, so btnRefresh stays tappable. On SUCCESS the text
        // still holds the failed string, but it is hidden.
        tvStatus.setText(status == Status.LOADING ? R.string.home_loading : R.string.home_load_failed);
        viewTouchBlocker.setVisibility(status == Status.LOADING ? View.VISIBLE : View.GONE);
    }

    public RefreshListener getRefreshListener() {
        return mRefreshListener;
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
        // A tap only calls onRefresh. The status text changes only when setResource is called
        // again.
        btnRefresh.setOnClickListener(v -> listener.onRefresh());
    }
}
