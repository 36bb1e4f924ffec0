/*
 * Base for pages that inflate a layout by id through DataBindingUtil and take their ViewModel
 * class from the VM type argument. mActivity is held only between onAttach and onDetach.
 * onViewCreated sets mViewModel before calling initView, createObserver and initData in that
 * order.
 */
package com.garrilix.mvvm.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.ext.getVmClazz

/** A page that names its layout with layoutId(); mActivity is null while it is detached. */
abstract class BaseVmDbFragment<VM : ViewModel, DB : ViewDataBinding> : Fragment() {
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB
    /**
     * Nullable so that a detached page cannot reach an old activity; check it or call
     * isDestroyedOrDetached first.
     */
    var mActivity: FragmentActivity? = null

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    abstract fun createObserver()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // false: the fragment manager adds the root to the container itself.
        mDatabind = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment; created only after the view exists, so onCreateView must not
        // use mViewModel.
        mViewModel = ViewModelProvider(this).get(getVmClazz<Class<VM>>(this))
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    fun isDestroyedOrDetached(): Boolean {
        // A null mActivity means detached, and that counts as destroyed.
        val activity = mActivity ?: return true
        return !isAdded || isDetached || activity.isFinishing || activity.isDestroyed
    }
}
