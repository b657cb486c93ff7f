/*
 * Shows a grid of service names, each with an icon picked by exact name match. A tap on a cell
 * passes that name to the ServiceItems callback given at construction. Cells are recycled through
 * a ViewHolder stored in each view's tag. The ArrayAdapter base receives no items; the count and
 * the cell contents come from mServicesList instead.
 */
package io.ruto.highwaypoint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.ruto.highwaypoint.R;

import java.util.ArrayList;

public class ServicesGridAdapter extends ArrayAdapter<String> {
    /**
     * Kept by reference; getCount and the click handlers read it directly.
     */
    public ArrayList<String> mServicesList;
    public Context mContext;
    public ServiceItems mServiceItems;

    public ServicesGridAdapter(Context pContext, ArrayList<String> serviceList,
                               ServiceItems pServiceItems) {
        super(pContext, 0);
        mContext = pContext;
        mServicesList = serviceList;
        mServiceItems = pServiceItems;
    }

    @Override
    public int getCount() {
        return mServicesList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // Only a new cell is inflated and searched for its child views. A recycled cell reuses the
        // holder cached in its tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.services, null);

            LinearLayout mServiceLay = view.findViewById(R.id.service_lay);
            TextView mServiceName = view.findViewById(R.id.service_txt);
            ImageView mServiceImg = view.findViewById(R.id.service_img);

            holder = new ViewHolder(mServiceName, mServiceImg, mServiceLay);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The listener is reattached on every call, so a recycled cell reports the name at its
        // current position. The name is read from the list at the moment of the tap.
        holder.mServiceLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServiceItems.onServiceClick(mServicesList.get(position));  /* Service Name*/
            }
        });

        String string = mServicesList.get(position);
        // The match is exact and case-sensitive. Only "Hotel Booking", "Car Rental" and "Fuel" get
        // their own drawables; every other name gets the ATM filter drawable.
        switch (string) {
            case "Hotel Booking":
                Picasso.get().load(R.drawable.quickfilter_medicalstore).into(holder.mServiceImg);
                break;
            case "Car Rental":
                Picasso.get().load(R.drawable.quickfilter_tyre).into(holder.mServiceImg);
                break;
            case "Fuel":
                Picasso.get().load(R.drawable.quickfilter_fuel).into(holder.mServiceImg);
                break;
            default:
                Picasso.get().load(R.drawable.quickfilter_atm).into(holder.mServiceImg);

        }
        holder.mServiceName.setText(string);
        return view;
    }

    /**
     * Caches a cell's three child views so recycled cells skip the findViewById calls.
     */
    public class ViewHolder {
        public TextView mServiceName;
        public ImageView mServiceImg;
        public LinearLayout mServiceLay;

        public ViewHolder(TextView pServiceName, ImageView pServiceImg, LinearLayout pServiceLay) {
            mServiceName = pServiceName;
            mServiceImg = pServiceImg;
            mServiceLay = pServiceLay;
        }
    }

    /**
     * Receives the name of the tapped service as it appears in the list.
     */
    public interface ServiceItems {
        void onServiceClick(String serviceName);
    }
}
