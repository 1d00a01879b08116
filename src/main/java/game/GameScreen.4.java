package game;

import unnamed.Audio;
import unnamed.GameImage;
import unnamed.Input;
import unnamed.Slider;

public final class GameScreen implements Renderable {

	public static final boolean soundEnabled;

	public static final int SCREEN_WIDTH;

	public static final int SCREEN_HEIGHT;

	public static final int centerX;

	private static byte inputMode;

	public static int sequenceTimer;

	public static int sequenceStep;

	private static int hintMode;

	private int itemY;

	public static int levelIndex;

	private static int bonusScore;

	public static Node actorHead;

	public static int stageIndex;

	public static Node activeSprite;

	public static Player defaultSprite;

	public static Hero defaultMode;

	public static HudBlock defaultHandler;

	public static JoypadState camera;

	private static Node particlePool[];

	public static boolean shortSequence;

	private static int stateFlags;

	public static int sequenceResult;

	public static int cutscene;

	public static int cutscenePhase;

	private static int cycleCounter;

	private static Font font;

	private int cursorRow;

	public static boolean bossDefeated;

	private static int[] mapData;

	private final int[] menuItems;

	private boolean confirmed;

	private byte[] imageBuffer;

	private byte[] encodedBuffer;

	private int encodedIndex;

	private Slider slider;

	private final short frameRects[][];

	private byte frameCode;

	private int helpPage;

	private static int pendingMessage;

	private int itemIndex;

	private int lastKey;

	private int holdFrames;

	private boolean inputReady;

	private byte cooldown;

	private static int blendC;

	private static int blendD;

	private String[][] blendNames;

	private static int selectedLevel;

	private static short[][] buttonRectsKeypad;

	private static short[][] collisionGrid;

	private static short[][] layoutHelp;

	private static short[][] layoutMain;

	public static void restart() {
		// The flagged cleanup runs before the slots are cleared and the sequence counters are
		// reset.
		processFlagged(64095);
		if (activeSprite != defaultMode) {
			processFlagged(160);
		}
		clearSlots();
		sequenceTimer = 0;
		sequenceStep = 0;
		activeSprite.counter = 0;
	}

	public static void initParticles(int type) {
		if (type == 4) {
			// The pool size must match the type later passed to updateParticles and setStage,
			// which index particlePool without any null check.
			particlePool = new Node[6];
			for (int i = 0; i < particlePool.length; i++) {
				particlePool[i] = new Node();
				particlePool[i].init(
						(i >> 2) == 0 ? 1 : 32768, 16, 1, 240
								+ MathUtil.randomRange(0, 240), 0
								+ MathUtil.randomRange(0, 240), 0, null,
						null, null);
				// Each group of four particles shares a layer: i >> 2 picks the sprite and scales
				// the leftward speed, so later groups move faster.
				particlePool[i].sprite = 11 + (i >> 2);
				particlePool[i].velX = -MathUtil.randomRange(1024 * ((i >> 2) + 1),
						3072 * ((i >> 2) + 1));
			}
		}
		if (type == 5) {
			particlePool = new Node[4];
			for (int i = 0; i < particlePool.length; i++) {
				particlePool[i] = new Node();
				particlePool[i].init(1, 16, 1, 240
						+ MathUtil.randomRange(0, 240), 0
						+ MathUtil.randomRange(0, 120), 0, null, null,
						null);
				particlePool[i].sprite = 11 + (i >> 1);
				particlePool[i].velX = -MathUtil.randomRange(1024 * ((i >> 2) + 1),
						3072 * ((i >> 2) + 1));
			}
		}
	}

