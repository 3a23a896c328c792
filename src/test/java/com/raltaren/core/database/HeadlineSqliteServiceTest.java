/*
 * Checks that HeadlineSqliteService, on the Robolectric application's database, replaces a row
 * when a headline with the same id is saved again. It also checks that a blank, null, "null" or
 * "0" parent id all select the top-level rows, returned in ascending position order. Each test
 * builds entities with headline() and compares results as id lists through ids().
 */
package com.raltaren.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltaren.core.database.services.HeadlineSqliteService;
import com.raltaren.core.entity.EnHeadline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Headlines stored for the home screen's levels. */
@RunWith(RobolectricTestRunner.class)
public class HeadlineSqliteServiceTest {

    /**
     * The first assertion below needs the headline table to be empty at the start of each test.
     */
    private final HeadlineSqliteService service = new HeadlineSqliteService(RuntimeEnvironment.getApplication());

    @Test
    public void saveHeadlinesInsertsOrUpdatesById() {
        assertFalse(service.checkIfHasHeads());
        service.saveHeadlines(Arrays.asList(headline("a", "", 1, "Old"), headline("b", "a", 1, "Child")));
        // Only "a" is saved again, yet "b" survives and the total stays 2. So saveHeadlines
        // updates or inserts by id and does not clear the table first.
        service.saveHeadlines(Arrays.asList(headline("a", "", 1, "New")));

        assertTrue(service.checkIfHasHeads());
        assertEquals(2, service.getAllHeadlines().size());
        assertEquals("New", service.getHeadlineById("a").getTitle());
        assertEquals("a", service.getHeadlineById("b").getParentID());
    }

    @Test
    public void blankParentSelectsEveryTopLevelFormAndChildrenAreDeletedByParent() {
        // The top-level rows cover the parent forms that count as top level: the text "null", an
        // empty string, a real null and "0".
        service.saveHeadlines(Arrays.asList(headline("t1", "null", 4, "T1"), headline("t2", "", 3, "T2"),
                headline("t3", null, 2, "T3"), headline("t4", "0", 1, "T4"), headline("c1", "t1", 1, "C1")));

        // Positions 4, 3, 2, 1 for t1 to t4 give the order t4, t3, t2, t1. c1 is left out because
        // its parent is t1.
        assertEquals(Arrays.asList("t4", "t3", "t2", "t1"), ids(service.getHeadlinesList(null)));
        assertEquals(Arrays.asList("t4", "t3", "t2", "t1"), ids(service.getHeadlinesList(" ")));
        assertEquals(Arrays.asList("c1"), ids(service.getHeadlinesList("t1")));
        // A parent with no children yields null, not an empty list.
        assertNull(service.getHeadlinesList("t2"));

        assertTrue(service.deleteAllHeadlinesInParentID("t1"));
        // The second delete finds nothing and returns false, so the result tells whether any row
        // was removed.
        assertFalse(service.deleteAllHeadlinesInParentID("t1"));
        assertNull(service.getHeadlinesList("t1"));
    }

    private static EnHeadline headline(String id, String parentId, int position, String title) {
        EnHeadline h = new EnHeadline();
        h.setId(id);
        h.setParentID(parentId);
        h.setPosition(position);
        h.setTitle(title);
        return h;
    }

    private static List<String> ids(List<EnHeadline> list) {
        List<String> ids = new ArrayList<>();
        for (EnHeadline h : list) {
            ids.add(h.getId());
        }
        return ids;
    }
}
