package com.valrito.u.student;

import android.os.Environment;

/**
 * 全局常量与运行时状态
 */
public class Constants {

    /** 外部存储下的应用目录 */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/galsarix/";

    // 各类文件的保存目录，均以 "/" 结尾
    public static String DOWNLOAD_PATH = ROOT_PATH + "download/";
    public static String VIDEO_SRT_PATH = ROOT_PATH + "srt/";
    public static String SECTION_LOG_PATH = ROOT_PATH + "sectionlog/";
    public static String UPLOAD_ONLINE_TIME = ROOT_PATH + "onlinetime/";
    public static String AUDIORECORD_PATH = ROOT_PATH + "audio/record/";
    public static String AUDIOSOUND_PATH = ROOT_PATH + "audio/sound/";

    // 分享链接与图片
    public static final String ARTICLE_URL = "https://www.site.example/article/";
    public static final String GXB_DOWNLOAD_URL = "https://www.site.example/getmobile.html#/app";
    public static final String GXB_ICON_URL = "https://files.example/jpg/icon.png";
    public static final String GXB_LIVE_URL = "https://www.site.example/live.html";

    // 阿里云 OSS
    public static final String ALIYUN_ENDPOINT = "https://oss.example";
    public static final String ALIYUN_DEFAULT_BUCKET = "media";
    public static final String ALIYUN_ACCESS_KEY_ID = "student-app";
    public static final String ALIYUN_SECRET_ACCESS_KEY = "student-app-secret";

    /** 同时下载的任务数 */
    public static int MAXCOREPOOLSIZE = 2;
    public static boolean isReceiver = false;
    public static boolean isAllTasksPause = false;

    // 播放设置：倍速，倍速选项 1-3，清晰度 1 流畅 360p / 2 标清 480p / 3 高清 720p
    public static float CURRENT_PLAYSPEED = 1.0f;
    public static int speedOption = 1;
    public static int isHighDisplay = 1;

    // 在线时长
    public static String uid = "";
    public static String tid = "";
    public static long onlineStartTime;
    public static long onlineStopTime;

    // 学习时长：上传地址 + chapterId + "/api"（与播放日志同一形式），上传失败时保存的目录
    public static final String UPLOAD_LEARN_TIME_URL = "https://app.service.example/hxk-app/log/learnTime/";
    public static String LEARN_TIME_PATH = ROOT_PATH + "learntime/";
}
