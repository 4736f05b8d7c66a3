/*
 * Holds the app's shared constants as public static fields, grouped into nested classes by area:
 * intent extra keys and broadcast actions, scene titles and ids, tab and view tags, menu
 * positions, preference names, player messages, actions and states, shop labels, dialog styles and
 * event ids. The only derived value is LOCK_SCREEN_REMOVE_VIEW, built by concatenation. Every
 * field is final except DEBUG, which is the one piece of mutable shared state. FilesUtil reads
 * DOWNLOAD_FILE_PATH to choose its public storage folder. Most keys are strings, so callers
 * compare them with equals, and values stored or sent outside the process must keep their exact
 * text.
 */
package cn.a8.android.mz.utils;

import android.os.Environment;

public class Constants {

    /**
     * This is a directory type name from Environment, not a path; FilesUtil.getHomeFileDir passes
     * it to getExternalStoragePublicDirectory to resolve the ringtones folder on shared storage.
     */
    public static final String DOWNLOAD_FILE_PATH = Environment.DIRECTORY_RINGTONES;
    public  static final String TAG = "MzRingtone";
    /**
     * It is not final, so it can be switched at runtime and every read sees the current value; for
     * the same reason the compiler cannot drop code guarded by it, as it could for a final false
     * constant.
     */
    public static boolean DEBUG = false;
    public static final String APPLICATION_PACKAGE_NAME = "cn.a8.android.mz";
    public static final int TIMELINE_SUPPORTED_VERSION = 553779201;
    public static final String XINSHENG_OFFICIAL_WEBSITE = "http://ringtone-site.example"; // 官方网站
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID"; // 微信appId
    public static final String WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    /**
     * Seven tags, from index 0 "index" to index 6 "other". Only the array reference is final:
     * assigning an element changes it for every reader.
     */
    public static final String[] MAIN_TAB_TAG = {"index", "keeper", "search", "setting", "sort", "divina", "other"};
    /**
     * These are intent extra keys; the side that puts an extra and the side that reads it must use
     * the same constant, since a mismatched key reads back as absent.
     */
    public static final String INTENT_SILENCE_ALBUM_KEY = "final_page_album";
    public static final String INTENT_START_STREAMING_KEY = "final_page_streaming";
    public static final String INTENT_MUSICMODE_KEY = "music_mode";
    /**
     * Built from APPLICATION_PACKAGE_NAME, this gives
     * "cn.a8.android.mz.NOTIFICATION_REMOVE_SCREEN_VIEW", so changing the package constant changes
     * this action as well.
     */
    public static final String LOCK_SCREEN_REMOVE_VIEW = APPLICATION_PACKAGE_NAME + ".NOTIFICATION_REMOVE_SCREEN_VIEW";
    /**
     * These are the same strings as the platform's phone-state and new-outgoing-call broadcast
     * actions, written here as literals.
     */
    public static final String LOCK_SCREEN_PHONE_STATE = "android.intent.action.PHONE_STATE";
    public static final String LOCK_SCREEN_PHONE_OUTCALLING = "android.intent.action.NEW_OUTGOING_CALL";
    /**
     * The four scene actions share the "cn.a8.com.scene" prefix rather than the application
     * package name used by LOCK_SCREEN_REMOVE_VIEW.
     */
    public static final String SCENE_STATE_CHANGE_ACTION = "cn.a8.com.scene.change";
    public static final String SCENE_STATE_DURATION_CHANGE_ACTION = "cn.a8.com.scene.duration.change";
    public static final String SCENE_STATE_TIMEDOWN_CHANGE_ACTION = "cn.a8.com.scene.timedown.change";
    public static final String SCENE_STATE_TIMEDOWN_COMPLETE = "cn.a8.com.scene.timedown.complete";

    public static final class InsertMusicFlag {
        /**
         * 当前播放列表为情景模式的默认列表（常规，标准等等音乐）
         */
        public static final int SCENE_DEFAULT_MUSICS = 0;
        /**
         * 当前播放列表为个性状态的默认列表（工作，学习等等音乐）
         */
        public static final int STATE_DEFAULT_MUSICS = 1;
        /**
         * 当前播放列表为购买列表 （刚购买的或其他购买音乐）
         */
        public static final int BUY_MUSICS = 2;
    }

