/*
 * Checks the project database through reflection instead of code for each type. The first test
 * adds one widget from each of list positions 0 to 15 and fills every field of its settings with
 * distinct values. It copies the widget, finds the stored copy through the getAll loader whose
 * list holds that settings class, and compares the two field by field. The second test calls every
 * getAll method on an empty database and checks that single-row getters give empty objects. It
 * also runs each delete or clear method that takes one int twice over one ID.
 */
package com.lorvovik.virtuino;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The project database's rules: each widget type reads back as its view wrote it; what callers rely on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DatabaseRulesTest extends AppTest {

    @Test
    public void aWidgetOfEachTypeReadsBackWithTheFieldsItsViewWrote() throws Exception {
        startApp();
        List<CustomView_base> widgets = new ArrayList<>();
        for (int position = 0; position <= 15; position++) {
            widgets.add(addWidget(position));
            click(latestDialog(), R.id.IV_OK);
        }
        int seed = 1;
        for (CustomView_base widget : widgets) {
            // Each view exposes its settings in a public field named io. Reading it by name lets
            // one loop serve every widget class.
            ClassComponentBase io = (ClassComponentBase) widget.getClass().getField("io").get(widget);
            seed = fill(io, seed);
            // The clone is taken before cloneOfWidget runs, so nothing the copy does can change
            // what is expected.
            Object expected = io.clone();
            // the copy menu's way: the view stores a clone of its settings, then builds a view on it
            CustomView_base copy = (CustomView_base) widget.cloneOfWidget(ActivityMain.controller);
            String type = io.getClass().getSimpleName();
            assertNotNull(type + " copied", copy);
            Object written = copy.getClass().getField("io").get(copy);
            // what cloneOfWidget sets on its clone before it stores it (the new view may change more)
            for (Field f : fields(io.getClass()))
                if (List.of("ID", "panelID", "x", "y", "filename").contains(f.getName())) f.set(expected, f.get(written));
            Object read = null;
            for (Object row : loaderOf(io.getClass(), io.getClass().getField("panelID").getInt(written)))
                if (row.getClass().getField("ID").getInt(row) == written.getClass().getField("ID").getInt(written)) read = row;
            assertNotNull(type + " read back", read);
            assertSameFields(type, expected, read);
        }
    }

    @Test
    public void listsAndSingleRowsAreNeverNullAndDeletesAndClearsAreSafeTwice() throws Exception {
        ClassDatabase db = new ClassDatabase(RuntimeEnvironment.getApplication());
        for (Method m : ClassDatabase.class.getMethods()) {
            if (!m.getName().startsWith("getAll")) continue;
            Object[] args = new Object[m.getParameterCount()];
            // Each parameter gets false if it is boolean and 0 otherwise, so each getAll runs with
            // a zero ID or false flag on a database with no rows.
            for (int i = 0; i < args.length; i++) args[i] = m.getParameterTypes()[i] == boolean.class ? (Object) false : (Object) 0;
            assertNotNull(m.getName() + " on an empty database", m.invoke(db, args));
        }
        assertEquals("", db.getAppSettings().projectName);
        assertNotNull(db.getCreatorSettings());
        assertNotNull(db.getUserSettings());
        assertEquals("", db.getEmailUserSettings().emailAccount);
        // Unknown IDs such as 99 must give objects with empty strings, not null.
        assertEquals("", db.getServerCommandCharacters(99).cmdStart);
        assertEquals("", db.getOnePeople(99).name);
        assertEquals("", db.getOneEmailUser(99).email);

        ClassComponentButton button = new ClassComponentButton(RuntimeEnvironment.getApplication());
        button.panelID = 7;
        long buttonID = db.insertButton(button);
        db.insertEmailMessage(new ClassEmailInfo(0, "alarm", 1L, 1));
        assertEquals(1, db.getAllButtons(7).size());
        // Round two repeats every delete on an ID whose rows are already gone, and it must not
        // throw. The button's ID goes to every matching delete or clear, whatever table it
        // targets.
        for (int round = 0; round < 2; round++) {
            db.deleteAllEmailMessages();
            for (Method m : ClassDatabase.class.getMethods())
                if ((m.getName().startsWith("delete") || m.getName().startsWith("clear"))
                        && m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class)
                    m.invoke(db, (int) buttonID);
        }
        assertTrue(db.getAllButtons(7).isEmpty());
        assertTrue(db.getAllEmailMessages(-1).isEmpty());
    }

    /** The database's loader of one panel's rows of that settings class (getAll...(int panelID)). */
    private static List<?> loaderOf(Class<?> type, int panelID) throws Exception {
        // Picks the getAll method with one int parameter whose generic return type has exactly
        // this class as its first type argument. It fails the test if none matches.
        for (Method m : ClassDatabase.class.getMethods())
            if (m.getName().startsWith("getAll") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class
                    && m.getGenericReturnType() instanceof ParameterizedType
                    && ((ParameterizedType) m.getGenericReturnType()).getActualTypeArguments()[0] == type)
                return (List<?>) m.invoke(ActivityMain.controller, panelID);
        throw new AssertionError("no loader for " + type.getSimpleName());
    }

    /** Fields that the views use as indexes into their image tables keep small values. */
    private static final Map<String, Integer> SMALL = Map.of("type", 1, "colorSet", 1, "border", 2);

    /** Gives every plain field its own value (from seed on) and one item to each empty list; returns the next seed. */
    private static int fill(Object io, int seed) throws Exception {
        // From seed 1, with fields int type, int pin, double value and String name in that order,
        // type gets 1 from SMALL, pin 1, value 2.25 and name "text3", and 4 is returned. Lists and
        // app objects move the seed on by 20, leaving room for make()'s offsets for each
        // parameter. Fields of other types keep what the constructor gave them.
        for (Field f : fields(io.getClass())) {
            Class<?> t = f.getType();
            if (t == int.class && SMALL.containsKey(f.getName())) f.setInt(io, SMALL.get(f.getName()));
            else if (t == int.class) f.setInt(io, seed++);
            else if (t == long.class) f.setLong(io, 1000L * seed++);
            else if (t == double.class) f.setDouble(io, seed++ + 0.25);
            else if (t == String.class) f.set(io, "text" + seed++);
            else if (t == ArrayList.class && ((ArrayList<?>) f.get(io)).isEmpty()) {
                Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                ArrayList<Object> list = new ArrayList<>();
                list.add(make(item, seed));
                seed += 20;
                f.set(io, list);
            } else if (!t.isPrimitive() && t != Bitmap.class && t.getName().startsWith("com.lorvovik")) {
                f.set(io, make(t, seed));
                seed += 20;
            }
        }
        return seed;
    }

    /** An item built by its fullest constructor with its own values. */
    private static Object make(Class<?> type, int seed) throws Exception {
        // Takes the public constructor with the most parameters; on a tie, the first one in
        // getConstructors() order wins.
        Constructor<?> full = type.getConstructors()[0];
        for (Constructor<?> c : type.getConstructors()) if (c.getParameterCount() > full.getParameterCount()) full = c;
        Object[] args = new Object[full.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = full.getParameterTypes()[i];
            // With seed 21 and parameters (int, double, String), the values are 21, 22.5 and
            // "item23". Parameter types not listed here are passed as null.
            if (t == int.class) args[i] = seed + i;
            else if (t == double.class) args[i] = seed + i + 0.5;
            else if (t == String.class) args[i] = "item" + (seed + i);
            else if (t == int[].class) args[i] = new int[]{1, 0, 1, 0, 0, 1, 1};
        }
        return full.newInstance(args);
    }

    /**
     * Compares recursively: Bitmaps by size only; nulls, strings and boxed values with equals;
     * arrays and lists element by element; app classes field by field. Any other class fails. The
     * where path, such as "Type.list[0].name", names the field that differs.
     */
    private static void assertSameFields(String where, Object expected, Object actual) throws Exception {
        if (expected instanceof Bitmap) {
            Bitmap e = (Bitmap) expected, a = (Bitmap) actual;
            assertNotNull(where, a);
            assertEquals(where + " width", e.getWidth(), a.getWidth());
            assertEquals(where + " height", e.getHeight(), a.getHeight());
            return;
        }
        if (expected == null || actual == null || expected instanceof String || expected instanceof Number
                || expected instanceof Boolean || expected instanceof Character) {
            assertEquals(where, expected, actual);
            return;
        }
        if (expected.getClass().isArray()) {
            assertEquals(where + " length", Array.getLength(expected), Array.getLength(actual));
            for (int i = 0; i < Array.getLength(expected); i++) assertSameFields(where + "[" + i + "]", Array.get(expected, i), Array.get(actual, i));
            return;
        }
        if (expected instanceof List) {
            assertEquals(where + " size", ((List<?>) expected).size(), ((List<?>) actual).size());
            for (int i = 0; i < ((List<?>) expected).size(); i++)
                assertSameFields(where + "[" + i + "]", ((List<?>) expected).get(i), ((List<?>) actual).get(i));
            return;
        }
        if (!expected.getClass().getName().startsWith("com.lorvovik")) fail(where + ": unexpected " + expected.getClass());
        for (Field f : fields(expected.getClass())) assertSameFields(where + "." + f.getName(), f.get(expected), f.get(actual));
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        // Walks from the class up to Object, collecting subclass fields first and skipping static
        // and synthetic ones. setAccessible lets private fields be read and set.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
        return list;
    }
}
