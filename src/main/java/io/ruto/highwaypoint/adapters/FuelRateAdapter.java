/*
 * Binds a list of AlertDataModel fuel rows to a RecyclerView, one row per city with its petrol and
 * diesel prices. For each fuel, onBindViewHolder picks one of four displays from the increase and
 * decrease strings: a green "0.00" with a dot when both are zero, a red increase with an up arrow,
 * a green decrease with a down arrow, or nothing. Petrol and diesel run the same chain
 * independently. The ViewHolder looks up the nine views once per inflated row, so binding only
 * sets text, colours and images.
 */
package io.ruto.highwaypoint.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.ruto.highwaypoint.Model.AlertDataModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.LogUtil;

import java.util.ArrayList;

public class FuelRateAdapter extends RecyclerView.Adapter<FuelRateAdapter.ViewHolder> {
    public Context mContext;
    public ArrayList<AlertDataModel> mFuelDetails;
    public LayoutInflater inflater;

    public static final String TAG = "FuelRateAdapter";

    /**
     * Takes the layout inflater from the context's system service once; onCreateViewHolder reuses
     * it for every row.
     */
    public FuelRateAdapter(Context mContext, ArrayList<AlertDataModel> FuelDetails) {
        this.mContext = mContext;
        this.mFuelDetails = FuelDetails;

        // Get the layout inflater
        this.inflater = (LayoutInflater)
                this.mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return mFuelDetails.size();
    }

