/*
 * Shows a list of drawable resource ids as images in a RecyclerView, one image per row from the
 * handpicked_items layout. Tapping an image only logs its resource id.
 */
package io.ruto.highwaypoint.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.LogUtil;

import java.util.ArrayList;

public class HandPickedAdapter extends RecyclerView.Adapter<HandPickedAdapter.ViewHolder> {
    public static final String TAG = "HandPickedAdapter";
    public ArrayList<Integer> images;

    public HandPickedAdapter(ArrayList<Integer> images){
        this.images = images;
        }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.handpicked_items, parent, false);
        ViewHolder holder = new ViewHolder (view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each Integer is used directly as a drawable resource id, so the list must hold valid
        // ids.
        holder.handPickedImage.setImageResource (images.get(position));
        // The listener is set again on every bind and captures this bind's position, so it logs
        // the image the row currently shows.
        holder.handPickedImage.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                LogUtil.d (TAG, "image:"+ images.get (position)+ "imagepressed");
            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView handPickedImage;

        public ViewHolder(@NonNull View itemView) {
            super (itemView);
            handPickedImage = itemView.findViewById (R.id.HandpickedImages);

        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the list size; an empty list shows no rows.
        return images.size ();
    }
}
