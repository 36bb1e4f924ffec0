/*
 * Opens a ChatGroupFragment as its own page, with the group's type and name and the legal-jump
 * flag set in its arguments.
 */
package unnamed

import android.app.Activity
import androidx.core.os.bundleOf
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity

/** The one way into a chat group page. */
object ChatGroupNavigator {
    fun open(activity: Activity, type: Int, name: String) {
        val fragment = ChatGroupFragment().apply {
            // Only these arguments reach the page: BaseReplaceFragmentActivity builds a new
            // fragment from the class name, not this instance.
            arguments = bundleOf(
                "chat_group_type" to type,
                "chat_group_name" to name,
                "chat_group_is_legal_jump" to true
            )
        }
        BaseReplaceFragmentActivity.launch(fragment, activity, null)
    }
}
