package game;

import unnamed.CachedResource;
import unnamed.CachedResourceArray;
import unnamed.GameImage;
import unnamed.MusicPlayer;
import unnamed.Painter;
import unnamed.ResourceLoader;
import unnamed.Settings;
import unnamed.Slider;
import unnamed.SoundPlayer;

public final class GameScreen implements Renderable {

	private static CachedResource fullScreenRegion;
	private static CachedResource bottomBar;
	private static CachedResourceArray[] buttons;
	private static CachedResourceArray tileTexture;
	private static CachedResourceArray activeTile;
	private static MapSelector colorMapper;
	/** 屏幕宽度 */
	public static final int screenWidth;

	public static int frameCounter;
	public static int scrollY;

	/** 当前游戏状态 */
	public static int currentState;

	public static int levelIndex;
	public static Node actorHead;
	public static int cursor;

	/** 按索引播放的曲目表 */
	private static int[] bossPath;
	private Slider slider;
	private boolean isCompleted;

	private static int blendA;
	private static int blendB;
	private static int blendC;
	private static int blendD;

	/** 标志位掩码，由 hasFlag 检查 */
	public static int blendMode;

	private static int colorR;
	private static int colorG;
	private static int colorB;

	private static SoundPlayer lightSource;

	/** MIDI 文件名（不含扩展名） */
	private static final String[] animNames;
	/** WAV 文件名（不含扩展名），索引接在 animNames 之后 */
	private static final String[] lookupLabels;

	private static long lastFrameTime;
	/** 脉冲动画的阶段边界帧 */
	private static final int[] animBounds;
	/** 脉冲动画的最大帧数，超过后回到 0 */
	private static final int animLoopLength;
	private static int animFrame;

	private static int[] buttonFlags;
	/** 每个按钮的 x, y, 宽, 高 */
	private static int[][] buttonBounds;

	private static CachedResource[] cachedSprites;

	public final void tickSound() {
		// The looping track starts only below state 100, when the screen is not completed, the
		// state is not 13, and the setting is off.
		if (currentState < 100 && !isCompleted && currentState != 13 && !Settings.isEnabled()) {
			playSound(7, -1);
		}
	}

	private static void setPointer(int x, int y) {
		blendA = x;
		blendB = y;
	}

	private static void setView(int x, int y) {
		blendC = x;
		blendD = y;
		// The view origin is also copied into the pointer position.
		setPointer(blendC, blendD);
	}

	public static GameImage getTile(int scale, int scaleMode) {
		return GameImage.create(GameGraphics.scale2x(scale), GameGraphics.scale2x(scaleMode));
	}

	public static int getKeyMask() {
		return colorR;
	}

	/** 置位固定的按键标志 8，参数不参与计算 */
	public static void setKeyFlag(int key) {
		colorR |= 8;
		// colorG is always kept as the bitwise complement of colorR.
		colorG = ~colorR;
	}

	public static void clearKeys() {
		colorR = (colorG = 0);
	}

	public static final boolean hasFlag(int flag) {
		if ((blendMode & flag) != 0) {
			return true;
		}
		return false;
	}

	private static void playSoundIndex(int audioIndex) {
		colorB = audioIndex;
		// colorB records the last requested index before the track lookup.
		MusicPlayer.playTrack(bossPath[colorB]);
	}

	/**
	 * 播放声音：索引小于 animNames 长度时播放 MIDI，否则播放 WAV
	 *
	 * @param index 声音索引
	 * @param loop  为 -1 时循环播放 MIDI
	 */
	public static void playSound(int index, int loop) {
		// Sounds share one index space. MIDI names come first, and WAV indexes are offset by
		// animNames.length. For example, index animNames.length + 2 plays lookupLabels[2]. The
		// loop flag only affects MIDI.
		if (index < animNames.length) {
			MusicPlayer.playMidi(new StringBuffer().append("/").append(animNames[index]).append(".mid").toString(), loop == -1);
		} else {
			MusicPlayer.playWav(new StringBuffer().append("/").append(lookupLabels[index - animNames.length]).append(".wav").toString(), 0);
		}
	}

	public static void playIntroMusic() {
		// This requires sound 24 to be a WAV entry, so animNames.length must not exceed 24.
		lightSource = SoundPlayer.load(new StringBuffer().append("/").append(lookupLabels[24 - animNames.length]).append(".wav").toString());
		lightSource.play();
	}

	public static void stopMusic() {
		// The null check and the reset to null make repeated calls a no-op after the first
		// release.
		if (lightSource != null) {
			lightSource.stop();
			lightSource.release();
			lightSource = null;
		}
	}

	/** 声音 24 为 MIDI 时停止音乐，参数不参与判断 */
	private static void resetSound(int index) {
		if (24 < animNames.length) {
			MusicPlayer.stop();
		}
	}

	public static final boolean isButtonPressed() {
		return fullScreenRegion != null && fullScreenRegion.isLoaded();
	}

