/*
 * Calls the static onClick of NineLotteryResultDialog$1 with elements 0 to 2 of args cast to
 * listener, View and JoinPoint, returning null.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.Closure

class NineLotteryResultDialog1Closure1 : Closure{
    override fun call(arguments: Array<Any?>): Any? {
        val t = args
        `NineLotteryResultDialog$1`.onClick(t[0] as `NineLotteryResultDialog$1`, t[1] as View, t[2] as JoinPoint)
        return null
    }

    constructor(args : Array<Any?>): super(args){
    }
}
