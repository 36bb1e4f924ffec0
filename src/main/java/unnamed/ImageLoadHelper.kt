package unnamed

import android.app.Activity
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.garrilix.feed.R

object ImageLoadHelper {
    /** Loads the picture at url into target; the grey avatar stands in until it arrives, or for none. */
    fun load(context: Activity, url: String, target: ImageView) {
        // Glide refuses to start a load for a destroyed activity, so nothing is loaded then.
        if (context.isDestroyed) return
        // A Drawable, not a resource id: Glide resolves ids through AppCompat, which this app lacks.
        val placeholder = ContextCompat.getDrawable(context, R.mipmap.ic_avatar)
        Glide.with(context).load(url.ifEmpty { null }).placeholder(placeholder).into(target)
    }
}
