/*
 * Shows one package's details: it inflates the package layout, fills the title, reference,
 * dimension and weight texts from the ApackageResponse given to the constructor, and loads a
 * thumbnail. onCreateView looks up the views first, then setUIComponents writes the data,
 * initializeListeners wires the back button and downloadThumbnail starts the image load. When the
 * package has custom parcel IDs, the inner ParcelIDAdapter lists each one as a title and ID row;
 * otherwise that section is hidden. The package is held only in a field set by the one-argument
 * constructor, so it must be non-null by the time the view is created.
 */
package com.torravan.courier.jobs.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.manager.FragmentX;
import com.torravan.common.model.job.ACustomParcelID;
import com.torravan.common.model.job.ApackageResponse;
import com.torravan.courier.R;
import com.torravan.courier.jobs.adapter.holders.JobPackageInfoHolder;

import java.util.ArrayList;

/**
 * Suppresses the lint check that objects to the non-default constructor below.
 */
@SuppressLint("ValidFragment")
public class PackageDetailFragment extends FragmentX
{

    private ImageButton backBtn;

    private ListView customParcelIDList;

    private TextView title;
    private TextView packageID, dimensionLabel, dimentionUnitsLabel, weightLabel;

    private ImageView packageThumb;

    /**
     * Source of every displayed value, read by setUIComponents and downloadThumbnail, so it must
     * be non-null before onCreateView runs; only the one-argument constructor assigns it.
     */
    private ApackageResponse jobPackage;

    public PackageDetailFragment()
    {
    }

    public PackageDetailFragment(ApackageResponse jobPackage)
    {
        this.jobPackage = jobPackage;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.job_package_view, container, false);

        // The view with id settings acts as the back button; setUIComponents switches its image
        // and initializeListeners gives it the click handler.
        backBtn = (ImageButton) v.findViewById(R.id.settings);

        packageThumb = (ImageView) v.findViewById(R.id.package_thumb);

        customParcelIDList = (ListView) v.findViewById(R.id.custom_parcel_id_list);

        title = (TextView) v.findViewById(R.id.title);
        packageID = (TextView) v.findViewById(R.id.package_name);
        dimensionLabel = (TextView) v.findViewById(R.id.dimension_label);
        dimentionUnitsLabel = (TextView) v.findViewById(R.id.dimension_unit_label);
        weightLabel = (TextView) v.findViewById(R.id.weight_label);


        // The fields above must be assigned first, because setUIComponents, initializeListeners
        // and downloadThumbnail all read them.
        setUIComponents(v);

        initializeListeners();

        downloadThumbnail();

        return v;
    }


    // INITIALIZE LISTENERS
    private void initializeListeners()
    {
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackButtonPressed();
            }
        });
    }


    private void setUIComponents(View v)
    {

        // These three views are needed only during setup, so they stay local instead of becoming
        // fields.
        ImageButton syncBtn = (ImageButton) v.findViewById(R.id.sync);
        TextView parcelListHeader = (TextView) v.findViewById(R.id.header_text);
        RelativeLayout packageIDContent = (RelativeLayout) v.findViewById(R.id.package_id_list_content);

        // INVISIBLE hides the sync button but keeps its space in the header layout.
        syncBtn.setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setImageResource(R.drawable.back);
        title.setText(jobPackage.name);

        packageID.setText(jobPackage.quickReference);


        dimensionLabel.setTextColor(Color.BLACK);
        dimentionUnitsLabel.setTextColor(Color.BLACK);
        weightLabel.setTextColor(Color.BLACK);

        // The format string receives width, height and length in that order, each passed through
        // getStringFromDouble.
        dimensionLabel.setText(getActivity().getResources().getString(R.string.dimension_colon,
                JobPackageInfoHolder.getStringFromDouble(jobPackage.dimensions.width),
                JobPackageInfoHolder.getStringFromDouble(jobPackage.dimensions.height),
                JobPackageInfoHolder.getStringFromDouble(jobPackage.dimensions.length)));
        dimentionUnitsLabel.setText(getActivity().getResources().getString(R.string.unit, jobPackage.dimensions.units));
        // Arguments follow the order the item_weight_colon format expects: item count,
        // weight.value, totalWeight.value, then the weight units.
        weightLabel.setText(getActivity().getString(R.string.item_weight_colon,
                jobPackage.items,
                JobPackageInfoHolder.getStringFromDouble(jobPackage.weight.value),
                JobPackageInfoHolder.getStringFromDouble(jobPackage.totalWeight.value),
                jobPackage.weight.units));


        // With no custom parcel IDs the whole section is removed from the layout (GONE) and no
        // adapter is attached; otherwise it gets a header and one row per entry.
        if (jobPackage.customParcelIds.isEmpty())
            packageIDContent.setVisibility(View.GONE);
        else
        {
            packageIDContent.setVisibility(View.VISIBLE);

            parcelListHeader.setText(getString(R.string.custom_properties));
            customParcelIDList.setAdapter(new ParcelIDAdapter(getActivity(), jobPackage.customParcelIds));
        }

    }

    private void downloadThumbnail()
    {
        // getDimension returns pixels as a float, and the cast truncates, so 72.75 becomes 72; the
        // same value is used as both width and height of the square thumbnail.
        int thumbSize = (int) getResources().getDimension(R.dimen.package_img_thumb_size);

        ImageLoader loader = new ImageLoader(getActivity(), thumbSize, thumbSize);
        // default_package_icn is passed to the loader along with the retina URL and the target
        // packageThumb view.
        loader.loadImage(jobPackage.retinaImageURLInString(), R.drawable.default_package_icn, packageThumb);
    }

    /**
     * Backs the ListView directly with the package's list, so each list position maps one to one
     * onto parcelIDList.
     */
    private class ParcelIDAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<ACustomParcelID> parcelIDList;

        public ParcelIDAdapter(Context context, ArrayList<ACustomParcelID> parcelIDList)
        {
            this.context = context;
            this.parcelIDList = parcelIDList;
        }

        @Override
        public int getCount()
        {
            return parcelIDList.size();
        }

        @Override
        public ACustomParcelID getItem(int position)
        {
            return parcelIDList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the row ID, since the entries carry no other ID used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A row is inflated only when the ListView has none to recycle; a reused row gets both
            // of its texts overwritten below, so it never keeps stale values.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.jd_custom_property_iview, parent, false);
            }

            ACustomParcelID parcelID = getItem(position);

            TextView title = (TextView) convertView.findViewById(R.id.key_text);
            TextView info = (TextView) convertView.findViewById(R.id.value_text);

            title.setText(parcelID.title);
            info.setText(parcelID.id);

            return convertView;
        }
    }
}
