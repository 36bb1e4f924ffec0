/*
 * Calls the static onClickAlt of NineLotteryResultDialog$2 with elements 0 to 2 of args cast to
 * listener, View and JoinPoint; Throwables propagate, null is returned.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.Closure

class NineLotteryResultDialog2Closure2 : Closure{
    @Throws(Throwable::class)
    override fun call(arguments: Array<Any?>): Any? {
        val t = args
        `NineLotteryResultDialog$2`.onClickAlt(t[0] as `NineLotteryResultDialog$2`, t[1] as View, t[2] as JoinPoint)
        return null
    }

    constructor(args : Array<Any?>): super(args){
    }
}
