/*
 * Collects reminders in memory and hands them to LocalReminder in one batch. addReminder turns a
 * delay into an absolute time, dispatchReminders schedules every collected reminder, and
 * clearReminders empties the list and clears reminders through LocalReminder.
 */
package com.ixtenix.vessel.promo;

import android.content.Context;
import android.text.format.DateFormat;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.LocalReminder;
import com.ixtenix.vessel.Util;

import java.util.ArrayList;
import java.util.List;

public class VesselReminderManager {

    private Context mAppContext;

    private List<VesselReminder> mReminders;

    public VesselReminderManager(Context context) {
        mAppContext = context;
        mReminders = new ArrayList<VesselReminder>();
    }

    public void addReminder(String reminderText, long fireTimeSeconds) {
        // Converts seconds from now to epoch milliseconds; for example, 60 becomes the current
        // time plus 60000.
        long fireTimeInTheFuture = System.currentTimeMillis() + fireTimeSeconds * 1000;
        VesselReminder vesselReminder = new VesselReminder(reminderText, fireTimeInTheFuture);
        mReminders.add(vesselReminder);
    }

    public void dispatchReminders() {
        // The list is not emptied, so a second dispatch passes the same reminders with the same
        // ids again.
        for (VesselReminder vesselReminder : mReminders) {
            CharSequence formattedTime = DateFormat.format("dd.MM.yyyy HH:mm:ss", vesselReminder.reminderFireTime);
            Logger.debug("O7Vessel", "Adding reminder. Text: '" + vesselReminder.reminderText + "', Fire at: '" + formattedTime + "'");
            // null is passed in place of "tf_notification" when Util.reminderShouldBeSilent
            // returns true for that fire time.
            LocalReminder.setReminder(mAppContext,
                    vesselReminder.reminderText,
                    vesselReminder.reminderFireTime,
                    Util.reminderShouldBeSilent(vesselReminder.reminderFireTime) ? null : "tf_notification",
                    "push_message",
                    vesselReminder.reminderId,
                    "0"
                    );
        }
    }

    public void clearReminders() {
        mReminders = new ArrayList<VesselReminder>();
        LocalReminder.clearReminders(mAppContext);
    }
}
