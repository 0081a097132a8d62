/*
 * Draws a single lock-state icon from a bitmap map keyed 0 for unlocked and 1 for locked, reading
 * the state from the shared config on every frame. The icon's layout offset is looked up from the
 * watch model on the first draw and then cached. In ambient mode the icon is drawn only when full
 * ambient is enabled.
 */
package com.ixmelia.raldafen.power.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

/**
 * This class represents lock component
 */
public class LockerComponent extends DrawableComponent implements
		IRaldaFenComponent {

	private TranslatePosition translatePosition;
	private Bitmap mIcon;
	private SparseArray<Bitmap> mIconsMap = new SparseArray<Bitmap>();
	private ConfigData configData;

	public LockerComponent(boolean fullAmbient,
			SparseArray<Bitmap> mIconsMapParam, ConfigData configData) {
		super(fullAmbient);
		this.mIconsMap = mIconsMapParam;
		this.configData = configData;

	}

	@Override
	public void drawComponentAmbientMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		if (configData.isFullAmbient()) {
			drawComponentInteractiveMode(canvas, centerX, centerY, results);
		}
	}

	@Override
	protected void drawComponentInteractiveMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		boolean isLocked = configData.isLocked();

		// The position is fetched once and kept, and this null check serves as the first-load
		// flag.
		if (translatePosition == null) {
			translatePosition = WatchModelUtil.getPosition(getWatchModel(),
					"lockerPosition");
		}

		if (!isLocked) {
			mIcon = mIconsMap.get(0);
		} else {
			mIcon = mIconsMap.get(1);
		}
		

		// If there is no entry for the current key, the icon is skipped rather than failing.
		if (mIcon != null) {
			
			drawBitmapIcon(canvas, centerX, centerY, mIcon, translatePosition);
		}

	}

	@Override
	public void setColor(Integer... color) {
	}

	@Override
	public void startAnimation() {
	}

	@Override
	public void endAnimation() {
	}
}
