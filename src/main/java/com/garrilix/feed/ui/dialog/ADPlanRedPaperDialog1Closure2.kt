/*
 * Forwards to the static onClickAlt of ADPlanRedPaperDialog$1, with elements 0 to 2 of args cast
 * to listener, View and JoinPoint; any Throwable propagates.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.Closure

class ADPlanRedPaperDialog1Closure2 : Closure{
    @Throws(Throwable::class)
    override fun call(arguments: Array<Any?>): Any? {
        val t = args
        `ADPlanRedPaperDialog$1`.onClickAlt(t[0] as `ADPlanRedPaperDialog$1`, t[1] as View, t[2] as JoinPoint)
        return null
    }

    constructor(args : Array<Any?>): super(args){
    }
}
