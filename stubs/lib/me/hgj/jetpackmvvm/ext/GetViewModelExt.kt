/* Stand-in for JetpackMvvm's getVmClazz (me.hgj.jetpackmvvm, not served): the class of the first
 * type argument of obj's generic superclass. */
package me.hgj.jetpackmvvm.ext

import java.lang.reflect.ParameterizedType

@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): VM =
    (obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as VM