	public static void updateParticles(int type, int height) {
		if (type == 4) {
			for (int i = 0; i < particlePool.length; i++) {
				// Positions are fixed point with 10 fractional bits, so 65536 is 64 pixels and
				// 245760 is 240 pixels; a particle is recycled at the right edge once it is 64
				// pixels past the left, offset by height.
				if (particlePool[i].x < -65536 - height) {
					particlePool[i].x = 245760
							+ (MathUtil.randomRange(0, 240) << 10) - height;
					particlePool[i].y = 0 + (MathUtil.randomRange(0, 240) << 10);
					particlePool[i].velX = -MathUtil.randomRange(1024 * ((i >> 2) + 1),
							3072 * ((i >> 2) + 1));
				}
			}
			return;
		}
		if (type == 5) {
			// During cutscene 3 up to phase 4, particles recycle once they pass above the top and
			// respawn below the screen, rising instead of drifting left.
			if (cutscene == 3 && cutscenePhase <= 4) {
				for (int i = 0; i < particlePool.length; i++) {
					if (particlePool[i].y < -65536) {
						if (cutscenePhase < 4) {
							particlePool[i].x = 0
									+ (MathUtil.randomRange(240, 480) << 10)
									- height;
							particlePool[i].y = 245760
									+ (MathUtil.randomRange(0, 120) << 10);
							particlePool[i].velX = MathUtil.randomMax(640) << 3;
							particlePool[i].velY = MathUtil.randomLimit(640) << 4;
						}
						if (cutscenePhase >= 4) {
							particlePool[i].x = 0
									+ (MathUtil.randomRange(0, 240) << 10)
									- height;
							particlePool[i].y = 245760
									+ (MathUtil.randomRange(0, 120) << 10);
							particlePool[i].velX = MathUtil.randomMax(768) << 3;
							particlePool[i].velY = MathUtil
									.randomLimit(768) << 3;
						}
						if (cutscenePhase == 255) {
							particlePool[i].y = 0
									+ (MathUtil.randomRange(0, 15) << 10);
							particlePool[i].y = 15;
						}
					}
				}
				return;
			}
			for (int i = 0; i < particlePool.length; i++) {
				if (particlePool[i].x < -65536 - height) {
					particlePool[i].x = 245760
							+ (MathUtil.randomRange(0, 240) << 10) - height;
					particlePool[i].y = 0 + (MathUtil.randomRange(0, 120) << 10);
					particlePool[i].velX = -MathUtil.randomRange(1024 * ((i >> 2) + 1),
							3072 * ((i >> 2) + 1));
				}
				if (cutscenePhase == 255) {
					particlePool[i].y = 0
							+ (MathUtil.randomRange(0, 15) << 10);
					particlePool[i].y = 30;
				}
			}
		}
	}

	public static void setStage(int state) {
		cutscene = state;
		cutscenePhase = 0;
		if (cutscene == 1) {
			activeSprite.flags &= ~2;
			bossDefeated = false;
			setView(0, 0);
		} else
			switch (cutscene) {
			case 2:
				setKeyFlag(8);
				break;
			case 3:
				bossDefeated = false;
				setView(0, 0);
				cycleCounter = activeSprite.y;
				defaultSprite.flags &= ~0x40;
				defaultMode.flags &= ~0x40;
				defaultSprite.state = 0;
				defaultMode.state = 0;
				defaultSprite.drawFlags |= 1;
				defaultMode.drawFlags |= 1;
				defaultSprite.flags &= ~0x80000;
				defaultMode.flags &= ~0x80000;
				// Cutscene 3 reseeds every particle velocity, so initParticles must already have
				// built the pool.
				for (int i = 0; i < particlePool.length; i++) {
					particlePool[i].velX = MathUtil.randomMax(640) << 3;
					particlePool[i].velY = MathUtil
							.randomLimit(640) << 3;
				}
				break;
			default:
				break;
		}
	}

	private static void showMenuHint() {
		if (hintMode == 0)
			setPhase(2, 45);
		else
			setPhase(2, 48);
	}

