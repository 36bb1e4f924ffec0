package com.garrilix.common.dialog

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity

/** The big-withdrawal verification popup; its view is set by the caller. */
class VerifyDialog(context: FragmentActivity?, cancelable: Boolean) : AlertDialog(context, cancelable, null)
