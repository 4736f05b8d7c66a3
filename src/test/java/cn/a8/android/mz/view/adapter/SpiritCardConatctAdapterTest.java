/*
 * Calls SpiritCardConatctAdapter.getView with contacts built by contact(), each given its own 4x4
 * bitmap. A row shows the sort key as a letter header only when it differs from the row above,
 * then the name, the card text, the photo and a state icon chosen by the scene. A row handed back
 * for another contact must be fully rewritten. A contact must also serialize with its photo
 * attached.
 */
package cn.a8.android.mz.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.a8.android.mz.R;
import cn.a8.android.mz.api.model.SpiritCardContact;

/** The spirit-card contact rows: letter headers, the card's scene and text, and recycled rows. */
@RunWith(RobolectricTestRunner.class)
public class SpiritCardConatctAdapterTest {

	private static SpiritCardContact contact(String sortKey, String name, String scene, String text) {
		SpiritCardContact contact = new SpiritCardContact();
		contact.setSortKey(sortKey);
		contact.setName(name);
		contact.setSpiritScene(scene);
		contact.setSpiritText(text);
		// Each contact gets a separate bitmap, so assertSame can tell which contact's photo a row
		// shows.
		contact.setPhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		return contact;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Bitmap photo(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.spirit_person_pic)).getDrawable()).getBitmap();
	}

	@Test
	public void rowsShowHeadersCardsAndNothingStaleWhenRecycled() {
		ArrayList<SpiritCardContact> persons = new ArrayList<SpiritCardContact>();
		persons.add(contact("A", "An", "4", "In a meeting"));
		// Same sort key as An, so its row has no header. With a null scene both the state icon and
		// the text stay empty, as the checks below show.
		persons.add(contact("A", "Ai", null, "hidden without a scene"));
		// An empty scene and null text, which the recycled row must clear rather than keep from
		// An.
		persons.add(contact("B", "Bo", "", null));
		SpiritCardConatctAdapter adapter = new SpiritCardConatctAdapter(RuntimeEnvironment.getApplication(), persons);
		ListView list = new ListView(RuntimeEnvironment.getApplication());

		View first = adapter.getView(0, null, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.spirit_separator).getVisibility());
		assertEquals("A", text(first, R.id.spirit_separator));
		assertEquals("An", text(first, R.id.spirit_person_name));
		assertEquals("In a meeting", text(first, R.id.spirit_phone_num));
		ImageView state = (ImageView) first.findViewById(R.id.spirit_person_state);
		assertEquals(View.VISIBLE, state.getVisibility());
		// Scene 4 shows the meeting icon as the state's background.
		assertEquals(R.drawable.meeting, shadowOf(state.getBackground()).getCreatedFromResId());
		assertSame(persons.get(0).getPhoto(), photo(first));

		View second = adapter.getView(1, null, list);
		assertEquals(View.GONE, second.findViewById(R.id.spirit_separator).getVisibility());
		assertEquals("", text(second, R.id.spirit_phone_num));
		assertEquals(View.GONE, second.findViewById(R.id.spirit_person_state).getVisibility());

		// The first row scrolled away and is handed back for the third contact.
		View third = adapter.getView(2, first, list);
		// The row is reused, not rebuilt, so every field checked below must have been reset from
		// An's values.
		assertSame(first, third);
		assertEquals(View.VISIBLE, third.findViewById(R.id.spirit_separator).getVisibility());
		assertEquals("B", text(third, R.id.spirit_separator));
		assertEquals("Bo", text(third, R.id.spirit_person_name));
		assertEquals("", text(third, R.id.spirit_phone_num));
		// state was taken from the first row, so this proves the recycled icon lost the meeting
		// background.
		assertNull(state.getBackground());
		assertSame(persons.get(2).getPhoto(), photo(third));
	}

	@Test
	public void aContactWithItsPhotoCanBeSerialized() throws Exception {
		// Passes when writing a contact that holds a Bitmap photo raises no exception.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(contact("A", "An", "4", "In a meeting"));
	}
}
