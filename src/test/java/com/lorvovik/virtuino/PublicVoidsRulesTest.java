/*
 * Calls static PublicVoids helpers directly, without starting the app. The tests cover number text
 * and rounding, reading numbers typed into fields, e-mail address checks, and a bitmap's trip to a
 * byte array and back. Native graphics mode makes the bitmap pixels, compression and decoding
 * real.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The helper rules the widgets rest on: numbers sent to boards and typed by users, e-mail addresses, stored images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicVoidsRulesTest {

    @Test
    public void numbersUseAPointNoGroupingAndRoundHalfUp() {
        // The default locale is restored in finally so later tests in the same JVM keep theirs;
        // the formatting must ignore this one.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);   // a device whose language writes 1.234,5
        try {
            // 1.005 is stored as a double just below 1.005, yet 1.01 is expected. With 2.5 giving
            // 3 and 0.15 giving 0.2, this demands half-up rounding, not half-even.
            assertEquals("1.01", PublicVoids.getNumberFormat(1.005, 2));
            assertEquals("0.2", PublicVoids.getNumberFormat(0.15, 1));
            assertEquals("1234567.5", PublicVoids.getNumberFormat(1234567.5, 1));
            assertEquals("3", PublicVoids.getNumberFormat(2.5, 0));
            assertEquals("-0.10", PublicVoids.getNumberFormat(-0.1, 2));
            // The float 11.96 rounds up to 12 and keeps its trailing zero for one decimal place.
            assertEquals("12.0", PublicVoids.getNumberFormat(11.96f, 1));
            assertEquals(1.01, PublicVoids.round(1.005, 2), 0);

            EditText field = new EditText(RuntimeEnvironment.getApplication());
            field.setText(" 3,5 ");
            // A comma counts as the decimal mark and surrounding spaces are ignored; text that is
            // not a number gives the default.
            assertEquals(3.5, PublicVoids.getDoubleFromEditText(field, -1), 0);
            field.setText("-12.25");
            assertEquals(-12.25, PublicVoids.getDoubleFromEditText(field, -1), 0);
            field.setText("abc");
            assertEquals(-1, PublicVoids.getDoubleFromEditText(field, -1), 0);
            field.setText("");
            // The int reader returns its default both for empty text and for a fraction such as
            // 1.5.
            assertEquals(7, PublicVoids.getIntFromEditText(field, 7));
            field.setText("1.5");
            assertEquals(7, PublicVoids.getIntFromEditText(field, 7));
            field.setText("42");
            assertEquals(42, PublicVoids.getIntFromEditText(field, 7));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void onlyWholeEmailAddressesAreValid() {
        assertTrue(PublicVoids.idValidEmail("alarm.user+home@example.co.uk"));
        // The wrong list covers null, empty, a missing local part or domain, a domain without a
        // dot, a space and two at signs.
        for (String wrong : new String[]{null, "", "user", "user@", "@example.com", "user@example", "two words@example.com", "a@b@example.com"})
            assertFalse(wrong, PublicVoids.idValidEmail(wrong));
    }

    @Test
    public void bitmapsSurviveTheByteArrayAndNullStaysNull() {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        image.setPixel(3, 4, Color.BLUE);
        image.setPixel(5, 6, Color.TRANSPARENT);
        Bitmap back = PublicVoids.getImage(PublicVoids.getBitmapAsByteArray(image, 0));
        // sameAs compares pixels, so with limit 0 the round trip must keep every pixel, including
        // the transparent one at (5, 6).
        assertTrue("same pixels, transparency kept", image.sameAs(back));

        Bitmap big = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // Varied colours keep compression from shrinking the image enough, so the 20000-byte limit
        // forces scaling, which the width below 600 confirms.
        for (int x = 0; x < 600; x++) for (int y = 0; y < 600; y++) big.setPixel(x, y, Color.rgb(x * 7, y * 13, x * y));
        byte[] small = PublicVoids.getBitmapAsByteArray(big, 20000);
        assertTrue("scaled down to the limit", small.length <= 20000);
        assertTrue(PublicVoids.getImage(small).getWidth() < 600);

        // Null input and an empty array give null.
        assertNull(PublicVoids.getBitmapAsByteArray(null, 0));
        assertNull(PublicVoids.getImage(null));
        assertNull(PublicVoids.getImage(new byte[0]));
        assertNull(PublicVoids.getImageSample(null, 50));
    }
}
