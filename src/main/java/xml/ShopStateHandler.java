/*
 * Parses a SAX stream of playlist states, albums, songs and ad slots, links them into in-memory
 * trees, writes them through DBAdapter, and then hands the state list to the fragment.
 * startElement creates the current object from the element's attributes, characters fills its
 * fields according to the current tag name, and endElement files the finished object into lists,
 * maps and the database. The units-ref element sets superId and albumType, which later album and
 * music elements inherit, so a units-ref must come before the items it groups. Lookups in
 * endElement only find states and albums that have already ended earlier in the stream.
 */
package xml;

import cn.a8.android.mz.api.model.AdMode;
import cn.a8.android.mz.api.model.Album;
import cn.a8.android.mz.api.model.InitMode;
import cn.a8.android.mz.api.model.LeftState;
import cn.a8.android.mz.api.model.MusicMode;
import cn.a8.android.mz.db.DBAdapter;
import cn.a8.android.mz.utils.Constants;
import cn.a8.android.mz.utils.PrefHelper;
import cn.a8.android.mz.view.fragment.MyshopGroupFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析返回数据并保存起来
 *
 */
public class ShopStateHandler extends DefaultHandler {

    /**
     * Supplies the activity used for the database and preferences, and receives the parsed states
     * in endDocument, so it must stay attached to an activity for the whole parse.
     */
    private MyshopGroupFragment fragment;
    public ShopStateHandler(MyshopGroupFragment fragment) {
        this.fragment = fragment;
    }

    private String superId;// 专辑和音乐表中添加父状态id(专辑状态id),方便插入
    // --------------状态和专辑关系--------------
    // 左中三组件数据
    private List<LeftState> stateList;
    // 状态集合对象
    private Map<String, LeftState> stateHashMap;
    /**
     * The state being built; it is also reused for the search state started by hotword, so title
     * and hotword text go to whichever of the two started last.
     */
    private LeftState leftState;// 主状态
    // 主状态关联的专辑类型
    private String albumType;// catelist下的与albumlist的专辑
    // --------------状态和专辑关系--------------

    // --------------广告位专辑当成专辑数据--------------
    private String albumOrAdType;// 广告类型,album或ad
    // 广告位专辑
    private Album adPositionAlbum;
    private AdMode adMode;// 广告
    // --------------广告位专辑当成专辑数据--------------

    // --------------专辑和音乐------------------------

    // 专辑集合对象
    private Map<String, Album> albumHashMap;
    // 专辑单对象
    private Album album;
    // 音乐单对象
    private MusicMode musicMode;
    // --------------专辑和音乐------------------------

    // --------------个性定制专辑和音条-----------------
    // 定制专辑
    private Map<String, Album> individualityHashMap;
    // --------------个性定制专辑和音条-----------------

    // 一轮音乐数据集合
    private ArrayList<MusicMode> musicModeList;

    private DBAdapter dbAdapter;// 提前定义
    /**
     * Local name of the open element, which characters uses to pick the field; it is emptied at
     * each end tag so text between elements is dropped.
     */
    private String tagName;
    /**
     * Collects the text of the current element across characters calls; it is emptied only in
     * startElement.
     */
    private StringBuilder text = new StringBuilder();
    // 初始化解析放数据容器操作

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // 左特殊列表数据
        stateList = new ArrayList<LeftState>();
        // Keyed by state sourceid; album and music elements find their parent state here through
        // superId.
        stateHashMap = new HashMap<String, LeftState>();
        // 主要专辑
        albumHashMap = new HashMap<String, Album>();
        // 个性定制专辑集合
        individualityHashMap = new HashMap<String, Album>();
        // 音乐集合
        musicModeList = new ArrayList<MusicMode>();
        // Created per document from the fragment's activity; endDocument nulls it, so it lives
        // only between startDocument and endDocument.
        dbAdapter = new DBAdapter(fragment.getActivity());
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        tagName = localName;
        text.setLength(0);

