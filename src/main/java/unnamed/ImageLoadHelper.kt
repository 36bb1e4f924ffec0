package unnamed

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.garrilix.feed.R

object ImageLoadHelper {
    /** Loads the picture at url into target; the grey avatar stands in until it arrives, or for none. */
    fun load(context: Activity, url: String, target: ImageView) {
        if (context.isDestroyed) return
        Glide.with(context).load(url.ifEmpty { null }).placeholder(R.mipmap.ic_avatar).into(target)
    }
}
