/*
 * Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: only the
 * builder call this project makes. asCustom hands the builder's context to a popup made without one.
 */
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView

class XPopup {
    class Builder(private val context: Context?) {
        fun asCustom(popupView: BasePopupView): BasePopupView {
            if (popupView.popupContext == null) popupView.popupContext = context
            return popupView
        }
    }
}
