/*
 * Callback interfaces usable as lambdas, a dismiss listener and an item-click alias.
 */
package unnamed

import com.chad.library.adapter.base.listener.OnItemClickListener

fun interface Callback<R> {
    fun invoke(): R
}

fun interface IntCallback<P, R> {
    fun invoke(value: P): R
}

interface DismissListener {
    fun onDismiss()
}

typealias ItemClickListener = OnItemClickListener
