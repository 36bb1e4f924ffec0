package unnamed

/** Marks a click handler that lets one click through per interval (see the woven listeners). */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SingleClick(val value: Long = 800)
