/*
 * Gives typed access to the directory fragment layout: a FrameLayout root holding a bottom app
 * bar, a CoordinatorLayout, an empty-state LinearLayout, an EmptyRecyclerView list and a linear
 * progress indicator. Both inflate methods hand the new view to bind, which can also be called on
 * a view inflated elsewhere. bind checks the five children in a fixed order and throws a
 * NullPointerException naming the first one it cannot find, so a returned binding always has every
 * field filled.
 */
package net.ralnetra.filepicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import net.ralnetra.filepicker.R;
import net.ralnetra.filepicker.widget.EmptyRecyclerView;

/**
 * Fields are final and filled only by the private constructor, so a binding can never exist with
 * some children missing.
 */
public final class FragmentDirectoryBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final BottomAppBar bottomAppBar;

    @NonNull
    public final CoordinatorLayout bottomNavigation;

    @NonNull
    public final LinearLayout directoryEmptyView;

    /**
     * Typed as the EmptyRecyclerView widget from this module rather than a plain RecyclerView, so
     * its own methods are reachable directly.
     */
    @NonNull
    public final EmptyRecyclerView directoryRecyclerView;

    @NonNull
    public final LinearProgressIndicator progressBar;

    private FragmentDirectoryBinding(@NonNull FrameLayout rootView, @NonNull BottomAppBar bottomAppBar, @NonNull CoordinatorLayout bottomNavigation, @NonNull LinearLayout directoryEmptyView, @NonNull EmptyRecyclerView directoryRecyclerView, @NonNull LinearProgressIndicator progressBar) {
        this.rootView = rootView;
        this.bottomAppBar = bottomAppBar;
        this.bottomNavigation = bottomNavigation;
        this.directoryEmptyView = directoryEmptyView;
        this.directoryRecyclerView = directoryRecyclerView;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the FrameLayout root itself, typed more narrowly than the View the ViewBinding
        // interface promises.
        return rootView;
    }

    @NonNull
    public static FragmentDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDirectoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached so the returned view is its own root, not the
        // parent; attaching is then done here by addView, which needs parent to be non-null.
        View root = inflater.inflate(R.layout.fragment_directory, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDirectoryBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump past the constructor call; id always holds
        // the ID tried last, so the message below names exactly the missing view.
        missingId: {
            id = R.id.bottom_app_bar;
            BottomAppBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomAppBar == null) {
                break missingId;
            }

            id = R.id.bottom_navigation;
            CoordinatorLayout bottomNavigation = ViewBindings.findChildViewById(rootView, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = R.id.directory_empty_view;
            LinearLayout directoryEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (directoryEmptyView == null) {
                break missingId;
            }

            id = R.id.directory_recycler_view;
            EmptyRecyclerView directoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (directoryRecyclerView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // The cast requires the layout root to be a FrameLayout; another root type throws
            // ClassCastException.
            return new FragmentDirectoryBinding((FrameLayout) rootView, bottomAppBar,
                    bottomNavigation, directoryEmptyView, directoryRecyclerView, progressBar);
        }
        // getResourceName turns the numeric ID into its resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
