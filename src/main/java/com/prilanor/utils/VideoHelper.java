/*
 * Manages native VideoView players that a Cocos2d-x game drives through integer ids; each view is
 * added to one shared FrameLayout and kept in a map under the id's string form. init must supply
 * the activity and the layout before any other call. View operations post their work with
 * runOnUiThread, so an id returned by createVideoView can be used at once: from another thread,
 * later runnables are queued behind the one that builds the view. Playback and touch events flow
 * back through callback, which looks up the Lua function registered for the id with setLuaListener
 * and invokes it on the GL thread with the event name.
 */
package com.prilanor.utils;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Android系统提供的VideoView方案
 */
public class VideoHelper {

    /**
     * Values for setVideoPath's type: PATH_TYPE_URI parses the path as a Uri, and any other value,
     * PATH_TYPE_LOCAL included, is passed on as a file path.
     */
    public static final int PATH_TYPE_URI = 1;
    public static final int PATH_TYPE_LOCAL = 2;

    static Cocos2dxActivity mActivity = null;
    static FrameLayout mFrameLayout = null;
    /**
     * A concurrent map because isVideoVisiblity reads it on the caller's thread while UI-thread
     * runnables add and remove views.
     */
    static ConcurrentHashMap<String, VideoView> mVideoViewMap = new ConcurrentHashMap<String, VideoView>();

    /**
     * Next id to hand out; it starts at 1 and is only ever incremented.
     */
    private static int mVideoViewId = 1;
    /**
     * Lua function handles per view id, stored as decimal strings and touched only inside the
     * synchronized methods.
     */
    private static HashMap<String, String> mCallbackMap = new HashMap<String, String>();
    /**
     * The animation set currently running on each view; touched only from UI-thread runnables.
     */
    private static HashMap<String, AnimationSet> mAnimationMap = new HashMap<String, AnimationSet>();

    public static void init(Cocos2dxActivity activity, FrameLayout frameLayout) {
        mActivity = activity;
        mFrameLayout = frameLayout;
    }