	public static void updateSequence() {
		if (cutscene != 0) {
			return;
		}
		// In the short sequence, the 16th tick clears keys, sets flag 2 on the active sprite and
		// advances to step 1 exactly once.
		if (shortSequence && sequenceStep == 0
				&& ++sequenceTimer == 16) {
			clearKeys();
			activeSprite.flags |= 2;
			sequenceStep = 1;
		}
		// The long sequence runs as a state machine on sequenceStep. Each step resets
		// sequenceTimer, and several checks fall through in the same tick; step 4 and step 7 are
		// never entered.
		if (!shortSequence) {
			sequenceTimer++;
			if (sequenceStep == 0) {
				if (activeSprite == defaultMode)
					defaultMode.update();
				else {
					resetSound(24);
					defaultHandler.slot = -1;
					defaultSprite.state = 2;
					sequenceStep = 1;
					sequenceTimer = 0;
				}
				bossDefeated = false;
				setView(0, 0);
			}
			if (sequenceStep == 1) {
				resetSound(24);
				if (defaultMode.health > 0)
					stateFlags |= 4;
				sequenceStep = 2;
				sequenceTimer = 0;
			}
			if (sequenceStep == 2 && (defaultSprite.flags & 2) != 0 && (defaultSprite.drawFlags & 1) != 0) {
				sequenceStep = 3;
				sequenceTimer = 0;
			}
			if (sequenceStep == 3) {
				defaultSprite.flags &= ~2;
				if (defaultSprite.level != 2)
					defaultSprite.level = 0;
				defaultSprite.setAnim(2, 1 + defaultSprite.level);
				defaultSprite.setAnim(3, 20 + defaultSprite.level);
				sequenceStep = 5;
				sequenceTimer = 0;
			}
			if (sequenceStep == 5) {
				// Mode 5 skips the effect and actor steps and jumps into cutscene 3 with step 10.
				if (GameConfig.mode != 5) {
					if (sequenceTimer == 16) {
						spawnEffect(10, camera.x >> 10,
								camera.y >> 10);
					}
					if (sequenceTimer > 16) {
						sequenceStep = 6;
						sequenceTimer = 0;
					}
				} else {
					setStage(3);
					sequenceTimer = 0;
					sequenceStep = 10;
				}
			}
			// Every actor in the circular list after actorHead is set to state 2; the head itself
			// is the sentinel and is skipped.
			if (sequenceStep == 6 && sequenceTimer == 16) {
				Node node = actorHead.next;
				for (; node != actorHead; node = node.next) {
					node.state = 2;
				}
				sequenceStep = 8;
				sequenceTimer = 0;
				camera.moving = 0;
			}
			// sequenceResult becomes 1 only after defaultSprite has cleared flag 2 while drawFlags
			// bit 1 is set.
			if (sequenceStep == 8 && (defaultSprite.flags & 2) == 0 && (defaultSprite.drawFlags & 1) != 0) {
				sequenceResult = 1;
				sequenceStep = 9;
				sequenceTimer = 0;
			}
		}
	}

	private void drawMainMenu() {
		if (inputReady) {
			confirmed = false;
			int result;
			// Tapping the row that is already selected confirms it; tapping another row only moves
			// the selection and plays the move sound.
			if ((result = findPressedCell()) >= 0) {
				if (levelIndex == result) {
					confirmed = true;
				} else {
					playSound(9, 1);
				}
				levelIndex = result;
			}
			if (isLeftPressed()) {
				// Adding the length before subtracting keeps the modulo non-negative, so moving
				// left from row 0 wraps to the last row.
				levelIndex = ((levelIndex + Renderable.MENU_SELECT_TEXT.length) - 1)
						% Renderable.MENU_SELECT_TEXT.length;
				playSound(9, 1);
			} else if (isRightPressed()) {
				levelIndex = (levelIndex + 1) % Renderable.MENU_SELECT_TEXT.length;
				playSound(9, 1);
			} else if (isTopRightActive()) {
				playSound(11, 1);
				setPhase(2, 6);
			} else if (isTopLeftActive()
					|| Input.wasPressed(2112)) {
				confirmed = true;
			}
			if (confirmed) {
				playSound(10, 1);
				setPhase(2, 19);
				// The cooldown keeps the chosen row drawn in its pressed style for a few frames
				// after confirming.
				cooldown = 5;
			}
		}

		GameGraphics.resetStyle();
		GameGraphics.drawHudLabel();
		GameGraphics.pushPainter(GameGraphics.typeFive);
		GameGraphics.drawScoreBar(true, 64);
		font.drawString(GameGraphics.getPainter(), lookupName(27), centerX,
				84, 3);

		int y;
		for (int i = 0; i < Renderable.MENU_SELECT_TEXT.length; i++) {
			y = 150 + i * 44;

			// Frame style: 0 is an unselected row, 1 is selected and 2 is selected while the
			// cooldown runs, which also shifts the text down one pixel.
			int mode = (i == levelIndex ? (cooldown > 0) ? 2 : 1 : 0);
			GameGraphics.drawFrame(GameGraphics.getHudImage(14), mode, centerX, y);
			font.drawString(GameGraphics.getPainter(), Renderable.MENU_SELECT_TEXT[i], centerX + 1,
					y - 1 + ((mode == 2) ? 1 : 0), 3);
		}
	}

