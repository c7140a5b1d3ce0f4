/*
 * Draws the ride list from a list of ActivitiesBean objects that it reads but never changes.
 * getView parses the ride's text fields on each call, formats the start date in 12- or 24-hour
 * style through ChangeToHour, and converts metres and m/s into the chosen unit. The month header
 * comes from comparing each row's month with the row above, so rides of one month must be adjacent
 * in the list to share a single header.
 */
package com.zalrenia.glyboardcorse.sports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.utils.ChangeToHour;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per ride: start date, distance, duration and top speed in the unit of the "unit" pref.
 * The first ride of each month also shows the month as a group header.
 */
public class MyListViewAdapters extends BaseAdapter {

    private final Context context;
    private final List<ActivitiesInfo.ActivitiesBean> mList;

    public MyListViewAdapters(Context context, List<ActivitiesInfo.ActivitiesBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gives the month name and four-digit year in English, computed in the device's default time
     * zone.
     */
    private static String month(ActivitiesInfo.ActivitiesBean ride) {
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date(startMillis(ride)));
    }

    private static long startMillis(ActivitiesInfo.ActivitiesBean ride) {
        // timeInterval is in seconds and may be fractional: "12.5" becomes 12500 ms. Non-numeric
        // text throws NumberFormatException.
        return (long) (Double.parseDouble(ride.getTimeInterval()) * 1000);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_memory, parent, false);
            holder = new ViewHolder();
            holder.month = (TextView) convertView.findViewById(R.id.history_item_month);
            holder.date = (TextView) convertView.findViewById(R.id.history_item_date);
            holder.distance = (TextView) convertView.findViewById(R.id.history_item_distance);
            holder.time = (TextView) convertView.findViewById(R.id.history_item_time);
            holder.speed = (TextView) convertView.findViewById(R.id.history_item_speed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActivitiesInfo.ActivitiesBean ride = mList.get(position);
        String month = month(ride);
        holder.month.setText(month);
        // The first row always shows its month. A later row shows it only when its month differs
        // from the previous row's, so two rides of one month share one header.
        holder.month.setVisibility(position == 0 || !month.equals(month(mList.get(position - 1))) ? View.VISIBLE : View.GONE);

        holder.date.setText(ChangeToHour.getTime_12_24(context) ? ChangeToHour.changeTimeToDetailDate2(startMillis(ride))
                : ChangeToHour.changeTimeToDetailDate(startMillis(ride)));
        // The duration is truncated to whole seconds before it is formatted.
        holder.time.setText(ChangeToHour.changeTomin((int) Double.parseDouble(ride.getTime())));

        // distance in metres, top speed in m/s
        boolean kph = MyApplication.preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH").equals("KPH");
        // The ratio is miles per kilometre, and any unit value other than "KPH" selects miles. For
        // example, 5000 m gives 5.00 km, or 5000 × 0.6213712 / 1000 = 3.11 miles.
        double ratio = kph ? 1.0 : 0.6213712;
        holder.distance.setText(String.format("%.2f", Double.parseDouble(ride.getDistance()) * ratio / 1000) + (kph ? " km" : " miles"));
        // Multiplying m/s by 3.6 gives km/h: 10 m/s is 36.0 km/h, or 36 × 0.6213712 = 22.4 mph.
        holder.speed.setText(String.format("%.1f", Double.parseDouble(ride.getTopSpeed()) * 3.6 * ratio) + (kph ? " km/h" : " mph"));
        return convertView;
    }

    static class ViewHolder {
        TextView month, date, distance, time, speed;
    }
}