    @Override
    public void onBindViewHolder(FuelRateAdapter.ViewHolder holder, int position) {
        holder.cityName.setText (mFuelDetails.get (position).cities);
        // Prices are shown exactly as stored, with no number formatting.
        holder.petrolPrice.setText (mFuelDetails.get (position).pet_price);
        holder.dieselPrice.setText (mFuelDetails.get (position).die_price);

        // Increase and decrease are compared as strings, so only the exact forms "0" and "0.00"
        // count as zero; an increase of "0.0" takes the red increase branch and is shown as "0.0".
        String petrolPrice = mFuelDetails.get (position).pet_inc;
        String dieselPrice = mFuelDetails.get (position).die_inc;

        String petrolDecPrice = mFuelDetails.get (position).pet_dec;
        String dieselDecPrice = mFuelDetails.get (position).die_dec;

        // Both strings have equals called on them here, so pet_inc and pet_dec must be non-null
        // whenever a row is bound.
        if ((petrolPrice.equals ("0") || petrolPrice.equals ("0.00")) && (petrolDecPrice.equals ("0")
                || petrolDecPrice.equals ("0.00"))) {
            LogUtil.d (TAG, "Petrol Price is 0");
            holder.petrolDifference.setText ("  0.00");
            holder.petrolDifference.setTextColor (Color.parseColor ("#27ae60"));
            holder.petrolDifference.setVisibility (View.VISIBLE);
            // changing image to green dot for petrol
            holder.petrolSign.setBackgroundResource (R.drawable.green_dot);
            holder.petrolRupee.setBackgroundResource (R.drawable.greenrrupee);
        } else if (!petrolPrice.equals ("") && !petrolPrice.equals ("0") && !petrolPrice.equals ("0.00")) {
            //Display the increased price in red color
            LogUtil.d (TAG, "Petrol Price increased");
            // Reached when the increase is a non-empty, non-zero string; e.g. inc "2.10" with dec
            // "0" fails the first test because inc is not zero, and lands here, showing "2.10" in
            // red.
            holder.petrolDifference.setText (petrolPrice);
            holder.petrolDifference.setTextColor (Color.parseColor ("#C1272D"));
            holder.petrolDifference.setVisibility (View.VISIBLE);

            holder.petrolSign.setBackgroundResource (R.drawable.up);
            holder.petrolRupee.setBackgroundResource (R.drawable.redrupee);
        } else if (petrolDecPrice != null && !petrolDecPrice.equals ("") && !petrolDecPrice.equals ("0")) {
            //Display the decreased price in green color
            LogUtil.d (TAG, "Petrol Price decreased");
            // Reached only when the increase is empty or zero and the pair is not both zero; e.g.
            // inc "" with dec "1.50", or inc "0" with dec "1.50", shows "1.50" in green with a
            // down arrow.
            holder.petrolDifference.setText (petrolDecPrice);
            holder.petrolDifference.setTextColor (Color.parseColor ("#27ae60"));
            holder.petrolDifference.setVisibility (View.VISIBLE);

            holder.petrolSign.setBackgroundResource (R.drawable.down);
            holder.petrolRupee.setBackgroundResource (R.drawable.greenrrupee);
        } else {
            //Hide TextView
            holder.petrolDifference.setVisibility (View.GONE);
            // Resource 0 clears the backgrounds, so a recycled row does not keep the arrow and
            // rupee images of a city bound earlier.
            holder.petrolSign.setBackgroundResource (0);
            holder.petrolRupee.setBackgroundResource (0);
        }

        // Same four-way choice as for petrol, using die_inc and die_dec, with the same requirement
        // that both be non-null.
        if ((dieselPrice.equals ("0") || dieselPrice.equals ("0.00")) && (dieselDecPrice.equals ("0")
                || dieselDecPrice.equals ("0.00"))) {
            LogUtil.d (TAG, "Diesel Price is 0");
            holder.dieselDifference.setText ("  0.00");
            holder.dieselDifference.setTextColor (Color.parseColor ("#27ae60"));
            holder.dieselDifference.setVisibility (View.VISIBLE);

            holder.dieselSign.setBackgroundResource (R.drawable.green_dot);
            holder.dieselRupee.setBackgroundResource (R.drawable.greenrrupee);
        } else if (!dieselPrice.equals ("") && !dieselPrice.equals ("0") && !dieselPrice.equals ("0.00")) {
            //Display the increased price in red color
            LogUtil.d (TAG, "Diesel Price increased");
            holder.dieselDifference.setText (dieselPrice);
            holder.dieselDifference.setTextColor (Color.parseColor ("#C1272D"));
            holder.dieselDifference.setVisibility (View.VISIBLE);

            holder.dieselSign.setBackgroundResource (R.drawable.up);
            holder.dieselRupee.setBackgroundResource (R.drawable.redrupee);
        } else if (dieselDecPrice != null && !dieselDecPrice.equals ("") && !dieselDecPrice.equals ("0")) {
            //Display the decreased price in green color
            LogUtil.d (TAG, "Diesel Price decreased");
            holder.dieselDifference.setText (dieselDecPrice);
            holder.dieselDifference.setTextColor (Color.parseColor ("#27ae60"));
            holder.dieselDifference.setVisibility (View.VISIBLE);

            holder.dieselSign.setBackgroundResource (R.drawable.down);
            holder.dieselRupee.setBackgroundResource (R.drawable.greenrrupee);
        } else {
            //Hide TextView
            holder.dieselDifference.setVisibility (View.GONE);
            holder.dieselSign.setBackgroundResource (0);
            holder.dieselRupee.setBackgroundResource (0);
        }
    }

    @Override
    public FuelRateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = inflater.inflate (R.layout.fuel_list, parent, false);

        return new ViewHolder (view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView cityName;
        public TextView petrolPrice;
        public TextView dieselPrice;
        public TextView petrolDifference;
        public TextView dieselDifference;
        public ImageView petrolSign;
        public ImageView petrolRupee;
        public ImageView dieselRupee;
        public ImageView dieselSign;


        public ViewHolder(View itemView) {
            super (itemView);

            cityName = (TextView) itemView.findViewById (R.id.city_name);
            petrolPrice = (TextView) itemView.findViewById (R.id.petrol_price);
            dieselPrice = (TextView) itemView.findViewById (R.id.diesel_price);
            petrolDifference = (TextView) itemView.findViewById (R.id.difference_petrol);
            dieselDifference = (TextView) itemView.findViewById (R.id.difference_diesel);
            // d_sign and p_sign carry the arrow or dot, while rupee and rupee2 carry the coloured
            // currency icon for petrol and diesel respectively.
            dieselSign = (ImageView) itemView.findViewById (R.id.d_sign);
            petrolSign = (ImageView) itemView.findViewById (R.id.p_sign);
            petrolRupee = (ImageView) itemView.findViewById (R.id.rupee);
            dieselRupee = (ImageView) itemView.findViewById (R.id.rupee2);
        }
    }
}