        if ("playlist".equals(localName)) {
            leftState = null;
            String sourceid = attributes.getValue("sourceid");
            String type = attributes.getValue("type");
            leftState = new LeftState();
            leftState.setSourceid(sourceid);
            leftState.setStateType(type);
        } else if ("units-ref".equals(localName)) {// 放于album之前,间接使album直接持有其值
            // Every album and music element after this inherits these two values until the next
            // units-ref. For example, sourceid S1 with units-type catelist makes later albums
            // children of S1 that are filed as customized. A missing attribute yields null, not
            // the empty string set first.
            superId = "";
            albumType = "";
            superId = attributes.getValue("sourceid");
            albumType = attributes.getValue("units-type");// 有albumlist和catelist
        } else if ("album".equals(localName)) {
            album = null;
            String sourceid = attributes.getValue("sourceid");
            String albumId = attributes.getValue("id");
            album = new Album();
            album.setSourceid(sourceid);
            album.setSuperId(superId);
            album.setAlbumType(albumType);
            album.setAlbumId(albumId);
        } else if ("music".equals(localName)) {
            musicMode = null;
            musicMode = new MusicMode();
            musicMode.setSuperId(superId);
        } else if ("hotword".equals(localName)) {
            // The search state joins stateList at once but never stateHashMap, so albums and music
            // cannot attach to it.
            leftState = null;
            leftState = new LeftState();
            leftState.setStateType("search");
            leftState.setStateTitle("搜索");
            stateList.add(leftState);
        } else if ("ad".equals(localName)) {
            // The type attribute decides which object the ad-* text fills: "ad" builds an AdMode,
            // and any other value builds an Album kept as the ad slot album.
            albumOrAdType = attributes.getValue("type");
            if ("ad".equals(albumOrAdType)) {
                adMode = new AdMode();
            } else {
                adPositionAlbum = new Album();
                adPositionAlbum.setAlbumType(albumOrAdType);// 应该为album
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // value is all the text since the element opened, so text split as "Hel" then "lo" sets
        // "Hel" and then "Hello"; the last call leaves the full text.
        String value = text.append(ch, start, length).toString();
        if ("title".equals(tagName)) {
            leftState.setStateTitle(value);
        } else if ("album-title".equals(tagName)) {
            album.setAlbumTitle(value);
        } else if ("album-singer".equals(tagName)) {
            album.setAlbumSinger(value);
        } else if ("album-image".equals(tagName)) {
            album.setAlbumImageUrl(value);
        } else if ("musicid".equals(tagName)) {
            musicMode.setMusicId(value);
        } else if ("songname".equals(tagName)) {
            musicMode.setMusicTitle(value);
        } else if ("singer".equals(tagName)) {
            musicMode.setSinger(value);
        } else if ("stream".equals(tagName)) {
            musicMode.setStreamUrl(value);
        } else if ("image".equals(tagName)) {
            musicMode.setImageUrl(value);
        } else if ("sceneid".equals(tagName)) {// 专辑id
            musicMode.setSceneId(value);
        } else if ("hotword".equals(tagName)) {
            leftState.setHotWord(value);
            // A fixed sourceid is given to the search state, since hotword's attributes are never
            // read.
            leftState.setSourceid("search");
        } else if ("ad-sourceid".equals(tagName)) {
            // ad-sourceid and ad-singer apply only to an album-type slot and ad-url only to an ad;
            // ad-title and ad-image go to the album whenever the type is not "ad".
            if ("album".equals(albumOrAdType)) {// album
                adPositionAlbum.setSourceid(value);
            }
        } else if ("ad-title".equals(tagName)) {
            if ("ad".equals(albumOrAdType)) {// ad
                adMode.setAdTitle(value);
            } else {// album
                adPositionAlbum.setAlbumTitle(value);
            }
        } else if ("ad-singer".equals(tagName)) {
            if ("album".equals(albumOrAdType)) {// album
                adPositionAlbum.setAlbumSinger(value);
            }
        } else if ("ad-image".equals(tagName)) {
            if ("ad".equals(albumOrAdType)) {// ad
                adMode.setAdImageUrl(value);
            } else {// album
                adPositionAlbum.setAlbumImageUrl(value);
            }
        } else if ("ad-url".equals(tagName)) {// ad
            if ("ad".equals(albumOrAdType)) {
                adMode.setAdUrl(value);
            }
        } else if (tagName.equals("price")) {
            // Unlike the other music fields, price is skipped when no music element has been
            // started yet.
            if (musicMode != null) {
                musicMode.setMusicPrice(value);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        tagName = "";
        if ("playlist".equals(localName)) {// leftState
            // A playlist's state is added to the list and indexed by sourceid only when the
            // element closes, after its title text is set.
            stateList.add(leftState);
            stateHashMap.put(leftState.getSourceid(), leftState);
        } else if ("hotword".equals(localName)) {
            // The search state is written to the database once its whole text has arrived.
            dbAdapter.insertLeftState(leftState);
        } else if ("playlist-units".equals(localName)) {
            // 直接插入整组专辑数据
            dbAdapter.insertBulkLeftState(stateList);
        } else if ("album".equals(localName)) {
            // 建立状态和专辑关联,通过stateHashMap
            String superId = album.getSuperId();
            // An album whose superId matches no finished playlist is still stored in the database,
            // but it is attached to no state and left out of both album maps, so its music later
            // finds no album.
            LeftState leftState = stateHashMap.get(superId);
            if (leftState != null) {
                // catelist albums go to the state's customized list and individualityHashMap, and
                // other albums go to its plain albums and albumHashMap; both maps are keyed by
                // album sourceid.
                if ("catelist".equals(album.getAlbumType())) {// 定义为个性定制
                    leftState.getIndividualityAlbums().add(album);
                    individualityHashMap.put(album.getSourceid(), album);
                } else {
                    leftState.getAlbums().add(album);
                    albumHashMap.put(album.getSourceid(), album);
                }
            }
            dbAdapter.insertAlbum(album);

        } else if ("music".equals(localName)) {
            // One song can be filed several times, because its superId is checked against state,
            // album, customized album and ad slot album keys. It is always added to musicModeList
            // for the bulk insert at musiclist-units.
            String sourceId = musicMode.getSuperId();
            LeftState leftState = stateHashMap.get(sourceId);
            Album album = albumHashMap.get(sourceId);
            Album individualityAlbum = individualityHashMap.get(sourceId);// 为个性定制
            if (leftState != null) {
                leftState.getMusicModeList().add(musicMode);
            }
            if (album != null) {
                album.getMusicModeList().add(musicMode);
            }
            if (individualityAlbum != null) {
                individualityAlbum.getMusicModeList().add(musicMode);
            }
            // 广告位专辑的音乐
            if (adPositionAlbum != null
                    && adPositionAlbum.getSourceid().equals(sourceId)) {
                adPositionAlbum.getMusicModeList().add(musicMode);
            }
            // 添加到整组集合
            musicModeList.add(musicMode);
        } else if ("musiclist-units".equals(localName)) {
            dbAdapter.insertBulkMusicMode(musicModeList,
                    Constants.InsertMusicFlag.STATE_DEFAULT_MUSICS);
        } else if ("ad".equals(localName)) {
            // Every state of type albumlist receives the same ad or ad slot album, and that object
            // is inserted into the database once per such state; with no albumlist state nothing
            // is stored.
            for (int i = 0; i < stateList.size(); i++) {
                LeftState leftState = stateList.get(i);
                if (leftState.getStateType().equals(
                        "albumlist")) {// 将广告位添加到专辑
                    if ("ad".equals(albumOrAdType)) {// 广告或专辑

                        if (leftState != null) {
                            leftState.setAdMode(adMode);
                            // 插入广告
                            dbAdapter.insertAd(adMode);
                        }

                    } else {
                        if (leftState != null) {
                            leftState.setAdPositonAlbum(adPositionAlbum);
                            dbAdapter.insertAlbum(adPositionAlbum);
                        }
                    }
                }
            }// end for
        }

    }

    // 完成解析,回调数据
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Runs after the whole stream: it clears the first-load preference, marks the state update
        // flag as done, and then passes stateList to the fragment.
        PrefHelper.setLeftStateFirst(fragment.getActivity(), false);
        // 标记表更新完成
        dbAdapter.updataInitMode(InitMode.FIELD_STATE_UPDATE_FLAG, "1");

        // 回调数据
        fragment.setNetWorkData(stateList);

        // Dropping the maps and adapter leaves the handler unusable until another startDocument
        // recreates them.
        stateHashMap = null;
        albumHashMap = null;
        dbAdapter = null;
    }

}
