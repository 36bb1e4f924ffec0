/*
 * Forwards elements 0 to 2 of args, cast to NineLotteryResultDialog$2, View and JoinPoint, to the
 * static onClick and returns null.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.Closure

class NineLotteryResultDialog2Closure1 : Closure{
    override fun call(arguments: Array<Any?>): Any? {
        val t = args
        `NineLotteryResultDialog$2`.onClick(t[0] as `NineLotteryResultDialog$2`, t[1] as View, t[2] as JoinPoint)
        return null
    }

    constructor(args : Array<Any?>): super(args){
    }
}
