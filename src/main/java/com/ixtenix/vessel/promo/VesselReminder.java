package com.ixtenix.vessel.promo;

class VesselReminder {

    String reminderText;
    long reminderFireTime;
    String reminderId;
    private static int sCreated = 0;

    VesselReminder(String text, long fireTime) {
        reminderText = text;
        reminderFireTime = fireTime;
        // The id comes from the creation time in ms and a running count, so reminders created in
        // the same millisecond still get ids of their own.
        reminderId = "vessel_rem_" + Long.toString(System.currentTimeMillis()) + "_" + (sCreated++);
    }
}