    /**
     * 情景动态
     */
    public static final class SceneStateTitle {
        /**
         * 标准
         */
        public static final String SCENE_STANDARD = "标准";
        /**
         * 会议
         */
        public static final String SCENE_MEETING = "会议";
        /**
         * 运动
         */
        public static final String SCENE_SPORT = "运动";
        /**
         * 勿扰
         */
        public static final String SCENE_DISTURBANCE = "勿扰";
        /**
         * 旅游
         */
        public static final String SCENE_TRAVEL = "旅游";
        /**
         * 常规
         */
        public static final String SCENE_CONVENTION = "常规";

        /**
         * SceneIdTag below has no id for this custom-state title.
         */
        public static final String STATE_CUSTOM = "自定义";

    }

    /**
     * Ids are strings, not ints, so compare them with equals; the convention scene is "-1", while
     * the others run "1" to "5".
     */
    public static final class SceneIdTag {
        /**
         * 标准
         */
        public static final String SCENE_STATE_STANDARD = "1";
        /**
         * 勿扰
         */
        public static final String SCENE_STATE_DISTURBANCE = "2";
        /**
         * 旅游
         */
        public static final String SCENE_STATE_TRAVEL = "3";
        /**
         * 会议
         */
        public static final String SCENE_STATE_MEETING = "4";
        /**
         * 运动
         */
        public static final String SCENE_STATE_SPORTS = "5";

        /**
         * 常规
         */
        public static final String SCENE_STATE_CONVENTION = "-1";
    }

    /**
     * 音乐标签
     */
    public static final class SceneDefaultState {
        /**
         * 默认情景音乐
         */
        public static final String SCENE_DEFAULT_STATE = "1";
        /**
         * 非默认情景音乐
         */
        public static final String SCENE_NOT_DEFAULT_STATE = "2";
    }

    /**
     * Every tag value here is distinct. TAB_SHOP_VIEW ends with an underscore, and
     * TAB_SHOP_FINAL_PAGE_VIEW's value has no "shop_" prefix, so any matching must use the values
     * as written.
     */
    public static final class Tabs {
        public static final String TAB_MAIN_HOME_GROUP_VIEW = "main_home_group_view";
        public static final String TAB_MAIN_HOME_LABEL_VIEW = "main_home_label_view";
        public static final String TAB_MAIN_HOME_SCENE_VIEW = "main_home_scene_view";
        public static final String TAB_MAIN_HOME_SHOP_GROUP_VIEW = "main_home_shop_group_view";
        public static final String TAB_SHOP_VIEW = "shop_view_";
        public static final String TAB_SHOP_HOT_VIEW = "shop_hot_view";
        public static final String TAB_SHOP_NEW_VIEW = "shop_new_view";
        public static final String TAB_SHOP_SEARCH_VIEW = "shop_search_view";
        public static final String TAB_SHOP_SELF_VIEW = "shop_self_view";
        public static final String TAB_SHOP_LEFT_TAB_VIEW = "shop_left_tab_view";
        public static final String TAB_SHOP_FINAL_PAGE_VIEW = "final_page_view";
        public static final String TAB_SHOP_LEFT_TAB_FINAL_VIEW = "shop_left_tab_final_view";
        public static final String TAB_SHOP_RINGPACK_VIEW = "shop_ringpack_view";
        public static final String TAB_SHOP_ALBUM_VIEW = "shop_album_view";
        public static final String TAB_SHOP_DETAIL_INFO_VIEW = "shop_detail_info_view";
        public static final String TAB_TEST = "test";

        public static final String TAB_SHOP_SEARCH_RESULT_VIEW = "shop_search_result_view";
        public static final String TAB_SHOP_PRESENT_VIEW = "shop_present_view";
    }

    /**
     * Positions run from 0 to 3 with no gaps.
     */
    public static final class MoreMenuPosition {
        public static final int MORE_MENU_SETTING_VIEW = 0;
        public static final int MORE_MENU_UPGRADE_VIEW = 1;
        public static final int MORE_MENU_HELP_VIEW = 2;
        public static final int MORE_MENU_ABOUT_VIEW = 3;
    }

    /**
     * Saved values are found by exact key text, so changing a string such as IS_FIST_INSTALL's
     * "firt_install" stops earlier values from being found, while the field names can change
     * freely.
     */
    public static final class PreferencesName {
        public static final String PREF_NAME = "mz_preference";

        public static final String IS_SENSOR = "sensor";
        public static final String IS_AUTH_LOGIN = "is_auth_login";
        public static final String IS_FIRST_ENTER_MOOD = "keeper_mood";
        public static final String IS_FIRST_ENTER_DIVINA = "keeper_divina";
        public static final String IS_FIRST_ENTER_KEEPER = "keeper_help";
        public static final String IS_FIST_INSTALL = "firt_install";

