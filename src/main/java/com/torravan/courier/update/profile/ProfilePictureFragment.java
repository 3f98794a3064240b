/*
 * Shows the logged-in user's name and rounded profile picture, and starts a picture change through
 * AProfileFieldActionMap with this fragment as its delegate. The action map calls back here to ask
 * the host HomeActivity for a camera or gallery picture, and reports the new user detail through
 * profileUpdated. That detail is stored in StaticContext and the image is refreshed on the UI
 * thread. The image is also reloaded from StaticContext on every resume.
 */
package com.torravan.courier.update.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.context.StaticContext;
import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.user.AUserDetail;
import com.torravan.common.model.user.AUserLocale;
import com.torravan.common.model.user.profile.edit.EditPicUIControl;
import com.torravan.common.utility.Log;
import com.torravan.courier.MainActivity;
import com.torravan.courier.R;
import com.torravan.courier.home.HomeActivity;
import com.torravan.courier.verification.profile.actions.AProfileFieldActionMap;

import java.io.File;
import java.util.Date;

public class ProfilePictureFragment extends ProfileBaseFragment implements AProfileFieldActionMap.AProfileFieldActionMapDelegate {

  public com.torravan.common.model.user.profile.edit.EditPicUIControl control;
  private TextView titleTxt, userName;
  private ImageButton settingBtn;
  private ImageView userImage;
  private Button changePicture;

  @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View rootView = inflater.inflate(R.layout.fragment_profile_picture, container, false);

    settingBtn = rootView.findViewById(R.id.settings);
    titleTxt = rootView.findViewById(R.id.title);
    userName = rootView.findViewById(R.id.user_name);
    userImage = rootView.findViewById(R.id.user_thumbnail);
    changePicture = rootView.findViewById(R.id.change_pic);

    setupUIComponent(rootView);
    setupListener();
    return rootView;
  }

  @Override public void onResume () {
    super.onResume();
    // Reloading on each resume shows a picture changed while another screen was in front, such as
    // the camera or gallery; a null detail leaves the image as it is.
    updateUserImage(StaticContext.getLoggedInUserDetail());
  }

  private void setupUIComponent (View rootView) {
    ImageButton syncBtn = rootView.findViewById(R.id.sync);

    settingBtn.setImageResource(R.drawable.back);
    settingBtn.setVisibility(View.VISIBLE);
    syncBtn.setVisibility(View.INVISIBLE);
    titleTxt.setText(control.title);

    // The name is set only here, while the image is refreshed on resume and after a profile
    // update.
    AUserDetail detail = StaticContext.getLoggedInUserDetail();
    if (detail != null) {
      userName.setText(detail.getCompleteName());
    }
  }

  private void setupListener () {
    settingBtn.setOnClickListener(backListener);
    changePicture.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick (View v) {
        changePictureOperation();
      }
    });
  }

  private void changePictureOperation () {
    // Registering as delegate routes the action map's results to profileUpdated, logoutRequest and
    // the camera and gallery requests below.
    AProfileFieldActionMap actionMap = new AProfileFieldActionMap(getActivity(), rootFragment);
    actionMap.delegate = this;
    actionMap.updateProfileImage("ProfileImage");
  }

  private void updateUserImage (AUserDetail detail) {
    if (detail != null) {
      // getDimension returns pixels as a float, and the cast truncates them.
      int thumbWidth = (int) (ProfilePictureFragment.this.getResources().getDimension(R.dimen.edit_profile_pic_width));
      int thumbHeight = (int) (ProfilePictureFragment.this.getResources().getDimension(R.dimen.edit_profile_pic_height));

      ImageLoader loader = new ImageLoader(getActivity(), thumbWidth, thumbHeight, ImageLoader.TransformationType.RoundedCorner);
      // driver_default is passed to the loader as the default drawable.
      loader.loadImage(detail.profileImage, R.drawable.driver_default, userImage);
    }
  }

  @Override public void profileUpdated (final AUserDetail userDetail) {
    // The activity is captured before saving so the listener uses this reference later; it is
    // null-checked before use.
    final HomeActivity activity = (HomeActivity) getActivity();
    StaticContext.setLoggedInUserDetail(userDetail, new StaticContext.AUserDetailChangeListener() {
      @Override public boolean onTimestampUpdated (Date updatedTime) {
        return false;
      }

      @Override public boolean onLocaleUpdated (AUserLocale locale) {
        // A locale change resets the app locale for the host activity.
        MainActivity.resetLocale(ProfilePictureFragment.this.getActivity(), locale);
        return true;
      }

      @Override public void onNothingChanged () {
        if (activity != null) {
          // The refresh is posted with runOnUiThread so the views are touched on the UI thread.
          activity.runOnUiThread(new Runnable() {
            @Override public void run () {
              updateUserImage(userDetail); //need to update whenever profile is updated

              //Updating profile image of all places
              activity.updateSliderThumbRequest();
            }
          });
        }
      }
    });
  }

  @Override public void logoutRequest (Exception error) {
    Log.e(error.getMessage() + " At AProfileFieldMap of ProfilePictureFragment Class");
    MainActivity.sendLogoutRequest(getActivity(), error);
  }

  @Override public void requestCameraPicture (File photoFile, AProfileFieldActionMap map) {
    // Both picture requests cast the host to HomeActivity, so any other host throws
    // ClassCastException; the map is handed on to receive the result.
    HomeActivity act = (HomeActivity) getActivity();
    act.requestTakePicture(photoFile, map);
  }

  @Override public void requestGalleryPicture (AProfileFieldActionMap map) {
    HomeActivity act = (HomeActivity) getActivity();
    act.requestPicFromGallery(map);
  }
}
