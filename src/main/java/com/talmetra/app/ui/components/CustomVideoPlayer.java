/*
 * A subclass of JCVideoPlayerStandard that only forwards the two standard view constructors, so
 * layouts can reference the library player by this class name; all playback behavior comes from
 * the base class.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 信息流列表里的视频播放器（布局 feed_pager_item_feed_video 中使用），
 * 以 JCVideoPlayerStandard 的列表模式播放，封面图为 thumbImageView。
 */
public class CustomVideoPlayer extends JCVideoPlayerStandard {

    public CustomVideoPlayer(Context context) {
        super(context);
    }

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
