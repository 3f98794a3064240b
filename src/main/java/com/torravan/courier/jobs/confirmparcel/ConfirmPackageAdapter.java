/*
 * Shows a job's packages as list rows, each with its quick reference and name, and sends info taps
 * to the abstract onInfoClickListener. In confirmation mode it keeps one checked flag per
 * position. A row tap toggles that row's check box, and the check box listener writes the new
 * state into the flags, which allItemsChecked reads. In information mode the check box is hidden,
 * no flags are kept, and a tap anywhere on the row opens the package's info.
 */
package com.torravan.courier.jobs.confirmparcel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torravan.common.model.job.ApackageResponse;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;

import java.util.ArrayList;

public abstract class ConfirmPackageAdapter extends BaseAdapter
{
    private Context context;
    private ConfirmPackageType type;
    private ArrayList<ApackageResponse> packages;
    /**
     * Runs parallel to packages by position in confirmation mode and is empty in information mode;
     * it is sized once at construction, so packages added to the list later have no flag.
     */
    private ArrayList<Boolean> checkStatus;
    private CompoundButton.OnCheckedChangeListener checkListener;
    private View.OnClickListener infoBtnListener;
    private View.OnClickListener rowListener;

    public ConfirmPackageAdapter(Context context, ArrayList<ApackageResponse> packages, ConfirmPackageType type) {
        this.context = context;
        this.type = type;
        this.packages = packages;
        // Must run after type and packages are assigned, since it reads both.
        initializeCheckStatus();
        initializeListener();
    }

    @Override public int getCount() {
        return packages.size();
    }

    @Override public Object getItem(int position) {
        return packages.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.confirm_package_row_view, parent, false);
        }

        CheckBox packageCheck = (CheckBox) convertView.findViewById(R.id.package_check);
        TextView packageID = (TextView) convertView.findViewById(R.id.package_id);
        TextView packageName = (TextView) convertView.findViewById(R.id.package_name);
        ImageButton packageBtn = (ImageButton) convertView.findViewById(R.id.package_info);
        ApackageResponse packageInfo = packages.get(position);
        packageID.setText(packageInfo.quickReference);
        packageName.setText(packageInfo.name);
        if (this.type == ConfirmPackageType.confirmation) {
            // Clears the listener first. A recycled view's check box still carries the previous
            // row's position tag, so setChecked would otherwise overwrite that other row's flag.
            packageCheck.setOnCheckedChangeListener(null);
            packageCheck.setChecked(checkStatus.get(position));
            // The position tags let the shared listeners find which package or flag a view belongs
            // to.
            packageBtn.setTag(position);
            packageBtn.setOnClickListener(infoBtnListener);
            // Tapping the row toggles its check box
            convertView.setTag(packageCheck);
            convertView.setOnClickListener(rowListener);
            packageCheck.setTag(position);
            packageCheck.setOnCheckedChangeListener(checkListener);
        } else {
            // In information mode the row tag is the position, which infoBtnListener reads for row
            // taps.
            convertView.setTag(position);
            convertView.setOnClickListener(infoBtnListener);
            // The info button is made non-clickable; the row's own listener opens the details
            // instead.
            packageBtn.setClickable(false);
            packageCheck.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void initializeCheckStatus() {
        checkStatus = new ArrayList<>();
        if (type == ConfirmPackageType.confirmation) {
            // Every package starts unchecked, so the user must tick each one before
            // allItemsChecked can return true.
            for (int i = 0; i < packages.size(); i++) {
                checkStatus.add(false);
            }
        }
    }

    public abstract void onInfoClickListener(ApackageResponse packageInfo);

    public void initializeListener() {
        checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Integer position = (Integer) buttonView.getTag();
                Log.d("Checked Changed old = " + checkStatus.get(position) + " New " + isChecked);
                checkStatus.set(position, isChecked);
            }
        };

        infoBtnListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                // Only non-negative positions open info; any position set in getView passes.
                if (position >= 0)
                    onInfoClickListener(packages.get(position));
            }
        };

        rowListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Toggling goes through setChecked, which fires checkListener, so the flag list
                // stays in step with the box.
                CheckBox packageCheck = (CheckBox) v.getTag();
                packageCheck.setChecked(!packageCheck.isChecked());
            }
        };
    }

    /**
     * Stops at the first false flag, so [true, false, true] gives false. An empty flag list gives
     * true, which happens with no packages or in information mode.
     */
    public boolean allItemsChecked() {
        boolean returnStatus = true;
        for (Boolean status : checkStatus) {
            if (!status) {
                returnStatus = false;
                break;
            }
        }
        return returnStatus;
    }

    public enum ConfirmPackageType
    { confirmation, information}
}
