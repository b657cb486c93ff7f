/*
 * Shows MajorCities names in a grid and reports a tapped city's name, latitude and longitude
 * through the MajorCityAdapterItem callback. It extends ArrayAdapter but keeps its data in
 * cityNameList, which getCount and getView read. Rows are reused through a ViewHolder stored in
 * each view's tag.
 */
package io.ruto.highwaypoint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.ruto.highwaypoint.Model.MajorCities;
import io.ruto.highwaypoint.R;

import java.util.ArrayList;

public class MajorCitiesGridAdapter extends ArrayAdapter<MajorCities> {
    public interface MajorCityAdapterItem {
        void onAdapterItemClick(String cityName, double cityLatitude, double cityLongitude);
    }

    public Context context;
    public ArrayList<MajorCities> cityNameList;
    public MajorCityAdapterItem cityAdapter;

    public MajorCitiesGridAdapter(Context context, ArrayList<MajorCities> cityNameList, MajorCityAdapterItem cityGridAdapter) {
        // Resource 0 is passed because getView inflates its own layout; no items are handed to the
        // ArrayAdapter itself.
        super(context, 0);
        this.context = context;
        this.cityNameList = cityNameList;
        this.cityAdapter = cityGridAdapter;
    }

    @Override
    public int getCount() {
        return cityNameList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.major_cities, null);

            TextView cityName = convertView.findViewById(R.id.city_name);
            RelativeLayout cityLayout = convertView.findViewById(R.id.city_layout);

            convertView.setTag(new ViewHolder(cityName, cityLayout));
        }

        // The tag is set only when a row is first inflated, and both new and reused rows read it
        // back here.
        holder = (ViewHolder) convertView.getTag();

        holder.CityName.setText(cityNameList.get(position).getCityName());

        // The listener is replaced on each bind, so a reused cell reports the city at its current
        // position rather than the one it showed before.
        holder.CityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityAdapter.onAdapterItemClick(cityNameList.get(position).getCityName(), cityNameList.get(position).cityLatitude, cityNameList.get(position).cityLongitude);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public TextView CityName;
        public RelativeLayout CityLayout;

        public ViewHolder(TextView CityName, RelativeLayout CityLayout) {
            this.CityName = CityName;
            this.CityLayout = CityLayout;
        }

    }
}
