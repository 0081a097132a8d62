package com.ixmelia.raldafen.power.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.ixmelia.raldafen.power.R;
import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.PaintText;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

/**
 * The player view: a title and the controls for the phone's music, each icon under the tap
 * circle that sends its command (play/pause in the centre, previous left, next right, volume
 * down and up at the top corners), and the back icon. The phone plays the music, so the view
 * keeps no player state.
 */
public class PlayerComponent extends DrawableComponent implements IRaldaFenComponent {

    private static final int ICON_PREVIOUS = 0;
    private static final int ICON_NEXT = 1;
    private static final int ICON_VOLUME_DOWN = 2;
    private static final int ICON_VOLUME_UP = 3;
    private static final int ICON_BACK = 4;
    private static final int ICON_PLAY_PAUSE = 8;

    private boolean firstLoad = true;
    private final String title;
    private PaintText mTitlePaint;
    private ConfigData configData;
    private SparseArray<Bitmap> controlIcons;

    private TranslatePosition mTitlePos;
    private TranslatePosition mPlayPausePos;
    private TranslatePosition mPreviousPos;
    private TranslatePosition mNextPos;
    private TranslatePosition mVolumeDownPos;
    private TranslatePosition mVolumeUpPos;
    private TranslatePosition mBackPos;

    public PlayerComponent(Context context, boolean useAmbientMode, SparseArray<Bitmap> controlIcons,
                           ConfigData configData, Typeface typeface) {
        super(useAmbientMode);
        this.configData = configData;
        this.controlIcons = controlIcons;
        title = context.getString(R.string.player_title);
        mTitlePaint = new PaintText();
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTypeface(typeface);
        mTitlePaint.setColor(Color.WHITE);
    }

    /**
     * In ambient mode the controls show only with full ambient, as they do interactively.
     */
    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... params) {
        if (configData.isFullAmbient()) {
            drawComponentInteractiveMode(canvas, centerX, centerY, params);
        }
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... params) {
        if (firstLoad) {
            loadPositions();
            mTitlePaint.setTextSize(26f * getWatchModel().getModX());
            firstLoad = false;
        }

        // The title is centred on centerX; only its Y offset is read.
        float move = mTitlePaint.measureText(title) / 2;
        mTitlePaint.onDrawText(canvas, title, centerX - move, centerY, 0, mTitlePos.getTranslateY(), getWatchModel().getModX());

        drawIcon(canvas, centerX, centerY, ICON_PLAY_PAUSE, mPlayPausePos);
        drawIcon(canvas, centerX, centerY, ICON_PREVIOUS, mPreviousPos);
        drawIcon(canvas, centerX, centerY, ICON_NEXT, mNextPos);
        drawIcon(canvas, centerX, centerY, ICON_VOLUME_DOWN, mVolumeDownPos);
        drawIcon(canvas, centerX, centerY, ICON_VOLUME_UP, mVolumeUpPos);
        drawIcon(canvas, centerX, centerY, ICON_BACK, mBackPos);
    }

    /**
     * Draws the icon under key with its top-left corner at the centre plus the scaled position; a
     * missing icon is skipped.
     */
    private void drawIcon(Canvas canvas, float centerX, float centerY, int key, TranslatePosition pos) {
        Bitmap icon = controlIcons.get(key);
        if (icon != null) {
            drawBitmapIcon(canvas, centerX, centerY, icon, pos);
        }
    }

    private void loadPositions() {
        mTitlePos = WatchModelUtil.getPosition(getWatchModel(), "mPlayerTitlePos");
        mPlayPausePos = WatchModelUtil.getPosition(getWatchModel(), "mPlayerPlayPausePos");
        mPreviousPos = WatchModelUtil.getPosition(getWatchModel(), "mPlayerPreviousPos");
        mNextPos = WatchModelUtil.getPosition(getWatchModel(), "mPlayerNextPos");
        mVolumeDownPos = WatchModelUtil.getPosition(getWatchModel(), "mPlayerVolumeDownPos");
        mVolumeUpPos = WatchModelUtil.getPosition(getWatchModel(), "mPlayerVolumeUpPos");
        mBackPos = WatchModelUtil.getPosition(getWatchModel(), "mBackPos");
    }

    @Override
    public void setColor(Integer... colors) {
        mTitlePaint.setColor(colors[0]);
    }
}
