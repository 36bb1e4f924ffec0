/*
 * Casts elements 0 to 2 of args to WithdrawTaskDialog$1, View and JoinPoint, calls the static
 * onClick, and returns null.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.Closure

class WithdrawTaskDialog1Closure1 : Closure{
    override fun call(arguments: Array<Any?>): Any? {
        val t = args
        `WithdrawTaskDialog$1`.onClick(t[0] as `WithdrawTaskDialog$1`, t[1] as View, t[2] as JoinPoint)
        return null
    }

    constructor(args : Array<Any?>): super(args){
    }
}