        public static final String USER_ID = "user_id";
    }

    public static final class Action {
        public static final String MORE_MENU_HELP_PAGE_ACTION = "cn.a8.android.view.menu.help.page.action";
        public static final String FIRST_INSTALL_HELP_PAGE_ACTION = "cn.a8.android.view.first.help.page.action";
        public static final String PUSH_RUNNING_NOTICE_SERVICE_ACTION = "cn.a8.ting.service.push.running.notice";
    }

    public static final class MenuSelectonPosition {
        public static final int MENU_MANAGE_POSITION = 0;
        public static final int MENU_MAIN_POSITION = 1;
    }

    /**
     * Unlike most groups here, this class is declared without static, yet its compile-time
     * constants can still be read as Constants.PlayerMsg.STOP_MSG without an outer instance.
     * Before Java 16, an inner class could hold only static fields that are constant expressions,
     * so adding a non-constant static field here would not compile.
     */
    public class PlayerMsg {
        public static final int STOP_MSG = 3;
        public static final int PLAY_MUSIC_MSG = 5;
    }

    public class PlayerProgressMsg {
        public static final String PLAYER_PROGRESS_MSG = "progress";
        public static final String PLAYER_PROGRESS_MAX_MSG = "progress_max";
        public static final String PLAYER_PROGRESS_BUFFING_MSG = "buffing";
    }

    /**
     * Eight action strings share the "mp3player." prefix; a receiver matches them only by their
     * exact text.
     */
    public class PlayerAction {
        public static final String PLAYER_STREAMING_PLAY_ACTION = "mp3player.streaming.play.action";
        public static final String PLAYER_STREAMING_COMPLETION_ACTION = "mp3player.streaming.completion.action";
        public static final String PLAYER_STREAMING_STOP_ACTION = "mp3player.playermusic_stop.action";
        public static final String PLAYER_STREAMING_PAUSE_ACTION = "mp3player.playermusic_pause.action";
        public static final String PLAYER_BUFFING_START_ACTION = "mp3player.buffing.start.action";
        public static final String PLAYER_BUFFING_END_ACTION = "mp3player.buffing.end.action";
        public static final String PLAYER_STREAMING_START_PLAY_ACTION = "mp3player.streaming.start.play.action";
        public static final String PLAYER_STREAMING_ERROR_ACTION = "mp3player.streaming.error.action";
    }

    /**
     * Ten values from -1 to 8: NONE sits below IDLE, and the rest follow the stages of the Android
     * MediaPlayer lifecycle, from idle through prepared, started, paused, stopped and completed,
     * to error.
     */
    public class PlayerStatus {
        public static final int PLAYER_STATUS_NONE = -1;
        public static final int PLAYER_STATUS_IDLE = 0;
        public static final int PLAYER_STATUS_INITIALIZED = 1;
        public static final int PLAYER_STATUS_PREPARING = 2;
        public static final int PLAYER_STATUS_PREPARED = 3;
        public static final int PLAYER_STATUS_STARTED = 4;
        public static final int PLAYER_STATUS_PAUSED = 5;
        public static final int PLAYER_STATUS_STOPED = 6;
        public static final int PLAYER_STATUS_PLAYBACKCOMPLETED = 7;
        public static final int PLAYER_STATUS_ERROR = 8;
    }

    public static final class MyShopStateType {
        public static final String STATE_ALBUMLIST = "albumlist";
        public static final String STATE_MUSICLIST = "musiclist";
        public static final String STATE_SEARCH = "search";
        public static final String STATE_INDIVIDUALITY = "catelist";
    }

    /**
     * The values are Chinese label text rather than codes, so any code that compares against them
     * depends on the exact wording.
     */
    public static final class ShopState {
        public static final String TAB_SHOP_STATE_SEARCH = "搜索";
        public static final String TAB_SHOP_STATE_RINGTONE = "铃音包";
        public static final String TAB_SHOP_STATE_HOTTEST = "最热";
        public static final String TAB_SHOP_STATE_NEWEST = "最新";
        public static final String TAB_SHOP_STATE_SPECIAL = "专辑";
        public static final String TAB_SHOP_STATE_INDIVIDUALITY = "个性";
        public static final String TAB_SHOP_FREE = "免费";
    }

