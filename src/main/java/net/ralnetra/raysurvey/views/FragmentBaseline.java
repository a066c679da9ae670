/*
 * Shows base-station and baseline details as a list of labelled text rows. onCreateView builds the
 * list and calls setupUI, which creates the rows that the callbacks later write to. onStart
 * registers the fragment with ApplicationManager and onStop unregisters it, so callbacks are
 * expected only while the fragment is started. Three callbacks fill the rows: satellite state sets
 * the correction age, a baseline message sets the base ID, format and base coordinates, and RTK
 * status sets the baseline length and a multi-line status summary.
 */
package net.ralnetra.raysurvey.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import net.obnevik.ui.DataAdapter;
import net.obnevik.ui.items.ItemDivider;
import net.obnevik.ui.items.ItemTextView;
import net.ralnetra.mapping.sdk.features.GeoPoint;
import net.ralnetra.raysurvey.R;
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived;
import net.ralnetra.raysurvey.manager.ApplicationManager;
import net.ralnetra.raysurvey.utils.StringFormatUtils;

import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK;
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline;

public class FragmentBaseline extends Fragment implements OnIroPositionDataReceived {

    /**
     * Holds the row items. Each callback that changes a caption then calls notifyDataSetChanged on
     * it so the list redraws.
     */
    private DataAdapter mAdapter;
    private ItemTextView itemBaseLat;
    private ItemTextView itemBaseLon;
    private ItemTextView itemBaseH;
    private ItemTextView itemBaselineLength;
    private ItemTextView itemBaseID;
    private ItemTextView itemFormat;
    private ItemTextView itemRTK;
    private ItemTextView itemCorrectionAge;
    /**
     * Read once in onCreateView and used for every locale-aware number format in this fragment.
     */
    private Locale locale;

    public FragmentBaseline() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.default_list, container, false);
        mAdapter = new DataAdapter();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(mAdapter);

        locale = ApplicationManager.getLocale();

        setupUI();

        return view;
    }

    @Override
    public void onStart() {
        // Registration comes before super.onStart. The rows already exist at this point because
        // onCreateView runs earlier in the fragment lifecycle.
        ApplicationManager.register(this);
        super.onStart();
    }
    @Override
    public void onStop() {
        ApplicationManager.unregister(this);
        super.onStop();
    }

    /**
     * The position, DOP, epoch, sigma and base-info callbacks are left empty, so this screen
     * reacts only to satellite state, baseline and RTK messages.
     */
    @Override
    public void onPositionReceived(double latitude, double longitude, double height) {
    }

    private void setupUI() {
        // Every row starts with an empty caption and stays blank until the matching message
        // arrives.
        itemBaseLat = new ItemTextView(getString(R.string.base_latitude), "", false, true);
        itemBaseLon = new ItemTextView(getString(R.string.base_longitude), "", false, true);
        itemBaseH = new ItemTextView(getString(R.string.base_height), "", false, true);
        itemBaseID = new ItemTextView(getString(R.string.base_id), "", false, true);
        itemFormat = new ItemTextView(getString(R.string.stream_format), "", false, true);
        itemBaselineLength = new ItemTextView(getString(R.string.baseline_length), "", false, true);
        itemCorrectionAge = new ItemTextView(getString(R.string.age), "", false, true);
        itemRTK = new ItemTextView(getString(R.string.rtk_processing_status), "", false);

        // The order of these calls is the display order: link details, then base coordinates, then
        // the RTK block, with dividers between the groups.
        mAdapter.addItem(itemBaselineLength);
        mAdapter.addItem(itemBaseID);
        mAdapter.addItem(itemFormat);
        mAdapter.addItem(itemCorrectionAge);
        mAdapter.addItem(new ItemDivider());
        mAdapter.addItem(itemBaseLat);
        mAdapter.addItem(itemBaseLon);
        mAdapter.addItem(itemBaseH);
        mAdapter.addItem(new ItemDivider());
        mAdapter.addItem(itemRTK);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSatelliteStateReceived(int statPos, int statHeight, int correctionAge, int navMode, int maxSatCount, double zeroVal) {
        // Only the correction age is taken from the satellite state. It is shown as a plain
        // integer.
        itemCorrectionAge.setCaption(String.format(locale, "%d", correctionAge));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDopInfoReceived(float pdop, float hdop, float vdop, float tdop) {
    }

    @Override
    public void onSmartAntennaEpochChanged(int epoch) {

    }

    @Override
    public void onSigmaDataReceived(float hrms, float vrms) {
    }

    @Override
    public void onBaseInfoReceived(double latitude, double longitude, double height) {

    }

    @Override
    public void onBaselineInfoReceived(MsgBaseline msgBaseline) {

        // GeoPoint takes longitude first, then latitude. The formatted pair is read as latitude at
        // index 0 and longitude at index 1.
        GeoPoint g = new GeoPoint(msgBaseline.getLon(), msgBaseline.getLat());
        String[] latLon = StringFormatUtils.formatAsDms(g);
        itemFormat.setCaption(msgBaseline.getFormat());
        itemBaseID.setCaption(String.format(locale, "%d", msgBaseline.getBaseID()));
        itemBaseLat.setCaption(latLon[0]);
        itemBaseLon.setCaption(latLon[1]);
        // Base height is shown to three decimals, so 123.45678 is shown as 123.457, with the
        // decimal separator set by the locale.
        itemBaseH.setCaption(String.format(locale, "%.3f", msgBaseline.getHeight()));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRtkStatReceived(MsgRTK mrt) {
        // Baseline length is shown to two decimals, so 1234.567 is shown as 1234.57.
        itemBaselineLength.setCaption(String.format(locale, "%.2f", mrt.getDistance()));
        // The summary joins seven lines. The distance in its last line uses String.valueOf, so it
        // is unrounded and always uses a dot, unlike the locale-formatted length row.
        String s =     mrt.getSystemsUsed() + "\n" +  mrt.getSystemsNum() + "\n" +
                mrt.getSystemsSNR() + "\n" + "ACC stat:" +
                String.valueOf(mrt.getAccStat()) + "\n" +
                mrt.getCorrectionType() + "\n" +
                mrt.getNavModeName() + "\n" +
                "dis:" + String.valueOf(mrt.getDistance());

        itemRTK.setCaption(s);

        mAdapter.notifyDataSetChanged();
    }
}
