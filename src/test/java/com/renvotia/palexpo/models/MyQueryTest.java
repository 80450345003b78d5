package com.renvotia.palexpo.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.renvotia.palexpo.models.congress.Zone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import se.emilsjolander.sprinkles.Sprinkles;

@RunWith(RobolectricTestRunner.class)
public class MyQueryTest {

    @Test
    public void readsRowsIntoModelsThroughSprinkles() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Test.sqlite"), null);
        db.execSQL("CREATE TABLE ZONES (ID_ZONE INTEGER PRIMARY KEY, NOM_ZONE TEXT, EXTRA TEXT)");
        db.execSQL("INSERT INTO ZONES VALUES (1, 'Hall A', 'x'), (2, 'Hall B', 'y')");
        db.close();
        Sprinkles.dropInstances();
        Sprinkles.init(context, "Test.sqlite", 1);

        List<Zone> zones = MyQuery.all(Zone.class).get().asList();
        assertEquals(2, zones.size());
        Zone hallB = (Zone) MyModel.oneById(Zone.class, 2);
        assertEquals("Hall B", hallB.name);
        assertNull(MyModel.oneById(Zone.class, 3));
    }
}
