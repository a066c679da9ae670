/*
 * Binds the map_settings_menu layout, a FrameLayout root, to 21 typed child views: seven
 * MaterialCardView cards, two buttons, three image views, two spinners, five text views and two
 * ConstraintLayout containers. Callers get a binding through either inflate overload, or directly
 * through bind on an existing view. Every path ends in bind, which resolves each id in field order
 * and constructs the binding only when all of them are present. A single absent id aborts the
 * whole bind with a NullPointerException, so no partly filled binding is ever returned.
 */
package net.ralnetra.raysurvey.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import net.obnevik.ui.views.MaterialSpinner;
import net.ralnetra.raysurvey.R;

public final class MapSettingsMenuBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot(), which narrows the ViewBinding return type
     * to FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Each public child field is final and non-null once a binding exists, because the constructor
     * is reached only after every lookup in bind has succeeded.
     */
    @NonNull
    public final MaterialCardView areaCard;

    @NonNull
    public final MaterialButton btnApply;

    @NonNull
    public final MaterialButton btnCancel;

    @NonNull
    public final ConstraintLayout clBasemap;

    @NonNull
    public final ConstraintLayout clLayers;

    @NonNull
    public final MaterialCardView googleCard;

    @NonNull
    public final ImageView ivArea;

    @NonNull
    public final ImageView ivLine;

    @NonNull
    public final ImageView ivPoint;

    @NonNull
    public final MaterialCardView lineCard;

    @NonNull
    public final MaterialCardView noneCard;

    @NonNull
    public final MaterialCardView osmCard;

    @NonNull
    public final MaterialCardView pointCard;

    @NonNull
    public final MaterialCardView satelliteCard;

    /**
     * Both spinner fields use the MaterialSpinner type from the net.obnevik.ui.views package, so
     * the views under their ids must be of that class.
     */
    @NonNull
    public final MaterialSpinner spinnerLineAreaLabel;

    @NonNull
    public final MaterialSpinner spinnerPointLabel;

    /**
     * Typed as MaterialTextView, while tvGoogle, tvLayers, tvLine and tvNone are plain TextView.
     * The view under tv_basemap must therefore be a MaterialTextView or a subclass of it.
     */
    @NonNull
    public final MaterialTextView tvBasemap;

    @NonNull
    public final TextView tvGoogle;

    @NonNull
    public final TextView tvLayers;

    @NonNull
    public final TextView tvLine;

    @NonNull
    public final TextView tvNone;

    /**
     * Private, so instances come only from bind, which passes already-checked views in declaration
     * order. Adding a view means extending this signature, the fields and the final call in bind
     * together.
     */
    private MapSettingsMenuBinding(@NonNull FrameLayout rootView,
            @NonNull MaterialCardView areaCard, @NonNull MaterialButton btnApply,
            @NonNull MaterialButton btnCancel, @NonNull ConstraintLayout clBasemap,
            @NonNull ConstraintLayout clLayers, @NonNull MaterialCardView googleCard,
            @NonNull ImageView ivArea, @NonNull ImageView ivLine, @NonNull ImageView ivPoint,
            @NonNull MaterialCardView lineCard, @NonNull MaterialCardView noneCard,
            @NonNull MaterialCardView osmCard, @NonNull MaterialCardView pointCard,
            @NonNull MaterialCardView satelliteCard,
            @NonNull MaterialSpinner spinnerLineAreaLabel,
            @NonNull MaterialSpinner spinnerPointLabel, @NonNull MaterialTextView tvBasemap,
            @NonNull TextView tvGoogle, @NonNull TextView tvLayers, @NonNull TextView tvLine,
            @NonNull TextView tvNone) {
        this.rootView = rootView;
        this.areaCard = areaCard;
        this.btnApply = btnApply;
        this.btnCancel = btnCancel;
        this.clBasemap = clBasemap;
        this.clLayers = clLayers;
        this.googleCard = googleCard;
        this.ivArea = ivArea;
        this.ivLine = ivLine;
        this.ivPoint = ivPoint;
        this.lineCard = lineCard;
        this.noneCard = noneCard;
        this.osmCard = osmCard;
        this.pointCard = pointCard;
        this.satelliteCard = satelliteCard;
        this.spinnerLineAreaLabel = spinnerLineAreaLabel;
        this.spinnerPointLabel = spinnerPointLabel;
        this.tvBasemap = tvBasemap;
        this.tvGoogle = tvGoogle;
        this.tvLayers = tvLayers;
        this.tvLine = tvLine;
        this.tvNone = tvNone;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MapSettingsMenuBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent leaves the root detached and without parent-derived layout parameters; the
        // caller adds getRoot() to a hierarchy later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MapSettingsMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is kept false so that inflate returns the menu root itself rather than
        // parent, letting bind work on the right view.
        View root = inflater.inflate(R.layout.map_settings_menu, parent, false);
        // Attaching is done by hand here, so parent must be non-null whenever this flag is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MapSettingsMenuBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Each step assigns id before searching, so a break leaves id on the failing entry.
        // Getting through every step reaches the return with all 21 views in hand.
        missingId: {
            // Lookups run in the same order as the fields, so when several views are missing only
            // the first in this order is reported. For example, with btn_apply and tv_none both
            // absent, the message names btn_apply.
            id = R.id.area_card;
            MaterialCardView areaCard = ViewBindings.findChildViewById(rootView, id);
            if (areaCard == null) {
                break missingId;
            }

            id = R.id.btn_apply;
            MaterialButton btnApply = ViewBindings.findChildViewById(rootView, id);
            if (btnApply == null) {
                break missingId;
            }

            id = R.id.btn_cancel;
            MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.cl_basemap;
            ConstraintLayout clBasemap = ViewBindings.findChildViewById(rootView, id);
            if (clBasemap == null) {
                break missingId;
            }

            id = R.id.cl_layers;
            ConstraintLayout clLayers = ViewBindings.findChildViewById(rootView, id);
            if (clLayers == null) {
                break missingId;
            }

            id = R.id.google_card;
            MaterialCardView googleCard = ViewBindings.findChildViewById(rootView, id);
            if (googleCard == null) {
                break missingId;
            }

            // The three image views are plain ImageView lookups, so any ImageView subclass under
            // these ids still matches.
            id = R.id.iv_area;
            ImageView ivArea = ViewBindings.findChildViewById(rootView, id);
            if (ivArea == null) {
                break missingId;
            }

            id = R.id.iv_line;
            ImageView ivLine = ViewBindings.findChildViewById(rootView, id);
            if (ivLine == null) {
                break missingId;
            }

            id = R.id.iv_point;
            ImageView ivPoint = ViewBindings.findChildViewById(rootView, id);
            if (ivPoint == null) {
                break missingId;
            }

            id = R.id.line_card;
            MaterialCardView lineCard = ViewBindings.findChildViewById(rootView, id);
            if (lineCard == null) {
                break missingId;
            }

            id = R.id.none_card;
            MaterialCardView noneCard = ViewBindings.findChildViewById(rootView, id);
            if (noneCard == null) {
                break missingId;
            }

            id = R.id.osm_card;
            MaterialCardView osmCard = ViewBindings.findChildViewById(rootView, id);
            if (osmCard == null) {
                break missingId;
            }

            id = R.id.point_card;
            MaterialCardView pointCard = ViewBindings.findChildViewById(rootView, id);
            if (pointCard == null) {
                break missingId;
            }

            id = R.id.satellite_card;
            MaterialCardView satelliteCard = ViewBindings.findChildViewById(rootView, id);
            if (satelliteCard == null) {
                break missingId;
            }

            id = R.id.spinner_line_area_label;
            // The generic result is cast on assignment, so a view of another class under
            // spinner_line_area_label fails with ClassCastException rather than the missing-view
            // error.
            MaterialSpinner spinnerLineAreaLabel = ViewBindings.findChildViewById(rootView, id);
            if (spinnerLineAreaLabel == null) {
                break missingId;
            }

            id = R.id.spinner_point_label;
            MaterialSpinner spinnerPointLabel = ViewBindings.findChildViewById(rootView, id);
            if (spinnerPointLabel == null) {
                break missingId;
            }

            id = R.id.tv_basemap;
            MaterialTextView tvBasemap = ViewBindings.findChildViewById(rootView, id);
            if (tvBasemap == null) {
                break missingId;
            }

            id = R.id.tv_google;
            TextView tvGoogle = ViewBindings.findChildViewById(rootView, id);
            if (tvGoogle == null) {
                break missingId;
            }

            id = R.id.tv_layers;
            TextView tvLayers = ViewBindings.findChildViewById(rootView, id);
            if (tvLayers == null) {
                break missingId;
            }

            id = R.id.tv_line;
            TextView tvLine = ViewBindings.findChildViewById(rootView, id);
            if (tvLine == null) {
                break missingId;
            }

            id = R.id.tv_none;
            TextView tvNone = ViewBindings.findChildViewById(rootView, id);
            if (tvNone == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only here, after all lookups. A root of another type
            // therefore passes every search and then fails with ClassCastException.
            return new MapSettingsMenuBinding((FrameLayout) rootView, areaCard, btnApply,
                    btnCancel, clBasemap, clLayers, googleCard, ivArea, ivLine, ivPoint, lineCard,
                    noneCard, osmCard, pointCard, satelliteCard, spinnerLineAreaLabel,
                    spinnerPointLabel, tvBasemap, tvGoogle, tvLayers, tvLine, tvNone);
        }
        // getResourceName turns the numeric id back into its full name. For example, a break at
        // tv_google gives a message ending in the package name followed by :id/tv_google.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
