package com.lorvovik.virtuino;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the whole app: touch feedback, messages, number and text fields,
 * files and permissions, bitmaps.
 */
public class PublicVoids {

    /**
     * The request code of the storage permission request; ActivityLoadSave handles its result.
     */
    static final int STORAGE_PERMISSION_REQUEST_CODE = 112;
    private static final int CALL_PERMISSION_REQUEST_CODE = 113;

    //==================== touch feedback
    // Each listener only changes the look while the finger is down and returns false, so the
    // view's click listener still runs.

    /**
     * ImageViews: darkened while pressed.
     */
    public static View.OnTouchListener imageViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!(v instanceof ImageView)) return false;
            ImageView view = (ImageView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setColorFilter(Color.argb(110, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.clearColorFilter();
                    break;
            }
            return false;
        }
    };

    /**
     * TextViews: half transparent while pressed. The background is left alone, since some of
     * these views show a chosen colour as background.
     */
    public static View.OnTouchListener textViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        }
    };

    /**
     * The YES and NO labels of the yes/no dialog: faded while pressed.
     */
    public static View.OnTouchListener colorEffeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.35f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        }
    };

    //==================== messages

    /**
     * A short toast. It may be called from any thread; a null message shows an empty toast.
     */
    public static void showToast(final Context context, String message) {
        if (context == null) return;
        final String text = (message == null) ? "" : message;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A message with one OK button. The message is HTML; line breaks are kept. Without a running
     * activity to show it on, the message becomes a toast.
     */
    public static void showInfoDialog(Context context, String message) {
        if (context == null) return;
        String text = (message == null) ? "" : message;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            showToast(context, Html.fromHtml(text.replace("\n", "<br>")).toString());
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        TextView TV_body = (TextView) dialog.findViewById(R.id.body);
        ImageView IV_ok = (ImageView) dialog.findViewById(R.id.IV_ok);
        TV_body.setText(Html.fromHtml(text.replace("\n", "<br>")));
        IV_ok.setOnTouchListener(imageViewTouchListener);
        IV_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tells the user that an option needs the Pro version and offers the buy window.
     */
    public static void showNoProDialog(Context context, String message) {
        if (context == null) return;
        String text = (message == null) ? "" : message;
        String question = context.getResources().getString(R.string.leaf_pro_version_show_question);
        new ClassSelectorYesNo(context, text + "<br><br>" + question, new ClassSelectorYesNo.YesNoSelectorCallbackInterface() {
            @Override
            public void onSelect(int selectorID) {
                if (selectorID == ClassSelectorYesNo.ID_OK) ActivityMain.showBuyVirtuinoWindow();
            }
        });
    }

    //==================== numbers and text fields

    /**
     * The value with exactly `decimals` digits after the point ('.' whatever the locale, no
     * grouping, half up); no point when decimals is 0 or less. Example: (2.345, 2) gives "2.35".
     */
    public static String getNumberFormat(double value, int decimals) {
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) pattern.append('0');
        }
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        format.setGroupingUsed(false);
        format.setRoundingMode(RoundingMode.HALF_UP);
        // as the decimal text of the double (like round), so 1.005 is a half and rounds up to 1.01
        if (Double.isNaN(value) || Double.isInfinite(value)) return format.format(value);
        return format.format(BigDecimal.valueOf(value));
    }

    /**
     * The value rounded half up to `decimals` places (0 when negative). NaN and infinity come
     * back unchanged.
     */
    public static double round(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        if (decimals < 0) decimals = 0;
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * The number typed in the field ('.' or ',' as decimal point), or defaultValue when the field
     * is empty or holds no number.
     */
    public static double getDoubleFromEditText(EditText editText, double defaultValue) {
        if (editText == null) return defaultValue;
        String text = editText.getText().toString().trim().replace(',', '.');
        if (text.length() == 0) return defaultValue;
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The whole number typed in the field, or defaultValue when the field is empty or holds no
     * whole number.
     */
    public static int getIntFromEditText(EditText editText, int defaultValue) {
        if (editText == null) return defaultValue;
        String text = editText.getText().toString().trim();
        if (text.length() == 0) return defaultValue;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static final Random random = new Random();

    /**
     * A random whole number from min to max, both included.
     */
    public static int getRandomNumber(int min, int max) {
        if (max <= min) return min;
        return min + random.nextInt(max - min + 1);
    }

    /**
     * The decimal separator of the device's language.
     */
    public static char getDecimalSeparatorChar() {
        return DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    /**
     * Density-independent pixels to screen pixels.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * False for null or empty text, otherwise whether the text is an e-mail address.
     */
    public static boolean idValidEmail(String email) {
        if (email == null || email.length() == 0) return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(Context context, EditText editText) {
        if (context == null || editText == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * True if the text is a JSON object or a JSON array.
     */
    public static boolean isJSONValid(String text) {
        if (text == null) return false;
        try {
            new JSONObject(text);
        } catch (JSONException e) {
            try {
                new JSONArray(text);
            } catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }

    /**
     * A server reply that reports an error; replies starting with "Error" count as failures.
     */
    public static String getErrorMessage(String message) {
        return "Error:" + (message == null ? "" : message);
    }

    //==================== files and permissions

    /**
     * A bare file name: 1 to 255 characters, no path separator, no : * ? " < > | and no control
     * characters.
     */
    public static boolean isValidFilename(String name) {
        if (name == null || name.length() == 0 || name.length() > 255) return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 32 || c == 127) return false;
            if ("/\\:*?\"<>|".indexOf(c) >= 0) return false;
        }
        return true;
    }

    /**
     * True only if the file exists and starts with the SQLite header.
     */
    public static boolean isValidSQLite(String path) {
        if (path == null) return false;
        File file = new File(path);
        if (!file.isFile() || file.length() < 16) return false;
        byte[] header = new byte[16];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < 16) {
                int n = in.read(header, read, 16 - read);
                if (n < 0) return false;
                read += n;
            }
        } catch (Exception e) {
            return false;
        }
        byte[] expected = "SQLite format 3\u0000".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        return java.util.Arrays.equals(header, expected);
    }

    /**
     * Copies src to dst, replacing dst; creates dst's folder if missing.
     */
    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst, false)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    public static boolean doesUserHaveStoragePermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for storage access (request code 112). Does nothing without an activity.
     */
    public static void makePermitionRequest(Context context) {
        if (!(context instanceof Activity)) return;
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Asks for the permission to make phone calls. Does nothing without an activity.
     */
    public static void makePermitionRequest_call(Context context) {
        if (!(context instanceof Activity)) return;
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST_CODE);
    }

    //==================== bitmaps

    private static final int MAX_IMAGE_FILE_SIZE = 2048;

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) return 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes an image file (png, jpg, gif), sampled down when a side is over 2048 px. Null on
     * any failure.
     */
    public static Bitmap loadBitmapFromFile(String path) {
        if (path == null) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int inSampleSize = 1;
            while (options.outWidth / inSampleSize > MAX_IMAGE_FILE_SIZE || options.outHeight / inSampleSize > MAX_IMAGE_FILE_SIZE)
                inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Decodes a drawable at the smallest power-of-two sample that still covers reqWidth x
     * reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * A stored image; null for a null or empty blob.
     */
    public static Bitmap getImage(byte[] blob) {
        if (blob == null || blob.length == 0) return null;
        try {
            return BitmapFactory.decodeByteArray(blob, 0, blob.length);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * A stored image sampled down so its larger side is about reqSize px; null for a null or
     * empty blob.
     */
    public static Bitmap getImageSample(byte[] blob, int reqSize) {
        if (blob == null || blob.length == 0) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqSize, reqSize);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The bitmap as PNG bytes (transparency kept), scaled down until the bytes fit in maxBytes
     * (no limit when maxBytes is 0 or less). Null for a null bitmap.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap, int maxBytes) {
        if (bitmap == null) return null;
        Bitmap image = bitmap;
        try {
            while (true) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                byte[] bytes = outputStream.toByteArray();
                if (maxBytes <= 0 || bytes.length <= maxBytes || image.getWidth() <= 1 || image.getHeight() <= 1)
                    return bytes;
                int width = Math.max(1, (int) (image.getWidth() * 0.7));
                int height = Math.max(1, (int) (image.getHeight() * 0.7));
                image = Bitmap.createScaledBitmap(image, width, height, true);
            }
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