	/**
	 * 每 80 毫秒前进一帧，按帧所处阶段调整色调后绘制图像 23
	 */
	public static void drawPulse(Painter painter, int x, int y, int elapsed) {
		// A frame advances at most once per 80 ms. The very first call advances it at once,
		// because lastFrameTime starts at 0.
		long ts = System.currentTimeMillis();
		if (lastFrameTime == 0L) {
			lastFrameTime = ts;
			animFrame++;
		} else if (ts - lastFrameTime >= 80L) {
			lastFrameTime = ts;
			animFrame++;
		}
		// The wrap happens only after animFrame exceeds animLoopLength, so frame animLoopLength
		// itself is still drawn before returning to 0.
		animFrame = animFrame > animLoopLength ? 0 : animFrame;
		int color = 0;
		painter.begin();
		// The tint steps 21 per frame in four phases: rising from dark toward 0, rising above 0,
		// falling back to 0, then darkening. For example, two frames before animBounds[0] the tint
		// is -42.
		if (animFrame < animBounds[0]) {
			color = -21 * (animBounds[0] - animFrame);
		} else if (animFrame < animBounds[1]) {
			color = 21 * (animFrame - animBounds[0]);
		} else if (animFrame < animBounds[2]) {
			// This phase starts at the peak reached at animBounds[1], so the tint is continuous
			// across the boundary.
			color = 21 * (animBounds[1] - animBounds[0]) - 21 * (animFrame - animBounds[1]);
		} else {
			color = -21 * (animFrame - animBounds[2]);
		}
		painter.setTint(color, color, color);
		painter.drawImage(GameGraphics.getHudImage(23), x, y, 3);

		painter.end();
	}

	private static void initButtons() {
		// Each resource is created and registered only once. Later calls reuse the same instances.
		if (bottomBar == null) {
			bottomBar = new CachedResource(GameGraphics.scale2x(GameGraphics.originX), 0, GameGraphics.scale2x(240), 54);
			ResourceLoader.add(bottomBar);
		}
		if (buttons == null) {
			// buttonBounds and buttonFlags are parallel arrays, and both are indexed by button
			// number.
			buttons = new CachedResourceArray[buttonBounds.length];
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = new CachedResourceArray(buttonBounds[i][0], buttonBounds[i][1], buttonBounds[i][2], buttonBounds[i][3], buttonFlags[i]);
				ResourceLoader.add(buttons[i]);
			}
		}
	}

	private static void setPopupVisible(boolean visible) {
		colorMapper.clear();
		if (visible) {
			ResourceLoader.add(colorMapper);
		} else {
			ResourceLoader.remove(colorMapper);
		}
	}

	private void addTouchPad() {
		// The overlay images are loaded on every call, even when the slider already exists.
		GameGraphics.loadOverlayImage(8);
		GameGraphics.loadOverlayImage(9);
		GameGraphics.loadOverlayImage(10);
		GameGraphics.loadOverlayImage(11);
		GameScreen screen = this;
		if (slider == null) {
			screen.slider = new Slider(540, 144, 129, (byte)0, 50, 50);
			screen.slider.setValue((byte)0);
			ResourceLoader.add(screen.slider);
		}
	}

	private void removeTouchPad() {
		GameScreen screen = this;
		// The slider is unregistered before its overlay images are unloaded.
		ResourceLoader.remove(slider);
		screen.slider = null;
		GameGraphics.unloadOverlayImage(8);
		GameGraphics.unloadOverlayImage(9);
		GameGraphics.unloadOverlayImage(10);
		GameGraphics.unloadOverlayImage(11);
	}

	private static void addPanels() {
		// Both panels are created together, so checking tileTexture alone covers activeTile too.
		if (tileTexture == null) {
			tileTexture = new CachedResourceArray(136, 21, screenWidth - 272, 129, 260);
			ResourceLoader.add(tileTexture);
			activeTile = new CachedResourceArray(136, 229, screenWidth - 272, 129, 16392);
			ResourceLoader.add(activeTile);
		}
	}

	private static void removePanels() {
		ResourceLoader.remove(tileTexture);
		tileTexture = null;
		ResourceLoader.remove(activeTile);
		activeTile = null;
	}

	/**
	 * 移除已有的格子区域，再按给定矩形（x, y, 宽, 高）重新建立
	 */
	private static void setGrid(short rects[][]) {
		// The old regions are unregistered first, so they stay registered for no longer than the
		// grid they belong to.
		if (cachedSprites != null) {
			if (cachedSprites != null) {
				for (int i = 0; i < cachedSprites.length; i++) {
					ResourceLoader.remove(cachedSprites[i]);
					cachedSprites[i] = null;
				}
			}
			cachedSprites = null;
		}
		// Passing null only clears the grid. Each row must hold at least four values.
		if (rects != null) {
			cachedSprites = new CachedResource[rects.length];
			for (int i = 0; i < rects.length; i++) {
				cachedSprites[i] = new CachedResource(rects[i][0], rects[i][1], rects[i][2], rects[i][3]);
				ResourceLoader.add(cachedSprites[i]);
			}
		}
	}

	/** 返回第一个处于激活状态的格子索引，没有则返回 -1 */
	private static int findPressedCell() {
		if (cachedSprites != null) {
			// Cells are checked in index order, so the lowest active index wins.
			for (int i = 0; i < cachedSprites.length; i++) {
				if (cachedSprites[i].isActive()) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
}
