/*
 * Shows a list of inventory items as parcel rows in a RecyclerView. The adapter keeps the caller's
 * list and one ImageLoader sized to the thumbnail dimension. On each bind it passes the context
 * and that loader to the static holder, so the holder needs no reference back to the adapter. The
 * holder finds its views once when it is created and fills them on every bind.
 */
package com.torravan.courier.tasksys.tasks.info.parcel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravan.common.lazyloader.ImageLoader;
import com.torravan.common.model.tasksys.tasks.AInventoryItem;
import com.torravan.courier.R;

import java.util.ArrayList;

public class ParcelListAdapter extends RecyclerView.Adapter<ParcelListAdapter.ParcelViewHolder>
{
    private Context context;
    /**
     * Kept by reference, so getItemCount and onBindViewHolder read the caller's list directly.
     */
    private ArrayList<AInventoryItem> items;
    private ImageLoader imageLoader;
    
    public ParcelListAdapter(Context context,ArrayList<AInventoryItem> items)
    {
        this.context = context;
        this.items = items;
        // getDimension returns pixels as a float and the cast truncates it. The same value is used
        // for width and height, so thumbnails are square.
        int thumbSize = (int) context.getResources().getDimension(R.dimen.package_img_thumb_size);
        this.imageLoader = new ImageLoader(context,thumbSize,thumbSize);
    }
    
    @Override
    public ParcelViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ts_view_parcel_pacakge, parent, false);
        return new ParcelViewHolder(v);
    }
    
    @Override
    public void onBindViewHolder(ParcelViewHolder holder, int position)
    {
        holder.bindContent(context,imageLoader,items.get(position));
    }
    
    @Override
    public int getItemCount()
    {
        return items.size();
    }
    
    public static class ParcelViewHolder extends RecyclerView.ViewHolder
    {
        TextView packageType;
        TextView packageQuickRef;
        TextView packageDim;
        TextView packageWeight;
        ImageView packageIcon;
        
        public ParcelViewHolder(View itemView)
        {
            super(itemView);
            packageType = (TextView)itemView.findViewById(R.id.package_type);
            packageQuickRef = (TextView)itemView.findViewById(R.id.package_quick_ref);
            packageDim = (TextView)itemView.findViewById(R.id.package_dimension);
            packageWeight = (TextView)itemView.findViewById(R.id.package_weight);
            packageIcon = (ImageView)itemView.findViewById(R.id.package_icon);
        }
        
        public void bindContent(Context context, ImageLoader imageLoader,AInventoryItem item)
        {
            packageQuickRef.setText(item.quickReferenceId);
            packageType.setText(item.description);
            // dimension and weight must be non-null, or these calls throw a NullPointerException.
            packageDim.setText(item.dimension.getFormattedDimension());
            packageWeight.setText(item.weight.getFormattedvalue());
            // The parcel drawable is passed to the loader as the default image together with the
            // item's URL.
            imageLoader.loadImage(item.imageUrl,R.drawable.ts_ic_parcel,packageIcon);
            // The background is set on every bind, so a recycled row gets the layer2 colour
            // whatever it showed before.
            itemView.setBackgroundColor(context.getResources().getColor(R.color.layer2));
        }
    }
}
