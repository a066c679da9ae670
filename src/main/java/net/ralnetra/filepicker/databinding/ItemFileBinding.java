/*
 * Gives typed access to the file item layout: a MaterialCardView root holding an image, a title
 * and two subtitle text views. inflate creates the view and passes it to bind; bind also works on
 * a view inflated elsewhere. bind looks up the four children by ID and throws with the first
 * missing ID, so a returned binding always holds all four.
 */
package net.ralnetra.filepicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import net.ralnetra.filepicker.R;

/**
 * The constructor is private, so bind is the only way to get an instance and it runs only after
 * all lookups succeed.
 */
public final class ItemFileBinding implements ViewBinding {
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final ImageView itemFileImage;

    @NonNull
    public final MaterialTextView itemFileSubtitle;

    @NonNull
    public final MaterialTextView itemFileSubtitle2;

    @NonNull
    public final MaterialTextView itemFileTitle;

    private ItemFileBinding(@NonNull MaterialCardView rootView, @NonNull ImageView itemFileImage, @NonNull MaterialTextView itemFileSubtitle, @NonNull MaterialTextView itemFileSubtitle2, @NonNull MaterialTextView itemFileTitle) {
        this.rootView = rootView;
        this.itemFileImage = itemFileImage;
        this.itemFileSubtitle = itemFileSubtitle;
        this.itemFileSubtitle2 = itemFileSubtitle2;
        this.itemFileTitle = itemFileTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        // Returns the card itself, typed as MaterialCardView.
        return rootView;
    }

    @NonNull
    public static ItemFileBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached so root is the card; when attachToParent is true, parent must
        // be non-null for addView.
        View root = inflater.inflate(R.layout.item_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFileBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup records its ID in id first, so breaking out leaves the ID of the view that
        // was not found.
        missingId: {
            id = R.id.item_file_image;
            ImageView itemFileImage = ViewBindings.findChildViewById(rootView, id);
            if (itemFileImage == null) {
                break missingId;
            }

            id = R.id.item_file_subtitle;
            MaterialTextView itemFileSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (itemFileSubtitle == null) {
                break missingId;
            }

            id = R.id.item_file_subtitle_2;
            MaterialTextView itemFileSubtitle2 = ViewBindings.findChildViewById(rootView, id);
            if (itemFileSubtitle2 == null) {
                break missingId;
            }

            id = R.id.item_file_title;
            MaterialTextView itemFileTitle = ViewBindings.findChildViewById(rootView, id);
            if (itemFileTitle == null) {
                break missingId;
            }

            // The cast requires the layout root to be a MaterialCardView; any other root throws
            // ClassCastException.
            return new ItemFileBinding((MaterialCardView) rootView, itemFileImage,
                    itemFileSubtitle, itemFileSubtitle2, itemFileTitle);
        }
        // Converts the numeric ID to its resource name so the thrown message identifies the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