	private void drawItems(int index) {
		int titleID = 0;
		for (int i = 0; i < menuItems.length; i++) {
			titleID = menuItems[i];
			GameGraphics.setColor(0xffffff);
			itemY = 185 + i * 44;

			int mode = (i == index ? (cooldown > 0) ? 2 : 1 : 0);
			GameGraphics.drawFrame(GameGraphics.getHudImage(14), mode, centerX, itemY);
			font.drawString(GameGraphics.getPainter(), lookupName(titleID), centerX + 1,
					itemY - 1 + ((mode == 2) ? 1 : 0), 3);
		}
	}

	private void drawOptionsMenu(boolean bk) {
		// The row tables are built lazily on first draw and kept afterwards.
		if (imageBuffer == null) {
			encodedBuffer = new byte[4];
			imageBuffer = new byte[4];
			encodedBuffer[0] = 19;
			imageBuffer[0] = 0;
			encodedBuffer[1] = 20;
			imageBuffer[1] = 1;
			encodedBuffer[2] = 21;
			imageBuffer[2] = 2;
			encodedBuffer[3] = 22;
			imageBuffer[3] = 3;
		}

		confirmed = false;
		final int itemLength = imageBuffer.length;
		if (this.inputReady) {
			int result;
			if ((result = findPressedCell()) >= 0) {
				if (result == encodedIndex) {
					confirmed = true;
				} else {
					playSound(9, 1);
				}
				encodedIndex = result;
			}
			if (isLeftPressed()) {
				if (itemLength > 1) {
					encodedIndex = (encodedIndex - 1 + itemLength)
							% itemLength;
					playSound(9, 1);
				}
			} else if (isRightPressed()) {
				if (itemLength > 1) {
					encodedIndex = (encodedIndex + 1) % itemLength;
					playSound(9, 1);
				}
			} else if (isTopRightActive()) {
				playSound(11, 1);
				if (bk) {
					setPhase(2, 37);
				} else {
					setPhase(2, 8);
				}
			} else if (isTopLeftActive() || Input
					.wasPressed(2112)) {
				confirmed = true;
			}
		}
		if (this.confirmed) {
			cooldown = 3;
			// imageBuffer maps each row to an action code: 0 is the level value, 1 is sound, 2 is
			// music and 3 is the input mode. encodedBuffer holds the label text id drawn for the
			// same row.
			if (imageBuffer[encodedIndex] == 0) {
				// The level value cycles through the entries of mapData and wraps to the first
				// after the last.
				playSoundIndex((selectedLevel + 1) % mapData.length);
			} else if (imageBuffer[encodedIndex] == 3) {
				// Toggling the input mode flushes the cache only when the mode is switched on to
				// 1.
				if ((inputMode ^= 1) == 1)
					flushCache();
			} else if (imageBuffer[encodedIndex] == 1) {
				Audio.setSoundEnabled(!Audio.isSoundEnabled());
				if (!bk && Audio.isSoundEnabled())
					playSound(7, -1);
			} else if (imageBuffer[encodedIndex] == 2) {
				Audio.setMusicEnabled(!Audio.isMusicEnabled());
			}
			// The confirm sound plays only while music is enabled and never for the input-mode
			// row.
			if (Audio.isMusicEnabled() && imageBuffer[encodedIndex] != 3) {
				playSound(10, 1);
			}
		}

		GameGraphics.resetStyle();

		String valueStr = null;
		String keyStr = null;
		GameGraphics.pushPainter(imageBuffer.length == 2 ? GameGraphics.typeSix : GameGraphics.typeThree);
		GameGraphics.drawScoreBar(true, 64);
		font.drawString(GameGraphics.getPainter(), lookupName(2), centerX,
				84, 3);

		for (int i = 0; i < encodedBuffer.length; i++) {
			byte labelID = encodedBuffer[i];
			GameGraphics.setColor(0xffffff);
			int y = 150 + i * 44;
			final int mode = (i == encodedIndex ? (cooldown > 0) ? 2 : 1 : 0);
			GameGraphics.drawFrame(GameGraphics.getHudImage(14), mode, centerX, y);
			if (imageBuffer[i] == 0) {
				valueStr = (new StringBuffer(String.valueOf(selectedLevel + 1))).toString();
			} else if (imageBuffer[i] == 3) {
				valueStr = lookupName((inputMode == 1) ? 17 : 18);
			} else if (imageBuffer[i] == 1) {
				valueStr = lookupName(Audio.isSoundEnabled() ? 17 : 18);
			} else {
				valueStr = lookupName(Audio.isMusicEnabled() ? 17 : 18);
			}
			keyStr = lookupName(labelID);
			int keyX = centerX - 61 + 1;
			int valueX = centerX + 63 + 1;
			int textY = y + ((mode == 2) ? 1 : 0);

			font.drawString(GameGraphics.getPainter(), keyStr, keyX, textY, 3);

			if (imageBuffer[i] == 0) {
				GameImage digits;
				// The digit strip holds ten equal glyphs, so the shown number, selectedLevel + 1,
				// must stay within 0..9 to index a glyph.
				int digitWidth = (digits = GameGraphics.getHudImage(9)).width() / 10;
				int digitHeight = digits.height();
				GameGraphics.drawImageRegion(digits, digitWidth * (selectedLevel + 1), 0,
						digitWidth, digitHeight, 0, valueX, textY, 3);
			} else {
				font.drawString(GameGraphics.getPainter(), valueStr, valueX, textY, 3);
			}
		}
	}

