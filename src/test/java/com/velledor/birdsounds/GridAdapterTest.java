/*
 * Checks the grid's fast-scroll index: in the default locale the adapter gives one section per
 * first letter, each mapped to the grid position where that letter starts, and under French it
 * gives no sections and -1 for both lookups. The default locale is global to the JVM, so the
 * finally block restores it for later tests.
 */
package com.velledor.birdsounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GridAdapterTest {
	@Test
	public void letterIndexHasOneSortedSectionPerFirstLetterInEnglishOnly() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView gv = (GridView) activity.findViewById(R.id.gv);
		assertTrue(gv.isFastScrollEnabled());
		SectionIndexer index = (SectionIndexer) gv.getAdapter();
		assertArrayEquals("ABCDEFGHKLMNOPQRSTWY".split(""), index.getSections());
		// e.g. section 2, C, begins at position 4, so positions 1 to 3 fall in section B.
		int[] firsts = { 0, 1, 4, 10, 11, 13, 17, 22, 25, 27, 29, 32, 34, 37, 43, 44, 48, 58, 60, 65 };
		for (int section = 0; section < firsts.length; section++)
			assertEquals(firsts[section], index.getPositionForSection(section));

		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.FRENCH);
			SectionIndexer french = new GridAdapter(activity);
			assertNull(french.getSections());
			assertEquals(-1, french.getPositionForSection(0));
			assertEquals(-1, french.getSectionForPosition(0));
		} finally {
			Locale.setDefault(before);
		}
	}
}
