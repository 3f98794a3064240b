/*
 * Collects a recipient's typed name and drawn signature in a full-screen dialog and submits them
 * for the job action it was created with. The done buttons are enabled only once both a name and a
 * signature exist. Pressing either one validates both again before calling
 * jobAction.iJobActionVisit(this). The action then calls back a visit method. Only the complete
 * and signed-pickup visits do work: each saves the signature to a file and sends the request on a
 * new thread behind a progress dialog. The setters for prefilled name, image, title and hint are
 * read in onCreate, so they take effect only if called before the dialog is first shown.
 */
package com.torravan.courier.jobs.signature;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torravan.common.context.StaticContext;
import com.torravan.common.model.JQueryResults;
import com.torravan.common.model.job.AJobResponse;
import com.torravan.common.model.job.actions.AJobAction;
import com.torravan.common.model.job.actions.iJobVisitor;
import com.torravan.common.signature.SignatureView;
import com.torravan.common.utility.ImageDownloader;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.common.webservice.api.JobServices;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.jobs.actions.offline.OfflineActionRequestor;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.text.WordUtils;

public class JobSignatureDialog extends Dialog implements View.OnClickListener,SignatureView.SignatureViewListener,iJobVisitor {

    /**
     * Receives the outcome: onSignCancel after the back button closes the dialog, and onSignDone
     * with the server's updated job after a successful complete request. The signed-pickup path
     * calls neither.
     */
    public interface JobSignatureDialogListener{

        void onSignCancel();

        void onSignDone(AJobResponse signedJobResponse);
    }

    /*
     *
     * Private Members
     *
     * */

    private static final String IMAGE_FILE_NAME = "signatureImg.jpg";

	private Button clear;

	private TextView title;
    /**
     * Drawing surface. Its hasSignature result gates the done buttons and validation, and its
     * bitmap is what gets saved as the signature file.
     */
    private SignatureView signView;

    private Button doneBtn;
    private Button doneBtnBottom;
    private ImageButton backBtn;
    private EditText customerName;

    private Context context;
    private AJobResponse job;
    private AJobAction jobAction;
    /**
     * Passed to the signed-pickup request as the type of signature.
     */
    private String requestingScreenName;

    /**
     * Optional prefilled recipient name, shown with each word capitalised when the view is built.
     */
    private String sourceCustomerName;

    /**
     * Public and replaceable after construction. The complete-action success path calls it without
     * a null check, so it must be set whenever that action is used.
     */
    public  JobSignatureDialogListener delegate;
    private File sourceImageFile;
    private String screenTitle;
    private String custNameHint;

    /**
     * Set true on a successful request and false on a failure. It is written from the request
     * callbacks and not reset between attempts.
     */
    public boolean doneJobStatus;

    public JobSignatureDialog(Context context,
                              AJobResponse aJobResponse,
                              AJobAction jobAction,
                              String requestingScreenName,
                              JobSignatureDialogListener listener ){

        super( context , android.R.style.Theme_Translucent_NoTitleBar );

        this.context = context;
        this.job = aJobResponse;
        this.jobAction = jobAction;
        this.requestingScreenName = requestingScreenName;
        this.delegate = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature( Window.FEATURE_NO_TITLE );

        setContentView(R.layout.job_complete_view);

        // Load UI Components
        customerName = (EditText) findViewById(R.id.recipient_name);
        backBtn = (ImageButton) findViewById(R.id.back);
        doneBtn = (Button) findViewById(R.id.done);
        doneBtnBottom = (Button)findViewById( R.id.done_bottom );
        signView = (SignatureView) findViewById(R.id.sign_view);
        clear = (Button) findViewById(R.id.clear);
		title = (TextView) findViewById(R.id.title);

        setupUIComponents();
        initializeListeners();
        hideKeyboard();
    }

    private void setupUIComponents(){

		// Default title, replaced below when setScreenTitle supplied a value before onCreate.
		title.setText( context.getString( R.string.consignment) );

        if( sourceImageFile != null ){
            // Seeds the signature view with a previously saved image, if one was supplied.
            signView.setSourceBitmap( BitmapFactory.decodeFile( sourceImageFile.getAbsolutePath() ) );
        }
        // WordUtils.capitalize uppercases the first letter of each word, so "front desk" becomes
        // "Front Desk"; a null name stays null.
        customerName.setText( WordUtils.capitalize( sourceCustomerName ) );

        if(custNameHint != null){

            customerName.setHint( custNameHint );
        }

        if(screenTitle != null){

            title.setText( screenTitle );
        }


        // Both done buttons start disabled even with a prefilled name; only afterTextChanged or
        // endSignature can enable them.
        doneBtn.setEnabled( false );
        doneBtnBottom.setEnabled( false );
        backBtn.setVisibility( View.VISIBLE );
        doneBtn.setVisibility( View.VISIBLE );
    }