    public static synchronized void removeVideoView(final int videoId) {
        // Only the posting happens under the class lock; the removal runs later on the UI thread,
        // where removeLuaListener takes the lock again. Unknown ids are ignored.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ID = String.valueOf(videoId);
                if (mVideoViewMap.containsKey(ID)) {
                    mFrameLayout.removeView(mVideoViewMap.remove(ID));
                    // Removal also forgets the view, releases the Lua listener and drops the
                    // view's animation set.
                    removeLuaListener(videoId);
                    mAnimationMap.remove(ID);
                }
            }
        });
    }

    public static int createVideoView() {
        // The id is captured before the runnable is posted and returned by the post-increment
        // below, so the view built later is stored under the same id the caller receives: the
        // first call returns 1, the next 2.
        final int videoViewId = mVideoViewId;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final VideoView videoView = new VideoView(mActivity);
                // The view enters the map only when this runnable runs, so isVideoVisiblity
                // reports false for the id until then.
                mVideoViewMap.put(String.valueOf(videoViewId), videoView);

                // 默认情况下未显示
                videoView.setVisibility(View.GONE);
                // 添加到mFrameLayout中
                mFrameLayout.addView(videoView);

                // 设置回调
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        callback("stop", videoViewId);
                    }
                });
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Each touch toggles playback and reports "pause" or "play"; returning
                        // false leaves the event unconsumed.
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            callback("pause", videoViewId);
                        } else {
                            videoView.start();
                            callback("play", videoViewId);
                        }
                        return false;
                    }
                });
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        callback("prepared", videoViewId);
                    }
                });
            }
        });

        return mVideoViewId++;
    }

    public static void setVideoPath(final String path, final int type, final int videoId) {
        // stop is posted ahead of the runnable below, so the old source's playback is stopped
        // before the new source is set.
        stop(videoId);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ID = String.valueOf(videoId);
                if (mVideoViewMap.containsKey(ID)) {
                    if (type == PATH_TYPE_URI) {
                        mVideoViewMap.get(ID).setVideoURI(Uri.parse(path));
                    } else {
                        mVideoViewMap.get(ID).setVideoPath(path);
                    }
                }
            }
        });
    }

    public static void play(final int videoId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ID = String.valueOf(videoId);
                if (mVideoViewMap.containsKey(ID)) {
                    VideoView videoView = mVideoViewMap.get(ID);
                    videoView.requestFocus();
                    videoView.start();
                }
            }
        });
    }

    public static void resume(final int videoId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ID = String.valueOf(videoId);
                if (mVideoViewMap.containsKey(ID)) {
                    mVideoViewMap.get(ID).resume();
                }
            }
        });
    }

    public static void pause(final int videoId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ID = String.valueOf(videoId);
                if (mVideoViewMap.containsKey(ID)) {
                    mVideoViewMap.get(ID).pause();
                }
            }
        });
    }

    public static void stop(final int videoId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ID = String.valueOf(videoId);
                if (mVideoViewMap.containsKey(ID)) {
                    mVideoViewMap.get(ID).stopPlayback();
                }
            }
        });
    }

    public static void setRect(final int x, final int y, final int width, final int height, final int videoId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ID = String.valueOf(videoId);
                if (mVideoViewMap.containsKey(ID)) {
                    VideoView videoView = mVideoViewMap.get(ID);
                    // The cast holds because the view was added to a FrameLayout; x and y become
                    // the left and top margins, and width and height replace the size, all in the
                    // layout's pixel units.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                    layoutParams.leftMargin = x;
                    layoutParams.topMargin = y;
                    layoutParams.width = width;
                    layoutParams.height = height;
                    videoView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Handles are stored as strings keyed by the view id, and only values above 0 count as
     * registered. Setting the same handle again does nothing. A different handle releases the old
     * Lua function before replacing it. This runs on the calling thread, under the class lock.
     */
    public static synchronized void setLuaListener(int callback, int videoId) {
        final String ID = String.valueOf(videoId);
        int luaCallback = 0;
        if (mCallbackMap.containsKey(ID)) {
            luaCallback = Integer.valueOf(mCallbackMap.get(ID));
        }
        if (luaCallback > 0) {
            if (luaCallback == callback) {
                return;
            } else {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
            }
        }

        // A handle of 0 or less is stored too, but callback and removeLuaListener both treat such
        // a value as no listener.
        mCallbackMap.put(ID, String.valueOf(callback));
    }

    public static synchronized void removeLuaListener(int videoId) {
        String ID = String.valueOf(videoId);
        int luaCallback = 0;
        if (mCallbackMap.containsKey(ID)) {
            luaCallback = Integer.valueOf(mCallbackMap.get(ID));
        }
        // An absent id or a stored handle of 0 or less leaves the map unchanged and releases
        // nothing.
        if (luaCallback > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
            mCallbackMap.remove(ID);
        }
    }

    /**
     * The handle is read under the class lock on the calling thread, and the Lua call itself is
     * posted to the GL thread.
     */
    static synchronized void callback(final String event, final int videoViewId) {
        String ID = String.valueOf(videoViewId);
        int luaCallback = 0;
        if (mCallbackMap.containsKey(ID)) {
            luaCallback = Integer.valueOf(mCallbackMap.get(ID));
        }
        if (luaCallback > 0) {
            // Copied into a final local so the runnable can capture it; the event string passes
            // through unchanged, and from this class it is one of "prepared", "play", "pause" or
            // "stop".
            final int tmpLuaCallback = luaCallback;
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(tmpLuaCallback, event);
                }
            });
        }
    }

    @SuppressLint("NewApi")
    public static void resetVideoAnimation(final int videoId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ID = String.valueOf(videoId);
                if (mVideoViewMap.containsKey(ID)) {
                    // The stored set is cancelled and forgotten first, then any animation still
                    // attached to the view is cancelled and cleared.
                    if (mAnimationMap.containsKey(ID)) {
                        mAnimationMap.get(ID).cancel();
                        mAnimationMap.remove(ID);
                    }
                    VideoView videoView = mVideoViewMap.get(ID);
                    Animation animation = videoView.getAnimation();
                    if (animation != null) {
                        animation.cancel();
                    }
                    videoView.clearAnimation();
                    // View property values are reset separately because view animations do not
                    // change them; this returns alpha, scale, rotation and translation to their
                    // identity values.
                    videoView.setAlpha(1f);
                    videoView.setScaleX(1f);
                    videoView.setScaleY(1f);
                    videoView.setRotation(0f);
                    videoView.setRotationX(0f);
                    videoView.setRotationY(0f);
                    videoView.setTranslationX(0f);
                    videoView.setTranslationY(0f);
                }
            }
        });
    }

    public static boolean isVideoVisiblity(int videoId) {
        String ID = String.valueOf(videoId);
        // Runs on the calling thread, so an unknown id, or one whose view the UI thread has not
        // built yet, gives false.
        VideoView videoView = mVideoViewMap.get(ID);
        if (videoView != null) {
            return videoView.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    public static void setVideoVisiblity(final boolean flag, final int videoId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ID = String.valueOf(videoId);
                if (mVideoViewMap.containsKey(ID)) {
                    VideoView videoView = mVideoViewMap.get(ID);
                    if (flag) {
                        videoView.setVisibility(View.VISIBLE);
                        // VideoView draws on its own surface, and setZOrderOnTop(true) places that
                        // surface above the activity's window so the video shows in front of it.
                        videoView.setZOrderOnTop(true);
                    } else {
                        videoView.setVisibility(View.GONE);
                        videoView.setZOrderOnTop(false);
                        // Hiding also stops playback; because this runs on the UI thread, the stop
                        // runs immediately rather than being queued.
                        VideoHelper.stop(videoId);
                    }
                }
            }
        });
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void runAnimations(final String animations, final int videoId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ID = String.valueOf(videoId);
                if (mVideoViewMap.containsKey(ID)) {
                    try {
                        // The previous set is cancelled and forgotten before parsing, so a JSON
                        // error leaves the view with no stored set and nothing new started.
                        if (mAnimationMap.containsKey(ID)) {
                            mAnimationMap.get(ID).cancel();
                            mAnimationMap.remove(ID);
                        }
                        // animations is a JSON array of objects in the form
                        // ViewAnimationHelper.createAnimation reads; all of them go into one set
                        // that starts together, and true makes them share the set's interpolator.
                        AnimationSet animationSet = new AnimationSet(true);
                        JSONArray json_array = new JSONArray(animations);
                        int size = json_array.length();
                        for (int index = 0; index < size; index++) {
                            Animation animation = ViewAnimationHelper.createAnimation(json_array.getJSONObject(index));
                            animationSet.addAnimation(animation);
                        }
                        mAnimationMap.put(ID, animationSet);
                        mVideoViewMap.get(ID).startAnimation(animationSet);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
