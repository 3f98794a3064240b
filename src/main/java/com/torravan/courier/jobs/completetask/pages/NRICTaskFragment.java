/*
 * Lets the driver attach a photo to an ATaskAttachNRIC task. The page shows the task's title and
 * description plus any photo already attached, and the change button has HomeActivity capture a
 * picture into IMG_NRIC.jpg in the cache. When onActivityResult reports request code 150 with
 * RESULT_OK, the file is resized, set on the task, redrawn in the thumbnail and reported with
 * notifyTaskUpdated. setTaskInfo has to run before onCreateView, since setupUIComponents reads
 * taskInfo.
 */
package com.torravan.courier.jobs.completetask.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.model.completetasks.ATask;
import com.torravan.common.model.completetasks.ATaskAttachNRIC;
import com.torravan.common.utility.ImageDownloader;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.verification.AccountVerificationActivity;

import java.io.File;

public class NRICTaskFragment extends TaskFragment
        implements AccountVerificationActivity.AccountVerificationActivityListener {

    /**
     * Set only when the task given to setTaskInfo is an ATaskAttachNRIC; when it is null, the
     * photo is neither shown nor stored.
     */
    private ATaskAttachNRIC nricTaskInfo;
    private TextView title, info;
    private Button changeImage;

    private ImageView nricImage;

    /**
     * Holds the file handed to the camera request until onActivityResult reads it back.
     */
    private File sourceImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nric_task_fragment, container, false);
        title = (TextView) rootView.findViewById(R.id.screen_title);
        info = (TextView) rootView.findViewById(R.id.screen_info);
        nricImage = (ImageView) rootView.findViewById(R.id.nric_thumbnail);
        changeImage = (Button) rootView.findViewById(R.id.change_pic);

        setupUIComponents();

        initializeListeners();
        return rootView;
    }

    @Override
    public void setTaskInfo(ATask taskInfo) {
        super.setTaskInfo(taskInfo);
        if (taskInfo instanceof ATaskAttachNRIC) {
            nricTaskInfo = (ATaskAttachNRIC) taskInfo;
        }
    }

    private void setupUIComponents() {
        title.setText(taskInfo.title);
        info.setText(taskInfo.description);
        updateNRICImage();
    }

    private void updateNRICImage() {
        if (nricTaskInfo != null) {
            // A task without an attached photo leaves the thumbnail as the layout defines it.
            File attachedFile = ((ATaskAttachNRIC) taskInfo).getAttachedPhoto();
            if (attachedFile != null) {
                nricImage.setImageBitmap(BitmapFactory.decodeFile(attachedFile.getAbsolutePath()));
            }
        }
    }

    private void initializeListeners() {
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }

        });
    }

    private void takePicture() {
        try {
            HomeActivity act = ((HomeActivity) getActivity());
            // Each capture writes to the same cache file name, replacing the earlier picture.
            // Exceptions, such as a host that is not a HomeActivity, are only logged, and then no
            // picture is requested.
            sourceImg = cache.getImageFile(act, "IMG_NRIC.jpg");
            act.requestTakePicture(sourceImg, this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(e.getMessage() + " At takePicture() of NRICTaskFragment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 150 with RESULT_OK is handled; a cancelled capture keeps the old
        // photo.
        if (requestCode == 150 && resultCode == Activity.RESULT_OK) {
            // Resizes the new picture in the cache before it is attached and displayed.
            ImageDownloader.aspectResizeImageOperation(getActivity(),
                    Uri.fromFile(sourceImg));
            if (nricTaskInfo != null) {
                nricTaskInfo.setAttachedPhoto(new File(sourceImg.getAbsolutePath()));
            }
            updateNRICImage();
            notifyTaskUpdated();
        }
    }


}
