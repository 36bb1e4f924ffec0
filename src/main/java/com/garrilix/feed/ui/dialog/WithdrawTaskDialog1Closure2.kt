/*
 * Hands elements 0 to 2 of args, cast to WithdrawTaskDialog$1, View and JoinPoint, to the static
 * onClickAlt; a failed cast or Throwable propagates.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.Closure

class WithdrawTaskDialog1Closure2 : Closure{
    @Throws(Throwable::class)
    override fun call(arguments: Array<Any?>): Any? {
        val t = args
        `WithdrawTaskDialog$1`.onClickAlt(t[0] as `WithdrawTaskDialog$1`, t[1] as View, t[2] as JoinPoint)
        return null
    }

    constructor(args : Array<Any?>): super(args){
    }
}
