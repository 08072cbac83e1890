/*
 * Holds one picker row: the text it shows, which is fixed once built, and a visibility flag that
 * can be changed later.
 */
package com.ixtenix.vessel;

public class VesselYearPickerDataModel {

    private String yearText;
    private boolean isVisible;

    public VesselYearPickerDataModel(String yearText, boolean isVisible){
        this.yearText = yearText;
        this.isVisible = isVisible;
    }

    public String getYearText() {
        return yearText;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isVisible() {
        return isVisible;
    }
}
