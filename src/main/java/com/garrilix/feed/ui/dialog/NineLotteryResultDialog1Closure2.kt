/*
 * Casts elements 0 to 2 of args to NineLotteryResultDialog$1, View and JoinPoint and hands them to
 * the static onClickAlt; Throwables propagate, and null is returned.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.Closure

class NineLotteryResultDialog1Closure2 : Closure{
    @Throws(Throwable::class)
    override fun call(arguments: Array<Any?>): Any? {
        val t = args
        `NineLotteryResultDialog$1`.onClickAlt(t[0] as `NineLotteryResultDialog$1`, t[1] as View, t[2] as JoinPoint)
        return null
    }

    constructor(args : Array<Any?>): super(args){
    }
}
