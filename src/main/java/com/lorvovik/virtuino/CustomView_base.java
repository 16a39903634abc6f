package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

//SUPER_CLASS FOR ALL VIRTUINO VIEWS (WIDGETS)


public class CustomView_base  extends View implements View.OnClickListener {
    /**
     * Base class whose methods are mostly no-ops or neutral defaults that widgets override as
     * needed.
     */
    private Context context_;
    /**
     * A hidden widget stays visible in edit mode so it can still be selected and edited.
     */
    boolean isHidden=false;

    public CustomView_base(Context context) {
        super(context);
        context_ = context;
    }

    public CustomView_base(Context context, AttributeSet attrs) {
        super(context, attrs);
        context_ = context;
    }

    Bitmap bitmap_no_server=null;



    /**
     * Milliseconds a press must last before dragging starts; shared by every widget.
     */
    static int startMoveDelay=300;

    @Override
    public void onClick(View v) {

    }

    public void lifePulse() {
    }


    /**
     * -1 means the widget has no type code.
     */
    public int getType() {
        return -1;
    }


    /**
     * Stores a copy of the widget on panel 0, the store of saved widgets that the add-widget list offers back.
     */
    public void saveToPanel(ClassDatabase controller) {

    }

    public void setSettings() {
    }

    public void onDestroy() {
        //released when view is destroyed
    }

    /**
     * -1 means no server is assigned.
     */
    public int getServerID() {
        //return server ID of this widget
        return -1;
    }

    public int getPin() {
        //return pin number of this widget
        return -1;
    }


    /**
     * Null means the widget cannot be cloned.
     */
    public View cloneOfWidget(ClassDatabase controller) {
        return null;
    }



    public void onDelete() {
        //executed when widget deleted
    }

    public void onDeleteExtra() {

    }

    public void onEditModeChanged() {
        // Invisible rather than gone, so the widget keeps its place in the layout.
        if (isHidden & !ActivityMain.editMode)  setVisibility(INVISIBLE);
        else setVisibility(VISIBLE);
        invalidate();
    }

    public int checkSMS(ClassSMS sms){
        return 0;
    }
    public String getInfoSMS() {
        return  "";
    }

    public boolean hasModifiedParameters() {
        return false;
    }

    public void executeEvent(int e,int pin){
    }


    public void onConnect() {

    }


    public void onDisconnect(int serverID) {

    }

    public void reloadData() {

    }

    public void reloadPinSettings() {

    }

    public boolean clearServer(int serverID, int state) {
        return false;
    }


    /**
     * Null means the widget has no commands to report.
     */
    public ArrayList<String> getInfoCommand(int serverID, int mode) {
        return null;
    }

    public void setViewOrder(int viewOrder, ClassDatabase controller) {

    }

    public int getViewOrder() {
        return 0;
    }

    /**
     * The description given in the widget's settings; "" for the types whose data has none.
     */
    public String getDescription() {
        return "";
    }

    public int getDatabaseID() {
        return 0;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void showSettingsWindow() {

    }
}
