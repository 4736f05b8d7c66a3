/*
 * Parses a scene feed with SAX into SceneStateModel and MusicMode objects and stores them through
 * DBAdapter. startDocument creates the adapter and collections, and scene elements fill
 * sceneStateModeMap keyed by scene id. Music elements are attached to the scene their sceneid
 * names, so scenes must be closed before any music that refers to them. Each list end element
 * bulk-inserts what was gathered. endDocument then passes the map, the current scene and the
 * ordered scene ids to the fragment and updates the preferences and the scene update flag.
 */
package xml;

import cn.a8.android.mz.api.model.InitMode;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.api.model.SceneStateModel;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.utils.Constants;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.view.fragment.MainHomeSceneFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MainHomeSceneHandler extends DefaultHandler {

	String									tagName;
	StringBuilder							text = new StringBuilder();
	ArrayList<SceneStateModel>			sceneStateModeList;
	ArrayList<MusicMode>					musicModeList;
	SceneStateModel							curSceneStateModel;
	SceneStateModel							sceneStateMode;
	MusicMode								musicMode;
	HashMap<String, SceneStateModel>	sceneStateModeMap;
	List<String>							sceneCustomModeIdList;
	MainHomeSceneFragment				fragment;
	private DBAdapter						dbAdapter;

	public MainHomeSceneHandler(MainHomeSceneFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// text is cleared only in startElement, so when the parser splits a value each chunk sets
		// the whole text so far: chunks "ab" then "c" set "ab" and then "abc".
		String value = text.append(ch, start, length).toString();
		// An id belongs to the open scene if there is one, otherwise to the open music.
		if (tagName.equals("id")) {
			if (sceneStateMode != null) {
				sceneStateMode.setSceneId(value);
			} else if (musicMode != null) {
				musicMode.setSceneId(value);
			}
		} else if(tagName.equals("title")) {
			sceneStateMode.setSceneTitle(value);
		} else if(tagName.equals("scenetype")) {
			sceneStateMode.setSceneType(value);

		}else if(tagName.equals("activemusicid")) {
			sceneStateMode.setDefaultMusicModeId(value);
		}else if(tagName.equals("active")) {
			sceneStateMode.setCurSceneState(value);
		}else if(tagName.equals("sceneid")) {
			musicMode.setSceneId(value);
		}else if(tagName.equals("musicstatus")) {
			musicMode.setMusicStatus(value);
		}else if(tagName.equals("musicid")) {
			musicMode.setMusicId(value);
		}else if(tagName.equals("songname")) {
			musicMode.setMusicTitle(value);
		}else if(tagName.equals("singer")) {
			musicMode.setSinger(value);
		}else if(tagName.equals("stream")) {
			musicMode.setStreamUrl(value);
		}else if(tagName.equals("image")) {
			musicMode.setImageUrl(value);
		}else if(tagName.equals("price") && musicMode!=null) {
			musicMode.setMusicPrice(value);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		PrefHelper.setSceneFirst(fragment.getActivity(), false);
		PrefHelper.setServiceFirst(fragment.getActivity(), true);
		fragment.setNetWorkData(sceneStateModeMap, curSceneStateModel,
				sceneCustomModeIdList);
		curSceneStateModel = null;
		dbAdapter.updataInitMode(InitMode.FIELD_SCENE_UPDATE_FLAG, "1");
		// The adapter is nulled here, so the handler needs a new startDocument before parsing
		// again; SAX supplies one at the start of each document.
		dbAdapter = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// tagName is emptied so whitespace between elements matches no tag in characters.
		tagName = "";
		if (localName.equals("scene")) {
			sceneStateModeMap.put(sceneStateMode.getSceneId(), sceneStateMode);
			// The last scene that is active or has id "1" becomes current: an active scene 3
			// followed by scene 1 leaves scene 1 current.
			if (sceneStateMode.isCurSceneState()
					|| sceneStateMode.getSceneId().equals("1")) {
				curSceneStateModel = sceneStateMode;
			}
			// Scene ids are kept in document order, and the music branch below depends on their
			// positions.
			sceneCustomModeIdList.add(sceneStateMode.getSceneId());
			sceneStateModeList.add(sceneStateMode);
			sceneStateMode = null;
		}
		else if (localName.equals("scenelist")) {
			dbAdapter.insertBulkSceneMode(sceneStateModeList);
		} else if (localName.equals("freemusic")) {
			// Borrows the sceneStateMode field for the owning scene and nulls it again, so no
			// scene stays open for later id text.
			sceneStateMode = sceneStateModeMap.get(musicMode.getSceneId());
			sceneStateMode.getMusicList().add(musicMode);
			// The music whose id equals the scene's activemusicid becomes that scene's default.
			if (sceneStateMode.getDefaultMusicModeId().equals(
					musicMode.getMusicId()))
				sceneStateMode.setDefaultMusicMode(musicMode);
			musicModeList.add(musicMode);
			sceneStateMode = null;
		}
		else if (localName.equals("freemusiclist")) {
			dbAdapter.insertBulkMusicMode(musicModeList, Constants.InsertMusicFlag.SCENE_DEFAULT_MUSICS);
			// Clearing the list lets the following list start empty after the insert.
			musicModeList.clear();
		}
		else if (localName.equals("music")) {
			final String musicSceneId = musicMode.getSceneId();
			SceneStateModel sceneMode = sceneStateModeMap.get(musicSceneId);
			sceneMode.getMusicList().add(musicMode);
			if (sceneMode.getDefaultMusicModeId().equals(musicMode.getMusicId()))
				sceneMode.setDefaultMusicMode(musicMode);
			musicModeList.add(musicMode);
			// Music of scene 1 is also shared with every scene from index 5 of the id list on:
			// with ids 1 to 7 in order, it is added to scenes 6 and 7 too.
			if (musicSceneId.equals("1")) {
				for (int i = 5; i < sceneCustomModeIdList.size(); i++) {
					String sceneId = sceneCustomModeIdList.get(i);
					sceneStateModeMap.get(sceneId).getMusicList().add(musicMode);
					if (sceneStateModeMap.get(sceneId).getDefaultMusicModeId()
							.equals(musicMode.getMusicId()))
						sceneStateModeMap.get(sceneId).setDefaultMusicMode(musicMode);
				}
			}
			musicMode = null;
		}
		else if (localName.equals("musiclist")) {
			dbAdapter.insertBulkMusicMode(musicModeList, 2);
			musicModeList.clear();
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		dbAdapter = new DBAdapter(fragment.getActivity());
		sceneStateModeMap = new HashMap<String, SceneStateModel>();
		sceneCustomModeIdList = new ArrayList<>();
		sceneStateModeList = new ArrayList<>();
		musicModeList = new ArrayList<>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		tagName = localName ;
		text.setLength(0);
		if (localName.equals("scene")) {
			sceneStateMode= null ;
			sceneStateMode = new SceneStateModel();
		} else if (localName.equals("freemusic") || localName.equals("music")) {
			musicMode = null;
			musicMode = new MusicMode();
		}
	}
}