    public static final class DialogRbtOrderType {
        public static final String DIALOG_RBT_ORDER = "rbt_order";
        public static final String DIALOG_RBT_PRESENT = "rbt_present";
        public static final String DIALOG_RBT_SETTING = "rbt_set";
        public static final String DIALOG_RBT_OPEN = "rbt_open";
    }

    /**
     * WmlPageAnchorType and GetRbtWapDataState both use "0" and "1", so a raw value does not
     * reveal its group; compare it against the constants of the intended group.
     */
    public static class WmlPageAnchorType {
        public static final String ANCHOR_TYPE_SET_RBT = "0";
        public static final String ANCHOR_TYPE_OPEN_RBT = "1";
    }

    /**
     * Even values are the plain H and V styles, and each following odd value is that style's LEAD
     * variant.
     */
    public static final class DialogStyle {
        public static final int DIALOG_TYPE_H = 0;
        public static final int DIALOG_TYPE_H_LEAD = 1;
        public static final int DIALOG_TYPE_V = 2;
        public static final int DIALOG_TYPE_V_LEAD = 3;
    }

    public static final class GetRbtWapDataState {
        public static final String RBT_WAP_DATA_GET = "0";
        public static final String RBT_WAP_DATA_ANCHOR = "1";
    }

    /**
     * The string value, not the field name, is the event id, so renaming a field keeps the id
     * while editing a value changes it.
     */
    public static class UMengEventId {
        //查看自定义状态页面
        public static final String UMENG_EVENT_ID_ACCESS_CUSTOM_STATE = "CreateCustomState";
        //点击自定义状态创建按钮，自定义状态创建成功
        public static final String UMENG_EVENT_ID_ACCESS_CUSTOM_STATE_SUCCESS = "CreateCustomStateSuccess";
        //查看专辑
        public static final String UMENG_EVENT_ID_ACCESS_ALBUM = "AccessAlbum";
        //点击一键设置，添加到我的铃声中
        public static final String UMENG_EVENT_ID_ACCESS_MY_RINGTONE = "AccessMyRingtone";
        //搜索
        public static final String UMENG_EVENT_ID_ACTION_SEARCH = "ActionSearch";
        //点击’加入到我的铃声’
        public static final String UMENG_EVENT_ID_ADD_TO_MY_RINGTONG = "AddToMyRingtone";
        //修改情景状态
        public static final String UMENG_EVENT_ID_CHANGE_SCENE_STATUS = "ChangeSceneStatus";
        //精灵形象切换
        public static final String UMENG_EVENT_ID_CHANGE_SPIRIT_HEAD = "ChangeSpiritHead";
        //开通彩铃
        public static final String UMENG_EVENT_ID_OPEN_RBT = "OpenRbt";
        //设置彩铃
        public static final String UMENG_EVENT_ID_SETTING_RBT = "SettingRbt";
        //混合模式音乐播放
        public static final String UMENG_EVENT_ID_MUSIC_PLAY = "MusicPlay";
        //统计访问桌面精灵功能
        public static final String UMENG_EVENT_ID_ACCESS_SPIRIT_CARD = "AccessSpiritCard";
        //统计访问桌面功能
        public static final String UMENG_EVENT_ID_ACCESS_WIDGET_FEATURE = "WidgetFeature";
        //点击我的铃声
        public static final String UMENG_EVENT_ID_ACCESS_MY_SHOP = "AccessMyShop";
        //订购彩铃
        public static final String UMENG_EVENT_ID_ORDER_RBT = "OrderRbt";
        //订购彩铃成功
        public static final String UMENG_EVENT_ID_ORDER_RBT_SUCCESS = "OrderRbtSuccess";
        //赠送彩铃
        public static final String UMENG_EVENT_ID_PRESENT_RBT = "PresentRbt";
        //赠送彩铃成功
        public static final String UMENG_EVENT_ID_PRESENT_RBT_SUCCESS = "PresentRbtSuccess";
        //点击桌面情景状态访问
        public static final String UMENG_EVENT_ID_ACCESS_SCENE_STATE = "AccessSceneState";

        public static final String UMENG_EVENT_ID_ADD_RBT = "AddRbt";

    }

    /**
     * Steps are numbered from 1, unlike the zero-based menu positions above.
     */
    public static class NavigationStepId {
        public static final int NAVIGATION_STEP_ONE = 1;
        public static final int NAVIGATION_STEP_TWO = 2;
        public static final int NAVIGATION_STEP_THREE = 3;
        public static final int NAVIGATION_STEP_FOUR = 4;
    }

}
