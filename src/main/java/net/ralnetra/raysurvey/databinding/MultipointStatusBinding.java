/*
 * Binds the multipoint_status layout, a ConstraintLayout root, to a close FloatingActionButton, a
 * name label and four numbered MaterialTextView items. bind resolves the ids in field order, from
 * fab_close through tv_item_1 to tv_item_4 and then tv_name. It constructs the binding only when
 * all six are found; otherwise it throws a NullPointerException naming the first absent id.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.raysurvey.R;

public final class MultipointStatusBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FloatingActionButton fabClose;

    /**
     * tvItem1 to tvItem4 match the ids tv_item_1 to tv_item_4; the field names drop the
     * underscores around the digit.
     */
    @NonNull
    public final MaterialTextView tvItem1;

    @NonNull
    public final MaterialTextView tvItem2;

    @NonNull
    public final MaterialTextView tvItem3;

    @NonNull
    public final MaterialTextView tvItem4;

    @NonNull
    public final MaterialTextView tvName;

    /**
     * Private, and called only from bind with the six children already checked for null, so every
     * public field is non-null in any instance.
     */
    private MultipointStatusBinding(@NonNull ConstraintLayout rootView,
            @NonNull FloatingActionButton fabClose, @NonNull MaterialTextView tvItem1,
            @NonNull MaterialTextView tvItem2, @NonNull MaterialTextView tvItem3,
            @NonNull MaterialTextView tvItem4, @NonNull MaterialTextView tvName) {
        this.rootView = rootView;
        this.fabClose = fabClose;
        this.tvItem1 = tvItem1;
        this.tvItem2 = tvItem2;
        this.tvItem3 = tvItem3;
        this.tvItem4 = tvItem4;
        this.tvName = tvName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MultipointStatusBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MultipointStatusBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates detached so that the returned view is the ConstraintLayout itself. The addView
        // that follows needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.multipoint_status, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MultipointStatusBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.fab_close;
            FloatingActionButton fabClose = ViewBindings.findChildViewById(rootView, id);
            if (fabClose == null) {
                break missingId;
            }

            id = R.id.tv_item_1;
            MaterialTextView tvItem1 = ViewBindings.findChildViewById(rootView, id);
            if (tvItem1 == null) {
                break missingId;
            }

            id = R.id.tv_item_2;
            MaterialTextView tvItem2 = ViewBindings.findChildViewById(rootView, id);
            if (tvItem2 == null) {
                break missingId;
            }

            id = R.id.tv_item_3;
            MaterialTextView tvItem3 = ViewBindings.findChildViewById(rootView, id);
            if (tvItem3 == null) {
                break missingId;
            }

            id = R.id.tv_item_4;
            MaterialTextView tvItem4 = ViewBindings.findChildViewById(rootView, id);
            if (tvItem4 == null) {
                break missingId;
            }

            // tv_name is searched last, after the four items, so it is reported missing only when
            // all five earlier views were found.
            id = R.id.tv_name;
            MaterialTextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            // The root cast happens after the searches, so a root that is not a ConstraintLayout
            // but contains all six views fails here with ClassCastException.
            return new MultipointStatusBinding((ConstraintLayout) rootView, fabClose, tvItem1,
                    tvItem2, tvItem3, tvItem4, tvName);
        }
        // Example: if tv_item_2 is absent while fab_close and tv_item_1 exist, the search stops at
        // tv_item_2. The message then carries that id's full resource name, and tv_item_3 onward
        // are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