	private void drawSliderMenu(boolean menu) {
		GameGraphics.resetStyle();
		// Three text rows are shown per window on the text tabs; the scroll limits below depend on
		// this value.
		this.lastKey = 3;
		int tabLength = blendNames.length;
		// holdFrames is used here as the selected tab index and itemIndex as the scroll row within
		// it; switching tabs resets both the row and the slider.
		String[] labels = blendNames[holdFrames];
		int itemCount = labels.length;
		if (inputReady) {
			int selected;
			if ((selected = findPressedCell()) >= 0
					&& selected != holdFrames) {
				holdFrames = selected;
				itemIndex = 0;
				slider.setValue(0);
			}
			if (isUpPressed()) {
				if (--holdFrames < 0) {
					holdFrames = 0;
				} else {
					itemIndex = 0;
					slider.setValue(0);
				}
			} else if (isDownPressed()) {
				if (++holdFrames >= tabLength) {
					holdFrames = tabLength - 1;
				} else {
					itemIndex = 0;
					slider.setValue(0);
				}
			} else if (Input.isHeld(260)) {
				itemIndex--;
				if (itemIndex <= 0) {
					itemIndex = 0;
				}
			} else if (Input.isHeld(16392)) {
				itemIndex++;
				if (holdFrames == 0) {
					itemIndex = itemIndex >= (Renderable.pages.length - 1) ? (Renderable.pages.length - 1) : itemIndex;
				} else if (itemIndex + lastKey >= itemCount) {
					itemIndex = itemCount - lastKey;
				}
			} else if (isTopRightActive()) {
				// The top-right action leaves the help screen; the menu flag picks which phase 2
				// screen it returns to.
				playSound(11, 1);
				if (menu) {
					setPhase(2, 36);
				} else {
					setPhase(2, 14);
				}
			}
			boolean keyPressed = false;
			keyPressed = Input.isHeld(16392) ? true : Input.isHeld(260) ? true : false;
			int tmp = 0;
			if (keyPressed) {
				if (holdFrames == 0) {
					// The picture page scrolls one whole page per step, so pages.length - 1
					// positions span the slider range; a single page would divide by zero.
					tmp = Renderable.pages.length;
					tmp = ((itemIndex) * slider.getRange() / (tmp - 1));
				} else {
					// The scroll position maps onto the slider range over itemCount - lastKey
					// positions, so the last window of lastKey rows sits at full range; itemCount
					// must exceed lastKey or this divides by zero.
					tmp = ((itemIndex) * slider.getRange() / (itemCount - lastKey));
				}
				slider.setValue(tmp);
			} else {
				// When no key is held, a non-negative slider delta drives itemIndex from the
				// slider, so dragging and key scrolling stay in sync both ways.
				if (slider.getDelta() >= 0) {
					if (holdFrames == 0) {
						itemIndex = (Renderable.pages.length - 1)
								* slider.getValue() / slider.getRange();
					} else {
						itemIndex = (itemCount - lastKey)
								* slider.getValue() / slider.getRange();
					}
				}
			}
		}
		GameGraphics.pushPainter(GameGraphics.typeOne);
		GameGraphics.drawScoreBar(true, 25);
		font.drawString(GameGraphics.getPainter(), lookupName(4), centerX,
				46, 3);
		GameGraphics.setColor(0xe54b00);
		GameGraphics.drawTextShadow(Renderable.titles[holdFrames], centerX + 1, 103, 3);

		int tmp6 = (GameGraphics.measureText(Renderable.titles[holdFrames]) >> 1) + 10;
		GameGraphics.drawText("\u3010", centerX - tmp6, 103, 3);
		GameGraphics.drawText("\u3011", centerX + tmp6, 103, 3);
		GameGraphics.resetStyle();
		if (holdFrames == 0) {
			int index = itemIndex;
			int tmpH = 262;
			short[][] data = frameRects;
			if (index == 0) {
				GameImage img = GameGraphics.getOverlayImage(10);
				GameGraphics.drawImageRegion(img, data[2][0], data[2][1], data[2][2],
						data[2][3], 0, 220, 172, 40);
				GameGraphics.drawImageRegion(img, data[3][0], data[3][1], data[3][2],
						data[3][3], 0, 223, 172, 36);
				GameGraphics.drawImageRegion(img, data[0][0], data[0][1], data[0][2],
						data[0][3], 0, 222, 228, 33);
				GameGraphics.drawImageRegion(img, data[1][0], data[1][1], data[1][2],
						data[1][3], 0, 222, 236, 17);
			} else if (index == 1) {
				GameImage img = GameGraphics.getOverlayImage(9);
				GameGraphics.drawImageRegion(img, img.width() / 5 << 2, 0,
						img.width() / 5, img.height(), 0, 177, 164, 3);
				GameGraphics.drawImageRegion(img, img.width() / 5 * 3, 0,
						img.width() / 5, img.height(), 0, 177, 245, 3);
				tmpH = 209;
			} else if (index == 2) {
				GameImage img = GameGraphics.getOverlayImage(9);
				GameGraphics.drawImageRegion(img, img.width() / 5 << 1, 0,
						img.width() / 5, img.height(), 0, 194, 148, 3);
				GameGraphics.drawImageRegion(img, 0, 0, img.width() / 5,
						img.height(), 0, 168, 220, 3);
				GameGraphics.drawImageRegion(img, img.width() / 5, 0,
						img.width() / 5, img.height(), 0, 221, 220, 3);
				tmpH = 260;

			} else if (index == 4) {
				GameImage img = GameGraphics.getOverlayImage(11);
				GameGraphics.drawImageIfPresent(img, 197, 152, 0x11);
			} else {
				GameImage img = GameGraphics.getOverlayImage(8);
				GameGraphics.drawImageRegion(img, 0, 0, 48, 48, 0, 205, 165, 3);
				GameGraphics.drawImageRegion(img, 48, 0, 51, 68, 0, 204, 216, 24);
				GameGraphics.drawImageRegion(img, 99, 0, 51, 52, 0, 205, 216, 20);
				tmpH = 265;
			}
			GameGraphics.drawMenuList(Renderable.pages[index], 0, 34, 20,
					Renderable.pages[index].length, tmpH);
		} else {
			// text pages are laid out 14 characters wide, 6 rows visible
			int row = 6;
			int col = 14;
			int tmpW = col * GameGraphics.getCharWidth();
			int x = centerX - tmpW / 2;
			GameGraphics.drawTextLines(HelpPages.lines[holdFrames], itemIndex, 48, row, lastKey, x,
					(49 + 80), 288);
		}
		GameImage vertical = GameGraphics.getHudImage(16);
		for (int i = 0; i < blendNames.length; i++) {
			GameGraphics.drawImageRegion(vertical, MenuLayout.boxes[0][0], MenuLayout.boxes[0][1],
					MenuLayout.boxes[0][2], MenuLayout.boxes[0][3], 0, MenuLayout.boxes[i + 4][0],
					MenuLayout.boxes[i + 4][1], 3);
		}
		GameGraphics.drawImageRegion(vertical, MenuLayout.boxes[1][0], MenuLayout.boxes[1][1], MenuLayout.boxes[1][2],
				MenuLayout.boxes[1][3], 0, MenuLayout.boxes[4 + holdFrames][0],
				MenuLayout.boxes[4 + holdFrames][1], 3);
		GameGraphics.setColor(0xFFFFFF);
		GameGraphics.drawLine(540, 109, 540, 308);
		GameGraphics.drawRect(535, 119 + slider.getValue(), 10, 50);
		GameGraphics.setColor(0);
		GameGraphics.fillRect(535, 119 + slider.getValue(), 10, 50);
	}

