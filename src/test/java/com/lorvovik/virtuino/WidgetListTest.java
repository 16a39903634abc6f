/*
 * Adds a widget from each of the 16 positions of the add-widget list and checks its type, its
 * parent panel and the database rows. A further test checks the free version's per-type
 * allowances. rowTypes rebuilds the list of types from the project database by counting rows per
 * table. Value displays share one table, so their stored widgetType is read instead of a fixed
 * type. Comparing that list with the sorted types of the views ties each view to a row.
 * assertProPromptAndNothingAdded expects the purchase prompt and an unchanged count of views and
 * rows.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** A widget of each type from the widget list, and the free version's widget allowances. */
public class WidgetListTest extends AppTest {
    // the widget list's order: add-widget positions 0..15
    static final int[] TYPES = {100, 1500, 300, 3300, 400, 2100, 900, 1000, 1200, 600, 800, 1001, 2400, 2600, 3400, 3900};
    /**
     * Positions in TYPES: CHART is 9 (type 600), FUNCTION is 15 (type 3900) and LED is 0 (type
     * 100).
     */
    static final int CHART = 9, FUNCTION = 15, LED = 0;

    @Test
    public void everyTypeOfTheWidgetListLandsOnTheActivePanelAndInTheDatabase() {
        startApp();
        for (int i = 0; i < TYPES.length; i++) {
            CustomView_base widget = addWidget(i);
            Dialog settings = latestDialog();
            click(settings, R.id.IV_OK);
            assertFalse("its settings dialog takes the defaults", settings.isShowing());
            assertEquals(TYPES[i], widget.getType());
            assertSame("on the active panel", activePanel(), widget.getParent());
        }
        List<Integer> shown = new ArrayList<>();
        for (CustomView_base widget : ActivityMain.getAllWidgets()) shown.add(widget.getType());
        Collections.sort(shown);
        // Both lists are sorted, so only the multiset of types is compared.
        assertEquals("each view has its row", shown, rowTypes(ActivityMain.getActivePanelID()));

        // A second chart is still accepted after the one from the loop. The next chart is refused.
        addWidget(CHART);
        click(latestDialog(), R.id.IV_OK);
        assertProPromptAndNothingAdded(CHART);
    }

    /** Allowances count per type over the whole project, hold for copies, and free up on delete. */
    @Test
    public void freeAllowancesHoldPerTypeOverThePanelsAndForCopies() {
        startApp();
        addWidget(LED);
        click(latestDialog(), R.id.IV_OK);
        menu(ActivityMain.MENU_WIDGET_COPY);
        menu(ActivityMain.MENU_WIDGET_COPY);
        assertEquals("a basic type allows more than an advanced one", 3, rowTypes(ActivityMain.getActivePanelID()).size());
        CustomView_base function = addWidget(FUNCTION);
        click(latestDialog(), R.id.IV_OK);
        addWidget(FUNCTION);
        click(latestDialog(), R.id.IV_OK);

        menu(ActivityMain.MENU_PANEL_ADD);
        type(latestDialog(), R.id.ET_value, "Second");
        click(latestDialog(), R.id.IV_OK);
        assertProPromptAndNothingAdded(FUNCTION);

        // The first function added is selected, so the copy and delete below act on it.
        EditModeTest.tab(main, 0);
        EditModeTest.select(function);
        int views = ActivityMain.getAllWidgets().size();
        menu(ActivityMain.MENU_WIDGET_COPY);
        assertNotNull("a copy past the allowance shows the pro prompt", latestDialog().findViewById(R.id.BT_buy));
        assertEquals("and copies nothing", views, ActivityMain.getAllWidgets().size());

        menu(ActivityMain.MENU_WIDGET_DELETE);
        EditModeTest.tab(main, 1);
        assertEquals("a deleted widget frees its place", 3900, addWidget(FUNCTION).getType());
    }

    /** Opens the widget list, picks that position: the pro prompt shows and no view or row is added. */
    void assertProPromptAndNothingAdded(int position) {
        int views = ActivityMain.getAllWidgets().size();
        int rows = rowTypes(ActivityMain.getActivePanelID()).size();
        menu(ActivityMain.MENU_ADD_WIDGET);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), position);
        assertNotNull("the pro prompt", latestDialog().findViewById(R.id.BT_buy));
        assertEquals("no view added", views, ActivityMain.getAllWidgets().size());
        assertEquals("no row added", rows, rowTypes(ActivityMain.getActivePanelID()).size());
    }

    /**
     * activePanelIndex indexes panelLayouts. The database methods take the panel ID from
     * getActivePanelID instead.
     */
    static RelativeLayout activePanel() {
        return ActivityMain.panelLayouts.get(ActivityMain.activePanelIndex);
    }

    /** The widget types of every row the project database holds for that panel, sorted. */
    static List<Integer> rowTypes(int panelID) {
        ClassDatabase db = ActivityMain.controller;
        List<Integer> types = new ArrayList<>();
        types.addAll(Collections.nCopies(db.getAllDigIO(panelID).size(), 100));
        types.addAll(Collections.nCopies(db.getAll_AO_400(panelID).size(), 400));
        types.addAll(Collections.nCopies(db.getAllCharts(panelID).size(), 600));
        types.addAll(Collections.nCopies(db.getAllTimeCounters(panelID).size(), 800));
        types.addAll(Collections.nCopies(db.getAllSwitchSelectors(panelID).size(), 900));
        types.addAll(Collections.nCopies(db.getAllTimers(panelID).size(), 1000));
        types.addAll(Collections.nCopies(db.getAllProgTimers(panelID).size(), 1001));
        types.addAll(Collections.nCopies(db.getAllImages(panelID).size(), 1200));
        types.addAll(Collections.nCopies(db.getAllButtons(panelID).size(), 1500));
        types.addAll(Collections.nCopies(db.getAllSliders(panelID).size(), 2100));
        types.addAll(Collections.nCopies(db.getAllTimersAdvanced(panelID).size(), 2400));
        types.addAll(Collections.nCopies(db.getAllSecurityButtons(panelID).size(), 2600));
        // Value displays of different types share this table, so each row's widgetType is added.
        for (ClassComponentValueDisplay io : db.getAllValueDisplays(panelID)) types.add(io.widgetType);
        types.addAll(Collections.nCopies(db.getAllPopUpValueEditors(panelID).size(), 3400));
        types.addAll(Collections.nCopies(db.getAllFunctions(panelID).size(), 3900));
        Collections.sort(types);
        return types;
    }
}
