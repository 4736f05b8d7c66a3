/*
 * Opens a fresh DBAdapter before any scene sync. The scene-mode list then holds only 自定义. A music
 * row inserted for scene 3 comes back when a scene whose default music id matches is filled. The
 * file lands at the app's database path under com.a8.db.
 */
package cn.a8.android.mz.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.api.model.SceneStateModel;

/** The app's database before the first scene sync, and where it is kept. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void beforeTheFirstSyncTheSceneListsWorkAndTheFileStaysInTheAppsFolder() {
		DBAdapter db = new DBAdapter(app);
		assertEquals("自定义", db.getAllSenceMode());

		MusicMode bought = new MusicMode();
		bought.setSceneId("3");
		bought.setMusicId("105");
		db.insertMusicMode(bought, 2);
		SceneStateModel scene = new SceneStateModel();
		scene.setSceneId("3");
		scene.setDefaultMusicModeId("105");
		assertEquals("105", db.setAllMusicBySceneId(scene).getMusicList().get(0).getMusicId());

		assertTrue(app.getDatabasePath("com.a8.db").exists());
	}
}
