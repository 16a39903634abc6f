/*
 * Adds panels B and C, places five buttons set to system actions across the panels and taps them
 * in run mode. Each tap must make a given panel, by position in getAllPanels, the active one.
 * Deleting the active panel removes its tab, its button row and its one widget. A second delete
 * leaves one panel, and a third attempt is refused with a toast. tab() switches the active panel
 * for placing, and the panels list is read only once all three panels exist.
 */
package com.lorvovik.virtuino;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** Panels: switched by a button's system actions; a panel deleted with its widgets. */
public class PanelSwitchTest extends AppTest {
    /**
     * These are positions in the system-action list, so BY_INDEX also needs a panel number.
     */
    static final int NEXT = 0, PREVIOUS = 1, LAST = 2, FIRST = 3, BY_INDEX = 4;
    ArrayList<ClassPanel> panels;

    @Test
    public void systemButtonsSwitchPanelsAndAPanelIsDeletedWithItsWidgets() {
        startApp();
        menu(ActivityMain.MENU_EDIT_MODE);
        addPanel("B");
        addPanel("C");
        CustomView_base first = systemButton(FIRST, "");
        CustomView_base previous = systemButton(PREVIOUS, "");
        EditModeTest.tab(main, 1);
        CustomView_base next = systemButton(NEXT, "");
        EditModeTest.tab(main, 0);
        CustomView_base last = systemButton(LAST, "");
        // Panel number "1" selects position 1, the second panel.
        CustomView_base byIndex = systemButton(BY_INDEX, "1");
        menu(ActivityMain.MENU_EDIT_MODE);
        panels = ActivityMain.controller.getAllPanels();

        // Each tap starts from the panel the previous tap left active: last gives 2, previous 1,
        // next 2, first 0, and by index 1.
        tapShows(last, 2);
        tapShows(previous, 1);
        tapShows(next, 2);
        tapShows(first, 0);
        tapShows(byIndex, 1);

        // Edit mode is turned back on before the deletes.
        menu(ActivityMain.MENU_EDIT_MODE);
        // This deletes the panel at position 1, which the by-index tap left active.
        deleteActivePanel();
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.LL_tabs);
        assertEquals(2, tabs.getChildCount());
        assertEquals("C", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(2, ActivityMain.controller.getAllPanels().size());
        assertEquals("the panel's button row is deleted", 0, ActivityMain.controller.getAllButtons(panels.get(1).ID).size());
        // One of the five buttons was on the deleted panel, so four remain.
        assertEquals(4, ActivityMain.getAllWidgets().size());

        // This leaves one panel, so the next delete from the menu only shows the last-panel toast.
        deleteActivePanel();
        menu(ActivityMain.MENU_PANEL_DELETE);
        assertEquals("the last panel stays", main.getString(R.string.main_panel_last), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ActivityMain.controller.getAllPanels().size());
    }

    void addPanel(String name) {
        menu(ActivityMain.MENU_PANEL_ADD);
        type(latestDialog(), R.id.ET_value, name);
        click(latestDialog(), R.id.IV_OK);
    }

    void deleteActivePanel() {
        menu(ActivityMain.MENU_PANEL_DELETE);
        click(latestDialog(), R.id.TV_YES);
    }

    /** A button added to the active panel, set in its settings dialog to a system action. */
    CustomView_base systemButton(int action, String panelNumber) {
        addWidget(1);
        // the new view is the last of the active panel (AppTest.addWidget gives the last of all panels)
        CustomView_base button = ActivityMain.getAllWidgets(WidgetListTest.activePanel()).get(WidgetListTest.activePanel().getChildCount() - 1);
        Dialog settings = latestDialog();
        click(settings, R.id.TV_type);
        // Entry 3 of the type list is the kind that takes a system action.
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), 3);
        click(settings, R.id.TV_systemAction);
        tapItem((ListView) latestDialog().findViewById(R.id.LV_list), action);
        // An empty panel number leaves the index field as it is.
        if (panelNumber.length() > 0) type(settings, R.id.ET_panelIndex, panelNumber);
        click(settings, R.id.IV_OK);
        return button;
    }

    /** Presses and releases the button in run mode; then that panel (by position) is shown. */
    void tapShows(CustomView_base button, int panelIndex) {
        // The point (5, 5) lies inside the button, so the press and release reach it.
        tap(button, 5, 5);
        assertEquals(panels.get(panelIndex).ID, ActivityMain.getActivePanelID());
    }
}
