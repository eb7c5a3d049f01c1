/*
 * Starts FrameGrid through Taps.startGrid and checks its category list, its 30-frame grid, the
 * frame number it hands to the editor and the highlight of the tapped category. It also checks
 * that back finishes both screens. Shared's static fields are read to see what a tap stored.
 */
package com.brarotia.seaframes;

import static com.brarotia.seaframes.Taps.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarotia.seaframes.menu.MenuList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameGridTest {

    @Test
    public void launcherOpensGridWithHeaderAndCategories() {
        FrameGrid grid = startGrid();
        ListView menu = grid.findViewById(R.id.menu_list);
        assertEquals("Categories", ((TextView) menu.findViewById(R.id.txtHeader)).getText().toString());
        String[] categories = { "Nature", "Waterfall", "Jungle", "Garden", "Diwali" };
        // Position 0 is the header row, so the list holds one more entry than there are categories
        // and category i sits at i + 1.
        assertEquals(categories.length + 1, menu.getCount());
        for (int i = 0; i < categories.length; i++) {
            assertEquals(categories[i], ((MenuList) menu.getItemAtPosition(i + 1)).title);
            TextView row = (TextView) menu.getChildAt(i + 1);
            assertEquals(categories[i], row.getText().toString());
        }
    }

    @Test
    public void gridShowsThirtyFramesAndTheFourthOpensFrameFourInTheEditor() {
        GridView frames = startGrid().findViewById(R.id.gridView1);
        assertEquals(30, frames.getAdapter().getCount());
        assertEquals(R.drawable.g_1m, resId(((ImageView) frames.getChildAt(0)).getDrawable()));

        // Opening with 3 gives frame number 4 and background g_4: positions count from zero, frame
        // numbers from one.
        FrameEditor editor = openEditor(3);
        assertEquals(4, Shared.int_frame_num);
        assertEquals(R.drawable.g_4, resId(editor.findViewById(R.id.photo_frame).getBackground()));
    }

    @Test
    public void tappedCategoryIsColouredAndThePreviousOneCleared() {
        FrameGrid grid = startGrid();
        ListView menu = grid.findViewById(R.id.menu_list);
        int pressed = grid.getResources().getColor(R.color.pressed_color);

        menu.performItemClick(menu.getChildAt(1), 1, 0);
        assertEquals(pressed, ((ColorDrawable) menu.getChildAt(1).getBackground()).getColor());

        menu.performItemClick(menu.getChildAt(3), 3, 0);
        assertEquals(pressed, ((ColorDrawable) menu.getChildAt(3).getBackground()).getColor());
        // Tapping another category moves the highlight: the earlier row is set back to a
        // transparent ColorDrawable.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) menu.getChildAt(1).getBackground()).getColor());
        assertEquals("J", Shared.str_category);

        // A tap on the header at position 0 leaves the stored category as it was.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertEquals("J", Shared.str_category);
    }

    @Test
    public void backClosesGridAndEditor() {
        FrameEditor editor = openEditor(0);
        editor.onBackPressed();
        // isFinishing shows that the back press finished the activity rather than leaving it
        // running.
        assertTrue(editor.isFinishing());

        FrameGrid grid = startGrid();
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
    }
}
