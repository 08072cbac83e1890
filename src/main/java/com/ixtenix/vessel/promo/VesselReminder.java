package com.ixtenix.vessel.promo;

class VesselReminder {

    String reminderText;
    long reminderFireTime;
    String reminderId;

    VesselReminder(String text, long fireTime) {
        reminderText = text;
        reminderFireTime = fireTime;
        // The id comes from the creation time in ms, so reminders created in the same millisecond
        // share an id.
        reminderId = "vessel_rem_" + Long.toString(System.currentTimeMillis());
    }
}
