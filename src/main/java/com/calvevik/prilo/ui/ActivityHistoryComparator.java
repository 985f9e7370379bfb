/*
 * Sorts activity history entries by their createdDate strings, parsed with the format the activity
 * supplies.
 */
package com.calvevik.prilo.ui;

import com.calvevik.prilo.model.ActivityHistoryModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

// Orders history entries newest first
class ActivityHistoryComparator implements Comparator<ActivityHistoryModel> {
    final ActivityHistoryActivity activity;
    final SimpleDateFormat simpleDateFormat;

    ActivityHistoryComparator(ActivityHistoryActivity activity, SimpleDateFormat simpleDateFormat) {
        this.activity = activity;
        this.simpleDateFormat = simpleDateFormat;
    }

    /**
     * Parses o2 before o1, which reverses the comparison: when o1's date is later, date1 is
     * earlier, the result is negative and o1 sorts first. If either date fails to parse, -1 is
     * returned.
     */
    @Override
    public int compare(ActivityHistoryModel o1, ActivityHistoryModel o2) {
        int compared = -1;
        try {
            Date date1 = simpleDateFormat.parse(o2.createdDate);
            Date date2 = simpleDateFormat.parse(o1.createdDate);
            compared = date1.compareTo(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return compared;
    }
}
