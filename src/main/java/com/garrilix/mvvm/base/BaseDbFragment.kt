/*
 * Base for pages that build their view from a binding class found by reflection and take their
 * ViewModel class from the VM type argument. onCreateView inflates the binding. onViewCreated then
 * creates the ViewModel, ties the binding to the view's lifecycle and calls initView,
 * createObserver and initData in that order, so all three may use mViewModel and mDatabind.
 */
package com.garrilix.mvvm.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import me.hgj.jetpackmvvm.ext.getVmClazz
import java.lang.reflect.ParameterizedType

/**
 * A page whose binding class is its second type argument: the binding's static inflate() builds
 * the view, so no page names its layout id.
 */
abstract class BaseDbFragment<VM : ViewModel, DB : ViewDataBinding> : Fragment() {
    lateinit var mViewModel: VM
    lateinit var mDatabind: DB
    lateinit var mActivity: FragmentActivity

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    open fun createObserver() {}

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // Set once on attach and never cleared, so it still holds the old activity after detach.
        mActivity = requireActivity()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reads DB from the direct superclass's second type argument, so a page must extend
        // BaseDbFragment itself with concrete types, or this cast fails.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<DB>
        // Calls the binding's static inflate(inflater, parent, attachToParent): the receiver is
        // null because the method is static, and false leaves attaching the view to the fragment
        // manager.
        mDatabind = bindingClass.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
            .invoke(null, inflater, container, false) as DB
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the ViewModel survives configuration changes and is cleared
        // with the fragment.
        mViewModel = ViewModelProvider(this).get(getVmClazz<Class<VM>>(this))
        // Lets LiveData bound in the layout update the views, and only while the view exists.
        mDatabind.lifecycleOwner = viewLifecycleOwner
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    /** Opens the fragment as a page of its own. */
    fun startFragment(fragment: Fragment) {
        BaseReplaceFragmentActivity.launch(fragment, mActivity, null)
    }

    /**
     * True when the page can no longer safely touch its activity: removed, detached, or its
     * activity finishing or destroyed.
     */
    fun isFragmentInactive(): Boolean =
        !isAdded || activity == null || mActivity.isFinishing || mActivity.isDestroyed
}
