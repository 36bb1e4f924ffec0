/*
 * Forwards a click to the static onClick of ADPlanRedPaperDialog$1, casting elements 0 to 2 of
 * args to listener, View and AspectJ JoinPoint, and returns null.
 */
package com.garrilix.feed.ui.dialog

import android.view.View
import org.aspectj.lang.JoinPoint
import unnamed.Closure

class ADPlanRedPaperDialog1Closure1 : Closure{
    override fun call(arguments: Array<Any?>): Any? {
        val t = args
        `ADPlanRedPaperDialog$1`.onClick(t[0] as `ADPlanRedPaperDialog$1`, t[1] as View, t[2] as JoinPoint)
        return null
    }

    constructor(args : Array<Any?>): super(args){
    }
}
