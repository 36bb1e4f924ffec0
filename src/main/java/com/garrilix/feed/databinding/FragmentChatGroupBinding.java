/*
 * Finds the chat page's views by id in the constructor and wraps each of the three includes in a
 * nested binding (Money, Progress, Input) that looks up its children inside that include only. Two
 * setters then wire the page. setController sends each tap to the fragment's Controller.
 * setViewModel feeds the balance and the input text from the view model's LiveData. statusLayout
 * maps a page Resource onto the refresh spinner and an error toast.
 */
package com.garrilix.feed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.bean.chat_group.ChatGroupPageBean;
import com.garrilix.common.helper.ToastHelper;
import com.garrilix.common.network.Resource;
import com.garrilix.common.network.Status;
import com.garrilix.feed.R;
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment;
import com.garrilix.feed.chat_group.ui.widget.ChatRefreshLayout;
import com.garrilix.feed.viewmodel.ChatGroupViewModel;

/** The chat group page (layout fragment_chat_group) and its three includes. */
public class FragmentChatGroupBinding extends ViewDataBinding {
    public final View flStatusBar;
    public final TextView tvPeopleNum;
    public final ChatRefreshLayout refreshLayout;
    public final RecyclerView rvMessage;
    public final Money includeMoneyRegion;
    public final Progress includeMoneyWithdrawProgress;
    public final Input includeInput;
    private ChatGroupFragment.Controller mController;
    private ChatGroupViewModel mViewModel;

    public FragmentChatGroupBinding(View root) {
        super(root);
        flStatusBar = root.findViewById(R.id.fl_status_bar);
        tvPeopleNum = root.findViewById(R.id.tv_people_num);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        rvMessage = root.findViewById(R.id.rv_message);
        // Each include is found by its include id, and its root is handed to the nested binding.
        includeMoneyRegion = new Money(root.findViewById(R.id.include_money_region));
        includeMoneyWithdrawProgress = new Progress(root.findViewById(R.id.include_money_withdraw_progress));
        includeInput = new Input(root.findViewById(R.id.include_input));
    }

    public static FragmentChatGroupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_chat_group, parent, attach);
    }

    public ChatGroupFragment.Controller getController() {
        return mController;
    }

    /**
     * The listeners capture the controller passed in, not the field, so calling this again
     * replaces all four listeners.
     */
    public void setController(ChatGroupFragment.Controller controller) {
        mController = controller;
        // The back button has no field; it is looked up from the root each time this runs.
        getRoot().findViewById(R.id.tv_back).setOnClickListener(v -> controller.onBackClick());
        includeMoneyRegion.tvWithdraw.setOnClickListener(v -> controller.withdraw());
        includeMoneyWithdrawProgress.getRoot().setOnClickListener(v -> controller.onMoneyTaskClick());
        // The send button always passes 1.
        includeInput.btnSend.setOnClickListener(v -> controller.onSendMessage(1));
    }

    public ChatGroupViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * chat_group_my_money must take one format argument, the money value. The edit box also
     * follows the view model's input text, so setting that text clears or fills the box.
     */
    public void setViewModel(ChatGroupViewModel viewModel) {
        mViewModel = viewModel;
        TextView money = includeMoneyRegion.tvMoney;
        observe(viewModel.getUserMoney(), m -> money.setText(money.getContext().getString(R.string.chat_group_my_money, m)));
        observe(viewModel.getInputText(), includeInput.edit::setText);
    }

    /** The spinner turns while the page loads; a failure tells why. */
    public void statusLayout(Resource<ChatGroupPageBean> resource) {
        // A null resource changes nothing, so the spinner keeps its state.
        if (resource == null) return;
        // Any status other than LOADING stops the spinner, so both SUCCESS and ERROR end a
        // pull-to-refresh.
        refreshLayout.setRefreshing(resource.getStatus() == Status.LOADING);
        // String.valueOf turns a null message into the text "null" rather than throwing.
        if (resource.getStatus() == Status.ERROR) ToastHelper.INSTANCE.show(String.valueOf(resource.getMessage()));
    }

    public static class Money extends ViewDataBinding {
        public final TextView tvMoney;
        public final TextView tvWithdraw;

        public Money(View root) {
            super(root);
            tvMoney = root.findViewById(R.id.tv_money);
            tvWithdraw = root.findViewById(R.id.tv_withdraw);
        }
    }

    /**
     * This binding sets only a click on the include's root; it never sets progressBar or
     * tvProgress.
     */
    public static class Progress extends ViewDataBinding {
        public final ProgressBar progressBar;
        public final TextView tvProgress;

        public Progress(View root) {
            super(root);
            progressBar = root.findViewById(R.id.progress_bar);
            tvProgress = root.findViewById(R.id.tv_progress);
        }
    }

    /**
     * edit is held as a TextView, which is enough for the setText calls from the view model.
     */
    public static class Input extends ViewDataBinding {
        public final TextView edit;
        public final TextView btnSend;

        public Input(View root) {
            super(root);
            edit = root.findViewById(R.id.edit);
            btnSend = root.findViewById(R.id.btn_send);
        }
    }
}
