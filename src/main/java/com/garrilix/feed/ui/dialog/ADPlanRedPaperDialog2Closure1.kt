/*
 * Casts elements 0 to 2 of args to ADPlanRedPaperDialog$2, View and JoinPoint, calls the static
 * onClick, and returns null.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.Closure

class ADPlanRedPaperDialog2Closure1 : Closure{
    override fun call(arguments: Array<Any?>): Any? {
        val t = args
        `ADPlanRedPaperDialog$2`.onClick(t[0] as `ADPlanRedPaperDialog$2`, t[1] as View, t[2] as JoinPoint)
        return null
    }

    constructor(args : Array<Any?>): super(args){
    }
}