    public String getSourceCustomerName() {

        return sourceCustomerName;
    }

    public File getSourceImageFile() {

        return sourceImageFile;
    }

    public void setSourceCustomerName(String sourceCustomerName) {

        this.sourceCustomerName = sourceCustomerName;
    }

    public void setSourceImageFile(File sourceImageFile) {

        this.sourceImageFile = sourceImageFile;
    }

    public String getScreenTitle() {

        return screenTitle;
    }

    public String getCustomerNameHint() {

        return custNameHint;
    }

    public void setScreenTitle(String screenTitle) {

        this.screenTitle = screenTitle;
    }

    public void setCustomerNameHint( String custNameHint ) {

        this.custNameHint = custNameHint;
    }

    private void hideKeyboard(){

        // Keeps the soft keyboard from opening automatically when the dialog appears.
        this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN  );
    }

    /**
     * Returns null when nothing is drawn or the write fails. Otherwise the file holds the view's
     * bitmap encoded as PNG under the name signatureImg.jpg. Both visit methods pass this result
     * on without checking for null.
     */
    public File getSignatureImage(){

        File imageFile = null;

        if( signView.hasSignature() ){

            try {

                imageFile = ImageDownloader.getImageFile( context, IMAGE_FILE_NAME );

                // Saving image.
                Utils.saveImageToFile( signView.getBitmap(), Bitmap.CompressFormat.PNG, imageFile );
            }
            catch( IOException e ) {

                e.printStackTrace();
                Log.e( e.getMessage() + "At getSignatureImage() of JobSignatureDialog module." );
                // Discards the file reference so a failed save is reported to callers the same way
                // as no signature.
                imageFile = null;
            }
        }

        return imageFile;
    }

    public String getCustomerName(){

        return customerName.getText().toString();
    }

    private void initializeListeners(){

        clear.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d("Clear Listener ==>>> ");
                // Clear Image.
                signView.clear();
                // Clearing the drawing removes the signature, so done stays disabled until a new
                // signature ends.
                doneBtn.setEnabled( false );
                doneBtnBottom.setEnabled( false );
            }});

        customerName.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged( CharSequence sequence, int s, int b, int c ) {
            }

            @Override
            public void beforeTextChanged( CharSequence sequence, int s, int c, int i ) {
            }

            @Override
            public void afterTextChanged( Editable text ) {

                // Checks the raw length, so a name of only spaces enables the buttons.
                // validateName trims that name and still rejects it with an alert.
                if( (text.length() > 0 ) && signView.hasSignature()){

                    doneBtn.setEnabled( true );
                    doneBtnBottom.setEnabled( true );
                }
                else{

                    doneBtn.setEnabled( false );
                    doneBtnBottom.setEnabled( false );
                }
            }
        });

        backBtn.setOnClickListener( this );
        doneBtn.setOnClickListener( this );
        doneBtnBottom.setOnClickListener( this );
        // Lets startSignature and endSignature react to drawing on the pad.
        signView.setSignatureListener( this );
    }

    private void doneJobAction(){

        // The name is checked first; if it fails, the signature is not checked, so only one alert
        // is shown.
        if( validateName() && validateSignature() ){

            // Double dispatch: the action calls the visit method for its own type, and that method
            // decides whether anything is sent.
            jobAction.iJobActionVisit( this );
        }
    }

    private boolean validateName(){

        boolean status = customerName.getText().toString().trim().length() > 0;

        if( !status ){
        	Utils.alert( context, context.getString( R.string.invalid_name_msg ) );
        }

        return status;
    }

    private boolean validateSignature(){

        boolean status = signView.hasSignature();

        if( !status ){

        	Utils.alert( this.context , context.getString( R.string.invalid_signature_msg ) );
        }

        return status;
    }

    @Override
    public void onClick(View v) {

        // Only the back button cancels; either done button goes through validation and submission.
        if( v == backBtn ){

            // Dismisses before notifying, so the listener sees a closed dialog.
            dismiss();
            
            if( delegate != null ){
            	
            	delegate.onSignCancel();
            }
        }
        else{

            doneJobAction();
        }
    }

    @Override
    public void endSignature() {
        // Uses the trimmed name, unlike afterTextChanged, and only ever enables. An empty name
        // leaves the buttons as they were.
        if( customerName.getText().toString().trim().length() > 0 ){
            doneBtn.setEnabled( true );
            doneBtnBottom.setEnabled( true );
        }

    }

    @Override
    public void startSignature() {
        Log.d( "Start Signature" );
        Utils.SoftKeyboard(context, customerName, false);
    }

    /**
     * Action types other than complete and signed pickup are accepted but do nothing, so pressing
     * done for them sends nothing and leaves the dialog open.
     */
    @Override
    public void visitWithAssignAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithAssignNetworkAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithBoostAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithCancelAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithCompleteAction( AJobAction jobAction ){

        // Uses the untrimmed name text; the signature file may be null if saving failed.
        completeAction( customerName.getText().toString() , getSignatureImage() );
    }

    @Override
    public void visitWithForceCompleteAction( AJobAction jobAction ) {
    }

    @Override
    public void visitWithIgnoreAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithPickupAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithRevertPickupAction( AJobAction jobAction ){

    }

    @Override
    public void visitWithForcePickupAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithRejectAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithRedeliveryAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithRouteAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithSignedPickupAction( AJobAction jobAction ){

        // The requesting screen name is sent as the type of signature.
        pickupAction( jobAction , customerName.getText().toString(), requestingScreenName, getSignatureImage() );
    }

    @Override
    public void visitWithTakeAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithTakeOverAction( AJobAction jobAction ){
    }

    @Override
    public void visitWithMakePaymentAction( AJobAction jobAction ){
    }

    /*
     *
     * Service Calls.
     *
     * */

    /**
     * Updates the job status as complete.
     *
     * @param customerName
     *         a recipient name
     * @param signature
     *         a job signature
     */
    private void completeAction( final String customerName,
    		                     final File signature ){

        // Progress dialog created on the calling thread; the success, failure and forced-logout
        // callbacks each dismiss it.
        final ProgressDialog progress = Utils.getProgress( context,
                                                        context.getString( R.string.processing_job ) );

        Runnable backgroundRunnable = new Runnable(){

            @Override
            public void run(){

                // The service call runs on a separate thread so the UI thread is not blocked; the
                // callbacks decide when the dialog closes.
                JobServices jobService = new JobServices();

                boolean callStatus = jobService.doActionCompleteJob( context,
                											         job.id,
                											         customerName,
                											         signature,
                											         new JobServices.JobServiceListeners(){

                    @Override
                    public void onSuccess( AJobResponse jobResponse ) {

                        // On success the delegate receives the updated job before the progress
                        // dialog and this dialog are dismissed.
                        doneJobStatus = true;
                    	delegate.onSignDone( jobResponse );
                        progress.dismiss();
                        JobSignatureDialog.this.dismiss();
                    }

                     @Override
                    public void onSuccess( JQueryResults jobs ) {
                    }

                    @Override
                    public void onSuccess() {
                        // not used for this api hence keep it empty.
                    }

                    @Override
                    public void onFailure( Exception error ) {

                        doneJobStatus = false;
                        Log.e(error.getMessage() + " At completeAction(...) of JobSignatureDialog");
                        // A failure leaves this dialog open so the user can try again after the
                        // alert.
                        Utils.showAlertOnMainThread(context,error.getMessage());
                        progress.dismiss();
                    }

                    @Override
                    public void onForceLogout( Exception error ){

                        Log.e(error.getMessage() + " At completeAction(...) of JobSignatureDialog");
                        progress.dismiss();
                        // The context must be an Activity for the forced logout; this signature
                        // dialog is not dismissed here.
                        MainActivity.sendLogoutRequest( ( Activity )context, error );
                    }});

                // A false return from the call also dismisses the progress dialog, and the
                // signature dialog stays open.
                if( !callStatus ) progress.dismiss();
            }};

        Thread thread = new Thread( backgroundRunnable );
        thread.start();
    }

    private void pickupAction( final AJobAction jobAction,
    		                   final String customerName,
    		                   final String typeOfSignature,
    		                   final File jobSignatureImage ){

        final ProgressDialog progress = Utils.getProgress( context,
                												context.getString( R.string.processing_job ) );

        Runnable backgroundRunnable = new Runnable(){

            @Override
            public void run(){

                JobServices jobService = new JobServices();

                // On success this only closes the progress dialog and this dialog; unlike
                // completeAction, it does not notify the delegate.
                OfflineActionRequestor requestor = new OfflineActionRequestor( context, new OfflineActionRequestor.OfflineJobActionMapListener() {

                    @Override
                    public void onSuccess() {

                        doneJobStatus = true;
                        progress.dismiss();
                        JobSignatureDialog.this.dismiss();
                    }

                    @Override
                    public void onFailure( Exception error) {

                        doneJobStatus = false;
                        Log.e(error.getMessage() + " At pickupAction(...) of JobSignatureDialog");
                        Utils.showAlertOnMainThread(context,error.getMessage());
                        progress.dismiss();
                    }
                } );

                // Builds the signed-pickup request from the job id, name, signature type and
                // image, then hands it to the requestor with the job, the current user id and the
                // action.
                requestor.request(job, StaticContext.getUserId(), jobAction, jobService.getSignedPickupActionRequest(job.id, customerName, typeOfSignature, jobSignatureImage));
            }};

        Thread thread = new Thread( backgroundRunnable );
        thread.start();
	}

}
