/*
 * Stand-in for the androidx.databinding runtime, which no registry serves without the Android
 * Gradle plugin's generator. Only the members this project calls: the hand-written binding classes
 * register their LiveData observers here, and they run once a lifecycle owner is set.
 */
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewDataBinding {
    private final View mRoot;
    private LifecycleOwner mLifecycleOwner;
    private final List<Object[]> mObserved = new ArrayList<>();

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    @SuppressWarnings("unchecked")
    public void setLifecycleOwner(LifecycleOwner owner) {
        mLifecycleOwner = owner;
        if (owner == null) return;
        // Unlike the library, earlier owners keep these observers; another live owner makes
        // LiveData throw.
        for (Object[] pair : mObserved) {
            ((LiveData<Object>) pair[0]).observe(owner, (Observer<Object>) pair[1]);
        }
    }

    /** Binds a layout expression: the observer sees every value while the owner is active. */
    protected <T> void observe(LiveData<T> data, Observer<T> observer) {
        if (data == null) return;
        mObserved.add(new Object[]{data, observer});
        if (mLifecycleOwner != null) {
            data.observe(mLifecycleOwner, observer);
        }
    }
}
