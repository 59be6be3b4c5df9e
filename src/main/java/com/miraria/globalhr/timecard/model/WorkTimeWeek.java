/*
 * A week schedule held as a Vector of rows. Each row is a Vector of strings in a fixed order:
 * date, arrival, depart, work-day flag, punch-in flag, punch-out flag. getWorkTimeList turns every
 * row into a WorkTime. checkPunchStatusCurrentDay finds today's row and reports its punch state.
 * getWorkTimeListFromData builds WorkTimes straight from a React Native array without a
 * WorkTimeWeek.
 */
package com.miraria.globalhr.timecard.model;

import com.facebook.react.bridge.ReadableArray;
import com.miraria.globalhr.timecard.provider.WorkTime;
import com.garteno.utilities.utils.Debug;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class WorkTimeWeek extends Vector<WorkTimeWeek.Work> {
    /**
     * Fields are read by position, so getDate, getStartTime and getEndTime throw when a row is
     * shorter than the index they read.
     */
    static class Work extends Vector<String> {
        // date, arrival, depart, work day, punch in, punch out
        String getDate() {
            return get(0);
        }

        String getStartTime() {
            return get(1);
        }

        String getEndTime() {
            return get(2);
        }

        /**
         * A flag of "1" or more means yes and "0" means no. If the entry is null, unparsable or
         * missing, the exception is caught and the answer is true; isPunchIn and isPunchOut follow
         * the same rule.
         */
        boolean isWorkDay() {
            try {
                return Integer.parseInt(get(3)) >= 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        boolean isPunchIn() {
            try {
                return Integer.parseInt(get(4)) >= 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        boolean isPunchOut() {
            try {
                return Integer.parseInt(get(5)) >= 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }



    public List<WorkTime> getWorkTimeList() {
        List<WorkTime> workTimeList = new ArrayList<>();
        // Only date, times and the work-day flag are copied; punch flags stay false in these
        // WorkTimes.
        for (Work _work :this) {
            WorkTime workTime = new WorkTime()
                    .setDate(_work.getDate())
                    .setStartTime(_work.getStartTime())
                    .setEndTime(_work.getEndTime())
                    .setUseReminder(_work.isWorkDay());
            workTimeList.add(workTime);
        }
        return workTimeList;
    }

    public WorkTime checkPunchStatusCurrentDay() {
        WorkTime workTime = new WorkTime();
        // yyyy-MM-dd with Locale.ENGLISH gives ASCII digits. contains lets a row date that carries
        // extra text around today's date still match.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        Debug.d("Current Date",currentDate);
        for (Work _work :this) {
            // The first row matching today decides the result.
            if (_work.getDate().contains(currentDate)) {
                // A row with an unparsable punch flag counts as punched, because the flag methods
                // fall back to true.
                if (_work.isPunchIn() || _work.isPunchOut()) {
                    return workTime.setDate(_work.getDate())
                            .setStartTime(_work.getStartTime())
                            .setEndTime(_work.getEndTime())
                            .setUseReminder(_work.isWorkDay())
                            .setPunchIn(_work.isPunchIn())
                            .setPunchOut(_work.isPunchOut());
                } else {
                    // Today's row with neither punch returns null, the same as when no row
                    // matches, so a caller cannot tell the two apart.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * A null array gives an empty list. Only the first four entries of each inner array are read;
     * a failed parse of entry 3 leaves useReminder true.
     */
    public static List<WorkTime> getWorkTimeListFromData(ReadableArray readableArray) {
        List<WorkTime> workTimeList = new ArrayList<>();
        if (readableArray != null) {
            for (int i = 0; i < readableArray.size(); i++) {
                ReadableArray workArray = readableArray.getArray(i);
                String date = workArray.getString(0);
                String arrival = workArray.getString(1);
                String depart = workArray.getString(2);
                boolean useReminder = true;
                try {
                    useReminder = Integer.parseInt(workArray.getString(3)) >= 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                WorkTime workTime = new WorkTime()
                        .setDate(date)                                                          // date
                        .setStartTime(arrival)                                                  // arrival
                        .setEndTime(depart)                                                     // depart
                        .setUseReminder(useReminder);                                                          // use reminder
                workTimeList.add(workTime);
            }
        }
        return workTimeList;
    }


}
