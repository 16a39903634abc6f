/*
 * Places a pop-up editor widget on a panel. In edit mode it draws a labelled frame that can be
 * dragged and tapped to open its settings; outside edit mode it draws nothing until an
 * EVENT_SHOW_POPUP event whose pin matches its popUpID opens a value, text or date dialog. Each
 * editor reads the current pin or text value through ActivityMain and scales it by the component's
 * multiplier, plus the hour correction for dates. It writes the user's choice back after undoing
 * that scaling. Position, view order, deletion, saving and cloning go through the ClassDatabase
 * controller, keyed by the component's ID.
 */
package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public class CustomView_PopUpValueEditor extends CustomView_base implements View.OnClickListener {

    private Context context_;
    /**
     * Component data backing this view; drags, dialogs and database calls all read and write its
     * fields directly.
     */
    public ClassComponentPopUpValueEditor io;
    ClassDatabase controller;
    Paint paintFrame;

    /**
     * Widget size in pixels before the minimum-view clamp; the label size and its vertical
     * position come from these.
     */
    private int DX, DY;
    /**
     * x0/y0 hold the finger offset inside the view at ACTION_DOWN, and dX/dY the new top-left
     * position computed while dragging.
     */
    private double x0, y0, dX, dY;
    private static final int MAX_CLICK_DURATION = 300;
    /**
     * Hour correction in milliseconds, added to a date before it is shown and subtracted from the
     * picked date before it is sent.
     */
    long correction = 0;
    boolean clickDown = false;
    long startClickTime = 0;
    int textY;

    public CustomView_PopUpValueEditor(Context context, ClassComponentPopUpValueEditor io_) {
        super(context);
        super.setClickable(true);
        this.setOnClickListener(this);
        io = io_;
        context_ = context;
        controller = ActivityMain.controller;
        paintFrame = new Paint();
        paintFrame.setColor(Color.parseColor("#FFFFFF"));
        paintFrame.setStrokeWidth(PublicVoids.dpToPx(ActivityMain.widgetEditFrameWidth));
        paintFrame.setAntiAlias(true);
        paintFrame.setTextAlign(Paint.Align.CENTER);
        // Must run after paintFrame exists, because setSettings sets the paint's text size and
        // reads its font metrics.
        setSettings();

    }

    @Override
    public void setSettings() {
        setX((float) io.x);
        setY((float) io.y);
        DX = (int) io.sizeX;
        // Height is one third of the width, so sizeX 120 gives a 120 x 40 widget; both sides are
        // then floored at 5.
        DY = (int) (io.sizeX / 3);
        if (DX < 5) DX = 5;
        if (DY < 5) DY = 5;
        int dx = DX;
        int dy = DY;
        // Only the layout size is raised to the app's minimum view size; DX/DY keep the smaller
        // value, so the label still follows the configured size.
        if (dx < ActivityMain.minViewDX) dx = ActivityMain.minViewDX;
        if (dy < ActivityMain.minViewDY) dy = ActivityMain.minViewDY;

        RelativeLayout.LayoutParams fP = new RelativeLayout.LayoutParams(dx, dy);

        setLayoutParams(fP);

        // For DY 40 the text size is 10, and textY starts at 20 before the font-metric shift
        // below.
        int textSize = DY / 4;
        paintFrame.setTextSize(textSize);

        // center the text vertically
        textY = DY / 2;
        Paint.FontMetrics fontMetrics = paintFrame.getFontMetrics();
        float fontCenter = (fontMetrics.descent + fontMetrics.ascent) / 2;
        // Ascent is negative, so the metric centre is usually negative and subtracting it moves
        // the baseline down until the glyphs sit around DY/2.
        textY -= (int) fontCenter;

        // Example: hourCorrection 2 gives 2 * 3600 * 1000 = 7,200,000 ms.
        correction = io.hourCorrection * 3600L * 1000;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ActivityMain.editMode) {
            if (io.type==ClassComponentPopUpValueEditor.TYPE_VALUE) canvas.drawText("VALUE EDITOR ID=" + io.popUpID, getWidth() / 2, textY, paintFrame);
            else if (io.type==ClassComponentPopUpValueEditor.TYPE_TEXT) canvas.drawText("TEXT EDITOR ID=" + io.popUpID, getWidth() / 2, textY, paintFrame);
            else if (io.type==ClassComponentPopUpValueEditor.TYPE_DATE) canvas.drawText("DATE EDITOR ID=" + io.popUpID, getWidth() / 2, textY, paintFrame);

            // The frame turns red when this view's index among its parent's children equals the
            // selected index; the paint change also carries over to the label on the next draw.
            int index = ((RelativeLayout) getParent()).indexOfChild(this);
            if (ActivityMain.selectedView == index) paintFrame.setColor(Color.parseColor("#FF0000"));
            else paintFrame.setColor(Color.parseColor("#FFFFFF"));

            canvas.drawLine(0, 0, getWidth(), 0, paintFrame);
            canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paintFrame);
            canvas.drawLine(0, 0, 0, getHeight(), paintFrame);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ActivityMain.editMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The press time decides two things: a drag starts only after startMoveDelay,
                    // and a release within MAX_CLICK_DURATION counts as a tap.
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    if (!clickDown) clickDown = true;
                    x0 = event.getX();
                    y0 = event.getY();
                    ActivityMain.setSelectedView(CustomView_PopUpValueEditor.this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ActivityMain.editMode) {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration > startMoveDelay) {
                            // New position = current position plus the finger's travel since
                            // ACTION_DOWN, so the view keeps the same grab point under the finger.
                            dX = getX() + event.getX() - x0;
                            dY = getY() + event.getY() - y0;
                            if (dX < 0) dX = 0;
                            // Past the right edge, the position is pulled back. Example: parent
                            // 1000, grid 20, width 200 gives (1000 + 20 - 200) / 20 * 20 = 820.
                            if (dX + getWidth() > ((View) getParent()).getWidth() + ActivityMain.gridSize) dX = (((View) getParent()).getWidth() + ActivityMain.gridSize - getWidth()) / ActivityMain.gridSize * ActivityMain.gridSize;
                            if (dY < 0) dY = 0;
                            io.x = dX;
                            io.y = dY;
                            // A zero-duration animation moves the view at once; io.x/io.y already
                            // hold the same values, so a later setSettings keeps the position.
                            animate().x((float) dX).y((float) dY).setDuration(0).start();
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ActivityMain.reCalculatePanelHeight(-1);
                    // The position is stored on every release, whether or not the view moved.
                    controller.updatePopUpValueEditor_position(io.ID, getX(), getY());
                    if (ActivityMain.editMode) {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        clickDown = false;
                        // A release under 300 ms opens the settings dialog that matches the editor
                        // type; longer presses only end the drag.
                        if (clickDuration < MAX_CLICK_DURATION) {
                            Class_IO_settings Class_IO_settings = new Class_IO_settings(context_);
                            if (io.type==ClassComponentPopUpValueEditor.TYPE_VALUE) Class_IO_settings.showDialogPopUpValueWindowSetting(CustomView_PopUpValueEditor.this);
                            else if (io.type==ClassComponentPopUpValueEditor.TYPE_TEXT) Class_IO_settings.showDialogPopUpTextWindowSetting(CustomView_PopUpValueEditor.this);
                            else if (io.type==ClassComponentPopUpValueEditor.TYPE_DATE) Class_IO_settings.showDialogPopUpDateWindowSetting(CustomView_PopUpValueEditor.this);
                        }
                    }
                    break;
            }
            // Keeps the panel container from intercepting the rest of the gesture, so a drag is
            // not turned into a scroll.
            ActivityMain.SV_panels.requestDisallowInterceptTouchEvent(true);
            return true; // indicate event was handled
        }
        // Outside edit mode touches are not consumed, so they pass on to the views underneath.
        return false;
    }

    @Override
    public void lifePulse() {
    }


    @Override
    public void executeEvent(int e,int pin) {
        // Both conditions are computed first, so the non-short-circuit & evaluates no extra calls.
        boolean t1=(e == ActivityMain.EVENT_SHOW_POPUP);
        boolean t2=(pin==io.popUpID);
        if (t1 & t2) {
            if (io.type==ClassComponentPopUpValueEditor.TYPE_VALUE) showEditValueDialog();
            else if (io.type==ClassComponentPopUpValueEditor.TYPE_TEXT) showEditTextDialog();
            else if (io.type==ClassComponentPopUpValueEditor.TYPE_DATE) showEditDateDialog();
        }
    }

    private void showEditDateDialog() {
        if (ActivityMain.getServerByID(io.serverID) == null) {
            PublicVoids.showToast(context_, getResources().getString(R.string.no_connection));
            return;
        }

        // The value keeps any fraction until after the multiplier is applied.
        double v = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        if (v == 1e-07) v = 0;
        // Example: a pin value of 1,700,000,000 with multiplier 1000 and correction 7,200,000
        // gives a timestamp of 1,700,007,200,000 ms.
        long timestamp = (long) ((v * io.multiplier)) + correction;
        // userTextType chooses the dialog: 0, 1 and 3 open the date-time picker in modes 0, 1 and
        // 2, and 2 opens a time picker with seconds; any other value opens nothing.
        int date_mode = io.userTextType;
        if (date_mode == 0) {
            showPicker(0, timestamp);
        } else if (date_mode == 1) {
            showPicker(1, timestamp);
        } else if (date_mode == 2) {
            selectTimeWithSecs(timestamp);
        } else if (date_mode == 3) {
            showPicker(2, timestamp);
        }
    }

    private void showPicker(int dateTimeMode, long v) {
        CustomView_dateDisplay.DateTimePicker pickendDate = new CustomView_dateDisplay.DateTimePicker();
        pickendDate.showDialog(context_, v, io.userValueDialogIntro, dateTimeMode, new CustomView_dateDisplay.DateTimePicker.DateTimePickerCallback() {
            @Override
            public void onSelect(double ticks) {
                // Reverses the scaling used for display: subtract the correction, then divide by
                // the multiplier. With multiplier 0 the value is sent unscaled.
                long user_val = (long) ticks - correction;
                if (io.multiplier!=0) user_val = (long) (user_val / io.multiplier);
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, user_val, "" + user_val);
            }
        });
    }

    public void selectTimeWithSecs(long value) {
        final Calendar cal = Calendar.getInstance();
        // The calendar starts from the shown timestamp, so the picked time keeps that date and
        // only hour, minute and second are replaced.
        cal.setTimeInMillis(value);
        cal.getTimeInMillis();
        ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        MyTimePickerDialog timePickerDialog = new MyTimePickerDialog(context_, new MyTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute, int s) {
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, s);
                long timestamp = cal.getTimeInMillis();
                // The same reversal as the date picker: remove the correction, then divide by a
                // nonzero multiplier; the compound /= narrows the result back to long.
                timestamp-=correction;
                if (io.multiplier!=0) timestamp/=io.multiplier;
                long user_val=timestamp;
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, user_val, "" + user_val);
            }
        }, hour, minutes, seconds, true);
        timePickerDialog.setCancelable(true);
        timePickerDialog.setTitle(io.userValueDialogIntro);
        timePickerDialog.show();
    }

    private void showEditTextDialog() {
        if (ActivityMain.getServerByID(io.serverID) == null) {
            PublicVoids.showToast(context_, getResources().getString(R.string.no_connection));
            return;
        }
        String oldText = "";
        boolean b;
        // The old text is read only for a pin in 0 to terminalsCount - 1; any other pin opens the
        // editor empty.
        b = io.pin >= 0 & io.pin < ActivityMain.terminalsCount;
        if (b) oldText = ActivityMain.getTextValue(io.pin, io.serverID);
        ClassSelectorMultipleValueEditor cSelector = new ClassSelectorMultipleValueEditor(context_, oldText, io.textLength, io.userTextType, io.userValueDialogIntro, new ClassSelectorMultipleValueEditor.callbackInterface() {
            @Override
            public void onClose(String input) {
                sendText(input, io.pin);
            }
        });
    }

    public void showEditValueDialog() {
        if (ActivityMain.getServerByID(io.serverID) == null) {
            PublicVoids.showToast(context_, getResources().getString(R.string.prog_no_server_connected));
            return;
        }
        double v = ActivityMain.getPinValue(io.serverID, io.pinMode, io.pin);
        // The dialog works in scaled units. Example: pin value 235 with multiplier 0.1 shows 23.5,
        // and picking 24 sends back 24 / 0.1 = 240.
        double val = v * io.multiplier;
        ClassSelectorValueEditor selector = new ClassSelectorValueEditor(context_, io.userTextType, val, io.userValueLimitUp, io.userValueLimitDown, io.userValueStep, io.userValueDecimals, io.userValueDialogIntro, new ClassSelectorValueEditor.CallbackInterface() {
            @Override
            public void onSelect(double value) {
                if (io.multiplier!=0) value/=io.multiplier;
                // The display string is formatted with the configured number of decimals, while
                // the raw value is passed alongside it.
                ActivityMain.setPinValue(io.serverID, io.pinMode, io.pin, value, PublicVoids.getNumberFormat(value, io.userValueDecimals));
            }
        });
    }

    /**
     * Percent-escapes only '!' and '$', so "a b!" becomes "a b%21"; the string is used for
     * Bluetooth servers.
     */
    String getEncodeString(String s1) {
        s1 = s1.replace("!", "%21");
        s1 = s1.replace("$", "%24");
        return s1;
    }

    private void sendText(String val, int pin) {
        // Clears the stored text for this pin before the new text is sent.
        ActivityMain.setTextValue(pin, io.serverID, "");
        if (io.serverType == ActivityServers.SERVER_TYPE_BLUETOOTH) {
            val = getEncodeString(val);
        } else {
            try {
                // Non-Bluetooth servers get full UTF-8 URL encoding, so "a b!" becomes "a+b%21".
                // If encoding throws, the unencoded text is sent.
                val = URLEncoder.encode(val, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        // The encoded text goes out as a 'T' command for the pin on this widget's server.
        ActivityMain.sendCommandToArduino('T', pin, val, io.serverID);
    }


    @Override
    public void onDelete() {
        // Removes the database row first, then detaches the view from its parent layout.
        controller.deletePopUpValueEditor(io.ID);
        ((RelativeLayout) getParent()).removeView(this);
    }

    @Override
    public void saveToPanel(ClassDatabase controller) {
        // The stored row gets viewOrder -1 and panel 0 (the store of saved widgets); the in-memory
        // order and panel are restored right after.
        int r = io.viewOrder, panelID = io.panelID;
        io.viewOrder = -1;
        io.panelID = 0;
        controller.insertPopUpValueEditorValueDisplay(io);
        io.viewOrder = r;
        io.panelID = panelID;
    }

    @Override
    public View cloneOfWidget(ClassDatabase controller) {
        try {
            // The copy is moved to the active panel and inserted as a new row. A view is built
            // only when the insert returns an ID above 0; otherwise, or if cloning throws, the
            // method returns null.
            ClassComponentPopUpValueEditor ioClone = (ClassComponentPopUpValueEditor) io.clone();
            ioClone.panelID = ActivityMain.getActivePanelID();
            long newWidgetID = controller.insertPopUpValueEditorValueDisplay(ioClone);
            if (newWidgetID > 0) {
                ioClone.ID = (int) newWidgetID;
                return new CustomView_PopUpValueEditor(context_, ioClone);
            }
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public void setViewOrder(int viewOrder, ClassDatabase controller) {
        io.viewOrder = viewOrder;
        // The new order is kept in memory and written to the database at the same time.
        controller.updatePopUpValueEditor_viewOrder(io.ID, io.viewOrder);
    }

    @Override
    public int getViewOrder() {
        return io.viewOrder;
    }

    @Override
    public void onConnect() {
        super.onConnect();
    }

    @Override
    public int getType() {
        return 3400;
    }

    @Override
    public int getDatabaseID() {
        return io.ID;
    }

    @Override
    public void showSettingsWindow(){
        Class_IO_settings Class_IO_settings = new Class_IO_settings(context_);
                // Opens the same type-specific settings dialog as a short tap in edit mode.
                if (io.type==ClassComponentPopUpValueEditor.TYPE_VALUE) Class_IO_settings.showDialogPopUpValueWindowSetting(this);
                 else if (io.type==ClassComponentPopUpValueEditor.TYPE_TEXT) Class_IO_settings.showDialogPopUpTextWindowSetting(this);
                 else if (io.type==ClassComponentPopUpValueEditor.TYPE_DATE) Class_IO_settings.showDialogPopUpDateWindowSetting(this);

    }



}
