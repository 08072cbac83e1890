package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.showing;
import static com.ixtenix.vessel.VesselRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.agegate.CoreAgeGateDialog;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The age gate debug panel opens each variant with the legal age typed into it, and the variants'
 * year rules: the wheels start with the dividing line under the year the legal age gives, and OK
 * waits for a year; the carousels start on a year and step one at a time (the descending one onto
 * the line); the from-today list starts on its placeholder; the keypad takes one or two digits,
 * no leading zero, and gives the birth year this year less the age, checked against the legal age.
 * Drawn (target/age-gate-g.png), the carousel shows the whole of its centred, enlarged year.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeGateVariantsTest {

    @Rule
    public final VesselRun run = new VesselRun();

    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Test
    public void variantsOpenedFromThePanelFollowTheLegalAge() {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("vesselUiShortcuts", true).commit();
        StartupActivity activity = run.start();
        tap(activity.findViewById(R.id.btnShowAgeGateDebugPanel));
        EditText legalAge = activity.findViewById(R.id.txbDebugAGAgeTreshold);
        assertEquals("16", legalAge.getText().toString()); // the grid's pC.aGL
        legalAge.setText("18");
        String legalYear = Integer.toString(THIS_YEAR - 18);

        for (int variant : new int[] {R.id.btnDebugAG_A, R.id.btnDebugAG_B, R.id.btnDebugAG_D, R.id.btnDebugAG_E}) {
            CoreAgeGateDialog gate = open(activity, variant);
            VesselYearPicker wheel = gate.findViewById(R.id.vesselYearPicker);
            assertEquals("----", wheel.getSelectedYear());
            assertFalse(gateOk(gate));
            tap(gate, R.id.imbGoUp);
            VesselRun.idle(1000);
            assertEquals(legalYear, wheel.getSelectedYear());
            assertTrue(gateOk(gate));
            gate.dismiss();
        }

        CoreAgeGateDialog fromToday = open(activity, R.id.btnDebugAG_C);
        assertEquals("----", fromToday.<VesselYearPickerFromToday>findViewById(R.id.vesselYearPicker).getSelectedYear());
        assertFalse(gateOk(fromToday));
        fromToday.dismiss();

        CoreAgeGateDialog ascending = open(activity, R.id.btnDebugAG_G);
        int centred = Integer.parseInt(centredRow(ascending));
        assertTrue(gateOk(ascending));
        tap(ascending, R.id.imbGoLeft);
        VesselRun.idle(1000);
        assertEquals(Integer.toString(centred - 1), centredRow(ascending));
        ascending.dismiss();

        CoreAgeGateDialog descending = open(activity, R.id.btnDebugAG_H);
        assertEquals(legalYear, centredRow(descending));
        tap(descending, R.id.imbGoRight);
        VesselRun.idle(1000);
        assertEquals("-----", centredRow(descending));
        assertFalse(gateOk(descending));
        descending.dismiss();

        CoreAgeGateDialog keypad = open(activity, R.id.btnDebugAG_F);
        assertFalse(keypad.findViewById(R.id.btnNumber0).isEnabled());
        assertFalse(gateOk(keypad));
        tap(keypad, R.id.btnNumber1);
        assertTrue(keypad.findViewById(R.id.btnNumber0).isEnabled());
        tap(keypad, R.id.btnNumber6);
        assertFalse(keypad.findViewById(R.id.btnNumber7).isEnabled());
        tap(keypad, R.id.btnDelete);
        tap(keypad, R.id.btnNumber5);
        assertEquals("15", keypad.<TextView>findViewById(R.id.txbAgeInput).getText().toString());
        assertTrue(O7SDK.isAgeGatePassed());
        tap(keypad, R.id.btnOk); // born this year less 15: under the grid's 16
        assertFalse(O7SDK.isAgeGatePassed());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void carouselShowsItsWholeCentredYear() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("vesselUiShortcuts", true).commit();
        StartupActivity activity = run.start();
        tap(activity.findViewById(R.id.btnShowAgeGateDebugPanel));
        CoreAgeGateDialog carousel = open(activity, R.id.btnDebugAG_G);
        tap(carousel, R.id.imbGoLeft); // onto a year
        VesselRun.idle(1000);
        StartupActivityTest.saveScreen(activity.getWindow().getDecorView(), "target/age-gate-g.png");

        // the year as the list draws it has as many rows of ink as its text is tall, scaled
        ViewGroup rows = carousel.findViewById(R.id.mYearRecyclerView);
        TextView year = centred(carousel);
        Bitmap drawn = Bitmap.createBitmap(rows.getWidth(), rows.getHeight(), Bitmap.Config.ARGB_8888);
        rows.draw(new Canvas(drawn));
        int inkRows = 0;
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = year.getLeft(); x < year.getRight(); x++) {
                if (Color.alpha(drawn.getPixel(x, y)) > 0) {
                    inkRows++;
                    break;
                }
            }
        }
        Rect text = new Rect();
        year.getPaint().getTextBounds(year.getText().toString(), 0, year.getText().length(), text);
        assertEquals(text.height() * year.getScaleY(), inkRows, 2);
    }

    private static CoreAgeGateDialog open(StartupActivity activity, int variantButton) {
        tap(activity.findViewById(variantButton));
        VesselRun.idle(1000);
        return showing(CoreAgeGateDialog.class);
    }

    private static boolean gateOk(CoreAgeGateDialog gate) {
        return gate.findViewById(R.id.btnOk).isEnabled();
    }

    private static String centredRow(CoreAgeGateDialog carousel) {
        return centred(carousel).getText().toString();
    }

    /** The carousel's row drawn largest, in the middle. */
    private static TextView centred(CoreAgeGateDialog carousel) {
        ViewGroup rows = carousel.findViewById(R.id.mYearRecyclerView);
        View largest = rows.getChildAt(0);
        for (int i = 1; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getScaleX() > largest.getScaleX()) {
                largest = rows.getChildAt(i);
            }
        }
        return largest.findViewById(R.id.tvAgeRowText);
    }
}
