/* Stand-in for the TitleBar library's listener (com.hjq.bar): the back button's callback. */
package com.hjq.bar

interface OnTitleBarListener {
    fun onLeftClick(titleBar: TitleBar) {}
}
