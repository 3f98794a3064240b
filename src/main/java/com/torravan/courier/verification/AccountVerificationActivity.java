package com.torravan.courier.verification;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.torravan.common.constants.Constants;
import com.torravan.common.context.StaticContext;
import com.torravan.common.manager.ApplicationManager;
import com.torravan.common.manager.FragmentActivityManager;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.permission.PermissionRequestor;
import com.torravan.common.soundcloud.crop.Crop;
import com.torravan.common.utility.Log;
import com.torravan.common.utility.Utils;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.verification.profile.CourierDetailFragment;
import com.torravan.courier.verification.review.AccountReviewFragment;

import java.io.File;

/**
 * Account verification gate started by MainActivity. An incomplete profile (required fields
 * missing) shows CourierDetailFragment; a complete profile that still carries warnings is under
 * review and shows AccountReviewFragment. It answers MainActivity through the ACTIVITY_RESULT
 * extra: 1101 verified (or no profile: start again from the profile), 1105 recreated, 1102 logout
 * (sent by MainActivity), 1104 closed with Back (sent by the base class).
 */
public class AccountVerificationActivity extends FragmentActivityManager implements AVBaseFragment.AVBaseFragmentListener {

    public interface AccountVerificationActivityListener {
        public void onActivityResult(int requestCode, int resultCode, Intent result);
    }

    private AccountVerificationActivityListener profileFieldListener;
    private Handler handler;

    /**
     * Verified when every required profile field is present and the server reports no warnings.
     * A null detail means the logged-in user.
     */
    public static boolean isAcccountVerified(AUserDetail userDetail) {
        if (userDetail == null) {
            userDetail = StaticContext.getLoggedInUserDetail();
        }
        return userDetail != null && userDetail.userProfile != null
                && userDetail.userProfile.verified && !userDetail.userProfile.hasWarnings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Like HomeActivity, old fragments are never restored: the screens only set up on a fresh
        // create, so a recreated activity hands 1105 back instead.
        super.onCreate(null);
        handler = new Handler();
        if (savedInstanceState == null) {
            showVerificationStep();
        } else {
            finishWithResult(Constants.RESULT_RESTART);
        }
    }

    /**
     * Picks the screen for the logged-in user's current state, or leaves when nothing is left to
     * verify.
     */
    private void showVerificationStep() {
        AUserDetail userDetail = StaticContext.getLoggedInUserDetail();
        if (userDetail == null || userDetail.isEmpty() || userDetail.userProfile == null) {
            finishWithResult(Constants.RESULT_NONE);
        } else if (isAcccountVerified(userDetail)) {
            finishWithResult(Constants.RESULT_NONE);
        } else if (!userDetail.userProfile.verified) {
            showFragment(new CourierDetailFragment());
        } else {
            showFragment(new AccountReviewFragment());
        }
    }

    private void showFragment(AVBaseFragment fragment) {
        if (isFinishing()) {
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // A refresh that changes nothing keeps the review screen and only says so.
        if (current != null && current.getClass() == fragment.getClass()) {
            if (current instanceof AccountReviewFragment) {
                Utils.showToast(this, getString(R.string.account_under_review_msg), Toast.LENGTH_LONG);
            }
            return;
        }
        fragment.listener = this;
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    private void finishWithResult(int result) {
        Intent data = new Intent();
        data.putExtra(Constants.ResultKeys.ACTIVITY_RESULT.toString(), result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Posted, because it arrives from worker threads and from inside a fragment's view creation.
     */
    @Override
    public void onSuccessEvent() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showVerificationStep();
            }
        });
    }

    /**
     * A null error is a logout the user asked for. MainActivity signs out on the server and then
     * finishes this activity with 1102.
     */
    @Override
    public void onLogoutEvent(Exception error) {
        Log.d("Logout from AccountVerificationActivity ==>> " + (error != null ? error.getMessage() : null));
        MainActivity.sendLogoutRequest(this, error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        Log.d("Request Code ===>>> " + requestCode + " Result Code ===>>> " + resultCode);
        // Camera (150), gallery (Crop.REQUEST_PICK) and crop (Crop.REQUEST_CROP) results go to
        // whoever asked for the picture.
        if (profileFieldListener != null) {
            profileFieldListener.onActivityResult(requestCode, resultCode, result);
        }
    }

    public void requestPicFromGallery(AccountVerificationActivityListener listener) {
        profileFieldListener = listener;
        Crop.pickImage(this);
    }

    /**
     * Request code 150 is used both for the camera permission and the capture intent. A denial is
     * reported to the listener as a cancelled 150 result.
     */
    public void requestTakePicture(final File photoFile, final AccountVerificationActivityListener listener) {

        new PermissionRequestor(new PermissionRequestor.PermissionRequestorListener() {

            @Override
            public void onPermissionGranted() {
                profileFieldListener = listener;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    if (photoFile != null) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    }
                    startActivityForResult(takePictureIntent, 150);
                    ApplicationManager.getInstacne().setExternalAppReq(true);
                }
            }

            @Override
            public void onPermissionDenied() {
                if (listener != null) {
                    listener.onActivityResult(150, RESULT_CANCELED, null);
                }
            }

        }, getString(R.string.camera_permission_info), 150, Manifest.permission.CAMERA).request(this);
    }
}
