/*
 * Stand-in for androidx.databinding.DataBindingUtil (not served without the Android Gradle plugin).
 * A layout's root names its binding class in android:tag; bind() builds that class around the view.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class DataBindingUtil {
    private DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        Object tag = root == null ? null : root.getTag();
        // An untagged root gives null here; DataBindingUtil throws IllegalArgumentException.
        if (!(tag instanceof String)) return null;
        try {
            return (T) Class.forName((String) tag).getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding class " + tag, e);
        }
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(layoutId, parent, attachToParent));
    }
}
