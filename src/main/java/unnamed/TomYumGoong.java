package unnamed;

import app.engine.FontRenderer;
import app.engine.GameCanvasBase;
import app.engine.MusicPlayer;
import app.engine.ResourceLoader;
import app.engine.SoundClip;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TomYumGoong extends GameCanvasBase {
  private static final int[] ACTION_MASKS;
  private static final int[] SCREEN_X;
  private static final int[] SCREEN_Y;
  private byte[][][] hitHeights;
  private byte[][][] hitWidths;
  private byte[][][] hitLefts;
  private byte[][][] hitBases;
  private byte[][][] stunFrames;
  private byte[][][] damages;
  private byte[][][] knockbacks;
  private byte[][][] frameSequences;
  private boolean[][][] turnFlags;
  private byte[][][] stepXs;
  private byte[][][] stepYs;
  private byte[][][] frameTimings;
  private boolean[][][] hoverFlags;
  private FontRenderer fontRenderer;
  private Image[] hudImages;
  private Image[] hintImages;
  private Image[] menuThumbs;
  private DirectGraphics directGraphics;
  byte[] effectFrame;
  private Image[] effectImages;
  boolean[] effectActive;
  int[] effectX;
  int[] effectY;
  private Fighter[] actors;
  private Image[][] charImages;
  private StringBuffer nameBuffer;
  private char[] nameChars;
  private Image[] portraitImages;
  private boolean waitingKey;
  private String[] uiStrings;
  private Image[] backgroundImages;
  private boolean bossActive;
  private byte[][] frameHeights;
  private byte[][] frameWidths;
  private byte[][] frameLefts;
  private byte[][] frameBases;
  private int bossIndex;
  private int thumbIndex;
  private int portraitIndex;
  int stepIndex = 0;
  private int scriptPos;
  private byte stageIndex;
  private int selectedItem;
  private byte subStep;
  private boolean[] coinActive;
  private Image[] coinImages;
  private byte[] coinKinds;
  private int[] coinX;
  private int[] coinY;
  int[] keyBuffer;
  private int mapRows;
  private int mapCols;
  private int menuSelection;
  private String[] menuOptions;
  private MusicPlayer music;
  private int comboState;
  private int stageCount;
  private byte[] scriptCounts;
  private int pageCount;
  private int scrollOffset;
  private String[] labels;
  private Fighter player;
  private Image[] playerSprites;
  private int sceneTimer;
  private Random random;
  private int screenState;
  private int menuCursor;
  private int menuCount;
  private int pageIndex;
  private int animTick;
  private int respawnX;
  private int respawnY;
  private int camX;
  private int camY;
  private Image[] menuImages;
  private String[] texts;
  private boolean hasOverlay;
  private int tileSet;
  private boolean scriptWait;
  private SaveData saveData;
  private String[] levelNames;
  String errorText;
  String bannerText;
  private int[][][] scripts;
  private String[] messageLines;
  private Image[][] tileImages;
  private Image[] frontImages;
  private Image[] overlayImages;
  private byte[][] backMap;
  private byte[][] frontMap;
  private byte[][] overlayMap;
  private byte[][] tileFlags;
  private int timeLeft;
  private int popupTimer;
  private SoundClip[] sounds;
  SoundClip currentSound;
  private Image[] borderImages;
  private static final int[][] BG_DECOR_X;
  private static final int[] SKY_COLORS;
  private static final int[] ACTION_COSTS;
  private static final int[][][] STAGE_STORY;
  private static final int[] SPLASH_X = {22, 22, 64, 31, 22, 22};
  private static final int[] SPLASH_Y = {50, 50, 50, 81, 50, 50};
  private static final int[] ENDING_STORY;
  private static final int[] ENEMY_WALK_SPEED;

  static {
    BG_DECOR_X = new int[][] {{5, 100, 180, 270, 330}, {5, 230, 300, 420}};
    SKY_COLORS = new int[] {3574475, 3582155, 4633556, 5487579, 7325152, 8244967, 9098989, 9755376, 10871541,
        11790584, 12840442, 13693178, 14414842, 15070200, 15726585};
    ENEMY_WALK_SPEED = new int[] {4, 4, 6, 16, 4, 7, 8};
    ACTION_COSTS = new int[] {0, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 30};
    STAGE_STORY = new int[][][] {{{1, 0, 2, 1}, {3, 2}}, {{0, 3}, new int[0]}, {{0, 4}, new int[0]},
        {{0, 5}, new int[0]}, {{0, 6}, new int[0]}, {{0, 7}, {0, 8}}, {{4, 9, 5, 10}, {6, 11, 7, 12, 8, 13}}};
    ENDING_STORY = new int[] {9, 14, 10, 15, 11, 16};
    SCREEN_X = new int[] {0, 176, 176, 0};
    SCREEN_Y = new int[] {0, 0, 208, 208};
    ACTION_MASKS = new int[] {-16777216, -553648128, -1090519040, -1895825408, 1325400064, 0};
  }

  private final void spawnEffect(int x, int y, int damage)
  {
    int slot = 0;
    while (slot < 20) {
      if (effectActive[slot]) {
        slot++;
        continue;
      }
      effectActive[slot] = true;
      effectX[slot] = x;
      effectY[slot] = y;
      if (damage <= 20) {
        effectFrame[slot] = 0;
      } else {
        effectFrame[slot] = 2;
      }
      break;
    }
  }

  // Returns 14/15 to walk left/right, 100+n to start action n, 0 for nothing.
  private int stepActor(Fighter fighter)
  {
    switch (fighter.getAiType()) {
      case 1:
        if (fighter.getState() != 12 && fighter.getState() != 9 && fighter.getState() != 8) {
          if (!isNear(fighter, 5)) {
            fighter.setWaiting(false);
            if (fighter.getHitCount() < 20) {
              fighter.incrementHitCount();
              return 0;
            }
            if (fighter.getHitCount() < 40) {
              fighter.incrementHitCount();
              if (fighter.isFacingLeft()) {
                if (isPassable(fighter, 14)) {
                  return 14;
                }
              } else if (isPassable(fighter, 15)) {
                return 15;
              }
            } else if (fighter.getState() == 1 || fighter.getState() == 2) {
              fighter.resetHitCount();
              fighter.flip();
            }
            return 0;
          }
          if (fighter.getState() != 1 && fighter.getState() != 2) {
            break;
          }
          int direction = chaseDirection(fighter, 1);
          if (direction != 0) {
            return direction;
          }
          if (fighter.isWaiting()) {
            if (fighter.getWaitTime() <= 0) {
              fighter.setWaiting(false);
              return 102;
            }
            break;
          }
          fighter.setWaiting(true);
          fighter.setWaitTime(5 + randomInt(7));
          break;
        }
        return 0;
      case 2:
        if (fighter.getState() != 12 && fighter.getState() != 9 && fighter.getState() != 8) {
          if (!isNear(fighter, 5)) {
            fighter.setWaiting(false);
            if (fighter.getHitCount() < 20) {
              fighter.incrementHitCount();
              return 0;
            }
            if (fighter.getHitCount() < 40) {
              fighter.incrementHitCount();
              if (fighter.isFacingLeft()) {
                if (isPassable(fighter, 14)) {
                  return 14;
                }
              } else if (isPassable(fighter, 15)) {
                return 15;
              }
            } else if (fighter.getState() == 1 || fighter.getState() == 2) {
              fighter.resetHitCount();
              fighter.flip();
            }
            return 0;
          }
          if (fighter.getState() != 1 && fighter.getState() != 2) {
            break;
          }
          int direction = chaseDirection(fighter, 1);
          if (direction != 0) {
            return direction;
          }
          if (fighter.isWaiting()) {
            if (fighter.getWaitTime() <= 0) {
              fighter.setWaiting(false);
              return 102;
            }
            break;
          }
          fighter.setWaiting(true);
          fighter.setWaitTime(5 + randomInt(3));
          break;
        }
        return 0;
      case 3:
        if (fighter.getState() != 12 && fighter.getState() != 9 && fighter.getState() != 8) {
          if (isNear(fighter, 7) && (fighter.getState() == 1 || fighter.getState() == 2)) {
            int direction = chaseDirection(fighter, 2);
            if (direction != 0) {
              return direction;
            }
            if (fighter.isWaiting()) {
              if (fighter.getWaitTime() <= 0) {
                fighter.setWaiting(false);
                if (chaseDirection(fighter, 1) != 0) {
                  return 102;
                }
                return 102;
              }
              break;
            }
            fighter.setWaiting(true);
            fighter.setWaitTime(5 + randomInt(3));
          }
          break;
        }
        return 0;
      case 4:
        if (fighter.getState() != 12 && fighter.getState() != 9 && fighter.getState() != 8) {
          if (fighter.getCenterX() < -80) {
            fighter.setFacingLeft(false);
            fighter.setWaiting(false);
          } else if (fighter.getCenterX() > mapCols * 16 + 80) {
            fighter.setFacingLeft(true);
            fighter.setWaiting(false);
          }
          if (fighter.isWaiting()) {
            if (fighter.getHitCount() >= 10) {
              if (fighter.isFacingLeft()) {
                return 14;
              }
              return 15;
            }
            fighter.incrementHitCount();
          } else if (fighter.isFacingLeft()) {
            if (fighter.getCenterX() > mapCols * 16 - 32) {
              return 14;
            }
            fighter.resetHitCount();
            fighter.setWaiting(true);
          } else {
            if (fighter.getCenterX() < 32) {
              return 15;
            }
            fighter.resetHitCount();
            fighter.setWaiting(true);
          }
          return 0;
        }
        return 0;
      case 5:
        if (fighter.getState() != 12 && fighter.getState() != 9 && fighter.getState() != 8) {
          if (isNear(fighter, 10) && fighter.getHitCount() == 0) {
            int direction = chaseDirection(fighter, 3);
            if (direction != 0) {
              fighter.resetHitCount();
              return direction;
            }
            fighter.incrementHitCount();
          }
          if (fighter.getHitCount() > 0 && (fighter.getState() == 1 || fighter.getState() == 2)) {
            if (fighter.getHitCount() < 10) {
              fighter.incrementHitCount();
              break;
            }
            if (fighter.getHitCount() == 10) {
              fighter.incrementHitCount();
              int direction = chaseDirection(fighter, 3);
              if (direction == 14 && !fighter.isFacingLeft()) {
                fighter.setFacingLeft(true);
              } else if (direction == 15 && fighter.isFacingLeft()) {
                fighter.setFacingLeft(false);
              }
              return 102;
            }
            if (fighter.getHitCount() < 13) {
              fighter.incrementHitCount();
              break;
            }
            if (fighter.getHitCount() == 13) {
              fighter.incrementHitCount();
              int direction = chaseDirection(fighter, 3);
              if (direction == 14 && !fighter.isFacingLeft()) {
                fighter.setFacingLeft(true);
              } else if (direction == 15 && fighter.isFacingLeft()) {
                fighter.setFacingLeft(false);
              }
              return 103;
            }
            if (fighter.getHitCount() < 33) {
              fighter.incrementHitCount();
              break;
            }
            fighter.resetHitCount();
            int direction = chaseDirection(fighter, 3);
            if (direction == 14 && !fighter.isFacingLeft()) {
              fighter.setFacingLeft(true);
            } else if (direction == 15 && fighter.isFacingLeft()) {
              fighter.setFacingLeft(false);
            }
            return 104;
          }
          break;
        }
        return 0;
      case 6:
        if (fighter.getState() != 12 && fighter.getState() != 8) {
          if (fighter.getState() == 9) {
            if (fighter.isFinished()) {
              fighter.resetHitCount();
              return 103;
            }
            return 0;
          }
          if (isNear(fighter, 10) && fighter.getHitCount() == 0) {
            int direction = chaseDirection(fighter, 1);
            if (direction != 0) {
              fighter.resetHitCount();
              return direction;
            }
            fighter.incrementHitCount();
          }
          if (fighter.getHitCount() > 0 && (fighter.getState() == 1 || fighter.getState() == 2)) {
            if (fighter.getHitCount() < 3) {
              fighter.incrementHitCount();
              break;
            }
            fighter.resetHitCount();
            int direction = chaseDirection(fighter, 3);
            if (direction == 14 && !fighter.isFacingLeft()) {
              fighter.setFacingLeft(true);
            } else if (direction == 15 && fighter.isFacingLeft()) {
              fighter.setFacingLeft(false);
            }
            return 102;
          }
          break;
        }
        return 0;
      case 7:
        if (fighter.getState() != 12 && fighter.getState() != 8) {
          if (fighter.getState() == 9) {
            if (fighter.isFinished()) {
              fighter.resetHitCount();
              return 104;
            }
            return 0;
          }
          if (isNear(fighter, 10) && fighter.getHitCount() == 0) {
            int direction = chaseDirection(fighter, 3);
            if (direction != 0) {
              fighter.resetHitCount();
              return direction;
            }
            fighter.incrementHitCount();
          }
          if (fighter.getHitCount() > 0 && (fighter.getState() == 1 || fighter.getState() == 2)) {
            if (fighter.getHitCount() < 3) {
              fighter.incrementHitCount();
              break;
            }
            if (fighter.getHitCount() == 3) {
              fighter.incrementHitCount();
              int direction = chaseDirection(fighter, 3);
              if (direction == 14 && !fighter.isFacingLeft()) {
                fighter.setFacingLeft(true);
              } else if (direction == 15 && fighter.isFacingLeft()) {
                fighter.setFacingLeft(false);
              }
              return 103;
            }
            if (fighter.getHitCount() < 5) {
              fighter.incrementHitCount();
              break;
            }
            if (fighter.getHitCount() == 5) {
              fighter.incrementHitCount();
              int direction = chaseDirection(fighter, 3);
              if (direction == 14 && !fighter.isFacingLeft()) {
                fighter.setFacingLeft(true);
              } else if (direction == 15 && fighter.isFacingLeft()) {
                fighter.setFacingLeft(false);
              }
              return 102;
            }
            if (fighter.getHitCount() < 10) {
              fighter.incrementHitCount();
              break;
            }
            fighter.resetHitCount();
            int direction = chaseDirection(fighter, 3);
            if (direction == 14 && !fighter.isFacingLeft()) {
              fighter.setFacingLeft(true);
            } else if (direction == 15 && fighter.isFacingLeft()) {
              fighter.setFacingLeft(false);
            }
            return 104;
          }
          break;
        }
        return 0;
      default:
        break;
    }
    return 0;
  }

  // True when the tile ahead is free at body height and has floor below it.
  private boolean isPassable(Fighter fighter, int direction)
  {
    int x = fighter.getCenterX();
    int y = fighter.getPosY();
    int row = y / 16;
    int lowerRow = (y + 8) / 16;
    if (row < 0) {
      row = 0;
    }
    if (row >= mapRows) {
      row = mapRows - 1;
    }
    if (lowerRow < 0) {
      lowerRow = 0;
    }
    if (lowerRow >= mapRows) {
      lowerRow = mapRows - 1;
    }
    if (direction == 14) {
      int col = (x - 8) / 16;
      if (col < 0) {
        col = 0;
      }
      if (col >= mapCols) {
        col = mapCols - 1;
      }
      if ((tileFlags[row][col] & 0x7f) == 3 || (tileFlags[row][col] & 0x7f) == 1 || (tileFlags[row][col] & 0x7f) == 2) {
        return false;
      }
      if ((tileFlags[lowerRow][col] & 0x7f) != 3 && (tileFlags[lowerRow][col] & 0x7f) != 1
          && (tileFlags[lowerRow][col] & 0x7f) != 2) {
        return false;
      }
    } else if (direction == 15) {
      int col = (x + 8) / 16;
      if (col < 0) {
        col = 0;
      }
      if (col >= mapCols) {
        col = mapCols - 1;
      }
      if ((tileFlags[row][col] & 0x7f) == 3 || (tileFlags[row][col] & 0x7f) == 1 || (tileFlags[row][col] & 0x7f) == 2) {
        return false;
      }
      if ((tileFlags[lowerRow][col] & 0x7f) != 3 && (tileFlags[lowerRow][col] & 0x7f) != 1
          && (tileFlags[lowerRow][col] & 0x7f) != 2) {
        return false;
      }
    }
    return true;
  }

  private final int velocityPad(int value)
  {
    return value + 10;
  }

  private final void renderScene(Graphics graphics, int color)
  {
    setDrawColor(graphics, color);
    graphics.fillRect(0, 0, 176, 208);
  }

  private final void drawCharacter(Graphics graphics, char c, int x, int y, int anchor)
  {
    if (fontRenderer != null) {
      drawText(graphics, String.valueOf(c), x, y, anchor);
    } else {
      graphics.drawChar(c, x, y + 0, anchor);
    }
  }

  private final void drawText(Graphics graphics, String text, int x, int y, int anchor)
  {
    if (fontRenderer != null) {
      if ((anchor & 0x20) != 0) {
        y -= fontRenderer.lineHeight();
      } else if ((anchor & 2) != 0) {
        y -= fontRenderer.lineHeight() / 2;
      } else if ((anchor & 0x40) != 0) {
        y -= fontRenderer.lineHeight() * 3 / 4;
      }
      if ((anchor & 1) != 0) {
        x -= fontRenderer.stringWidth(text) / 2;
      } else if ((anchor & 8) != 0) {
        x -= fontRenderer.stringWidth(text);
      }
      fontRenderer.drawString(graphics, x, y, text);
    } else {
      graphics.drawString(text, x, y + 0, anchor);
    }
  }

  private final void drawButtons(Graphics graphics, String left, String right, String center)
  {
    if (left != null) {
      drawText(graphics, left, 2, 208, 36);
    }
    if (right != null) {
      drawText(graphics, right, 174, 208, 40);
    }
    if (center != null) {
      drawText(graphics, center, 88, 208, 33);
    }
  }

  private final void drawFrame(int x, int y, int width, int height, Graphics graphics)
  {
    int piece = 8;
    int innerWidth = width - piece * 2;
    int innerHeight = height - piece * 2;
    graphics.setColor(0);
    graphics.fillRect(x + 5, y + 5, width - 10, height - 10);
    graphics.drawImage(borderImages[0], x, y, 20);
    graphics.drawImage(borderImages[1], x + width - piece, y, 20);
    graphics.drawImage(borderImages[2], x + width - piece, y + height - piece, 20);
    graphics.drawImage(borderImages[3], x, y + height - piece, 20);
    int covered = 0;
    int index = 0;
    while (covered < innerWidth) {
      int pieceX = x + piece + index * piece;
      if (pieceX + piece > x + width - piece) {
        pieceX -= pieceX + piece - (x + width - piece);
      }
      graphics.drawImage(borderImages[4], pieceX, y, 20);
      graphics.drawImage(borderImages[6], pieceX, y + height - piece, 20);
      covered += piece;
      index++;
    }
    int coveredY = 0;
    int indexY = 0;
    while (coveredY < innerHeight) {
      int pieceY = y + piece + indexY * piece;
      if (pieceY + piece > y + height - piece) {
        pieceY -= pieceY + piece - (y + height - piece);
      }
      graphics.drawImage(borderImages[7], x, pieceY, 20);
      graphics.drawImage(borderImages[5], x + width - piece, pieceY, 20);
      coveredY += piece;
      indexY++;
    }
  }

  private final int textHeight(Graphics graphics)
  {
    if (fontRenderer != null) {
      return fontRenderer.lineHeight() - 4;
    }
    return graphics.getFont().getHeight();
  }

  private int chaseDirection(Fighter fighter, int range)
  {
    int direction;
    if (Math.abs(player.getCenterX() - fighter.getCenterX()) <= range * 16) {
      direction = 0;
    } else if (player.getCenterX() < fighter.getCenterX()) {
      direction = 14;
    } else {
      direction = 15;
    }
    return direction;
  }

  private final int measureText(Graphics graphics, String text)
  {
    if (fontRenderer != null) {
      return fontRenderer.stringWidth(text);
    }
    return graphics.getFont().stringWidth(text);
  }

  private final boolean rectsOverlap(int left1, int right1, int top1, int bottom1, int left2, int right2, int top2,
      int bottom2) {
    if (left1 < right2 && right1 > left2 && top1 < bottom2 && bottom1 > top2) {
      return true;
    }
    return false;
  }

  private final boolean isPageEmpty(String[] pages, String title, int page) {
    int first = page * 7;
    if (first < pages.length && pages[first] != null) {
      return false;
    }
    return true;
  }

  private boolean isNear(Fighter fighter, int range)
  {
    boolean playerOnLeft = true;
    int distance = range * 16;
    if (fighter.getCenterX() < player.getCenterX()) {
      playerOnLeft = false;
    }
    if (player.getPosY() / 16 == fighter.getPosY() / 16 && Math.abs(player.getCenterX() - fighter.getCenterX()) <= distance
        && player.getState() != 9 && player.getState() != 12) {
      if (fighter.getCenterX() / 16 == player.getCenterX() / 16) {
        return true;
      }
      if (playerOnLeft) {
        if (!isPassable(fighter, 14)) {
          return false;
        }
      } else if (!isPassable(fighter, 15)) {
        return false;
      }
      if (playerOnLeft != fighter.isFacingLeft() && fighter.getState() == 1) {
        fighter.flip();
      }
      return true;
    }
    return false;
  }

  // Records the key for combos; returns the action to start, 0 or -1 for none.
  private int handleInput(int key)
  {
    if (key == -1) {
      return -1;
    }
    if ((key & 0x80) == 0) {
      return -1;
    }
    int code = key & 0x7f;
    keyBuffer[stepIndex] = code;
    stepIndex++;
    int action = player.getAction();
    switch (action) {
      case 2:
        stepIndex = 0;
        if (code == 17) {
          comboState = 3;
        }
        break;
      case 3:
        stepIndex = 0;
        if (comboState == 0) {
          if (code == 17) {
            comboState = 4;
            break;
          }
          if (code == 12) {
            comboState = 5;
            break;
          }
          if (code == 13) {
            comboState = 6;
            break;
          }
          if (code == 14) {
            if (player.isFacingLeft()) {
              comboState = 7;
              break;
            }
            comboState = 8;
            break;
          }
          if (keyBuffer[0] == 15) {
            if (player.isFacingLeft()) {
              comboState = 8;
              break;
            }
            comboState = 7;
          }
        }
        break;
      case 4:
        stepIndex = 0;
        comboState = 0;
        break;
      case 5:
      case 6:
      case 7:
      case 8:
        if (stepIndex >= 2 && comboState == 0) {
          stepIndex = 2;
          if (action == 5) {
            comboState = 9;
            break;
          }
          if (action == 6) {
            comboState = 10;
            break;
          }
          if (action == 7) {
            comboState = 11;
            break;
          }
          if (action == 8) {
            comboState = 12;
          }
        }
        break;
      case 9:
        stepIndex = 0;
        comboState = 0;
        break;
      case 10:
        stepIndex = 0;
        comboState = 0;
        break;
      case 11:
        stepIndex = 0;
        comboState = 0;
        break;
      case 12:
        stepIndex = 0;
        comboState = 0;
        break;
      default:
        stepIndex = 0;
        comboState = 0;
        if (player.getState() == 1) {
          if (code == 17) {
            return 2;
          }
          break;
        }
        if (player.getState() == 3 && code == 17) {
          return 13;
        }
        break;
    }
    if (player.getState() == 6) {
      return 0;
    }
    return -1;
  }

  private final void loadStage(int stage, int sub)
  {
    keyBuffer = new int[20];
    int index = 0;
    for (int s = 0; s <= stage; s++) {
      for (int n = 0; n < scriptCounts[s] && (s != stage || n != sub); n++) {
        index++;
      }
    }
    int[] data = ResourceLoader.loadInts(levelFile, index);
    int pos = 0;
    mapCols = 256 * data[pos++] + data[pos++];
    mapRows = 256 * data[pos++] + data[pos++];
    backMap = new byte[mapRows][mapCols];
    for (int row = 0; row < mapRows; row++) {
      for (int col = 0; col < mapCols; col++) {
        backMap[row][col] = (byte) (data[pos++] - 1);
      }
    }
    overlayMap = new byte[mapRows][mapCols];
    for (int row = 0; row < mapRows; row++) {
      for (int col = 0; col < mapCols; col++) {
        overlayMap[row][col] = (byte) (data[pos++] - 1);
      }
    }
    tileFlags = new byte[mapRows][mapCols];
    for (int row = 0; row < mapRows; row++) {
      for (int col = 0; col < mapCols; col++) {
        tileFlags[row][col] = (byte) data[pos++];
      }
    }
    hasOverlay = data[pos++] != 0;
    if (hasOverlay) {
      frontMap = new byte[mapRows][mapCols];
      for (int row = 0; row < mapRows; row++) {
        for (int col = 0; col < mapCols; col++) {
          frontMap[row][col] = (byte) (data[pos++] - 1);
        }
      }
    }
    tileSet = data[pos++];
    System.gc();
    if (tileImages[tileSet] == null) {
      int[] firstTiles = {98, 158, 190, 286, 350};
      int[] tileCounts = {60, 32, 96, 64, 56};
      Image[] images = ResourceLoader.loadImages(spritePack, firstTiles[tileSet], tileCounts[tileSet], false);
      tileImages[tileSet] = images;
    }
    if (overlayImages == null) {
      overlayImages = ResourceLoader.loadImages(uiPack, 86, 96, false);
    }
    if (frontImages == null) {
      frontImages = ResourceLoader.loadImages(uiPack, 52, 34, false);
    }
    for (int n = 0; n < 40; n++) {
      actors[n].reset();
    }
    for (int n = 0; n < 5; n++) {
      coinActive[n] = false;
    }
    int actorCount = 0;
    int itemCount = 0;
    bossActive = false;
    for (int col = 0; col < mapCols; col++) {
      for (int row = 0; row < mapRows; row++) {
        if ((tileFlags[row][col] & 0x7f) >= 15 && (tileFlags[row][col] & 0x7f) <= 19) {
          coinKinds[itemCount] = (byte) (tileFlags[row][col] & 0x7f);
          coinX[itemCount] = col * 16 + 8;
          coinY[itemCount] = row * 16 + 16;
          coinActive[itemCount] = true;
          itemCount++;
        } else if ((tileFlags[row][col] & 0x7f) == 4) {
          player.setCenterX(col * 16 + 8);
          player.setPosY(row * 16 + 16 - 1);
          respawnX = col * 16 + 8;
          respawnY = row * 16 + 16 - 1;
        } else if ((tileFlags[row][col] & 0x7f) >= 5) {
          switch (tileFlags[row][col] & 0x7f) {
            case 5:
            case 8:
              if (charImages[0] == null) {
                charImages[0] = ResourceLoader.loadImages(spritePack, 0, 10, false);
              }
              break;
            case 6:
            case 9:
              if (charImages[1] == null) {
                charImages[1] = ResourceLoader.loadImages(spritePack, 10, 12, false);
              }
              break;
            case 7:
            case 10:
              if (charImages[2] == null) {
                charImages[2] = ResourceLoader.loadImages(spritePack, 22, 16, false);
              }
              break;
            case 11:
              if (charImages[3] == null) {
                charImages[3] = ResourceLoader.loadImages(spritePack, 38, 5, false);
              }
              break;
            case 12:
              if (charImages[4] == null) {
                charImages[4] = ResourceLoader.loadImages(spritePack, 43, 20, false);
              }
              break;
            case 13:
              if (charImages[5] == null) {
                charImages[5] = ResourceLoader.loadImages(spritePack, 63, 15, false);
              }
              break;
            case 14:
              if (charImages[6] == null) {
                charImages[6] = ResourceLoader.loadImages(spritePack, 78, 15, false);
              }
              break;
            default:
              break;
          }
          Fighter actor = actors[actorCount];
          switch (tileFlags[row][col] & 0x7f) {
            case 5:
            case 8:
              actor.setAiType(1);
              actor.setKind(0);
              actor.setDamage(20);
              actor.setHealth(40);
              actor.setMaxHealth(40);
              actor.setAnimations(frameSequences[1], turnFlags[1], frameTimings[1], hoverFlags[1], stepXs[1], stepYs[1],
                  stunFrames[1], knockbacks[1], damages[1], hitLefts[1], hitBases[1], hitWidths[1],
                  hitHeights[1], frameLefts[1], frameBases[1], frameWidths[1], frameHeights[1],
                  charImages[actor.getKind()]);
              break;
            case 6:
            case 9:
              actor.setAiType(2);
              actor.setKind(1);
              actor.setDamage(40);
              actor.setHealth(60);
              actor.setMaxHealth(60);
              actor.setAnimations(frameSequences[2], turnFlags[2], frameTimings[2], hoverFlags[2], stepXs[2], stepYs[2],
                  stunFrames[2], knockbacks[2], damages[2], hitLefts[2], hitBases[2], hitWidths[2],
                  hitHeights[2], frameLefts[2], frameBases[2], frameWidths[2], frameHeights[2],
                  charImages[actor.getKind()]);
              break;
            case 7:
            case 10:
              actor.setAiType(3);
              actor.setKind(2);
              actor.setDamage(50);
              actor.setHealth(80);
              actor.setMaxHealth(80);
              actor.setAnimations(frameSequences[3], turnFlags[3], frameTimings[3], hoverFlags[3], stepXs[3], stepYs[3],
                  stunFrames[3], knockbacks[3], damages[3], hitLefts[3], hitBases[3], hitWidths[3],
                  hitHeights[3], frameLefts[3], frameBases[3], frameWidths[3], frameHeights[3],
                  charImages[actor.getKind()]);
              break;
            case 11:
              bossActive = true;
              bossIndex = actorCount;
              actor.setAiType(4);
              actor.setKind(3);
              actor.setDamage(200);
              actor.setHealth(60);
              actor.setMaxHealth(60);
              actor.setSuperArmor(true);
              actor.setAnimations(frameSequences[4], turnFlags[4], frameTimings[4], hoverFlags[4], stepXs[4], stepYs[4],
                  stunFrames[4], knockbacks[4], damages[4], hitLefts[4], hitBases[4], hitWidths[4],
                  hitHeights[4], frameLefts[4], frameBases[4], frameWidths[4], frameHeights[4],
                  charImages[actor.getKind()]);
              actor.setState(11);
              break;
            case 12:
              bossActive = true;
              bossIndex = actorCount;
              actor.setAiType(5);
              actor.setKind(4);
              actor.setDamage(50);
              actor.setHealth(240);
              actor.setMaxHealth(240);
              actor.setAnimations(frameSequences[5], turnFlags[5], frameTimings[5], hoverFlags[5], stepXs[5], stepYs[5],
                  stunFrames[5], knockbacks[5], damages[5], hitLefts[5], hitBases[5], hitWidths[5],
                  hitHeights[5], frameLefts[5], frameBases[5], frameWidths[5], frameHeights[5],
                  charImages[actor.getKind()]);
              break;
            case 13:
              bossActive = true;
              bossIndex = actorCount;
              actor.setAiType(6);
              actor.setKind(5);
              actor.setDamage(50);
              actor.setHealth(450);
              actor.setMaxHealth(450);
              actor.setAnimations(frameSequences[6], turnFlags[6], frameTimings[6], hoverFlags[6], stepXs[6], stepYs[6],
                  stunFrames[6], knockbacks[6], damages[6], hitLefts[6], hitBases[6], hitWidths[6],
                  hitHeights[6], frameLefts[6], frameBases[6], frameWidths[6], frameHeights[6],
                  charImages[actor.getKind()]);
              break;
            case 14:
              bossActive = true;
              bossIndex = actorCount;
              actor.setAiType(7);
              actor.setKind(6);
              actor.setDamage(50);
              actor.setHealth(500);
              actor.setMaxHealth(500);
              actor.setAnimations(frameSequences[7], turnFlags[7], frameTimings[7], hoverFlags[7], stepXs[7], stepYs[7],
                  stunFrames[7], knockbacks[7], damages[7], hitLefts[7], hitBases[7], hitWidths[7],
                  hitHeights[7], frameLefts[7], frameBases[7], frameWidths[7], frameHeights[7],
                  charImages[actor.getKind()]);
              break;
            default:
              break;
          }
          switch (tileFlags[row][col] & 0x7f) {
            case 8:
            case 9:
            case 10:
              actor.setFacingLeft(false);
              break;
            default:
              actor.setFacingLeft(true);
              break;
          }
          actor.setAlive(true);
          actor.setCenterX(col * 16);
          actor.setPosY(row * 16 + 16 - 1);
          actor.setIsPlayer(false);
          actorCount++;
        }
      }
    }
  }

  private final void initGame()
  {
    saveData = new SaveData();
    random = new Random();
    switch (saveData.language) {
      case 1:
        textFile = "/t.th";
        break;
      case 2:
        textFile = "/t.en";
        break;
      default:
        break;
    }
    saveData.defaultName = ResourceLoader.loadStrings(textFile, 12, 4)[3];
    saveData.load();
    if (saveData.altControls) {
      setControlMode(2);
    } else {
      setControlMode(1);
    }
    loadProgress++;
    repaintNow();
    effectImages = ResourceLoader.loadImages(uiPack, 10, 4, true);
    hintImages = ResourceLoader.loadImages(uiPack, 14, 3, true);
    coinImages = ResourceLoader.loadImages(uiPack, 17, 5, true);
    tileImages = new Image[5][];
    backgroundImages = null;
    backgroundImages = new Image[5];
    backgroundImages = ResourceLoader.loadImages(spritePack, 93, 5, true);
    charImages = new Image[7][];
    hudImages = ResourceLoader.loadImages(uiPack, 182, 5, true);
    borderImages = ResourceLoader.loadImages(uiPack, 2, 8, true);
    playerSprites = ResourceLoader.loadImages(uiPack, 22, 30, true);
    portraitImages = ResourceLoader.loadImages(uiPack, 187, 2, false);
    levelNames = ResourceLoader.loadStrings(textFile, 70, 17);
    loadProgress++;
    repaintNow();
    uiStrings = ResourceLoader.loadStrings(textFile, 57, 13);
    loadProgress++;
    repaintNow();
    effectX = new int[20];
    effectY = new int[20];
    effectFrame = new byte[20];
    effectActive = new boolean[20];
    menuThumbs = null;
    menuThumbs = new Image[12];
    loadActions();
  }

  public final void runGame()
  {
    try {
      screenState = 0;
      menuCursor = 0;
      menuCount = 16777215;
      texts = new String[1];
      texts[0] = "Initializing...";
      repaintNow();
      menuImages = ResourceLoader.loadImages(screenPack, 0, 1, false);
      screenState = 3;
      menuCursor = 16777215;
      startScreen();
      menuCount = 0;
      while (menuCount < 1) {
        waitFrame(1500);
        menuCount++;
      }
      startScreen();
      menuCount = 1;
      while (menuCount < 1) {
        waitFrame(80);
        menuCount++;
      }
      menuImages = null;
      System.gc();
      int[] colors = {16777215, 0};
      fontRenderer = new FontRenderer(colors);
      Image[] glyphs = ResourceLoader.loadImages(uiPack, 0, 2, false);
      fontRenderer.setImages(glyphs);
      System.gc();
      screenState = 4;
      loadProgress = 0;
      repaintNow();
      initGame();
      System.gc();
      music = new MusicPlayer(ResourceLoader.loadBytes(soundFile, 0), true);
      sounds = new SoundClip[6];
      sounds[0] = new SoundClip(ResourceLoader.loadBytes(soundFile, 1), false);
      sounds[1] = new SoundClip(ResourceLoader.loadBytes(soundFile, 2), false);
      byte[] frontSound = ResourceLoader.readFile("/act_front.wav");
      sounds[2] = new SoundClip(frontSound, false);
      loadProgress++;
      repaintNow();
      byte[] backSound = ResourceLoader.readFile("/act_back.wav");
      sounds[3] = new SoundClip(backSound, false);
      loadProgress++;
      repaintNow();
      byte[] upSound = ResourceLoader.readFile("/act_up.wav");
      sounds[4] = new SoundClip(upSound, false);
      loadProgress++;
      repaintNow();
      byte[] downSound = ResourceLoader.readFile("/act_down.wav");
      sounds[5] = new SoundClip(downSound, false);
      loadProgress++;
      repaintNow();
      menuImages = ResourceLoader.loadImages(screenPack, 1, 2, false);
      texts = ResourceLoader.loadStrings(textFile, 4, 1);
      screenState = 5;
      menuCursor = 0;
      menuCount = 8;
      updateMusic();
      boolean started = false;
      setSoftKeys(texts[0], null);
      setSoftKeysVisible(true);
      startScreen();
      while (!started) {
        menuCursor = (menuCursor + 1) % menuCount;
        waitFrame(100);
        while (true) {
          int key = pollKey();
          if (key == -1) {
            break;
          }
          if ((key & 0x80) == 0) {
            continue;
          }
          started = true;
        }
      }
      setSoftKeysVisible(false);
      endScreen();
      menuImages = null;
      texts = null;
      System.gc();
      menuSelection = 0;
      boolean quit = false;
      while (!quit) {
        menuSelection = selectMenu();
        System.gc();
        switch (menuSelection) {
          case 0:
            music.stop();
            labels = ResourceLoader.loadStrings(textFile, 48, 9);
            if (!startStage(false)) {
              quit = true;
            }
            updateMusic();
            labels = null;
            break;
          case 1:
            music.stop();
            labels = ResourceLoader.loadStrings(textFile, 48, 9);
            if (!startStage(true)) {
              quit = true;
            }
            updateMusic();
            labels = null;
            break;
          case 2:
            showResult(-1, true);
            break;
          case 3:
            showOptions(false);
            break;
          case 4: {
            String[] help = ResourceLoader.loadStrings(textFile, 0, 2);
            showScroll(ResourceLoader.split(help[0], '|'), help[1]);
            break;
          }
          case 5: {
            String[] about = ResourceLoader.loadStrings(textFile, 2, 2);
            showScroll(ResourceLoader.split(about[0], '|'), about[1]);
            break;
          }
          case 6:
            quit = true;
            break;
          default:
            break;
        }
        System.gc();
      }
    } catch (Throwable error) {
      screenState = 2;
      menuCursor = 255;
      menuCount = 16777215;
      messageLines = new String[3];
      messageLines[0] = null;
      messageLines[1] = errorText;
      messageLines[2] = "press any key";
      menuOptions = new String[3];
      menuOptions[0] = null;
      menuOptions[1] = "Exit";
      menuOptions[2] = null;
      messageLines[0] = error instanceof OutOfMemoryError ? "Out of memory" : "Unexpected error occur";
      showMessage(null, menuOptions[1]);
      messageLines = null;
      menuOptions = null;
      System.gc();
    }
    saveData.musicOn = false;
    updateMusic();
  }

  private final boolean startStage(boolean resume)
  {
    screenState = 2;
    menuCursor = 0;
    menuCount = 16777215;
    messageLines = new String[1];
    messageLines[0] = labels[0];
    menuOptions = null;
    repaintNow();
    if (!resume) {
      sceneTimer = 0;
      player = new Fighter();
      player.setScore(0);
      player.setLives(3);
      player.setActive(true);
      player.setMaxHealth(100);
      player.setMaxPower(100);
      player.setActive(true);
      player.setAlive(true);
      player.setIsPlayer(true);
      player.setDamage(20);
      actors = new Fighter[40];
      for (int n = 0; n < 40; n++) {
        actors[n] = new Fighter();
      }
    } else {
      sceneTimer = 0;
      player = new Fighter();
      player.setScore(saveData.savedScore);
      player.setLives(saveData.savedLives);
      player.setActive(true);
      player.setMaxHealth(100);
      player.setMaxPower(100);
      player.setActive(true);
      player.setAlive(true);
      player.setIsPlayer(true);
      player.setDamage(20);
      actors = new Fighter[40];
      for (int n = 0; n < 40; n++) {
        actors[n] = new Fighter();
      }
    }
    loadScripts();
    player.setAnimations(frameSequences[0], turnFlags[0], frameTimings[0], hoverFlags[0], stepXs[0], stepYs[0], stunFrames[0],
        knockbacks[0], damages[0], hitLefts[0], hitBases[0], hitWidths[0], hitHeights[0], frameLefts[0],
        frameBases[0], frameWidths[0], frameHeights[0], playerSprites);
    coinActive = new boolean[5];
    coinX = new int[5];
    coinY = new int[5];
    coinKinds = new byte[5];
    int result = 0;
    if (!resume) {
      stageIndex = 0;
    } else {
      stageIndex = saveData.savedStage;
    }
    while (stageIndex < stageCount) {
      if (!resume) {
        showStageNames(STAGE_STORY[stageIndex][0]);
        player.setHealth(player.getMaxHealth());
        player.setPower(player.getMaxPower());
        screenState = 2;
        menuCursor = 0;
        menuCount = 16777215;
        messageLines = new String[1];
        messageLines[0] = new StringBuffer().append(uiStrings[2]).append(" ").append(stageIndex + 1).toString();
        menuOptions = null;
        repaintNow();
        subStep = 0;
      } else {
        player.setHealth(saveData.savedHealth);
        player.setPower(player.getMaxPower());
        subStep = saveData.savedSubStage;
        resume = false;
      }
      while (subStep < scriptCounts[stageIndex]) {
        loadStage(stageIndex, subStep);
        saveData.savedStage = stageIndex;
        saveData.savedSubStage = subStep;
        saveData.savedHealth = player.getHealth();
        saveData.savedLives = (byte) player.getLives();
        saveData.savedScore = player.getScore();
        saveData.save();
        result = runStage();
        if (result == 1 || result == -1) {
          break;
        }
        subStep++;
      }
      if (result == 1 || result == -1) {
        break;
      }
      screenState = 2;
      menuCursor = 0;
      menuCount = 16777215;
      messageLines = new String[1];
      messageLines[0] = labels[0];
      menuOptions = null;
      repaintNow();
      // an extra life for every 20000 points
      int livesBefore = player.getScore() / 20000;
      player.addScore(player.getHealth() * 5);
      int livesAfter = player.getScore() / 20000;
      if (livesBefore != livesAfter) {
        player.addLives(livesAfter - livesBefore);
      }
      showStageNames(STAGE_STORY[stageIndex][1]);
      stageIndex++;
    }
    if (result == 0) {
      player.addScore(player.getLives() * 1000);
      showStageNames(ENDING_STORY);
    }
    System.gc();
    if (result == -1) {
      return false;
    }
    finishGame();
    return true;
  }

  public final void paintScreen(Graphics graphics)
  {
    switch (screenState) {
      case 0:
        graphics.setColor(menuCursor);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(menuCount);
        graphics.drawString(texts[0], 88, 104, 65);
        break;
      case 1:
        drawWorld(graphics);
        if (menuCursor == 0) {
          int top = 30;
          Panel.drawBox(graphics, 10, top - 10, 156, 110);
          setDrawColor(graphics, 16711680);
          graphics.fillRect(20, top + 2 + menuCount * 15, 136, textHeight(graphics) + 2);
          setDrawColor(graphics, 16777215);
          for (int line = 0; line < 6; line++) {
            drawText(graphics, labels[line + 3], 88, top + line * 15, 17);
          }
          if (softKeysVisible()) {
            Panel.drawSoftKeyBar(graphics);
            setDrawColor(graphics, 16777215);
            drawButtons(graphics, labels[1], labels[2], null);
          }
        }
        break;
      case 2: {
        renderScene(graphics, menuCursor);
        setDrawColor(graphics, menuCount);
        int lineCount = messageLines.length;
        int top = (208 - (lineCount - 1) * 15) / 2;
        for (int line = 0; line < lineCount; line++) {
          if (messageLines[line] != null) {
            drawText(graphics, messageLines[line], 88, top + 15 * line, 65);
          }
        }
        if (softKeysVisible() && menuOptions != null) {
          drawButtons(graphics, menuOptions[0], menuOptions[1], menuOptions[2]);
        }
        break;
      }
      case 3:
        graphics.setColor(menuCursor);
        graphics.fillRect(0, 0, 176, 208);
        if (menuCount < 1) {
          graphics.drawImage(menuImages[menuCount], 88, 104, 3);
          break;
        }
        graphics.drawImage(menuImages[menuCount], SPLASH_X[menuCount - 1], SPLASH_Y[menuCount - 1], 20);
        break;
      case 4:
        setDrawColor(graphics, 16777215);
        graphics.fillRect(0, 183, 176, 25);
        setDrawColor(graphics, 0);
        drawText(graphics, "Loading...", 88, 196, 33);
        setDrawColor(graphics, 41184);
        graphics.fillRect(20, 198, 136 * loadProgress / 67, 4);
        setDrawColor(graphics, 0);
        graphics.drawRect(20, 198, 136, 4);
        break;
      case 5:
        graphics.drawImage(menuImages[1], 0, 0, 20);
        if (menuCursor < menuCount / 2) {
          graphics.drawImage(menuImages[0], 88, 168, 17);
        }
        break;
      case 6:
        drawTitleMenu(graphics);
        break;
      case 7:
        renderScene(graphics, 0);
        setDrawColor(graphics, 16777215);
        drawText(graphics, texts[0], 88, 15, 65);
        if (menuCount > -1 && menuCount < 10 && menuCursor < 4) {
          setDrawColor(graphics, 16711680);
          graphics.fillRect(5, 35 + menuCount * 15, 166, textHeight(graphics) + 1);
        }
        setDrawColor(graphics, 16777215);
        for (int rank = 0; rank < 10; rank++) {
          drawText(graphics, String.valueOf(rank + 1), 18, 42 + rank * 15, 72);
          drawText(graphics, saveData.names[rank], 21, 42 + rank * 15, 68);
          drawText(graphics, String.valueOf(saveData.scores[rank]), 166, 42 + rank * 15, 72);
        }
        break;
      case 8: {
        String name = nameBuffer.toString();
        if (menuCursor == -1) {
          renderScene(graphics, 0);
          setDrawColor(graphics, 16777215);
          drawText(graphics, texts[2], 88, 20, 65);
          drawText(graphics, texts[3], 88, 35, 65);
          drawText(graphics, texts[4], 88, 50, 65);
          drawText(graphics, name, 88, 80, 65);
          int x = 16;
          int y = 129;
          for (int n = 0; n < nameChars.length; n++) {
            if (nameChars[n] == '\0') {
              // "OK" mark
              graphics.drawRect(x - 4, y - 3, 0, 4);
              graphics.drawRect(x - 3, y - 3, 1, 0);
              graphics.drawRect(x - 3, y - 1, 0, 0);
              graphics.drawRect(x - 3, y + 1, 1, 0);
              graphics.drawRect(x, y + 0, 0, 4);
              graphics.drawRect(x + 2, y + 1, 0, 2);
              graphics.drawRect(x + 1, y + 0, 0, 0);
              graphics.drawRect(x + 1, y + 4, 0, 0);
            } else if (nameChars[n] == '\u0001') {
              // backspace arrow
              graphics.drawRect(x - 4, y + 1, 6, 1);
              graphics.drawRect(x - 3, y + 0, 1, 0);
              graphics.drawRect(x - 3, y + 3, 1, 0);
              graphics.drawRect(x - 2, y - 1, 1, 0);
              graphics.drawRect(x - 2, y + 4, 1, 0);
            } else {
              drawCharacter(graphics, nameChars[n], x, y + 6, 65);
            }
            x += 12;
            if (n % 13 == 12) {
              x = 16;
              y += 20;
            }
          }
        }
        if (menuCursor > 0) {
          setDrawColor(graphics, menuCursor / 2 == 0 ? 16777215 : 0);
          int caretX = (176 + measureText(graphics, name)) / 2;
          graphics.drawLine(caretX, 75, caretX, 89);
          setDrawColor(graphics, menuCursor / 2 == 0 ? 16711680 : 0);
          graphics.drawRect(16 + menuCount % 13 * 12 - 6 - 1, 135 + menuCount / 13 * 20 - 5 - 10, 12, 20);
        }
        if (softKeysVisible()) {
          setDrawColor(graphics, 16777215);
          drawButtons(graphics, texts[0], texts[1], null);
        }
        break;
      }
      case 9:
        drawOptionsMenu(graphics);
        break;
      case 10:
        drawScoreList(graphics);
        break;
      case 12:
        if (pageIndex == 0) {
          break;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(menuThumbs[thumbIndex], 88, 0, 17);
        setDrawColor(graphics, 16777215);
        drawPagedList(graphics, 10, 115, ResourceLoader.split(levelNames[selectedItem], '|'), levelNames[selectedItem],
            scrollOffset, 20);
        if (menuCursor < menuCount / 2) {
          graphics.drawImage(hintImages[0], 0, 208, 36);
          graphics.drawImage(hintImages[1], 176, 208, 40);
        }
        break;
      default:
        break;
    }
  }

  // Returns 0 when the stage is cleared, 1 when the game ends, -1 when quitting.
  private final int runStage()
  {
    screenState = 1;
    menuCursor = 1;
    menuCount = 0;
    player.setState(1);
    player.setFacingLeft(false);
    scriptPos = 0;
    waitingKey = false;
    scriptWait = false;
    comboState = 0;
    player.setInvincible(true);
    player.setPower(player.getMaxPower());
    timeLeft = 3600;
    popupTimer = 0;
    for (int n = 0; n < 20; n++) {
      effectActive[n] = false;
    }
    clampCamera();
    if (sounds != null && saveData.soundOn && subStep == 0 && stageIndex != 6) {
      currentSound = null;
      byte[] data = ResourceLoader.readFile(new StringBuffer().append("/stage0").append(stageIndex + 1).append(".wav").toString());
      currentSound = new SoundClip(data, false);
      currentSound.play();
    }
    boolean finished = false;
    setSoftKeys(uiStrings[0], uiStrings[1]);
    setSoftKeysVisible(true);
    startScreen();
    while (!finished) {
      animTick++;
      animTick %= 6;
      if (menuCursor == 0) {
        while (true) {
          int key = pollKey();
          if (key == -1) {
            break;
          }
          if ((key & 0x80) == 0) {
            continue;
          }
          switch (key & 0x7f) {
            case 12:
              menuCount = (menuCount + 5) % 6;
              continue;
            case 13:
              menuCount = (menuCount + 1) % 6;
              continue;
            case 17:
              switch (menuCount) {
                case 0:
                  menuCursor = 1;
                  setSoftKeys(uiStrings[0], uiStrings[1]);
                  setSoftKeysVisible(true);
                  startScreen();
                  continue;
                case 1: {
                  int savedScreen = screenState;
                  int savedCursor = menuCursor;
                  int savedCount = menuCount;
                  showOptions(true);
                  screenState = savedScreen;
                  menuCursor = savedCursor;
                  menuCount = savedCount;
                  setSoftKeys(uiStrings[0], uiStrings[1]);
                  setSoftKeysVisible(true);
                  startScreen();
                  continue;
                }
                case 2: {
                  int savedScreen = screenState;
                  int savedCursor = menuCursor;
                  int savedCount = menuCount;
                  String[] help = ResourceLoader.loadStrings(textFile, 0, 2);
                  showScroll(ResourceLoader.split(help[0], '|'), help[1]);
                  screenState = savedScreen;
                  menuCursor = savedCursor;
                  menuCount = savedCount;
                  setSoftKeys(uiStrings[0], uiStrings[1]);
                  setSoftKeysVisible(true);
                  startScreen();
                  continue;
                }
                case 3: {
                  int savedScreen = screenState;
                  int savedCursor = menuCursor;
                  int savedCount = menuCount;
                  String[] about = ResourceLoader.loadStrings(textFile, 2, 2);
                  showScroll(ResourceLoader.split(about[0], '|'), about[1]);
                  screenState = savedScreen;
                  menuCursor = savedCursor;
                  menuCount = savedCount;
                  setSoftKeys(uiStrings[0], uiStrings[1]);
                  setSoftKeysVisible(true);
                  startScreen();
                  continue;
                }
                case 4:
                  setSoftKeys(uiStrings[0], uiStrings[1]);
                  setSoftKeysVisible(true);
                  return 1;
                case 5:
                  endScreen();
                  setSoftKeysVisible(false);
                  return -1;
                default:
                  continue;
              }
            case 18:
              menuCursor = 1;
              setSoftKeys(uiStrings[0], uiStrings[1]);
              setSoftKeysVisible(true);
              startScreen();
              continue;
            default:
              continue;
          }
        }
      } else {
        if (popupTimer > 0) {
          popupTimer--;
        }
        if (!updateFrame()) {
          return 1;
        }
        if (!bossActive) {
          if (player.getCenterX() + 10 >= mapCols * 16 - 1
              && (stageIndex < stageCount - 1 || stageIndex < stageCount && subStep < scriptCounts[stageIndex] - 1)) {
            return 0;
          }
        } else if (!actors[bossIndex].isAlive()) {
          return 0;
        }
        if (!isForeground()) {
          acknowledgeInterrupt();
          setSoftKeys(labels[1], labels[2]);
          menuCount = 0;
          menuCursor = 0;
        }
      }
      waitFrame(100);
    }
    setSoftKeysVisible(false);
    endScreen();
    return 0;
  }

  // Shows story pages: pairs of picture index and text index.
  private final void showStageNames(int[] codes)
  {
    int length = codes.length;
    if (length == 0) {
      return;
    }
    screenState = 2;
    menuCursor = 0;
    menuCount = 16777215;
    messageLines = new String[2];
    messageLines[0] = labels[0];
    messageLines[1] = uiStrings[8];
    menuOptions = null;
    screenState = 12;
    for (int n = 0; n < length; n += 2) {
      menuThumbs[codes[n]] = null;
      Image[] images = ResourceLoader.loadImages(screenPack, 17 + codes[n], 1, false);
      menuThumbs[codes[n]] = images[0];
    }
    menuCursor = 0;
    menuCount = 5;
    pageIndex = 1;
    setSoftKeysVisible(true);
    for (int n = 0; n < length && n < length; n += 2) {
      thumbIndex = codes[n];
      selectedItem = codes[n + 1];
      scrollOffset = 0;
      startScreen();
      boolean done = false;
      while (!done) {
        menuCursor = (menuCursor + 1) % menuCount;
        while (true) {
          int key = pollKey();
          if (key == -1) {
            waitFrame(100);
            break;
          }
          if ((key & 0x80) == 0) {
            continue;
          }
          switch (key & 0x7f) {
            case 13:
            case 17:
              scrollOffset++;
              if (isPageEmpty(ResourceLoader.split(levelNames[selectedItem], '|'), levelNames[selectedItem], scrollOffset)) {
                scrollOffset--;
                done = true;
              }
              continue;
            case 18:
              length = 0;
              done = true;
              continue;
            default:
              continue;
          }
        }
      }
    }
    for (int n = 0; n < 12; n++) {
      menuThumbs[n] = null;
    }
  }

  private final void playSfx(int index)
  {
    if (sounds != null && index < 6 && saveData.soundOn) {
      if (player.getAction() != 11 && player.getAction() != 12 && player.getAction() != 9 && player.getAction() != 6) {
        for (int n = 0; n < sounds.length; n++) {
          sounds[n].stop();
        }
        sounds[index].play();
      }
    }
  }

  private final boolean updateFrame()
  {
    runScript();
    if (timeLeft > 0) {
      timeLeft--;
    }
    if (waitingKey) {
      while (true) {
        int key = pollKey();
        if (key == -1) {
          return true;
        }
        if ((key & 0x80) == 0) {
          continue;
        }
        switch (key & 0x7f) {
          case 17:
            waitingKey = false;
            continue;
          default:
            continue;
        }
      }
    }
    for (int n = 0; n < 20; n++) {
      if (effectActive[n]) {
        if (effectFrame[n] != 1 && effectFrame[n] != 3) {
          effectFrame[n]++;
        } else {
          effectActive[n] = false;
        }
      }
    }
    boolean attacking = player.isAttacking();
    int atkLeft = 0;
    int atkRight = 0;
    int atkTop = 0;
    int atkBottom = 0;
    int stun = 0;
    int knockback = 0;
    int damage = 0;
    int action = 0;
    for (int item = 0; item < 5; item++) {
      if (coinActive[item]) {
        int width = coinImages[coinKinds[item] - 15].getWidth();
        int height = coinImages[coinKinds[item] - 15].getHeight();
        if (rectsOverlap(player.getBodyLeft(), player.getBodyRight(), player.getBodyTop(), player.getBodyBottom(),
            coinX[item] - width / 2, coinX[item] + width / 2, coinY[item] - height, coinY[item])) {
          switch (coinKinds[item]) {
            case 15:
              player.heal(25);
              coinActive[item] = false;
              playSfx(1);
              break;
            case 16:
              player.heal(75);
              coinActive[item] = false;
              playSfx(1);
              break;
            case 17: {
              int livesBefore = player.getScore() / 20000;
              player.addScore(500);
              int livesAfter = player.getScore() / 20000;
              if (livesBefore != livesAfter) {
                player.addLives(livesAfter - livesBefore);
              }
              coinActive[item] = false;
              playSfx(1);
              break;
            }
            case 18: {
              int livesBefore = player.getScore() / 20000;
              player.addScore(1000);
              int livesAfter = player.getScore() / 20000;
              if (livesBefore != livesAfter) {
                player.addLives(livesAfter - livesBefore);
              }
              coinActive[item] = false;
              playSfx(1);
              break;
            }
            case 19:
              // checkpoint
              respawnX = coinX[item];
              respawnY = coinY[item];
              playSfx(1);
              break;
            default:
              break;
          }
        }
      }
    }
    if (attacking) {
      atkLeft = player.getAttackLeft();
      atkRight = player.getAttackRight();
      atkTop = player.getAttackTop();
      atkBottom = player.getAttackBottom();
      stun = player.getHitStun();
      knockback = player.getKnockback();
      damage = player.getDamage();
      action = player.getAction();
    }
    boolean playerHit = false;
    for (int n = 0; n < 40; n++) {
      if (actors[n].isAlive() && actors[n].isActive() && actors[n].isAttacking() && player.getState() != 9
          && player.getState() != 12
          && rectsOverlap(player.getBodyLeft(), player.getBodyRight(), player.getBodyTop(), player.getBodyBottom(),
              actors[n].getAttackLeft(), actors[n].getAttackRight(), actors[n].getAttackTop(), actors[n].getAttackBottom())) {
        if (!player.isInvincible()) {
          playerHit = true;
          stepIndex = 0;
          spawnEffect(player.getCenterX(), actors[n].getAttackTop(), actors[n].getDamage());
        }
        player.takeHit(!actors[n].isFacingLeft(), actors[n].getDamage(), actors[n].getHitStun(), actors[n].getKnockback());
      }
    }
    boolean enemyHit = false;
    if (player.isActive() && attacking) {
      for (int n = 0; n < 40; n++) {
        if (actors[n].isActive() && actors[n].isAlive() && actors[n].getState() != 9 && actors[n].getState() != 12
            && rectsOverlap(actors[n].getBodyLeft(), actors[n].getBodyRight(), actors[n].getBodyTop(),
                actors[n].getBodyBottom(), atkLeft, atkRight, atkTop, atkBottom)) {
          enemyHit = true;
          if (!actors[n].isInvincible()) {
            spawnEffect(actors[n].getCenterX(), atkTop, damage);
          }
          boolean fromLeft = !player.isFacingLeft();
          if (knockback < 0) {
            fromLeft = player.isFacingLeft();
          }
          actors[n].takeHit(fromLeft, damage, stun, knockback);
          if (actors[n].getHealth() <= 0) {
            int livesBefore = player.getScore() / 20000;
            switch (actors[n].getKind()) {
              case 0:
                player.addScore(100);
                break;
              case 1:
                player.addScore(300);
                break;
              case 2:
                player.addScore(500);
                break;
              case 3:
                player.addScore(1000);
                break;
              case 4:
                player.addScore(1500);
                break;
              case 5:
                player.addScore(2000);
                break;
              case 6:
                player.addScore(3000);
                break;
              default:
                break;
            }
            int livesAfter = player.getScore() / 20000;
            if (livesBefore != livesAfter) {
              player.addLives(livesAfter - livesBefore);
            }
          }
        }
      }
      if (enemyHit && action == 13 && player.getState() != 6) {
        player.setState(7);
      }
    }
    if ((enemyHit || playerHit) && saveData.soundOn) {
      playSfx(0);
    }
    for (int n = 0; n < 40; n++) {
      if (actors[n].isAlive()) {
        if (actors[n].isActive()) {
          int move = stepActor(actors[n]);
          int state = actors[n].getState();
          if (!actors[n].isFinished() && move < 100) {
            if (move == 15 && state != 3 && state != 7 && state != 5 && state != 6 && state != 4 && state != 8
                && state != 9) {
              if (state != 10 && state != 11) {
                actors[n].startAction(1, 0);
                actors[n].setFacingLeft(false);
                actors[n].setState(2);
              } else {
                actors[n].setFacingLeft(false);
              }
            } else if (move == 14 && state != 3 && state != 7 && state != 5 && state != 6 && state != 4
                && state != 8 && state != 9) {
              if (state != 10 && state != 11) {
                actors[n].startAction(1, 0);
                actors[n].setFacingLeft(true);
                actors[n].setState(2);
              } else {
                actors[n].setFacingLeft(true);
              }
            } else if (actors[n].getState() == 2) {
              stepIndex = 0;
              actors[n].setState(1);
            }
          } else if (move >= 100) {
            actors[n].startAction(move - 100, 0);
          } else if (actors[n].isFinished()) {
            actors[n].setTrailX(actors[n].getState());
            actors[n].setState(1);
          }
          actors[n].update();
          switch (actors[n].getState()) {
            case 1:
              actors[n].setSpeedY(0);
              actors[n].setSpeedX(0);
              moveActor(actors[n]);
              break;
            case 2:
              actors[n].setSpeedX(ENEMY_WALK_SPEED[actors[n].getKind()]);
              actors[n].setSpeedY(0);
              moveActor(actors[n]);
              break;
            case 6:
              actors[n].setSpeedX(actors[n].getMoveX());
              actors[n].setSpeedY(actors[n].getMoveY());
              moveActor(actors[n]);
              break;
            case 7:
              actors[n].setSpeedY(velocityPad(actors[n].getSpeedY()));
              actors[n].setSpeedX(0);
              moveActor(actors[n]);
              break;
            case 8:
            case 9:
              if (actors[n].getState() == 9) {
                actors[n].resetHitCount();
              }
              if (bossActive && actors[n].getKind() == 3) {
                if (actors[n].getTrailDir() > 1) {
                  if (actors[n].getTrailX() < mapCols * 16 + 80) {
                    actors[n].setTrailX(actors[n].getTrailX() + ENEMY_WALK_SPEED[actors[n].getKind()]);
                  }
                } else if (actors[n].getTrailX() > -80) {
                  actors[n].setTrailX(actors[n].getTrailX() - ENEMY_WALK_SPEED[actors[n].getKind()]);
                }
              }
              actors[n].setSpeedY(velocityPad(actors[n].getSpeedY()));
              actors[n].setSpeedX(actors[n].getMoveX());
              actors[n].setSuperArmor(false);
              moveActor(actors[n]);
              break;
            case 10:
            case 11:
              actors[n].setSpeedY(0);
              if (move == 0) {
                actors[n].setSpeedX(0);
              } else {
                actors[n].setSpeedX(ENEMY_WALK_SPEED[actors[n].getKind()]);
              }
              moveActor(actors[n]);
              break;
            case 12:
              if (bossActive && actors[n].getKind() == 3) {
                if (actors[n].getTrailDir() > 1) {
                  if (actors[n].getTrailX() < mapCols * 16 + 80) {
                    actors[n].setTrailX(actors[n].getTrailX() + ENEMY_WALK_SPEED[actors[n].getKind()]);
                  }
                  break;
                }
                if (actors[n].getTrailX() > -80) {
                  actors[n].setTrailX(actors[n].getTrailX() - ENEMY_WALK_SPEED[actors[n].getKind()]);
                }
              }
              break;
            default:
              break;
          }
          if (actors[n].getPosY() / 16 >= mapRows) {
            actors[n].setActive(false);
          }
        } else {
          // wake up once the enemy comes into view
          if (camX + 176 > actors[n].getCenterX() && camY < actors[n].getPosY() && camY + 208 > actors[n].getPosY()
              && actors[n].isFacingLeft()) {
            actors[n].setActive(true);
          }
          if (camX > actors[n].getCenterX() && camY < actors[n].getPosY() && camY + 208 > actors[n].getPosY()
              && !actors[n].isFacingLeft()) {
            actors[n].setActive(true);
          }
        }
      }
    }
    int lastKey = -1;
    while (true) {
      int key = pollKey();
      if (key == -1) {
        break;
      }
      lastKey = key;
      if ((key & 0x80) == 0) {
        continue;
      }
      if ((key & 0x7f) == 18) {
        setSoftKeys(labels[1], labels[2]);
        menuCursor = 0;
        return true;
      }
    }
    if ((lastKey & 0x80) == 0) {
      lastKey = 0;
    }
    int command = handleInput(lastKey);
    if (player.isActive()) {
      if (command == -1 && !player.isFinished() && player.getState() != 8 && player.getState() != 9
          && player.getState() != 12) {
        boolean rightHeld = isKeyDown(15);
        boolean leftHeld = isKeyDown(14);
        isKeyDown(12);
        isKeyDown(13);
        if ((lastKey & 0x7f) == 12 && player.getState() == 5) {
          player.setSpeedY(-37);
          player.setState(3);
        } else if (rightHeld && player.getState() != 3 && player.getState() != 7 && player.getState() != 5
            && player.getState() != 6 && player.getState() != 4) {
          player.startAction(1, ACTION_COSTS[1]);
          player.setFacingLeft(false);
          player.setState(2);
        } else if (leftHeld && player.getState() != 3 && player.getState() != 7 && player.getState() != 5
            && player.getState() != 6 && player.getState() != 4) {
          player.startAction(1, ACTION_COSTS[1]);
          player.setFacingLeft(true);
          player.setState(2);
        } else if ((lastKey & 0x7f) == 12 && player.getState() != 3 && player.getState() != 5
            && player.getState() != 4) {
          player.setSpeedY(-37);
          player.setState(3);
        } else if (player.getState() == 4) {
          player.setSpeedY(-37);
          player.setState(3);
        } else if (player.getState() == 2) {
          stepIndex = 0;
          player.setState(1);
        }
      } else if (command > 0 && player.getState() != 8 && player.getState() != 9 && player.getState() != 12) {
        player.startAction(command, ACTION_COSTS[command]);
      } else if (player.isFinished()) {
        if (comboState != 0) {
          if (player.getPower() >= ACTION_COSTS[comboState]) {
            if (comboState == 11) {
              bannerText = uiStrings[9];
              popupTimer = 20;
              playSfx(2);
            } else if (comboState == 12) {
              bannerText = uiStrings[10];
              popupTimer = 20;
              playSfx(3);
            } else if (comboState == 9) {
              bannerText = uiStrings[11];
              popupTimer = 20;
              playSfx(4);
            } else if (comboState == 10) {
              bannerText = uiStrings[12];
              popupTimer = 20;
              playSfx(5);
            }
            player.startAction(comboState, ACTION_COSTS[comboState]);
            comboState = 0;
          } else {
            stepIndex = 0;
            player.setState(1);
          }
        } else {
          stepIndex = 0;
          player.setState(1);
        }
      }
      player.update();
      switch (player.getState()) {
        case 1:
          player.setSpeedY(0);
          player.setSpeedX(0);
          moveActor(player);
          break;
        case 2:
          player.setSpeedX(8);
          player.setSpeedY(0);
          moveActor(player);
          break;
        case 3:
          player.setSpeedY(velocityPad(player.getSpeedY()));
          player.setSpeedX(8);
          moveActor(player);
          break;
        case 5:
          player.setSpeedY(7);
          player.setSpeedX(0);
          moveActor(player);
          break;
        case 6:
          if (player.getAction() == 13) {
            player.setSpeedY(velocityPad(player.getSpeedY()));
            player.setSpeedX(8);
            moveActor(player);
            break;
          }
          player.setSpeedX(player.getMoveX());
          player.setSpeedY(player.getMoveY());
          moveActor(player);
          break;
        case 7:
          player.setSpeedY(velocityPad(player.getSpeedY()));
          player.setSpeedX(0);
          moveActor(player);
          break;
        case 8:
        case 9:
          player.setSpeedY(velocityPad(player.getSpeedY()));
          player.setSpeedX(player.getMoveX());
          moveActor(player);
          break;
        default:
          break;
      }
    }
    if (player.getPosY() / 16 >= mapRows || player.getHealth() == 0 && !player.isActive() || timeLeft == 0 && !bossActive
        || timeLeft == 0 && bossActive && actors[bossIndex].getHealth() > 0) {
      player.setLives(player.getLives() - 1);
      if (player.getLives() <= 0) {
        return false;
      }
      player.setActive(true);
      player.setPosY(respawnY);
      player.setCenterX(respawnX);
      player.setState(1);
      player.setFacingLeft(false);
      player.setHealth(player.getMaxHealth());
      player.setPower(player.getMaxPower());
      comboState = 0;
      player.setInvincible(true);
      timeLeft = 3600;
    }
    clampCamera();
    return true;
  }

  // Moves a fighter by its speed and resolves collisions with the tile map.
  private void moveActor(Fighter fighter)
  {
    int dx = fighter.getSpeedX();
    int dy = fighter.getSpeedY();
    int state = fighter.getState();
    int width = 20;
    int height = 40;
    boolean movingLeft = dx < 0;
    boolean movingRight = dx > 0;
    boolean movingUp = dy < 0;
    boolean movingDown = dy > 0;
    boolean falling = true;
    boolean nearClimbTile = false;
    int left = fighter.getCenterX() - width / 2;
    int right = left + width;
    int bottom = fighter.getPosY();
    int top = bottom - height;
    int movedLeft = left + dx;
    int movedBottom = bottom + dy;
    if (fighter.ignoresWalls()) {
      fighter.setCenterX(movedLeft + width / 2);
      fighter.setPosY(movedBottom);
      return;
    }
    if (fighter.getState() == 4 && fighter.isGrounded()) {
      return;
    }
    int firstCol = left / 16;
    int lastCol = right / 16;
    if (firstCol < 0) {
      firstCol = 0;
    }
    if (lastCol >= mapCols) {
      lastCol = mapCols - 1;
    }
    int firstRow = top / 16;
    int lastRow = bottom / 16;
    if (firstRow < 0) {
      firstRow = 0;
    }
    if (lastRow >= mapRows) {
      lastRow = mapRows - 1;
    }
    for (int col = firstCol; col <= lastCol; col++) {
      for (int row = firstRow; row <= lastRow; row++) {
        if ((tileFlags[row][col] & 0x7f) == 3 || (tileFlags[row][col] & 0x7f) == 1 || (tileFlags[row][col] & 0x7f) == 2) {
          if (col == firstCol) {
            left = col * 16 + 16;
            right = left + width;
          }
          if (col == lastCol) {
            right = col * 16 - 1;
            left = right - width;
          }
        }
      }
    }
    int pushedFirstCol = left / 16;
    int pushedLastCol = right / 16;
    if (pushedFirstCol < 0) {
      pushedFirstCol = 0;
    }
    if (pushedLastCol >= mapCols) {
      pushedLastCol = mapCols - 1;
    }
    for (int col = pushedFirstCol; col <= pushedLastCol; col++) {
      for (int row = firstRow; row <= lastRow; row++) {
        if ((tileFlags[row][col] & 0x7f) == 3 || (tileFlags[row][col] & 0x7f) == 1 || (tileFlags[row][col] & 0x7f) == 2) {
          if (row == firstRow) {
            top = row * 16 + 16;
            bottom = top + height;
          }
          if (row == lastRow) {
            bottom = row * 16 - 1;
            top = bottom - height;
          }
        }
      }
    }
    int nextLeft = left + dx;
    int nextRight = right + dx;
    int nextTop = top + dy;
    int nextBottom = bottom + dy;
    int newBottom = nextBottom;
    int newLeft = nextLeft;
    if (movingUp) {
      int fromRow = top / 16;
      int toRow = nextTop / 16;
      if (fromRow < 0) {
        fromRow = 0;
      }
      if (toRow < 0) {
        toRow = 0;
      }
      int fromCol = left / 16;
      int toCol = right / 16;
      if (fromCol < 0) {
        fromCol = 0;
      }
      if (toCol >= mapCols) {
        toCol = mapCols - 1;
      }
      for (int row = toRow; row <= fromRow; row++) {
        for (int col = fromCol; col <= toCol; col++) {
          if (((tileFlags[row][col] & 0x7f) == 2 || (tileFlags[row][col] & 0x7f) == 3 || (tileFlags[row][col] & 0x7f) == 1)
              && newBottom - height < row * 16 + 16) {
            newBottom = row * 16 + 16 + height;
            fighter.setSpeedX(0);
            fighter.setSpeedY(0);
          }
        }
      }
    } else if (movingDown) {
      int fromRow = bottom / 16;
      int toRow = nextBottom / 16;
      if (fromRow >= mapRows) {
        fromRow = mapRows - 1;
      }
      if (toRow >= mapRows) {
        toRow = mapRows - 1;
      }
      int fromCol = left / 16;
      int toCol = right / 16;
      if (fromCol < 0) {
        fromCol = 0;
      }
      if (toCol >= mapCols) {
        toCol = mapCols - 1;
      }
      for (int row = fromRow; row <= toRow; row++) {
        for (int col = fromCol; col <= toCol; col++) {
          if (((tileFlags[row][col] & 0x7f) == 3 || (tileFlags[row][col] & 0x7f) == 1 || (tileFlags[row][col] & 0x7f) == 2)
              && newBottom >= row * 16) {
            newBottom = row * 16 - 1;
          }
        }
      }
    }
    if (state == 1) {
      int fromRow = bottom / 16;
      int toRow = fromRow + 3;
      if (toRow >= mapRows) {
        toRow = mapRows - 1;
      }
      int fromCol = (nextLeft + 1) / 16;
      int toCol = (nextRight - 1) / 16;
      if (fromCol < 0) {
        fromCol = 0;
      }
      if (toCol >= mapCols) {
        toCol = mapCols - 1;
      }
      for (int row = fromRow; row <= toRow; row++) {
        for (int col = fromCol; col <= toCol; col++) {
          if (((tileFlags[row][col] & 0x7f) == 3 || (tileFlags[row][col] & 0x7f) == 1 || (tileFlags[row][col] & 0x7f) == 2)
              && newBottom >= row * 16) {
            newBottom = row * 16 - 1;
          }
        }
      }
    }
    if (movingDown && fighter.isGrounded() && (fighter.getState() == 3 || fighter.getState() == 7 || fighter.getState() == 5)) {
      int headRow = (newBottom - height) / 16;
      if (headRow >= mapRows) {
        headRow = mapRows - 1;
      }
      if (headRow < 0) {
        headRow = 0;
      }
      int fromCol = (nextLeft - 2) / 16;
      int toCol = (nextRight + 2) / 16;
      if (fromCol < 0) {
        fromCol = 0;
      }
      if (toCol >= mapCols) {
        toCol = mapCols - 1;
      }
      for (int row = headRow; row <= headRow; row++) {
        for (int col = fromCol; col <= toCol; col++) {
          if ((tileFlags[row][col] & 0x7f) == 2) {
            nearClimbTile = true;
          }
        }
      }
      if (nearClimbTile && fighter.isGrounded() && state == 3) {
        fighter.flip();
      }
    }
    boolean blocked = false;
    if (movingLeft) {
      int fromCol = left / 16;
      int toCol = nextLeft / 16;
      if (toCol < 0) {
        toCol = 0;
      }
      int fromRow = (newBottom - height) / 16;
      int toRow = newBottom / 16;
      if (fromRow < 0) {
        fromRow = 0;
      }
      if (toRow >= mapRows) {
        toRow = mapRows - 1;
      }
      for (int col = toCol; col <= fromCol; col++) {
        for (int row = fromRow; row <= toRow; row++) {
          if ((tileFlags[row][col] & 0x7f) == 3 && row == toRow && fighter.isGrounded()) {
            fighter.setState(4);
            newLeft = col * 16 + 16;
          } else if (((tileFlags[row][col] & 0x7f) == 2 || (tileFlags[row][col] & 0x7f) == 1) && newLeft < col * 16 + 16) {
            newLeft = col * 16 + 16;
            blocked = true;
          }
        }
      }
    } else if (movingRight) {
      int fromCol = right / 16;
      int toCol = nextRight / 16;
      if (toCol >= mapCols) {
        toCol = mapCols - 1;
      }
      int fromRow = (newBottom - height) / 16;
      int toRow = newBottom / 16;
      if (fromRow < 0) {
        fromRow = 0;
      }
      if (toRow >= mapRows) {
        toRow = mapRows - 1;
      }
      for (int col = fromCol; col <= toCol; col++) {
        for (int row = fromRow; row <= toRow; row++) {
          if ((tileFlags[row][col] & 0x7f) == 3 && row == toRow && fighter.isGrounded()) {
            fighter.setState(4);
            newLeft = col * 16 - width - 1;
          } else if (((tileFlags[row][col] & 0x7f) == 2 || (tileFlags[row][col] & 0x7f) == 1)
              && newLeft > col * 16 - width - 1) {
            newLeft = col * 16 - width - 1;
            blocked = true;
          }
        }
      }
    }
    int floorFromRow = newBottom / 16;
    int floorToRow;
    if (state == 6 && (fighter.getAction() != 13 || !fighter.isGrounded())) {
      floorToRow = (newBottom + 16) / 16;
    } else {
      floorToRow = (newBottom + 1) / 16;
    }
    if (floorToRow >= mapRows) {
      floorToRow = mapRows - 1;
    }
    int floorFromCol = newLeft / 16;
    int floorToCol = (newLeft + width) / 16;
    if (floorFromCol < 0) {
      floorFromCol = 0;
    }
    if (floorToCol >= mapCols) {
      floorToCol = mapCols - 1;
    }
    for (int row = floorFromRow; row <= floorToRow; row++) {
      for (int col = floorFromCol; col <= floorToCol; col++) {
        if ((tileFlags[row][col] & 0x7f) == 2 || (tileFlags[row][col] & 0x7f) == 3 || (tileFlags[row][col] & 0x7f) == 1) {
          falling = false;
        }
      }
    }
    if (falling && (state == 2 || state == 1 || state == 5 && !nearClimbTile
        || state == 6 && fighter.getAction() != 13 && !fighter.isHovering())) {
      fighter.setState(7);
      fighter.setSpeedY(0);
      fighter.setSpeedX(0);
      if (movingLeft) {
        newLeft = right / 16 * 16 - width - 1;
      } else {
        newLeft = left / 16 * 16 + 16;
      }
    }
    if (newLeft < 0) {
      newLeft = 0;
      blocked = true;
    }
    if (newLeft + width > mapCols * 16) {
      newLeft = mapCols * 16 - width;
      blocked = true;
    }
    fighter.setCenterX(newLeft + width / 2);
    fighter.setPosY(newBottom);
    if (state == 9 && blocked) {
      fighter.hitWall();
    }
    fighter.setGrounded(false);
    if (fighter.getState() == 6 && fighter.shouldTurn()) {
      fighter.flip();
    }
    if (falling && nearClimbTile) {
      fighter.setState(5);
    } else if (!falling) {
      fighter.setGrounded(true);
      if (state == 3) {
        fighter.setState(1);
      } else if (state == 5) {
        fighter.setState(1);
      } else if (state == 7) {
        fighter.setState(1);
      } else if (state == 6 && fighter.isGrounded() && fighter.getAction() == 13) {
        fighter.setState(1);
      }
    }
  }

  private final String enterName()
  {
    screenState = 8;
    menuCursor = -1;
    menuCount = 38;
    texts = ResourceLoader.loadStrings(textFile, 35, 13);
    nameBuffer = new StringBuffer();
    nameChars = new char[39];
    for (int n = 0; n < 26; n++) {
      nameChars[n] = (char) (65 + n);
    }
    for (int n = 0; n < 10; n++) {
      nameChars[26 + n] = (char) (48 + n);
    }
    nameChars[36] = '.';
    nameChars[37] = '\u0001';
    nameChars[38] = '\0';
    setSoftKeys(texts[0], texts[1]);
    setSoftKeysVisible(true);
    startScreen();
    boolean done = false;
    while (!done) {
      waitFrame(100);
      menuCursor = (menuCursor + 1) % 4;
      while (true) {
        int key = pollKey();
        if (key == -1) {
          break;
        }
        if ((key & 0x80) == 0) {
          continue;
        }
        switch (key & 0x7f) {
          case 12:
            menuCount = (menuCount + 26) % 39;
            break;
          case 13:
            menuCount = (menuCount + 13) % 39;
            break;
          case 14:
            menuCount = menuCount / 13 * 13 + (menuCount + 13 - 1) % 13;
            break;
          case 15:
            menuCount = menuCount / 13 * 13 + (menuCount + 1) % 13;
            break;
          case 17:
            if (nameChars[menuCount] == '\0') {
              done = true;
              break;
            }
            if (nameChars[menuCount] == '\u0001') {
              if (nameBuffer.length() > 0) {
                nameBuffer.setLength(nameBuffer.length() - 1);
              }
              break;
            }
            if (nameBuffer.length() < 6) {
              nameBuffer.append(nameChars[menuCount]);
            }
            break;
          case 18:
            if (nameBuffer.length() > 0) {
              nameBuffer.setLength(nameBuffer.length() - 1);
            }
            break;
          default:
            break;
        }
        menuCursor = -1;
      }
    }
    setSoftKeysVisible(false);
    endScreen();
    String name = nameBuffer.length() == 0 ? texts[12] : nameBuffer.toString();
    nameBuffer = null;
    nameChars = null;
    return name;
  }

  private final void showResult(int success, boolean isNewRecord)
  {
    screenState = 7;
    menuCursor = 0;
    menuCount = success;
    texts = ResourceLoader.loadStrings(textFile, 12, 4);
    texts[isNewRecord ? 1 : 2] = null;
    boolean done = false;
    setSoftKeys(texts[1], texts[2]);
    setSoftKeysVisible(true);
    startScreen();
    while (!done) {
      menuCursor = (menuCursor + 1) % 8;
      waitFrame(100);
      while (true) {
        int key = pollKey();
        if (key == -1) {
          break;
        }
        if ((key & 0x80) == 0) {
          continue;
        }
        switch (key & 0x7f) {
          case 17:
          case 18:
            done = true;
            continue;
          default:
            continue;
        }
      }
    }
    setSoftKeysVisible(false);
    endScreen();
    texts = null;
    menuImages = null;
  }

  private final int selectMenu()
  {
    screenState = 6;
    menuCursor = 0;
    menuCount = 6;
    menuImages = ResourceLoader.loadImages(screenPack, 2, 15, false);
    texts = ResourceLoader.loadStrings(textFile, 5, 7);
    boolean chosen = false;
    setSoftKeys(texts[0], null);
    setSoftKeysVisible(true);
    startScreen();
    while (!chosen) {
      menuCursor = (menuCursor + 1) % menuCount;
      waitFrame(100);
      while (true) {
        int key = pollKey();
        if (key == -1) {
          break;
        }
        if ((key & 0x80) == 0) {
          continue;
        }
        switch (key & 0x7f) {
          case 12:
          case 14:
            menuSelection = (menuSelection + 7 - 1) % 7;
            continue;
          case 13:
          case 15:
            menuSelection = (menuSelection + 1) % 7;
            continue;
          case 17:
            chosen = true;
            continue;
          default:
            continue;
        }
      }
    }
    setSoftKeysVisible(false);
    endScreen();
    menuImages = null;
    texts = null;
    return menuSelection;
  }

  private final void showOptions(boolean fromGame)
  {
    screenState = 9;
    menuCursor = 0;
    texts = ResourceLoader.loadStrings(textFile, 16, 19);
    boolean done = false;
    setSoftKeys(null, null);
    setSoftKeysVisible(true);
    startScreen();
    while (!done) {
      waitFrame(100);
      while (true) {
        int key = pollKey();
        if (key == -1) {
          break;
        }
        if ((key & 0x80) == 0) {
          continue;
        }
        switch (key & 0x7f) {
          case 12:
            menuCursor = (menuCursor + 3 - 1) % 3;
            continue;
          case 13:
            menuCursor = (menuCursor + 1) % 3;
            continue;
          case 17:
            switch (menuCursor) {
              case 0:
                saveData.musicOn = !saveData.musicOn;
                if (!fromGame) {
                  updateMusic();
                }
                continue;
              case 1:
                saveData.soundOn = !saveData.soundOn;
                continue;
              case 2:
                saveData.altControls = !saveData.altControls;
                if (saveData.altControls) {
                  setControlMode(2);
                  continue;
                }
                setControlMode(1);
                continue;
              default:
                continue;
            }
          case 18:
            done = true;
            continue;
          default:
            continue;
        }
      }
    }
    setSoftKeysVisible(false);
    endScreen();
    menuImages = null;
    texts = null;
    saveData.save();
  }

  private final void showScroll(String[] items, String title)
  {
    screenState = 10;
    menuCursor = 0;
    menuCount = 0;
    pageCount = items.length / 12 + (items.length % 12 == 0 ? 0 : 1);
    messageLines = items;
    boolean done = false;
    setSoftKeys(title, null);
    setSoftKeysVisible(true);
    startScreen();
    while (!done) {
      waitFrame(80);
      while (true) {
        int key = pollKey();
        if (key == -1) {
          break;
        }
        if ((key & 0x80) == 0) {
          continue;
        }
        switch (key & 0x7f) {
          case 12:
            if (menuCursor > 0) {
              menuCursor--;
            }
            continue;
          case 13:
            if (menuCursor < pageCount - 1) {
              menuCursor++;
            }
            continue;
          case 17:
          case 18:
            done = true;
            continue;
          default:
            continue;
        }
      }
    }
    setSoftKeysVisible(false);
    endScreen();
    messageLines = null;
  }

  // Script commands: 1 = wait until a map cell is on screen, 2 = show a dialog, 8 = resume.
  private void runScript()
  {
    if (scriptPos >= scripts[stageIndex][subStep].length) {
      return;
    }
    if (waitingKey) {
      return;
    }
    if (!scriptWait) {
      switch (scripts[stageIndex][subStep][scriptPos++]) {
        case 1: {
          int col = scripts[stageIndex][subStep][scriptPos++];
          int row = scripts[stageIndex][subStep][scriptPos++];
          if (camX + 176 >= col * 16 && camY <= row * 16 && camY + 208 >= row * 16) {
            break;
          }
          scriptPos -= 3;
          break;
        }
        case 2:
          selectedItem = scripts[stageIndex][subStep][scriptPos++];
          portraitIndex = scripts[stageIndex][subStep][scriptPos++];
          waitingKey = true;
          break;
        case 8:
          screenState = 1;
          scriptWait = false;
          break;
        default:
          break;
      }
    }
  }

  private int randomInt(int bound)
  {
    return Math.abs(random.nextInt() % bound);
  }

  private final void loadActions()
  {
    int[] data = ResourceLoader.loadInts("/actions", 0);
    int pos = 0;
    byte characterCount = (byte) data[pos++];
    frameSequences = new byte[characterCount][][];
    turnFlags = new boolean[characterCount][][];
    frameTimings = new byte[characterCount][][];
    hoverFlags = new boolean[characterCount][][];
    stepXs = new byte[characterCount][][];
    stepYs = new byte[characterCount][][];
    stunFrames = new byte[characterCount][][];
    knockbacks = new byte[characterCount][][];
    damages = new byte[characterCount][][];
    hitLefts = new byte[characterCount][][];
    hitBases = new byte[characterCount][][];
    hitWidths = new byte[characterCount][][];
    hitHeights = new byte[characterCount][][];
    frameLefts = new byte[characterCount][];
    frameBases = new byte[characterCount][];
    frameWidths = new byte[characterCount][];
    frameHeights = new byte[characterCount][];
    for (int c = 0; c < characterCount; c++) {
      byte animCount = (byte) data[pos++];
      frameSequences[c] = new byte[animCount][];
      turnFlags[c] = new boolean[animCount][];
      frameTimings[c] = new byte[animCount][];
      hoverFlags[c] = new boolean[animCount][];
      stepXs[c] = new byte[animCount][];
      stepYs[c] = new byte[animCount][];
      stunFrames[c] = new byte[animCount][];
      knockbacks[c] = new byte[animCount][];
      damages[c] = new byte[animCount][];
      hitLefts[c] = new byte[animCount][];
      hitBases[c] = new byte[animCount][];
      hitWidths[c] = new byte[animCount][];
      hitHeights[c] = new byte[animCount][];
      for (int a = 0; a < animCount; a++) {
        byte stepCount = (byte) data[pos++];
        frameSequences[c][a] = new byte[stepCount];
        turnFlags[c][a] = new boolean[stepCount];
        frameTimings[c][a] = new byte[stepCount];
        hoverFlags[c][a] = new boolean[stepCount];
        stepXs[c][a] = new byte[stepCount];
        stepYs[c][a] = new byte[stepCount];
        stunFrames[c][a] = new byte[stepCount];
        knockbacks[c][a] = new byte[stepCount];
        damages[c][a] = new byte[stepCount];
        hitLefts[c][a] = new byte[stepCount];
        hitBases[c][a] = new byte[stepCount];
        hitWidths[c][a] = new byte[stepCount];
        hitHeights[c][a] = new byte[stepCount];
        for (int f = 0; f < stepCount; f++) {
          frameSequences[c][a][f] = (byte) data[pos++];
          turnFlags[c][a][f] = data[pos++] != 0;
          frameTimings[c][a][f] = (byte) data[pos++];
          hoverFlags[c][a][f] = data[pos++] != 0;
          stepXs[c][a][f] = (byte) data[pos++];
          stepYs[c][a][f] = (byte) data[pos++];
          stunFrames[c][a][f] = (byte) data[pos++];
          knockbacks[c][a][f] = (byte) data[pos++];
          damages[c][a][f] = (byte) data[pos++];
          hitLefts[c][a][f] = (byte) data[pos++];
          hitBases[c][a][f] = (byte) data[pos++];
          hitWidths[c][a][f] = (byte) data[pos++];
          hitHeights[c][a][f] = (byte) data[pos++];
        }
      }
      byte frameCount = (byte) data[pos++];
      frameLefts[c] = new byte[frameCount];
      frameBases[c] = new byte[frameCount];
      frameWidths[c] = new byte[frameCount];
      frameHeights[c] = new byte[frameCount];
      for (int n = 0; n < frameCount; n++) {
        frameLefts[c][n] = (byte) data[pos++];
        frameBases[c][n] = (byte) data[pos++];
        frameWidths[c][n] = (byte) data[pos++];
        frameHeights[c][n] = (byte) data[pos++];
      }
    }
  }

  private final boolean loadScripts()
  {
    int pos = 0;
    byte[] data = ResourceLoader.loadBytes("/scripts", 0);
    if (data == null) {
      return false;
    }
    stageCount = data[pos++];
    scriptCounts = new byte[stageCount];
    scripts = new int[stageCount][][];
    for (int stage = 0; stage < stageCount; stage++) {
      scriptCounts[stage] = data[pos++];
      scripts[stage] = new int[scriptCounts[stage]][];
      for (int sub = 0; sub < scriptCounts[stage]; sub++) {
        int high = data[pos++];
        int low = data[pos++];
        if (high < 0) {
          high += 256;
        }
        if (low < 0) {
          low += 256;
        }
        int length = high << 8 | low;
        scripts[stage][sub] = new int[length];
        for (int n = 0; n < length; n++) {
          int value = data[pos++];
          if (value < 0) {
            value += 256;
          }
          scripts[stage][sub][n] = value;
        }
      }
    }
    return true;
  }

  private final void drawWorld(Graphics graphics)
  {
    renderScene(graphics, 16777215);
    int offsetX = camX % 16;
    int offsetY = camY % 16;
    int startCol = camX / 16;
    int startRow = camY / 16;
    int cols = 11 + (offsetX == 0 ? 0 : 1);
    int rows = (208 - hudImages[0].getHeight()) / 16 + (offsetY == 0 ? 0 : 1);
    if (stageIndex == 0) {
      for (int band = 0; band < SKY_COLORS.length; band++) {
        setDrawColor(graphics, SKY_COLORS[band]);
        graphics.fillRect(0, band * 4, 176, 4);
      }
      graphics.translate(-(camX / 10), -camY);
      for (int x = camX / 10 / backgroundImages[0].getWidth() * backgroundImages[0].getWidth(); x < camX + 176;
          x += backgroundImages[0].getWidth()) {
        graphics.drawImage(backgroundImages[0], x, 175, 20);
      }
      for (int n = 0; n < BG_DECOR_X[0].length; n++) {
        graphics.drawImage(backgroundImages[1], BG_DECOR_X[0][n], 224, 20);
      }
      graphics.translate(camX / 10, camY);
    } else if (stageIndex == 1) {
      for (int band = 0; band < SKY_COLORS.length; band++) {
        setDrawColor(graphics, SKY_COLORS[band]);
        graphics.fillRect(0, band * 4, 176, 4);
      }
    } else if (stageIndex == 2) {
      for (int band = 0; band < SKY_COLORS.length; band++) {
        setDrawColor(graphics, SKY_COLORS[band]);
        graphics.fillRect(0, band * 4, 176, 4);
      }
      graphics.translate(-(camX / 10), -camY);
      for (int x = camX / 10 / backgroundImages[2].getWidth() * backgroundImages[2].getWidth(); x < camX + 176;
          x += backgroundImages[2].getWidth()) {
        graphics.drawImage(backgroundImages[2], x, 256, 20);
      }
      for (int n = 0; n < BG_DECOR_X[1].length; n++) {
        graphics.drawImage(backgroundImages[3], BG_DECOR_X[1][n], 232, 20);
      }
      setDrawColor(graphics, 535626);
      graphics.translate(camX / 10, camY);
      graphics.translate(0, -camY);
      graphics.fillRect(0, 288, 176, 32);
      graphics.translate(0, camY);
    } else if (stageIndex == 6) {
      renderScene(graphics, 0);
      graphics.drawImage(backgroundImages[4], mapCols * 16 / 2 - camX, 0, 17);
    }
    graphics.translate(-offsetX, -offsetY);
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        byte tile = backMap[startRow + row][startCol + col];
        if (tile != -1) {
          graphics.drawImage(tileImages[tileSet][tile], col * 16, row * 16, 20);
        }
      }
    }
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        byte tile = overlayMap[startRow + row][startCol + col];
        if (tile != -1 && (tileFlags[startRow + row][startCol + col] & 0x80) == 0) {
          graphics.drawImage(overlayImages[tile], col * 16, row * 16, 20);
        }
      }
    }
    directGraphics = DirectUtils.getDirectGraphics(graphics);
    if (player.isActive()) {
      int yOffset = -8;
      int frame = 0;
      // 8192 mirrors the sprite horizontally
      int transform = player.isFacingLeft() ? 8192 : 0;
      switch (player.getState()) {
        case 1:
          frame = 0;
          break;
        case 2:
        case 6:
        case 8:
        case 9:
        case 12:
          frame = player.getFrame();
          break;
        case 3:
        case 7:
          frame = 9;
          break;
        case 4:
          frame = 4;
          break;
        case 5:
          frame = 10;
          transform = player.isFacingLeft() ? 0 : 8192;
          break;
        default:
          break;
      }
      boolean visible = true;
      if (player.getState() == 12 || player.isInvincible()) {
        visible = player.getTick() % 2 == 0;
      }
      if (visible) {
        directGraphics.drawImage(playerSprites[frame], player.getCenterX() - startCol * 16,
            player.getPosY() - startRow * 16 + yOffset, 33, transform);
      }
    }
    for (int n = 0; n < 40; n++) {
      if (actors[n].isAlive() && actors[n].isActive()) {
        int yOffset = -8;
        int frame = 0;
        switch (actors[n].getState()) {
          case 1:
            frame = 0;
            break;
          case 2:
          case 6:
          case 8:
          case 9:
          case 12:
            frame = actors[n].getFrame();
            break;
          case 3:
          case 7:
            frame = 0;
            break;
          case 4:
            frame = 0;
            break;
          case 5:
            frame = 0;
            break;
          default:
            break;
        }
        if (actors[n].getState() == 11) {
          directGraphics.drawImage(charImages[actors[n].getKind()][4], actors[n].getCenterX() - startCol * 16,
              actors[n].getPosY() - startRow * 16 + yOffset, 33, actors[n].isFacingLeft() ? 8192 : 0);
          directGraphics.drawImage(charImages[actors[n].getKind()][0],
              actors[n].getCenterX() - startCol * 16 + (actors[n].isFacingLeft() ? -3 : 3),
              actors[n].getPosY() - startRow * 16 + yOffset - 11, 33, actors[n].isFacingLeft() ? 8192 : 0);
        } else if (actors[n].getState() == 10) {
          boolean riderVisible = actors[n].getTick() % 2 == 0;
          directGraphics.drawImage(charImages[actors[n].getKind()][4], actors[n].getCenterX() - startCol * 16,
              actors[n].getPosY() - startRow * 16 + yOffset, 33, actors[n].isFacingLeft() ? 8192 : 0);
          if (riderVisible) {
            directGraphics.drawImage(charImages[actors[n].getKind()][1],
                actors[n].getCenterX() - startCol * 16 + (actors[n].isFacingLeft() ? -3 : 3),
                actors[n].getPosY() - startRow * 16 + yOffset - 11, 33, actors[n].isFacingLeft() ? 8192 : 0);
          }
        } else {
          boolean visible = true;
          if (actors[n].getState() == 12) {
            visible = actors[n].getTick() % 2 == 0;
          }
          if (bossActive && actors[n].getKind() == 3) {
            directGraphics.drawImage(charImages[actors[n].getKind()][4], actors[n].getTrailX() - startCol * 16,
                actors[n].getTrailY() - startRow * 16 + yOffset, 33, actors[n].isFacingLeft() ? 8192 : 0);
          }
          if (visible) {
            directGraphics.drawImage(charImages[actors[n].getKind()][frame], actors[n].getCenterX() - startCol * 16,
                actors[n].getPosY() - startRow * 16 + yOffset, 33, actors[n].isFacingLeft() ? 8192 : 0);
          }
        }
      }
    }
    for (int n = 0; n < 5; n++) {
      int yOffset = -8;
      if (coinActive[n]) {
        graphics.drawImage(coinImages[coinKinds[n] - 15], coinX[n] - startCol * 16, coinY[n] - startRow * 16 + yOffset, 33);
      }
    }
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        byte tile = backMap[startRow + row][startCol + col];
        if (tile != -1 && (tileFlags[startRow + row][startCol + col] & 0x80) != 0
            && overlayMap[startRow + row][startCol + col] == -1) {
          graphics.drawImage(tileImages[tileSet][tile], col * 16, row * 16, 20);
        }
      }
    }
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        byte tile = overlayMap[startRow + row][startCol + col];
        if (tile != -1 && (tileFlags[startRow + row][startCol + col] & 0x80) != 0) {
          graphics.drawImage(overlayImages[tile], col * 16, row * 16, 20);
        }
      }
    }
    for (int n = 0; n < 20; n++) {
      if (effectActive[n]) {
        graphics.drawImage(effectImages[effectFrame[n]], effectX[n] - startCol * 16, effectY[n] - startRow * 16, 3);
      }
    }
    if (hasOverlay) {
      for (int row = 0; row < rows; row++) {
        for (int col = 0; col < cols; col++) {
          byte tile = frontMap[startRow + row][startCol + col];
          if (tile != -1) {
            graphics.drawImage(frontImages[tile], col * 16, row * 16, 20);
          }
        }
      }
    }
    if (!bossActive && animTick < 3) {
      graphics.drawImage(hintImages[2], mapCols * 16 - hintImages[2].getWidth() - startCol * 16,
          player.getPosY() - 40 - startRow * 16, 24);
    }
    graphics.translate(offsetX, offsetY);
    if (bossActive && (actors[bossIndex].getCenterX() >= camX && actors[bossIndex].getCenterX() <= camX + 176)) {
      setDrawColor(graphics, 14540253);
      graphics.drawRect(9, 9, 157, 6);
      setDrawColor(graphics, 0);
      graphics.fillRect(10, 10, 156, 5);
      if (actors[bossIndex].getHealth() > actors[bossIndex].getMaxHealth() * 30 / 100) {
        setDrawColor(graphics, 65280);
      } else {
        setDrawColor(graphics, 16711680);
      }
      int barWidth = 156 * actors[bossIndex].getHealth() / actors[bossIndex].getMaxHealth();
      graphics.fillRect(166 - barWidth, 10, barWidth, 5);
    }
    if (popupTimer > 0) {
      drawFrame(35, 25, 106, 20, graphics);
      setDrawColor(graphics, 16777215);
      drawText(graphics, bannerText, 88, 37, 65);
    }
    int minutes = timeLeft / 10 / 60;
    int seconds = timeLeft / 10 % 60;
    String minuteText;
    if (minutes <= 9) {
      minuteText = new StringBuffer().append("0").append(minutes).toString();
    } else {
      minuteText = String.valueOf(minutes);
    }
    String secondText;
    if (seconds <= 9) {
      secondText = new StringBuffer().append("0").append(seconds).toString();
    } else {
      secondText = String.valueOf(seconds);
    }
    Panel.drawNumber(graphics, hudImages[3], minuteText, 84, 0, 24, 10);
    graphics.drawImage(hudImages[4], 88, 0, 17);
    Panel.drawNumber(graphics, hudImages[3], secondText, 92, 0, 20, 10);
    if (!waitingKey) {
      graphics.drawImage(hudImages[0], 0, 208, 36);
      int health = player.getHealth();
      int power = player.getPower();
      int healthBar = 83 * health / 100;
      int powerBar = 37 * power / 100;
      if (health > 0 && healthBar == 0) {
        healthBar = 1;
      }
      if (power > 0 && powerBar == 0) {
        powerBar = 1;
      }
      for (int n = 0; n < healthBar; n++) {
        graphics.drawImage(hudImages[1], 87 + n, 187, 20);
      }
      for (int n = 0; n < powerBar; n++) {
        graphics.drawImage(hudImages[2], 65 - n, 187, 20);
      }
      Panel.drawNumber(graphics, hudImages[3], String.valueOf(player.getLives()), 39, 195, 20, 10);
      Panel.drawNumber(graphics, hudImages[3], String.valueOf(player.getScore()), 156, 195, 24, 10);
      return;
    }
    drawFrame(0, 208 - hudImages[0].getHeight(), 176, hudImages[0].getHeight(), graphics);
    graphics.drawImage(portraitImages[portraitIndex], 4, 208 - hudImages[0].getHeight() + 4, 20);
    setDrawColor(graphics, 16777215);
    drawPagedList(graphics, 35, 208 - hudImages[0].getHeight() + 3, ResourceLoader.split(levelNames[selectedItem], '|'),
        levelNames[selectedItem], 0, 20);
  }

  private final void drawTitleMenu(Graphics graphics)
  {
    graphics.drawImage(menuImages[0], 0, 0, 20);
    for (int n = 0; n < 7; n++) {
      if (n == menuSelection) {
        if (menuCursor >= menuCount / 2) {
          graphics.drawImage(menuImages[n + 1 + 7], 5, 65 + (3 + menuImages[n + 1].getHeight()) * n, 20);
        }
      } else {
        graphics.drawImage(menuImages[n + 1], 5, 65 + (3 + menuImages[n + 1].getHeight()) * n, 20);
      }
    }
  }

  private final void drawOptionsMenu(Graphics graphics)
  {
    renderScene(graphics, 0);
    int y = 0;
    setDrawColor(graphics, 16777215);
    drawText(graphics, texts[0], 88, 16, 65);
    y += 35;
    drawText(graphics, texts[3], 20, y, 68);
    drawText(graphics, saveData.musicOn ? texts[4] : texts[5], 170, y, 72);
    y += 18;
    drawText(graphics, texts[6], 20, y, 68);
    drawText(graphics, saveData.soundOn ? texts[7] : texts[8], 170, y, 72);
    y += 18;
    drawText(graphics, texts[16], 20, y, 68);
    drawText(graphics, saveData.altControls ? texts[18] : texts[17], 170, y, 72);
    if (softKeysVisible()) {
      drawButtons(graphics, texts[1], texts[2], null);
    }
    int arrowY = 35 + menuCursor * 18 - 6;
    int arrowX = 10;
    setDrawColor(graphics, 16711680);
    graphics.drawLine(arrowX, arrowY, arrowX, arrowY + 8);
    graphics.drawLine(arrowX, arrowY, arrowX + 4, arrowY + 4);
    graphics.drawLine(arrowX, arrowY + 8, arrowX + 4, arrowY + 4);
  }

  private final void drawScoreList(Graphics graphics)
  {
    renderScene(graphics, 0);
    setDrawColor(graphics, 16777215);
    for (int line = 0; line < 12; line++) {
      int index = menuCursor * 12 + line;
      if (index < messageLines.length && messageLines[index] != null) {
        drawText(graphics, messageLines[index], 88, 12 + line * 15, 17);
      }
    }
    menuCount = (menuCount + 1) % 8;
    if (menuCount < 4) {
      int x = 164;
      int y = 200;
      setDrawColor(graphics, 16711680);
      if (menuCursor == 0) {
        graphics.drawLine(x, y, x + 8, y);
        graphics.drawLine(x, y, x + 4, y + 4);
        graphics.drawLine(x + 8, y, x + 4, y + 4);
      } else if (menuCursor == pageCount - 1) {
        graphics.drawLine(x, 6, x + 8, 6);
        graphics.drawLine(x, 6, x + 4, 2);
        graphics.drawLine(x + 8, 6, x + 4, 2);
      } else {
        graphics.drawLine(x, 6, x + 8, 6);
        graphics.drawLine(x, 6, x + 4, 2);
        graphics.drawLine(x + 8, 6, x + 4, 2);
        graphics.drawLine(x, y, x + 8, y);
        graphics.drawLine(x, y, x + 4, y + 4);
        graphics.drawLine(x + 8, y, x + 4, y + 4);
      }
    }
  }

  private final void finishGame()
  {
    if (saveData.rankScore(null, player.getScore()) != -1) {
      String name = enterName();
      showResult(saveData.rankScore(name, player.getScore()), false);
    }
  }

  private final void setDrawColor(Graphics graphics, int color)
  {
    graphics.setColor(color);
    if (fontRenderer != null) {
      fontRenderer.setColor(color);
    }
  }

  private final void drawPagedList(Graphics graphics, int x, int y, String[] items, String title, int page, int anchor)
  {
    int linesPerPage = 7;
    int current = page;
    for (int line = 0; line < linesPerPage; line++) {
      int index = current * linesPerPage + line;
      if (y + line * 13 >= -13) {
        if (index < items.length && items[index] != null) {
          drawText(graphics, items[index], x, y + line * 13, anchor);
        }
        if (index >= items.length || y + line * 13 > 208) {
          return;
        }
      }
    }
  }

  private final void updateMusic()
  {
    if (music != null) {
      if (saveData.musicOn) {
        music.play();
      } else {
        music.stop();
      }
    }
  }

  private final void clampCamera()
  {
    camX = player.getCenterX() - 80;
    camY = player.getPosY() - 20 - 96;
    int maxX = mapCols * 16 - 176;
    if (camX > maxX) {
      camX = maxX;
    }
    if (camX < 0) {
      camX = 0;
    }
    int maxY = mapRows * 16 - (208 - hudImages[0].getHeight());
    if (camY > maxY) {
      camY = maxY;
    }
    if (camY < 0) {
      camY = 0;
    }
  }

  private final int showMessage(String left, String right)
  {
    setSoftKeys(left, right);
    setSoftKeysVisible(true);
    int key;
    do {
      waitFrame(100);
      key = pollKey();
    } while (key == -1 || (key & 0x80) == 0);
    setSoftKeysVisible(false);
    endScreen();
    return key;
  }
}
