package unnamed

import org.aspectj.lang.JoinPoint

/** A woven call kept for later, as AspectJ's around closures: args are the target, its arguments and the join point. */
abstract class Closure(protected val args: Array<Any?>) {
    abstract fun call(arguments: Array<Any?>): Any?

    /** The @SingleClick around advice: proceeds unless the same view was tapped within the target's interval. */
    fun singleClick(): Any? {
        val joinPoint = args[2] as JoinPoint
        // Takes the first @SingleClick among the target's public methods. With none the interval
        // is 0, and every click passes.
        val interval = joinPoint.target!!.javaClass.methods
            .firstNotNullOfOrNull { it.getAnnotation(SingleClick::class.java) }?.value ?: 0
        val view = joinPoint.args.firstOrNull()
        // Keyed by the view's identity, so two views throttle separately. A dropped click returns
        // null.
        return if (ClickThrottle.allow("SingleClick@${System.identityHashCode(view)}", interval.toInt())) call(args) else null
    }
}