	/**
	 * Each state sets its phase, pointer and touch grid. Only state 0 shows the popup, and only
	 * state 1 entered from state 0 resets the cursor and audio.
	 */
	private void setState(byte state) {
		byte previous = frameCode;
		frameCode = state;
		switch (frameCode) {
		case 0:
			cursorRow = 0;
			// A pending message takes priority over the mode 5 special screen and the default
			// screen.
			if (pendingMessage > 0) {
				setPhase(2, pendingMessage);
			} else if (GameConfig.mode == 5 && cutscenePhase == 2) {
				setPhase(2, 49);
			} else {
				setPhase(1, 27);
			}

			setPointer(blendC, blendD);
			if (bonusScore == 0) {
				Audio.stopAudio();
			}
			setGrid(null);
			break;

		case 1:
			if (previous == 0) {
				cursorRow = 0;
				setPhase(1, 25);
				Audio.resetAudio();
			} else {
				setPhase(1, 25);
			}
			setPointer(1, 3);
			stopMusic();
			setGrid(layoutMain);
			break;
		case 2:
			encodedIndex = 0;
			setPhase(1, 33);
			setPointer(4, 3);

			setGrid(layoutHelp);
			break;
		case 3:
			itemIndex = 0;
			holdFrames = 0;
			setPhase(1, 35);
			setPointer(0, 3);
			setGrid(buttonRectsKeypad);
			addTouchPad();
			break;
		case 4:
			helpPage = 1;
			setPhase(1, 29);
			setPointer(1, 3);

			setGrid(collisionGrid);
			break;
		default:
			break;
		}
		setPopupVisible(frameCode == 0);
	}

	/**
	 * Integer easing from start toward end over duration ticks, with a minimum step per call.
	 */
	private static int interpolate(int start, int end, int dt, int duration,
			int minStep) {
		long v2 = 0;
		int result = start;
		// Once dt reaches duration, start is returned unchanged rather than end, so callers must
		// stop calling at or before duration.
		if (duration > dt) {
			// t is the scaled fraction of the distance covered, times 100, so that integer
			// division keeps two extra digits. For example, start 0, end 50, dt 3 and duration 10
			// give t = 1500, so the result is 0 + 15 + minStep.
			int t = 100 * dt * (end - start) / duration;
			// A nonzero step is pushed at least minStep further toward end, in the sign of t, so a
			// slow interpolation never stalls on a rounded-down zero increment.
			result = start + t / 100 + ((t == 0) ? 0 : ((t > 0) ? minStep
					: -minStep));
			// The product t * (100*end - 100*result) is zero or negative once result has reached
			// or passed end in the direction of travel, so the result is clamped to end; the
			// product is computed in long because both factors can be large.
			v2 = t * (100L * end - 100L * result);
			result = v2 <= 0 ? end : result;
		}
		return result;
	}
}
