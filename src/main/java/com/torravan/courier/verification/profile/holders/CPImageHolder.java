/*
 * Shows one profile image field as a tappable row with a title, info text, a status icon and a
 * thumbnail. The constructor marks the row editable and derives verified from whether the field
 * has an image URL. renderView looks up the views, then attaches a click listener and fills the
 * row. Tapping the row hands the field to the IProfileFieldVisitor.
 */
package com.torravan.courier.verification.profile.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.user.profile.AProfileImageField;
import com.torravan.common.model.user.profile.IProfileFieldVisitor;
import com.torravan.common.utility.Log;
import com.torravan.courier.R;
import com.torravan.courier.jobs.adapter.holders.ViewHolder;

public class CPImageHolder extends ViewHolder {

    private AProfileImageField detail;
    private ImageLoader downloader;

    private Context context;
    private IProfileFieldVisitor visitor;

    private ImageView image, indicator, accessor;
    private TextView imageLbl, infoTxt;

    public CPImageHolder(Context context, AProfileImageField detail, IProfileFieldVisitor visitor) {

        this.detail = detail;
        this.context = context;
        this.visitor = visitor;

        // Verified means an image URL is present (non-empty). It is set here, and
        // updateDataInfo recomputes it on rebind.
        this.verified = detail.imageURL.length() > 0;
        this.editable = true;
    }

    @Override
    public int getLayout() {
        return R.layout.cp_image_iview;
    }

    @Override
    public void renderView(View v) {

        imageLbl = v.findViewById(R.id.image_label);
        infoTxt = v.findViewById(R.id.info_text);
        image = v.findViewById(R.id.image);
        indicator = v.findViewById(R.id.value_indicator);
        accessor = v.findViewById(R.id.accessor);

        if (detail != null){
            addListeners(v);
            updateDataInfo();
        }
    }

    @Override
    protected void updateDataInfo() {
        // Recomputed on every bind so the icon follows the current field: an empty imageURL gives
        // wrong_ico, and any non-empty one gives correct_ico.
        verified = detail.imageURL.length() > 0;
        int resIcon = verified ? R.drawable.correct_ico : R.drawable.wrong_ico;

        // INVISIBLE hides the accessor but keeps its space, so the row layout does not shift.
        accessor.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        indicator.setImageResource(resIcon);
        imageLbl.setText(detail.fieldTitle);
        infoTxt.setText(detail.fieldInfo);

        downloadThumbnail();
    }

    private void addListeners(View v){
        if (editable){
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hands this field to the visitor, which decides what editing the image means.
                    detail.visit(visitor);
                    Log.d("IC Image View Clicked ===>>>");
                }
            });
        }
    }

    private void downloadThumbnail(){

        // getDimension returns a float pixel size, and the cast truncates it. Passing the same
        // value for width and height requests a square thumbnail.
        int thumbSize = (int) context.getResources().getDimension(R.dimen.package_img_thumb_size);
        // A new loader is built on each bind, sized from the current resources.
        downloader = new ImageLoader(context, thumbSize, thumbSize);

        downloader.loadImage(detail.imageURL, detail.defaultImageRes, image);
    }
}
