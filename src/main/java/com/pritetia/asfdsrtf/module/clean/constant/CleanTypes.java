/*
 * Collects the enums the cleaning module uses to label results: a warning level with display text,
 * a cache kind with its icon and strings, and an entry's depth in the result tree. Their
 * constructors read resources through the application context, so that context must be available
 * before either string-bearing enum is first used. The stored texts and icons stay fixed from then
 * on. CacheLevel ordinals double as tree depth, which the presenter maps with
 * CacheLevel.values()[level], so only depths 0 to 2 exist.
 */
package com.pritetia.asfdsrtf.module.clean.constant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.application.CcmtApplication;

/**
 * 类说明：清理相关类型
 */
public interface CleanTypes {

    /**
     * 警示级别
     */
    enum WarningLevel {
        /**
         * NONE carries empty text; the presenter gives a group NONE when any of its children is
         * not SAFE.
         */
        NONE(""),
        INSTALLED(CcmtApplication.getContext().getString(R.string.clean_warning_default)),
        SAFE(CcmtApplication.getContext().getString(R.string.clean_warning_safe));

        public String text;

        WarningLevel(String text) {
            this.text = text;
        }
    }

    /**
     * 清理类型
     */
    enum CacheType {
        /**
         * 系统缓存
         */
        SYSTEM_CACHE(R.drawable.system_cache, R.string.clean_system_cache),
        /**
         * 应用缓存
         */
        APP_CACHE(R.drawable.app_cache, R.string.clean_app_cache),
        /**
         * 进程缓存
         */
        PROCESS_CACHE(R.drawable.process_cache, R.string.clean_process_cache),
        /**
         * 无用安装包
         */
        USELESS_APK_CACHE(R.drawable.useless_apk, R.string.clean_useless_apk_cache),
        /**
         * 卸载残留
         */
        UNINSTALL_RESIDUE_CACHE(R.drawable.uninstall_remain, R.string.clean_uninstalled_residue_cache),
        /**
         * 扫描到已安装应用
         */
        INSTALLED_APP_CACHE(R.drawable.default_app_icon, R.string.clean_more_installed_app,
            R.string.clean_more_installed_app_title, R.string.clean_more_installed_app_des),
        /**
         * 大文件
         */
        BIG_FILE_CACHE(R.drawable.default_app_icon, R.string.clean_more_delete_bigfile,
            R.string.clean_more_delete_bigfile_title, R.string.clean_more_delete_bigfile_des),
        /**
         * 音频
         */
        AUDIO_CACHE(R.drawable.default_app_icon, R.string.clean_more_delete_audio,
            R.string.clean_more_delete_audio_title, R.string.clean_more_delete_audio_des),
        /**
         * 视频
         */
        VEDIO_CACHE(R.drawable.default_app_icon, R.string.clean_more_delete_vedio,
            R.string.clean_more_delete_vedio_title, R.string.clean_more_delete_vedio_des);
        /**
         * Loaded once per constant, so getIcon hands the same object to every caller and changes
         * to it, such as bounds or tint, are shared.
         */
        private Drawable icon;
        /**
         * 缓存标题
         */
        private String title;
        /**
         * 缓存描述
         */
        private String description;
        /**
         * 缓存标题格式化资源id
         */
        private int formatRes;

        /**
         * Leaves description null and formatRes 0, so getDescription returns null for these
         * constants and formatTitle has no format resource to use.
         */
        CacheType(int iconId, int titleId) {
            Context context = CcmtApplication.getContext();
            this.icon = ContextCompat.getDrawable(context, iconId);
            this.title = context.getString(titleId);
        }

        /**
         * The third argument is the format string resource kept for formatTitle, the fourth the
         * description.
         */
        CacheType(int iconId, int titleId, int titleFormatId,
                  int descId) {
            Context context = CcmtApplication.getContext();
            this.icon = ContextCompat.getDrawable(context, iconId);
            this.title = context.getString(titleId);
            this.description = context.getString(descId);
            this.formatRes = titleFormatId;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Unlike title, the format string is looked up on each call, with args filling its
         * placeholders in order.
         */
        public String formatTitle(Object... args) {
            return CcmtApplication.getContext().getString(formatRes, args);
        }
    }

    /**
     * 缓存级别：父级 -> 子级 -> 子级的子级
     */
    enum CacheLevel {
        /**
         * 父亲
         */
        PARENT,
        /**
         * 儿子
         */
        CHILD,
        /**
         * 孙子
         */
        GRAND_CHILD
    }

}
