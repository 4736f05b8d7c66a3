/*
 * Calls SceneGalleryAdapter.getView directly against a bare Gallery, with songs built from titles
 * only. Position count is the trailing add cell, so two songs give song cells 0 and 1 and add cell
 * 2.
 */
package cn.a8.android.mz.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.MusicMode;

/** The scene gallery's cells: song cells, the trailing add cell, and the cells a state change greys. */
@RunWith(RobolectricTestRunner.class)
public class SceneGalleryAdapterTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final Gallery gallery = new Gallery(app);

	private SceneGalleryAdapter adapter(String... titles) {
		ArrayList<MusicMode> songs = new ArrayList<MusicMode>();
		for (String title : titles) {
			MusicMode song = new MusicMode();
			song.setMusicTitle(title);
			songs.add(song);
		}
		return new SceneGalleryAdapter(app, songs);
	}

	@Test
	public void aCellHandedBackForTheOtherKindIsBuiltAfresh() {
		SceneGalleryAdapter adapter = adapter("A", "B");
		View song = adapter.getView(0, null, gallery);
		// A song cell handed in for the add cell is not reused: a new view without a tag is built.
		View add = adapter.getView(2, song, gallery);
		assertNotSame(song, add);
		assertNull(add.getTag());
		// Offered the add cell, a song position builds a proper song cell, here showing B.
		View second = adapter.getView(1, add, gallery);
		assertEquals("B", ((TextView) second.findViewById(R.id.ring_title)).getText().toString());
	}

	@Test
	public void aStateChangeGreysOnlyTheCellsNowShown() {
		SceneGalleryAdapter adapter = adapter("A", "B");
		View gone = adapter.getView(0, null, gallery);
		// the gallery scrolled away from the first song and back: it asks for a new cell
		View shown = adapter.getView(0, null, gallery);
		// Only the cell last returned for position 0 is greyed. The earlier one stays as it was,
		// so the adapter greys only the cells it currently holds.
		adapter.setSelectedItemState(true);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.item_gray_imgview).getVisibility());
		assertEquals(View.GONE, gone.findViewById(R.id.item_gray_imgview).getVisibility());
	}
}
