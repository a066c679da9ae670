/*
 * Shows the receiver's current position as a list of text rows: geographic coordinates, projected
 * easting and northing, navigation mode, and horizontal and vertical RMS. onCreateView builds the
 * list and calls setupUI to create the rows. onStart registers with ApplicationManager for
 * callbacks and onStop unregisters. Each position update is formatted as degrees-minutes-seconds,
 * and its height is passed through AntHeightManager before display. When a StorageManager instance
 * exists, the point is also projected into that instance's spatial reference. The UTM zone row is
 * filled once, at setup.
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
import net.ralnetra.mapping.sdk.arc10.MapUtils;
import net.ralnetra.mapping.sdk.features.GeoPoint;
import net.ralnetra.raysurvey.R;
import net.ralnetra.raysurvey.bluetooth.OnIroPositionDataReceived;
import net.ralnetra.raysurvey.manager.AntHeightManager;
import net.ralnetra.raysurvey.manager.ApplicationManager;
import net.ralnetra.raysurvey.storage.StorageManager;
import net.ralnetra.raysurvey.utils.StringFormatUtils;

import ralnetra.com.irobluetoothconnector.messages.rtk.MsgRTK;
import ralnetra.com.irobluetoothconnector.messages.status.MsgBaseline;

public class FragmentPosition extends Fragment implements OnIroPositionDataReceived {

    private DataAdapter mAdapter;
    private ItemTextView itemLat;
    private ItemTextView itemLon;
    private ItemTextView itemH;
    private ItemTextView itemUtmZone;
    private ItemTextView itemEasting;
    private ItemTextView itemNorthing;
    private ItemTextView itemNav;
    private ItemTextView itemHRMS;
    private ItemTextView itemVRMS;

    /**
     * Read once in onCreateView and used for the height and RMS formatting.
     */
    private Locale locale;

    public FragmentPosition() {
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
        ApplicationManager.register(this);
        super.onStart();
    }
    @Override
    public void onStop() {
        ApplicationManager.unregister(this);
        super.onStop();
    }

    private void setupUI() {
        // Coordinate rows start at "0" and status rows start at "-" until the first update
        // arrives.
        itemLat = new ItemTextView(getString(R.string.latitude), "0", false, true, null);
        itemLon = new ItemTextView(getString(R.string.longitude), "0", false, true, null);
        itemH = new ItemTextView(getString(R.string.height), "0", false, true, null);
        // The zone row is created only when StorageManager has an instance. Its number comes from
        // the spatial reference at this moment and is not refreshed by later callbacks.
        if(StorageManager.getInstance() != null) {
            int utmZoneNumberById = (new MapUtils()).getUtmZoneNumberById(StorageManager.getInstance().getSpatialReference());
            itemUtmZone = new ItemTextView(getString(R.string.utm_zone), String.valueOf(utmZoneNumberById), false, true, null);
        }
        itemEasting = new ItemTextView(getString(R.string.easting), "0", false, true, null);
        itemNorthing = new ItemTextView(getString(R.string.northing), "0", false, true, null);
        itemNav = new ItemTextView(getString(R.string.nav_mode), "-", false, true, null);
        itemHRMS = new ItemTextView(getString(R.string.hrms), "-", false, true, null);
        itemVRMS = new ItemTextView(getString(R.string.vrms), "-", false, true, null);


        // The rows are added in display order: geographic block, projected block, then quality
        // block, with dividers between them.
        mAdapter.addItem(itemLat);
        mAdapter.addItem(itemLon);
        mAdapter.addItem(itemH);
        mAdapter.addItem(new ItemDivider());

        mAdapter.addItem(itemUtmZone);
        mAdapter.addItem(itemEasting);
        mAdapter.addItem(itemNorthing);
        mAdapter.addItem(new ItemDivider());

        mAdapter.addItem(itemNav);
        mAdapter.addItem(itemHRMS);
        mAdapter.addItem(itemVRMS);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPositionReceived(double latitude, double longitude, double height) {
        // Longitude goes first into GeoPoint. Index 0 of the formatted pair fills the latitude row
        // and index 1 fills the longitude row.
        String[] latLng = StringFormatUtils.formatAsDms(new GeoPoint(longitude, latitude));
        itemLat.setCaption(latLng[0]);
        itemLon.setCaption(latLng[1]);
        // The raw height goes through AntHeightManager.toGroundHeight first, and the result is
        // shown to three decimals in the fragment's locale.
        itemH.setCaption(String.format(locale, "%.3f", AntHeightManager.INSTANCE.toGroundHeight(height)));
        // Without a storage instance the projection is skipped, so easting and northing keep their
        // previous captions, which start as "0".
        if(StorageManager.getInstance() != null){
            // The projection takes longitude, then latitude, in the storage's spatial reference. X
            // of the result fills the easting row and Y fills the northing row.
            GeoPoint gp = (new MapUtils()).project(longitude, latitude, StorageManager.getInstance().getSpatialReference());
            double easting = gp.getX();
            double northing = gp.getY();
            itemEasting.setCaption(StringFormatUtils.getString(easting, 3));
            itemNorthing.setCaption(StringFormatUtils.getString(northing, 3));

        }
    }

    @Override
    public void onSatelliteStateReceived(int statPos, int statHeight, int correctionAge, int navMode, int maxSatCount, double zeroVal) {
        // StringFormatUtils.getNavMode turns the numeric mode into display text. The
        // notifyDataSetChanged that follows redraws every row, including captions changed by
        // position and sigma callbacks since the last redraw.
        itemNav.setCaption(StringFormatUtils.getNavMode(navMode));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The DOP, epoch, base, baseline and RTK callbacks are left empty on this screen.
     */
    @Override
    public void onDopInfoReceived(float pdop, float hdop, float vdop, float tdop) {
    }

    @Override
    public void onSmartAntennaEpochChanged(int epoch) {

    }

    @Override
    public void onSigmaDataReceived(float hrms, float vrms) {
        // Both values are shown to three decimals in the fragment's locale, so 0.0126f is shown as
        // 0.013.
        itemHRMS.setCaption(String.format(locale, "%.3f", hrms));
        itemVRMS.setCaption(String.format(locale, "%.3f", vrms));
    }

    @Override
    public void onBaseInfoReceived(double latitude, double longitude, double height) {

    }

    @Override
    public void onBaselineInfoReceived(MsgBaseline msgBaseline) {

    }

    @Override
    public void onRtkStatReceived(MsgRTK mrt) {

    }
}
