/*
 * Shows a sequence of full-screen slide images, each optionally revealed through a black masking
 * transition, then switches to a loading screen. paint builds a screen-sized back buffer on its
 * first call, and prepareSlide draws each slide into that buffer and sets up the starting geometry
 * of the slide's effect before starting a RepaintThread. The static accessors let code elsewhere
 * in the package read and step that geometry (offsets, strip sizes, diamond edges) between
 * repaints. Key or pointer presses advance slideIndex once inputReady is true. After the last
 * slide they start a LoadingAnimation and run a LoadTask on a new thread.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideCanvas extends Canvas {
    /**
     * Screen-sized image holding the current slide. It is built on the first paint, redrawn by
     * prepareSlide and set to null once loading starts.
     */
    private Image backBuffer;
    private int canvasWidth, canvasHeight;
    private int offsetX, offsetY;
    /**
     * Size of one transition step. For the diamond effect these are half the screen size divided
     * by segmentCount.
     */
    private int cellWidth, cellHeight;
    /**
     * Width or height of one whole blind, used as the spacing between blinds in paint and
     * drawStrips.
     */
    private int fullCellWidth, fullCellHeight;
    /**
     * Number of steps a transition is split into. The shutter and close effects add one when the
     * screen size is not a multiple of it, and because this is a field, the increment carries into
     * later slides.
     */
    private int segmentCount = 10;
    /**
     * Current size of the black mask; paint draws a mask only while it is above zero.
     */
    private int stripWidth, stripHeight;
    /**
     * Number of blinds. The blinds effects add one when the screen does not divide evenly, and
     * that increment also persists.
     */
    private int stepCount = 5;
    private boolean firstPaint = true;
    private Manasek owner;
    private int frameDelay = 40;
    private int position = 0;
    /**
     * Effect codes stored in effectModes and effect; each prepareSlide branch and each paint
     * branch matches one of them.
     */
    static int EFFECT_SPLIT_H = 0;
    static int EFFECT_WIPE_H = 1;
    static int EFFECT_WIPE_V_DOWN = 2;
    static int EFFECT_WIPE_V_UP = 3;
    static int EFFECT_BLINDS_H = 4;
    static int EFFECT_BLINDS_V = 5;
    static int EFFECT_SHUTTER_DOWN = 6;
    static int EFFECT_SHUTTER_UP = 7;
    /**
     * A slide with this code is drawn without a transition and enables input at once.
     */
    static int EFFECT_UNSET = -1;
    static int EFFECT_CLOSE_H = 8;
    static int EFFECT_CLOSE_V = 9;
    static int EFFECT_DIAMOND = 10;
    private int effect = -1;
    private int[] effectModes;
    private boolean useEffects = false;
    /**
     * Moving triangle corners for the diamond effect: x coordinates on the top and bottom borders,
     * y coordinates on the left and right borders.
     */
    private int edgeTopLeft, edgeTopRight, edgeBottomRight, edgeBottomLeft;
    private int edgeLeftY, edgeLeftTop, edgeRightY, edgeRightBottom;
    private short frameIndex = 0;
    /**
     * One color per slide, indexed by slideIndex. It must be set through setBackgroundColors
     * before the first paint.
     */
    private int[] backgroundColors;
    private String[] imageNames;
    /**
     * Indexes imageNames, backgroundColors and effectModes alike, so all three need an entry for
     * every slide.
     */
    private short slideIndex = 0;
    /**
     * Gates slide advance in keyPressed. It is set true after a slide with no effect is drawn;
     * otherwise it changes only through setInputReady.
     */
    private boolean inputReady = false;
    /**
     * Once true, paint draws only the loading animation and keyPressed ignores every key.
     */
    private boolean loadingStarted = false;
    private Image loadingImage;

    /**
     * effectModes must be non-empty, since its first entry becomes the first slide's effect.
     */
    public SlideCanvas(Manasek owner, String[] imageNames, int loadingWidth, int loadingHeight, int[] effectModes) {
        this.owner = owner;
        useEffects = true;
        this.effectModes = effectModes;
        effect = effectModes[0];
        this.imageNames = imageNames;
        segmentCount = 10;
        // A 60 ms delay replaces the field's initial 40 and is read through getFrameDelay.
        frameDelay = 60;
        setFullScreenMode(true);
        slideIndex = 0;
    }

    public final void setBackgroundColors(int[] colors) {
        backgroundColors = colors;
    }

    protected final void paint(Graphics graphics) {
        // Screen size is read only on the first paint and published to ScreenConfig before the
        // back buffer and first slide are built, because prepareSlide picks the image name from
        // ScreenConfig.largeScreen.
        if (firstPaint) {
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            ScreenConfig.screenWidth = canvasWidth;
            ScreenConfig.screenHeight = canvasHeight;
            ScreenConfig.pointerEvents = hasPointerEvents();
            // Screens 240 pixels wide or more count as large and load the image names without a
            // suffix.
            ScreenConfig.largeScreen = ScreenConfig.screenWidth >= 240;
            backBuffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            prepareSlide();
            firstPaint = false;
        } else if (loadingStarted) {
            owner.loading.drawFrame(graphics);
            return;
        }
        graphics.setColor(backgroundColors[slideIndex]);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        // Any exception while drawing is printed together with loadingStarted, and the effect
        // masks are still painted afterwards.
        try {
            graphics.drawImage(backBuffer, (canvasWidth - backBuffer.getWidth()) / 2,
                    (canvasHeight - backBuffer.getHeight()) / 2, 0);
        } catch (Exception e) {
            e.printStackTrace();
            String str = "" + loadingStarted;
            System.out.println(str);
        }
        // Each effect branch paints black rectangles over the slide, using the geometry
        // prepareSlide set up and the accessors change. A size of zero or less draws nothing.
        if (effect == EFFECT_SPLIT_H && stripWidth > 0) {
            graphics.setColor(0);
            graphics.fillRect(offsetX, offsetY, stripWidth, canvasHeight);
        }
        if (effect == EFFECT_WIPE_H && stripWidth > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, stripWidth, canvasHeight);
            graphics.fillRect(offsetX, 0, stripWidth, canvasHeight);
        }
        if (effect == EFFECT_WIPE_V_DOWN && stripHeight > 0) {
            graphics.setColor(0);
            graphics.fillRect(offsetX, offsetY, canvasWidth, stripHeight);
        }
        if (effect == EFFECT_WIPE_V_UP && stripHeight > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvasWidth, stripHeight);
            graphics.fillRect(0, offsetY, canvasWidth, stripHeight);
        }
        if (effect == EFFECT_BLINDS_H && stripWidth > 0) {
            graphics.setColor(0);
            for (int i = 0; i < stepCount; i++) {
                graphics.fillRect(offsetX + i * fullCellWidth, 0, stripWidth, canvasHeight);
            }
        }
        // Vertical blinds are drawn through drawStrips, which applies the same positive-size
        // check.
        if (effect == EFFECT_BLINDS_V) {
            drawStrips(graphics);
        }
        if (effect == EFFECT_SHUTTER_DOWN && stripHeight > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, offsetY, canvasWidth, stripHeight);
        }
        if (effect == EFFECT_SHUTTER_UP && stripHeight > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvasWidth, stripHeight);
        }
        if (effect == EFFECT_CLOSE_H && stripWidth > 0) {
            graphics.setColor(0);
            graphics.fillRect(offsetX, 0, stripWidth, canvasHeight);
        }
        if (effect == EFFECT_CLOSE_V && stripWidth > 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, stripWidth, canvasHeight);
        }
        if (effect == EFFECT_DIAMOND) {
            graphics.setColor(0);
            // The triangles are drawn only while every edge stays between its start and its limit
            // at the screen's midline or border. Once any edge passes its limit, the whole mask
            // disappears.
            if (edgeTopLeft <= canvasWidth / 2 && edgeTopRight <= canvasWidth && edgeBottomRight >= canvasWidth / 2 && edgeBottomLeft >= 0 && edgeLeftY >= canvasHeight / 2 && edgeLeftTop > 0 && edgeRightY <= canvasHeight / 2 && edgeRightBottom <= canvasHeight) {
                // With the starting edges from prepareSlide, the eight triangles, each with a
                // corner at the screen centre, tile the whole screen black.
                graphics.fillTriangle(canvasWidth / 2, 0, canvasWidth / 2, canvasHeight / 2, edgeTopLeft, 0);
                graphics.fillTriangle(canvasWidth, 0, canvasWidth / 2, canvasHeight / 2, edgeTopRight, 0);
                graphics.fillTriangle(canvasWidth / 2, canvasHeight, canvasWidth / 2, canvasHeight / 2, edgeBottomRight, canvasHeight);
                graphics.fillTriangle(0, canvasHeight, canvasWidth / 2, canvasHeight / 2, edgeBottomLeft, canvasHeight);
                graphics.fillTriangle(0, edgeLeftY, canvasWidth / 2, canvasHeight / 2, 0, canvasHeight / 2);
                graphics.fillTriangle(0, 0, canvasWidth / 2, canvasHeight / 2, 0, edgeLeftTop);
                graphics.fillTriangle(canvasWidth, edgeRightY, canvasWidth / 2, canvasHeight / 2, canvasWidth, canvasHeight / 2);
                graphics.fillTriangle(canvasWidth, edgeRightBottom, canvasWidth / 2, canvasHeight / 2, canvasWidth, canvasHeight);
            }
        }
    }

    /**
     * Draws the current slide into the back buffer. It then either starts a RepaintThread for the
     * slide's effect and returns with inputReady unchanged, or, with no effect, enables input and
     * repaints.
     */
    private void prepareSlide() {
        offsetX = 0;
        cellHeight = 0;
        offsetY = 0;
        cellWidth = 0;
        fullCellWidth = 0;
        cellHeight = 0;
        try {
            // Small screens load the same name with an underscore appended.
            String imageName = ScreenConfig.largeScreen ? imageNames[slideIndex] : imageNames[slideIndex] + "_";
            // If this throws, the exception is printed and the back buffer keeps the previous
            // slide, because the buffer is only cleared after the image has loaded.
            Image backgroundImage = owner.byteUtils.loadImage(imageName);
            // Centres the image in the screen-sized buffer; a larger image gets negative offsets
            // and is cropped on both sides.
            int drawX = (backBuffer.getWidth() - backgroundImage.getWidth()) / 2;
            int drawY = (backBuffer.getHeight() - backgroundImage.getHeight()) / 2;
            Graphics bufferGraphics = backBuffer.getGraphics();
            bufferGraphics.setColor(backgroundColors[slideIndex]);
            bufferGraphics.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
            bufferGraphics.drawImage(backgroundImage, drawX, drawY, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The branch matching the effect computes the starting geometry and starts one
        // RepaintThread on this canvas.
        if (effect != EFFECT_UNSET) {
            RepaintThread thread;
            if (effect == EFFECT_SPLIT_H) {
                // (segmentCount + 1) << 1 is 22. On a 240-wide screen, cellWidth is 10, offsetX is
                // 240 % 200 = 40 halved to 20, and stripWidth is 200, giving one mask from x 20 to
                // 220. canvasWidth must be at least 22 so the modulo's divisor is not zero.
                cellWidth = canvasWidth / (segmentCount + 1 << 1);
                offsetX = canvasWidth % (segmentCount * cellWidth << 1);
                offsetX /= 2;
                offsetY = 0;
                stripWidth = 2 * cellWidth * segmentCount;
                thread = new RepaintThread(this);
                thread.start();
            }
            if (effect == EFFECT_WIPE_H) {
                cellWidth = canvasWidth / (segmentCount + 1 << 1);
                offsetX = canvasWidth % (segmentCount * cellWidth << 1);
                // With the same 240-wide numbers, offsetX becomes (240 - 40) / 2 + 40 = 140 and
                // stripWidth 100, so paint masks x 0 to 100 and 140 to 240.
                offsetX = (canvasWidth - offsetX) / 2 + offsetX;
                offsetY = 0;
                stripWidth = cellWidth * segmentCount;
                thread = new RepaintThread(this);
                thread.start();
            }
            if (effect == EFFECT_WIPE_V_DOWN) {
                // This is the vertical form of the split. On a 320-high screen, cellHeight is 14,
                // offsetY is 320 % 280 = 40 halved to 20, and stripHeight is 280.
                cellHeight = canvasHeight / (segmentCount + 1 << 1);
                offsetY = canvasHeight % (segmentCount * cellHeight << 1);
                offsetY /= 2;
                offsetX = 0;
                stripHeight = 2 * cellHeight * segmentCount;
                thread = new RepaintThread(this);
                thread.start();
            }
            if (effect == EFFECT_WIPE_V_UP) {
                cellHeight = canvasHeight / (segmentCount + 1 << 1);
                offsetY = canvasHeight % (segmentCount * cellHeight << 1);
                // At 320 high, offsetY becomes (320 - 40) / 2 + 40 = 180 and stripHeight 140, so
                // paint masks y 0 to 140 and 180 to 320.
                offsetY = (canvasHeight - offsetY) / 2 + offsetY;
                offsetX = 0;
                stripHeight = cellHeight * segmentCount;
                thread = new RepaintThread(this);
                thread.start();
            }
            if (effect == EFFECT_BLINDS_H) {
                offsetX = 0;
                // On a 240-wide screen, fullCellWidth is 48, cellWidth is 48 / 10 = 4, stripWidth
                // is 40, and there are five blinds. At 176 wide, 176 % 5 = 1 adds a sixth blind
                // for the remainder, with fullCellWidth 35 and stripWidth 30.
                cellWidth = canvasWidth / stepCount;
                if (canvasWidth % stepCount != 0) {
                    stepCount++;
                }
                fullCellWidth = cellWidth;
                cellWidth /= segmentCount;
                offsetY = 0;
                stripWidth = cellWidth * segmentCount;
                thread = new RepaintThread(this);
                thread.start();
            }
            if (effect == EFFECT_BLINDS_V) {
                // Same arithmetic as the horizontal blinds, applied to the height; paint goes
                // through drawStrips.
                cellHeight = canvasHeight / stepCount;
                if (canvasHeight % stepCount != 0) {
                    stepCount++;
                }
                fullCellHeight = cellHeight;
                cellHeight /= segmentCount;
                offsetX = 0;
                stripHeight = cellHeight * segmentCount;
                thread = new RepaintThread(this);
                thread.start();
            }
            if (effect == EFFECT_SHUTTER_DOWN) {
                // At 208 high, cellHeight is 20 and 208 % 10 = 8 raises segmentCount to 11, so
                // stripHeight is 220 and the first frame masks the whole height.
                cellHeight = canvasHeight / segmentCount;
                if (canvasHeight % segmentCount != 0) {
                    segmentCount++;
                }
                offsetX = 0;
                stripHeight = cellHeight * segmentCount;
                thread = new RepaintThread(this);
                thread.start();
            }
            if (effect == EFFECT_SHUTTER_UP) {
                cellHeight = canvasHeight / segmentCount;
                if (canvasHeight % segmentCount != 0) {
                    segmentCount++;
                }
                offsetX = 0;
                stripHeight = cellHeight * segmentCount;
                thread = new RepaintThread(this);
                thread.start();
            }
            if (effect == EFFECT_CLOSE_H) {
                offsetX = 0;
                // At 176 wide, cellWidth is 17 and segmentCount rises to 11, so the starting
                // stripWidth of 187 is wider than the screen.
                cellWidth = canvasWidth / segmentCount;
                if (canvasWidth % segmentCount != 0) {
                    segmentCount++;
                }
                offsetY = 0;
                stripWidth = cellWidth * segmentCount;
                thread = new RepaintThread(this);
                thread.start();
            }
            if (effect == EFFECT_CLOSE_V) {
                cellWidth = canvasWidth / segmentCount;
                if (canvasWidth % segmentCount != 0) {
                    segmentCount++;
                }
                offsetY = 0;
                stripWidth = cellWidth * segmentCount;
                thread = new RepaintThread(this);
                thread.start();
            }
            if (effect == EFFECT_DIAMOND) {
                // On a 240 by 320 screen, the diamond steps are 12 and 16 pixels.
                cellWidth = canvasWidth / 2 / segmentCount;
                cellHeight = canvasHeight / 2 / segmentCount;
                edgeTopLeft = 0;
                edgeTopRight = canvasWidth / 2;
                edgeBottomRight = canvasWidth;
                edgeBottomLeft = canvasWidth / 2;
                edgeLeftY = canvasHeight;
                edgeLeftTop = canvasHeight / 2;
                edgeRightY = 0;
                edgeRightBottom = canvasHeight / 2;
                thread = new RepaintThread(this);
                thread.start();
                return;
            }
            // Any other effect code also returns here, with no thread started and inputReady
            // unchanged.
            return;
        }
        // Only slides without an effect enable input and repaint directly.
        inputReady = true;
        repaint();
    }

    /**
     * Draws stepCount full-width strips, each one full blind below the previous, starting at
     * offsetY.
     */
    private void drawStrips(Graphics graphics) {
        if (stripHeight > 0) {
            graphics.setColor(0);
            for (int i = 0; i < stepCount; i++) {
                graphics.fillRect(0, offsetY + i * fullCellHeight, canvasWidth, stripHeight);
            }
        }
    }

    /**
     * keyCode is never examined, so any key advances the slides.
     */
    protected final void keyPressed(int keyCode) {
        LoadingAnimation loading;
        if (loadingStarted) {
            return;
        }
        // Requires inputReady, so presses made while a slide is still waiting for input are
        // dropped.
        if (slideIndex + 1 < imageNames.length && inputReady) {
            if (useEffects) {
                // effectModes needs an entry for every slide index, not only the first.
                effect = effectModes[slideIndex + 1];
            }
            slideIndex++;
            prepareSlide();
        } else if (slideIndex + 1 == imageNames.length && inputReady) {
            loadingImage = owner.byteUtils.loadImage("/mth.mm/mth.od");
            // Releases the slide buffer; paint stops reading it once loadingStarted is set on the
            // next line.
            backBuffer = null;
            loadingStarted = true;
            owner.loading = new LoadingAnimation(this, ScreenConfig.screenWidth / 2,
                    ScreenConfig.screenHeight / 2, loadingImage.getWidth() + 20, loadingImage.getWidth());
            loading = owner.loading;
            loading.setLogo(loadingImage, 104, 150, 223);
            owner.loading.start();
            // LoadTask runs on its own thread so that the key handler returns while content loads.
            LoadTask loader = new LoadTask(this);
            Thread thread = new Thread(loader);
            thread.start();
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Any touch acts as a key press; the code 60 is ignored by keyPressed, like every other
        // code.
        keyPressed(60);
    }

    /**
     * Static accessors let package code read and step the transition state between repaints. The
     * setters and the add and subtract helpers return the new value, as compound assignment does.
     */
    static int getSegmentCount(SlideCanvas canvas) {
        return canvas.segmentCount;
    }

    static boolean setInputReady(SlideCanvas canvas, boolean inputReady) {
        canvas.inputReady = inputReady;
        return inputReady;
    }

    static int getFrameDelay(SlideCanvas canvas) {
        return canvas.frameDelay;
    }

    static int getEffect(SlideCanvas canvas) {
        return canvas.effect;
    }

    static int addOffsetX(SlideCanvas canvas, int delta) {
        return canvas.offsetX += delta;
    }

    static int getCellWidth(SlideCanvas canvas) {
        return canvas.cellWidth;
    }

    static int setStripWidth(SlideCanvas canvas, int stripWidth) {
        canvas.stripWidth = stripWidth;
        return stripWidth;
    }

    static int getOffsetX(SlideCanvas canvas) {
        return canvas.offsetX;
    }

    static int getCanvasHeight(SlideCanvas canvas) {
        return canvas.canvasHeight;
    }

    static int getCanvasWidth(SlideCanvas canvas) {
        return canvas.canvasWidth;
    }

    static int getStripWidth(SlideCanvas canvas) {
        return canvas.stripWidth;
    }

    static int addOffsetY(SlideCanvas canvas, int delta) {
        return canvas.offsetY += delta;
    }

    static int getCellHeight(SlideCanvas canvas) {
        return canvas.cellHeight;
    }

    static int setStripHeight(SlideCanvas canvas, int stripHeight) {
        canvas.stripHeight = stripHeight;
        return stripHeight;
    }

    static int getOffsetY(SlideCanvas canvas) {
        return canvas.offsetY;
    }

    static int getStripHeight(SlideCanvas canvas) {
        return canvas.stripHeight;
    }

    static int getStepCount(SlideCanvas canvas) {
        return canvas.stepCount;
    }

    static int getFullCellWidth(SlideCanvas canvas) {
        return canvas.fullCellWidth;
    }

    static int getFullCellHeight(SlideCanvas canvas) {
        return canvas.fullCellHeight;
    }

    /**
     * With a positive delta, each edge helper moves its edge toward the limit paint checks, so
     * every diamond triangle narrows.
     */
    static int addEdgeTopLeft(SlideCanvas canvas, int delta) {
        return canvas.edgeTopLeft += delta;
    }

    static int addEdgeTopRight(SlideCanvas canvas, int delta) {
        return canvas.edgeTopRight += delta;
    }

    static int subtractEdgeBottomRight(SlideCanvas canvas, int delta) {
        return canvas.edgeBottomRight -= delta;
    }

    static int subtractEdgeBottomLeft(SlideCanvas canvas, int delta) {
        return canvas.edgeBottomLeft -= delta;
    }

    static int subtractEdgeLeftY(SlideCanvas canvas, int delta) {
        return canvas.edgeLeftY -= delta;
    }

    static int subtractEdgeLeftTop(SlideCanvas canvas, int delta) {
        return canvas.edgeLeftTop -= delta;
    }

    static int addEdgeRightY(SlideCanvas canvas, int delta) {
        return canvas.edgeRightY += delta;
    }

    static int addEdgeRightBottom(SlideCanvas canvas, int delta) {
        return canvas.edgeRightBottom += delta;
    }

    static Manasek getOwner(SlideCanvas canvas) {
        return canvas.owner;
    }

    /** Switches the display to the main menu and ends the loading animation. */
    static void showMainMenu(SlideCanvas canvas) {
        canvas.owner.setCurrent(canvas.owner.mainMenu);
        canvas.owner.loading.cancelPreview();
    }
}
