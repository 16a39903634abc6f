/*
 * Runs one long edit-mode session on a panel holding an LED and a button. It checks the edit-mode
 * label, and that copy needs a selection. It checks that press, hold and drag select a widget and
 * move it on a 10-unit grid, and that copy and delete act on the selected widget. It checks that
 * forward and back change both child order and stored viewOrder. It also checks that save-to-panel
 * stores a hidden copy on panel 0, which the add-widget list then offers. Last, it checks that a
 * dragged chart keeps its y through its settings dialog and that its copy inherits it.
 */
package com.lorvovik.virtuino;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Edit mode: toggle, select, drag on the grid, copy, delete, bring forward/back, save to panel. */
public class EditModeTest extends AppTest {

    @Test
    public void editModeMovesCopiesReordersDeletesAndSavesWidgets() throws Exception {
        startApp();
        menu(ActivityMain.MENU_EDIT_MODE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.TV_editMode).getVisibility());
        CustomView_base led = addWidget(0);
        type(latestDialog(), R.id.ET_description, "porch");
        click(latestDialog(), R.id.IV_OK);
        CustomView_base button = addWidget(1);
        click(latestDialog(), R.id.IV_OK);
        // Both widgets share this parent; the checks below read its child count and child order.
        RelativeLayout panel = (RelativeLayout) led.getParent();
        int panelID = ActivityMain.getActivePanelID();

        menu(ActivityMain.MENU_EDIT_MODE);
        assertEquals(View.GONE, main.findViewById(R.id.TV_editMode).getVisibility());
        menu(ActivityMain.MENU_EDIT_MODE);
        menu(ActivityMain.MENU_WIDGET_COPY);
        assertEquals("edit mode starts with no selection", main.getString(R.string.main_select_widget), ShadowToast.getTextOfLatestToast());
        assertEquals("so nothing is copied", 2, panel.getChildCount());

        // Press, a 350 ms hold in real time, a move to (62, 38), then release. This drag must
        // select the widget without opening its settings.
        touch(led, MotionEvent.ACTION_DOWN, 5, 5);
        waitReal(350);
        touch(led, MotionEvent.ACTION_MOVE, 62, 38);
        idle(100);
        touch(led, MotionEvent.ACTION_UP, 62, 38);
        idle(100);
        assertEquals("the touched widget is selected", panel.indexOfChild(led), ActivityMain.selectedView);
        assertFalse("a drag opens no settings", latestDialog().isShowing());
        ClassComponentDigitalInput row = ActivityMain.controller.getAllDigIO(panelID).get(0);
        assertEquals("dragged by 57 x 33, kept on the 10 grid", 50, row.x, 0);
        assertEquals(30, row.y, 0);

        menu(ActivityMain.MENU_WIDGET_COPY);
        assertEquals(3, panel.getChildCount());
        assertEquals(2, ActivityMain.controller.getAllDigIO(panelID).size());
        menu(ActivityMain.MENU_WIDGET_DELETE);
        // Copy leaves the new widget selected, so delete removes it, and the LED's own row is the
        // one left.
        assertEquals("the copy was selected and is deleted", 2, panel.getChildCount());
        assertEquals(led.getDatabaseID(), ActivityMain.controller.getAllDigIO(panelID).get(0).ID);

        select(led);
        menu(ActivityMain.MENU_WIDGET_FORWARD);
        assertSame("drawn on top", led, panel.getChildAt(1));
        // The stored viewOrder must follow the drawing order, compared against the button's row.
        assertTrue(storedOrder(led, panelID) > ActivityMain.controller.getAllButtons(panelID).get(0).viewOrder);
        menu(ActivityMain.MENU_WIDGET_BACK);
        assertSame("drawn below", led, panel.getChildAt(0));
        assertTrue(storedOrder(led, panelID) < ActivityMain.controller.getAllButtons(panelID).get(0).viewOrder);

        menu(ActivityMain.MENU_WIDGET_SAVE_TO_PANEL);
        // Saving writes a row on panel 0 but adds no view to the current panel.
        assertEquals("a copy kept on the widgets' panel 0", 1, ActivityMain.controller.getAllDigIO(0).size());
        assertEquals("and not shown", 2, panel.getChildCount());
        assertSame(button, panel.getChildAt(1));
        select(button);
        menu(ActivityMain.MENU_WIDGET_SAVE_TO_PANEL);
        // Saving the button adds one row on panel 0 and leaves one button on the current panel.
        assertEquals("no second button on the panel", "1 1", ActivityMain.controller.getAllButtons(panelID).size() + " " + ActivityMain.controller.getAllButtons(0).size());
        menu(ActivityMain.MENU_ADD_WIDGET);
        ListView list = (ListView) latestDialog().findViewById(R.id.LV_list);
        // The saved widgets are the last two list entries, in the order they were saved.
        int last = list.getAdapter().getCount() - 1;
        assertEquals("saved widgets read as saved, with their description", "LED (saved): porch | Button (saved)",
                ((ClassIconTextListItem) list.getAdapter().getItem(last - 1)).text + " | " + ((ClassIconTextListItem) list.getAdapter().getItem(last)).text);
        tapItem(list, last);
        assertTrue("the saved button is offered last in the widget list and copied onto the panel", panel.getChildAt(2) instanceof CustomView_button);
        assertEquals(2, ActivityMain.controller.getAllButtons(panelID).size());

        CustomView_base chart = addWidget(WidgetListTest.CHART);
        click(latestDialog(), R.id.IV_OK);
        touch(chart, MotionEvent.ACTION_DOWN, 5, 5);
        waitReal(350);
        // A 150-unit drag straight down, from y 5 to y 155.
        touch(chart, MotionEvent.ACTION_MOVE, 5, 155);
        idle(100);
        touch(chart, MotionEvent.ACTION_UP, 5, 155);
        tap(chart, 5, 5);
        click(latestDialog(), R.id.IV_OK);
        menu(ActivityMain.MENU_WIDGET_COPY);
        assertEquals("a dragged chart keeps its place through its settings' OK, and its copy takes it", "150.0 150.0",
                ActivityMain.controller.getAllCharts(panelID).get(0).y + " " + ActivityMain.controller.getAllCharts(panelID).get(1).y);
    }

    static int storedOrder(CustomView_base led, int panelID) {
        // Matches the LED's row by database ID among the panel's digital-input rows, and fails the
        // test when none matches.
        for (ClassComponentDigitalInput io : ActivityMain.controller.getAllDigIO(panelID)) if (io.ID == led.getDatabaseID()) return io.viewOrder;
        throw new AssertionError("no row");
    }

    /** Selects a widget in edit mode as a user does: a tap, which also opens its settings, then back. */
    static void select(CustomView_base widget) {
        tap(widget, 5, 5);
        click(latestDialog(), R.id.IV_back);
    }

    /** Taps the tab of the panel at that position. */
    static void tab(Activity main, int index) {
        ((ViewGroup) main.findViewById(R.id.LL_tabs)).getChildAt(index).performClick();
        idle(100);
    }
}
