/*
 * Shows a full-screen dialog that previews a captured photo of the recipient and lets the user
 * cancel or retake it. When the dialog opens with no decodable image at sourceImg, it starts the
 * camera at once and hides the footer buttons. Taking a picture hands a fresh file and this dialog
 * to the hosting HomeActivity, which later calls onActivityResult. That method reports the outcome
 * to the listener and always closes the dialog.
 */
package com.torravan.courier.jobs.signature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torravan.common.utility.ImageDownloader;
import com.torravan.common.utility.Utils;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.verification.AccountVerificationActivity;

import java.io.File;
import java.io.IOException;

public class JobPictureDialog extends Dialog implements
        AccountVerificationActivity.AccountVerificationActivityListener{

    /*
     *
     * Private Members
     *
     * */

    private static final String IMAGE_FILE_NAME = "recipientImg.jpg";
    /**
     * Request code that onActivityResult must receive, together with RESULT_OK, for the file to
     * count as a new picture.
     */
    private static final int TAKE_PICTURE_REQUEST = 150;
    private Button cancel;
    private Button retake;
    private RelativeLayout footerLayout;
    private ImageView viewer;
    private JobPictureDialogListener listener;
    private Context context;
    /**
     * The image currently shown. Each takePicture call replaces it with a newly obtained file, so
     * onActivityResult reports the file requested last.
     */
    private File sourceImg;


    /**
     * Constructor of the JobPictureDialog class.
     *
     * @param listenerParam
     *         the JobPictureDialog listener to be invoked when an event occurs
     * @param sourceImg
     *         the initial File source image
     */
    public JobPictureDialog( Context context, JobPictureDialogListener listenerParam , File sourceImg ) {

        super( context, android.R.style.Theme_Translucent_NoTitleBar );

        // Assign Listener
        listener = listenerParam;
        this.context = context;
        this.sourceImg = sourceImg;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        // Removes the title bar.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.job_picture_dialog );

        // Load UI components.
        cancel          = ( Button )findViewById( R.id.cancel );
        retake          = ( Button )findViewById( R.id.retake );
        viewer          = ( ImageView )findViewById( R.id.viewer );
        footerLayout    = ( RelativeLayout )findViewById( R.id.footer_layout );

        setupUIComponents();
        initializeListeners();

    }

    private void setupUIComponents(){

        // decodeFile yields null when the file is missing or is not a readable image, which
        // selects the capture branch below.
        Bitmap sourceBitmap = BitmapFactory.decodeFile( sourceImg.getAbsolutePath() );

        if( sourceBitmap != null ){

            viewer.setImageBitmap( sourceBitmap );
            footerLayout.setVisibility( View.VISIBLE );
        }
        else{

            // With nothing to preview, the camera is requested straight away and the cancel and
            // retake footer is hidden.
            takePicture();
            footerLayout.setVisibility( View.GONE );
        }
    }

    private void initializeListeners(){

        cancel.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                dismiss();
            }
        } );

        retake.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View view ) {

                takePicture();
            }
        } );
    }

    public interface JobPictureDialogListener{

        /**
         * To be triggered whenever there is a new picture.
         */
        void onPictureChanged( File newPicture );

        /**
         * To be triggered whenever there is an error in taking a picture.
         */
        void onPictureTakeError();
    }

    private void takePicture(){

        try {

            // The context must be a HomeActivity; any other context throws ClassCastException,
            // which the IOException handler below does not catch.
            HomeActivity act = ( HomeActivity )context;
            sourceImg = ImageDownloader.getImageFile( context, IMAGE_FILE_NAME );
            // Passes this dialog as the result listener so the activity can route the camera
            // result back to onActivityResult.
            act.requestTakePicture( sourceImg, this );
        }
        catch( IOException exc ) {

            exc.printStackTrace();
            Utils.showToast( context, "Error in creating File. Please try again.", 0 );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent result ) {

        // Both checks must pass; a cancelled capture or a different request code falls to the
        // error branch.
        if( ( requestCode == TAKE_PICTURE_REQUEST ) && ( resultCode == Activity.RESULT_OK ) ) {

            // The saved photo goes through the resize helper before the listener sees the file.
            ImageDownloader.aspectResizeImageOperation( context, Uri.fromFile( sourceImg ) );

            if( listener != null )
                listener.onPictureChanged( sourceImg );
        }
        else {

            if(listener != null)
                listener.onPictureTakeError();
        }

        // Runs on success and failure alike, so the dialog never stays open after a capture
        // result.
        dismiss();
    }
}
