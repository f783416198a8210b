/*
 * Draws and drives a seven-item icon grid main menu on a full-screen canvas. loadResources creates
 * the shared fonts and screens on the midlet, pre-renders the bars and backgrounds into off-screen
 * images, and works out how many 85-pixel cells fit across and down; it must run before the first
 * paint. keyPressed moves a 1-based cursor through the visible window, scrolls that window one row
 * at a time while shifting cellImages to match, and opens the screen for the chosen item. Pointer
 * and key-repeat events are turned into the same key codes. paint then draws the cells, the
 * position counter and the item's title from that shared state.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Cell size is fixed at 85 pixels square in both the layout in loadResources and the drawing in
 * paint, so changing it means changing every 85 in both places.
 */
public final class MainMenu extends Canvas {

    /**
     * Full-screen main-menu backdrop: solid fill, centred artwork, bottom bar and two soft-key
     * labels, all baked in by loadResources, so paint draws no soft keys itself.
     */
    private Image background = null;
    /**
     * Tiled backdrop with side strips; selectedBackground holds a copy rotated with
     * Sprite.TRANS_ROT90, and only drawBackground reads either.
     */
    private Image menuBackground = null;
    private Image selectedBackground = null;
    /**
     * Pre-rendered screen-wide bars; loadResources also stores their heights in ScreenConfig for
     * layout and pointer handling.
     */
    private Image topBar = null;
    private Image bottomBar = null;
    /**
     * Icons shown in the visible window, row-major, one slot per visible cell; the scroll code
     * shifts them by whole rows and refills the row that comes into view from iconImages.
     */
    private Image[] cellImages = null;
    /**
     * All seven item icons in item order; item n uses index n - 1.
     */
    private Image[] iconImages = null;
    private Image cellImage = null;
    private Image selectedCellImage = null;
    /**
     * Titles indexed by selectedItem - 1; eight are loaded though paint only reaches indices 0 to
     * 6.
     */
    private Image[] headerImages = null;
    /**
     * Cells that fit across at 85 pixels each; a 240-pixel width gives 2.
     */
    private int columns;
    /**
     * Rows in the visible window, reduced to just the rows the seven items need when they all fit.
     */
    private int rows;
    /**
     * Rows needed for all seven items, counting a final partial row.
     */
    private int totalRows;
    /**
     * columns * rows taken before rows is reduced, and so the length of cellImages.
     */
    private int visibleCellCount;
    /**
     * Even spacing left between and around the cells in each direction.
     */
    private int horizontalGap;
    private int verticalGap;
    /**
     * Number of item rows scrolled above the window, so the item row under the cursor is cursorRow
     * - 1 + scrollOffset.
     */
    private int scrollOffset = 0;
    /**
     * 1-based cursor position inside the visible window, not within the whole list.
     */
    private int cursorColumn = 1;
    private int cursorRow = 1;
    private int pendingScroll = 0;
    /**
     * 1-based item number under the cursor; it picks the counter text and title in paint and the
     * action on select.
     */
    private byte selectedItem = 1;
    private Manasek midlet;

    /**
     * Only switches to full-screen mode and stores the midlet; nothing is loaded, so loadResources
     * has to run before this canvas is painted.
     */
    public MainMenu(Manasek midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
    }

    /**
     * Draws the backdrop, then each visible cell as frame plus icon, then the counter and title. A
     * cell at column col and row row sits at x = 10 + col*85 + (col+1)*horizontalGap and y = 10 +
     * screenHeight/10 + (row+1)*verticalGap + row*85; with gap 23 the second column starts at 10 +
     * 85 + 46 = 141.
     */
    public final void paint(Graphics g) {
        g.drawImage(background, 0, 0, 0);
        // The menu size is fixed at seven here, in keyPressed and in loadResources, and all three
        // must agree.
        int itemCount = 7;
        for (int row = 0; row < rows; row++) {
            // The product test cuts a row short; with 3 columns, the third cell of the third row
            // gives 3*3 = 9 > 7 and is skipped.
            for (int col = 0; col < columns && (row + 1) * (col + 1)
                    <= itemCount; col++) {
                // The selected frame replaces the plain frame at the cursor cell, and the icon is
                // drawn over either frame.
                if (col + 1 == cursorColumn && row + 1 == cursorRow) {
                    g.drawImage(selectedCellImage,
                            10 + (cursorColumn - 1) * 85 + cursorColumn * horizontalGap,
                            10 + ScreenConfig.screenHeight / 10 + cursorRow * verticalGap + (cursorRow - 1) * 85,
                            0);
                } else {
                    g.drawImage(cellImage,
                            10 + col * 85 + (col + 1) * horizontalGap,
                            10 + ScreenConfig.screenHeight / 10 + (row + 1) * verticalGap + row * 85,
                            0);
                }
                // The icon comes from cellImages, not iconImages, so it follows the scrolled
                // window; its slot is row*columns + col.
                g.drawImage(cellImages[row * columns + col],
                        10 + col * 85 + (col + 1) * horizontalGap,
                        10 + ScreenConfig.screenHeight / 10 + (row + 1) * verticalGap + row * 85,
                        0);
                // On the last visible row, when it is also the last item row and that row is
                // partial, drawing stops after its last item, so slots past it are not drawn. With
                // 2 columns that row holds 7 % 2 = 1 item and the loop breaks after column 0.
                if (row == rows - 1 && totalRows == row + 1 + scrollOffset
                        && itemCount % columns != 0
                        && (col + 1) == itemCount % columns) {
                    break;
                }
            }
        }
        // Counter such as 3/7, centred horizontally 17 pixels above the bottom edge.
        String pageText = new StringBuffer().append(selectedItem).append("/").append(itemCount).toString();
        midlet.numFont.drawText(g, pageText,
                (ScreenConfig.screenWidth - NumberRenderer.textWidth(pageText)) / 2,
                ScreenConfig.screenHeight - 17, (byte) 1, (byte) 0);
        // Index selectedItem - 1 picks the title for the current item.
        drawHeader(g, (byte) (selectedItem - 1));
    }

    /**
     * Draws the pre-rendered top bar and, unless imageIndex is -1, the chosen title centred across
     * the screen and within the bar's height. Needs topBar and headerImages from loadResources.
     */
    public final void drawHeader(Graphics g, byte imageIndex) {
        g.drawImage(topBar, 0, 0, 0);
        if (imageIndex != -1) {
            g.drawImage(headerImages[imageIndex],
                    (ScreenConfig.screenWidth - headerImages[imageIndex].getWidth()) / 2,
                    (topBar.getHeight() - headerImages[imageIndex].getHeight()) / 2,
                    0);
        }
    }

    /**
     * Draws the bottom bar at the screen's foot and the labels for leftKey and rightKey, each an
     * index into keyLabels where 0 means no label. The left label sits a margin in from the left
     * edge and the right one is right-aligned the same margin in from the right edge, using the
     * width from byteUtils.textWidth. ScreenConfig.bottomBarHeight must already be set, which
     * loadResources does before its own call.
     */
    public final void drawSoftKeys(Graphics g, byte leftKey, byte centerKey, byte rightKey) {
        g.drawImage(bottomBar, 0, ScreenConfig.screenHeight - ScreenConfig.bottomBarHeight, 0);
        int x;
        // Margin from the screen edge: 20 on large screens, 10 otherwise.
        if (ScreenConfig.largeScreen) {
            x = 20;
        } else {
            x = 10;
        }

        // Label text as byte codes consumed by TitleRenderer and byteUtils.textWidth; entry 0 is
        // empty so that index 0 draws nothing.
        byte[][] keyLabels = new byte[][]{
                new byte[0],
                new byte[]{5, 1, 32, 33, 11},
                new byte[]{0, 24, 73, 13, 0, 93},
                new byte[]{2, 1, 61, 106, 69, 41},
                new byte[]{106, 62, 32, 25, 113, -33, 29, 1},
                new byte[]{0, 24, 6, 58, 1, 35},
                new byte[]{2, 13, 26},
                new byte[]{5, 27, 98, 94},
                new byte[]{2, 110, 113},
                new byte[]{9, 33, 13},
                new byte[]{0, 12, 15, 1, 108},
                new byte[]{59, 9, 33, 13, 28},
                new byte[]{0, 32, 22, 33, 109},
                new byte[]{9, 13, 26, 7},
        };

        TitleRenderer f = midlet.titleFont;
        // Mode and begin are set once before both labels are drawn.
        f.setMode(1);
        f.begin(g);
        short textWidth;
        if (leftKey != 0) {
            // The measured width is passed to setWidth before drawAt and draw; the y places the
            // text f.height - 3 pixels above the bottom edge.
            textWidth = midlet.byteUtils.textWidth(keyLabels[leftKey], 0, keyLabels[leftKey].length);
            f.setText(keyLabels[leftKey], 0, keyLabels[leftKey].length);
            f.setWidth(textWidth);
            f.drawAt(x, ScreenConfig.screenHeight - (f.height - 3));
            f.draw();
        }

        if (rightKey != 0) {
            textWidth = midlet.byteUtils.textWidth(keyLabels[rightKey], 0, keyLabels[rightKey].length);
            f.setText(keyLabels[rightKey], 0, keyLabels[rightKey].length);
            f.setWidth(textWidth);
            // x = screenWidth - textWidth - margin, so the label's right edge sits margin pixels
            // inside the screen.
            f.drawAt(ScreenConfig.screenWidth - textWidth - x, ScreenConfig.screenHeight - (f.height - 3));
            f.draw();
        }
    }

    /**
     * Draws a full-screen backdrop at the origin: the rotated copy when fromSelected is true, else
     * the tiled one.
     */
    public final void drawBackground(Graphics g, boolean fromSelected) {
        Image img = fromSelected ? selectedBackground : menuBackground;
        g.drawImage(img, 0, 0, 0);
    }

    /**
     * Creates the shared renderers and screens on the midlet, then builds every image this canvas
     * draws and computes the grid layout. Order matters: bar heights are stored in ScreenConfig
     * before the pointer setup and drawSoftKeys read them, and cellImages is sized before icons
     * are copied in.
     */
    public final void loadResources() {
        // Initialize font renderers
        midlet.titleFont = new TitleRenderer(midlet);
        midlet.nFont = new NormalFont(midlet);
        midlet.numFont = new NumberRenderer(midlet);

        // Initialize UI components
        midlet.scrollbar = new ScrollBar(midlet);
        midlet.dataReader = new PageReader(midlet);
        midlet.selectOption = new ListPanel(midlet);
        midlet.review = new ReaderScreen(midlet);
        midlet.category = new CategoryCanvas(midlet);

        midlet.nFont.setFont(ScreenConfig.normalFontStyle);
        midlet.titleFont.setFontType((byte) 1);
        int menuItemCount = 7;
        // Build top bar
        Image[] topBarImages;
        if (ScreenConfig.largeScreen) {
            // Three pieces: index 0 drawn at the left end, index 1 repeated as the tile, index 2
            // drawn at the right end.
            topBarImages = midlet.byteUtils.loadImages("/mth.hf/mth.hb", 3, false);
        } else {
            topBarImages = midlet.byteUtils.loadImages("/mth.hf/mth.hs", 3, false);
        }
        int topBarWidth = topBarImages[0].getWidth();
        // The left piece's height becomes the bar height used elsewhere through ScreenConfig.
        ScreenConfig.topBarHeight = topBarImages[0].getHeight();
        topBar = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.topBarHeight);
        Graphics topbarGraph = topBar.getGraphics();
        // Solid fill under the tiles shows through any transparent pixels.
        topbarGraph.setColor(0x3D5A9A);
        topbarGraph.fillRect(0, 0, topBar.getWidth(), topBar.getHeight());
        // One extra column covers the remainder when the width is not a multiple of the tile
        // width; a 240-pixel screen with 50-pixel tiles gets 240 / 50 + 1 = 5 tiles, 250 pixels.
        TiledLayer topbarTiled = new TiledLayer(ScreenConfig.screenWidth / topBarWidth + 1, 1, topBarImages[1], topBarWidth, ScreenConfig.topBarHeight);
        topbarTiled.setPosition(0, 0);
        // TiledLayer tile indices are 1-based, so 1 is the first tile of the image; 0 would leave
        // cells empty.
        topbarTiled.fillCells(0, 0, topbarTiled.getColumns(), topbarTiled.getRows(), 1);
        topbarTiled.paint(topbarGraph);
        topbarGraph.drawImage(topBarImages[0], 0, 0, 0);
        // The right end is placed using the left piece's width, topBarWidth.
        topbarGraph.drawImage(topBarImages[2], topBar.getWidth() - topBarWidth, 0, 0);

        // Build bottom bar
        Image bottomBarTile;
        Image[] bottomBarSide;
        if (ScreenConfig.largeScreen) {
            bottomBarTile = midlet.byteUtils.loadImage("/mth.hf/mth.fb");
            bottomBarSide = midlet.byteUtils.loadImages("/mth.hf/mth.fsb", 2, false);
        } else {
            bottomBarTile = midlet.byteUtils.loadImage("/mth.hf/mth.fs");
            bottomBarSide = midlet.byteUtils.loadImages("/mth.hf/mth.fss", 2, false);
        }
        int bottomBarWidth = bottomBarTile.getWidth();
        // Stored before drawSoftKeys and the pointer setup below read it.
        ScreenConfig.bottomBarHeight = bottomBarTile.getHeight();
        bottomBar = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.bottomBarHeight);
        Graphics bottombarGraph = bottomBar.getGraphics();
        bottombarGraph.setColor(0x3D5A9A);
        bottombarGraph.fillRect(0, 0, bottomBar.getWidth(), bottomBar.getHeight());

        TiledLayer bottombarTiled = new TiledLayer(ScreenConfig.screenWidth / bottomBarWidth + 1, 1, bottomBarTile, bottomBarWidth, ScreenConfig.bottomBarHeight);
        bottombarTiled.setPosition(0, 0);
        bottombarTiled.fillCells(0, 0, bottombarTiled.getColumns(), bottombarTiled.getRows(), 1);
        bottombarTiled.paint(bottombarGraph);
        bottombarGraph.drawImage(bottomBarSide[0], 0, 0, 0);
        // The right side piece is aligned by its own width.
        bottombarGraph.drawImage(bottomBarSide[1], ScreenConfig.screenWidth - bottomBarSide[1].getWidth(), 0, 0);

        // The pointer manager and virtual keypad are created only when ScreenConfig.pointerEvents
        // is set; the pointer callbacks below use midlet.pointerManager.
        if (ScreenConfig.pointerEvents) {
            midlet.pointerManager = new PointerManager();
            midlet.virtualKeypad = new VirtualKeypad(midlet);
            midlet.pointerManager.setScreenSize(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
            midlet.pointerManager.setDragThreshold(4);
            midlet.pointerManager.setTopBarHeight(ScreenConfig.topBarHeight);
            midlet.pointerManager.setBottomBarHeight(ScreenConfig.bottomBarHeight);
            // Buttons are a third of the screen in each direction; the drag threshold is 4 pixels.
            midlet.pointerManager.setButtonSize(ScreenConfig.screenWidth / 3, ScreenConfig.screenHeight / 3);
            midlet.pointerManager.setScrollArea(15, ScreenConfig.screenHeight);
            ScreenConfig.keypadIcon = midlet.byteUtils.loadImage("/mth.cn/mth.kp");
        }

        menuBackground = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        Graphics menuGraph = menuBackground.getGraphics();
        menuGraph.setColor(0x5486B9);
        menuGraph.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

        Image menuBackgroundImage = midlet.byteUtils.loadImage("/mth.cn/mth.bgt");
        int bgTileWidth = menuBackgroundImage.getWidth();
        int bgTileHeight = menuBackgroundImage.getHeight();
        // Covers the whole screen with the bgt tile, with one extra column and row for remainders.
        TiledLayer bg = new TiledLayer(ScreenConfig.screenWidth / bgTileWidth + 1, ScreenConfig.screenHeight / bgTileHeight + 1, menuBackgroundImage, bgTileWidth, bgTileHeight);
        bg.setPosition(0, 0);
        bg.fillCells(0, 0, bg.getColumns(), bg.getRows(), 1);
        bg.paint(menuGraph);

        menuBackgroundImage = midlet.byteUtils.loadImage("/mth.cn/mth.sid");
        bgTileWidth = menuBackgroundImage.getWidth();
        bgTileHeight = menuBackgroundImage.getHeight();
        // One-column strip of the sid tile, painted first along the right edge and then, by moving
        // the same layer, along the left edge.
        bg = new TiledLayer(1, ScreenConfig.screenHeight / bgTileHeight + 1, menuBackgroundImage, bgTileWidth, bgTileHeight);
        bg.setPosition(ScreenConfig.screenWidth - bgTileWidth, 0);
        bg.fillCells(0, 0, bg.getColumns(), bg.getRows(), 1);
        bg.paint(menuGraph);
        bg.setPosition(0, 0);
        bg.paint(menuGraph);

        // Rotated copy that drawBackground uses when fromSelected is true.
        selectedBackground = ByteUtils.rotate(menuBackground, Sprite.TRANS_ROT90);

        background = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        Graphics bgG = background.getGraphics();
        bgG.setColor(0x3D5A9A);
        bgG.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        Image bgImage;
        if (ScreenConfig.largeScreen) {
            bgImage = midlet.byteUtils.loadImage("/mth.mm/mth.bgb");
        } else {
            bgImage = midlet.byteUtils.loadImage("/mth.mm/mth.bgs");
        }
        // Artwork is centred over the solid fill; the bottom bar and soft keys 5 and 13 are then
        // drawn into the same image, so paint never draws them again.
        bgG.drawImage(bgImage,
                (background.getWidth() - bgImage.getWidth()) / 2,
                (background.getHeight() - bgImage.getHeight()) / 2,
                0);
        // Draw bottom bar with navigation keys

        drawSoftKeys(bgG, (byte) 5, (byte) 0, (byte) 13);

        // Load header images and calculate layout
        headerImages = ScreenConfig.largeScreen ? midlet.byteUtils.loadImages("/mth.hf/mth.htb", 8, true)
                : midlet.byteUtils.loadImages("/mth.hf/mth.hts", 8, true);

        // A tenth of the screen height is reserved at top and bottom. For 240x320: columns = 2,
        // rows = (320 - 64) / 85 = 3, visibleCellCount = 6.
        columns = ScreenConfig.screenWidth / 85;
        rows = (ScreenConfig.screenHeight - 2 * (ScreenConfig.screenHeight / 10)) / 85;
        // Rounded up below. For 7 items in 2 columns this gives 3, then 4.
        totalRows = menuItemCount / columns;

        visibleCellCount = columns * rows;
        cellImages = null;
        // One slot per visible cell; slots past the seventh stay null when more than seven cells
        // fit.
        cellImages = new Image[visibleCellCount];
        iconImages = midlet.byteUtils.loadImages("/mth.mm/mth.ico", 7, true);

        // Fills the window for scrollOffset 0 with the first min(visibleCellCount, 7) icons.
        for (int i = 0; i < visibleCellCount && i < menuItemCount; i++) {
            cellImages[i] = iconImages[i];
        }

        // When every item fits, rows shrinks to the rows actually used; 4 columns and 6 visible
        // rows become 7 / 4 = 1, plus 1 for the partial row, so 2. visibleCellCount keeps the
        // larger value.
        if (menuItemCount < visibleCellCount) {
            rows = menuItemCount / columns;
            if (menuItemCount % columns != 0) {
                rows++;
            }
        }

        if (menuItemCount % columns != 0) {
            totalRows++;
        }

        // Spreads the leftover width over columns + 1 gaps: (240 - 170) / 3 = 23.
        horizontalGap = (ScreenConfig.screenWidth - columns * 85) / (columns + 1);

        // Same for the height inside the reserved bands, or 0 when all items sit in one row. For
        // 240x320: (256 - 255) / 4 = 0.
        verticalGap = menuItemCount > columns
                ? (ScreenConfig.screenHeight - 2 * (ScreenConfig.screenHeight / 10) - rows * 85) / (rows + 1)
                : 0;

        cellImage = midlet.byteUtils.loadImage("/mth.mm/mth.bi");
        selectedCellImage = midlet.byteUtils.loadImage("/mth.mm/mth.bis");
    }

    /**
     * Handles navigation, activation and exit. Navigation updates cursorRow, cursorColumn and
     * scrollOffset; when scrollOffset changes, the matching block shifts cellImages by a row and
     * loads the row newly in view. The saved initial values detect the scroll and decide whether
     * to repaint.
     */
    protected final void keyPressed(int keyCode) {
        int initialScrollOffset = scrollOffset;
        byte initialSelectedItem = selectedItem;
        int itemCount = 7;
        int src;
        switch (keyCode) {
            // -1 moves the cursor up a row, or scrolls the window up one row when already on the
            // first visible row.
            case -1:
                if (cursorRow > 1) {
                    cursorRow--;
                } else if (cursorRow == 1 && scrollOffset > 0) {
                    scrollOffset--;
                }

                // Scroll-up refill: scrollOffset is put back to its old value during the copy so
                // the formulas can use it, then lowered again. Each visible row is copied one row
                // down, bottom first, then row 0 gets icons (old offset - 1) * columns up to old
                // offset * columns - 1, the item row now on top. With 2 columns and offset 1 to 0,
                // icons 0 and 1 go to slots 0 and 1.
                if (initialScrollOffset != scrollOffset) {
                    scrollOffset++;

                    int rowIndex = 2;
                    src = visibleCellCount - 2 * columns;
                    while (rowIndex <= rows && visibleCellCount > 2) {
                        if (src != visibleCellCount - (rowIndex - 1) * columns) {
                            cellImages[src + columns] = cellImages[src];
                        }

                        if (src == visibleCellCount - (rowIndex - 1) * columns) {
                            rowIndex++;
                            src = visibleCellCount - rowIndex * columns;
                            if (rowIndex <= rows) {
                                cellImages[src + columns] = cellImages[src];
                            }
                        }
                        src++;
                    }
                    int iconSrc = (scrollOffset - 1) * columns + 1;
                    int cellDst = 0;
                    while (iconSrc < scrollOffset * columns + 1) {
                        cellImages[cellDst] = iconImages[iconSrc - 1];
                        iconSrc++;
                        cellDst++;
                    }
                    scrollOffset--;
                }
                break;

            // -3 moves left, wrapping to the last column of the previous row; at the top-left cell
            // with rows scrolled above, it scrolls up one row and lands on the last column.
            case -3:
                if (scrollOffset >= 1 && cursorColumn == 1 && cursorRow == 1) {
                    if (cursorRow + scrollOffset > totalRows) {
                        cursorRow = rows;
                    } else if (cursorRow > 1) {
                        cursorRow--;
                    } else {
                        scrollOffset--;
                    }
                    cursorColumn = columns;
                } else if (cursorColumn > 1) {
                    cursorColumn--;
                } else if (cursorRow > 1) {
                    cursorColumn = columns;
                    cursorRow--;
                    if (pendingScroll > 0) {
                        pendingScroll--;
                    }
                }

                // Same scroll-up refill as for -1.
                if (initialScrollOffset != scrollOffset) {
                    scrollOffset++;
                    int rowIndex = 2;
                    src = visibleCellCount - 2 * columns;
                    while (rowIndex <= rows && visibleCellCount > 2) {
                        if (src != visibleCellCount - (rowIndex - 1) * columns) {
                            cellImages[src + columns] = cellImages[src];
                        }
                        if (src == visibleCellCount - (rowIndex - 1) * columns) {
                            rowIndex++;
                            src = visibleCellCount - rowIndex * columns;
                            if (rowIndex <= rows) {
                                cellImages[src + columns] = cellImages[src];
                            }
                        }
                        src++;
                    }
                    int iconSrc = (scrollOffset - 1) * columns + 1;
                    int cellDst = 0;
                    while (iconSrc < scrollOffset * columns + 1) {
                        cellImages[cellDst] = iconImages[iconSrc - 1];
                        iconSrc++;
                        cellDst++;
                    }
                    scrollOffset--;
                }
                break;

            // -4 moves right, wrapping to column 1 of the next row and scrolling when that row is
            // below the window. It does not step past the last item: with 2 columns the final row
            // holds 7 % 2 = 1 item, so at its column 1 the column stays.
            case -4:
                if (cursorColumn < columns) {
                    if (cursorRow + scrollOffset != totalRows || cursorColumn != itemCount % columns) {
                        cursorColumn++;
                    }
                } else if (cursorRow + scrollOffset < totalRows) {
                    if (cursorColumn == columns) {
                        cursorColumn = 1;
                    }
                    if (cursorRow == rows) {
                        if (cursorRow + scrollOffset != totalRows) {
                            scrollOffset++;
                        }
                    } else {
                        cursorRow++;
                    }
                }

                // Scroll-down refill: scrollOffset is put back to its old value for the copy, then
                // raised again. Each row from the second visible row down moves up one row, then
                // the last row takes item row old offset + cursorRow. Traced for 2 columns, 3
                // rows, offset 0 to 1: slots 0 to 3 take slots 2 to 5, then icon 6 goes to slot 4;
                // slot 5 keeps its old icon, which paint's break leaves undrawn.
                if (initialScrollOffset != scrollOffset) {
                    scrollOffset--;
                    int rowIndex = rows;
                    for (int cellDst = visibleCellCount - rowIndex * columns;
                         rowIndex >= 2 && visibleCellCount > 2 && cellImages.length > cellDst + columns;
                         cellDst++) {
                        cellImages[cellDst] = cellImages[cellDst + columns];
                        if (cellDst == visibleCellCount - (rowIndex - 1) * columns) {
                            rowIndex--;
                            cellDst = visibleCellCount - rowIndex * columns;
                        }
                    }
                    // cols is the item count of the row scrolled into view: 7 % columns for a
                    // partial final row, columns otherwise.
                    int cols = 1;
                    if (scrollOffset + cursorRow == totalRows && itemCount % columns != 0) {
                        cols = itemCount % columns;
                    } else {
                        cols = columns;
                    }
                    int iconSrc = (scrollOffset + cursorRow) * columns + 1;
                    int cellDst = visibleCellCount - columns;
                    // The itemCount bound also stops the copy at the seventh icon.
                    while (iconSrc < cols + (scrollOffset + cursorRow) * columns + 1 && iconSrc <= itemCount) {
                        cellImages[cellDst] = iconImages[iconSrc - 1];
                        iconSrc++;
                        cellDst++;
                    }
                    scrollOffset++;
                }
                break;

            // -2 moves down, or scrolls when on the bottom visible row with rows still below. If
            // the row entered is the partial last row and the cursor's column is past its items,
            // the cursor moves to column 1: with 2 columns, 3 rows and offset 0, column 2 on row 3
            // becomes column 1 at offset 1, item 7.
            case -2:
                if (cursorRow == rows && scrollOffset < totalRows - rows) {
                    if (scrollOffset == totalRows - rows - 1 && cursorColumn > itemCount % columns && itemCount % columns != 0) {
                        cursorRow = rows;
                        cursorColumn = 1;
                        scrollOffset++;
                    } else if (scrollOffset < totalRows - rows) {
                        scrollOffset++;
                    }
                } else if (cursorRow < rows) {
                    // Within the window, moving down into the partial last row from a column
                    // beyond its items lands on column 1 of that row instead. With 4 columns, 2
                    // rows and no scrolling, column 4 on row 1 goes to row 2 column 1, item 5,
                    // since 4 > 7 % 4 = 3.
                    if ((scrollOffset != totalRows - rows && totalRows > rows)
                            || cursorRow != rows - 1 || cursorColumn <= itemCount % columns || itemCount % columns == 0) {
                        if (scrollOffset < totalRows - rows && cursorRow == rows) {
                            scrollOffset++;
                        } else {
                            cursorRow++;
                        }
                    } else {
                        cursorRow = rows;
                        cursorColumn = 1;
                    }
                }

                // Same scroll-down refill as for -4.
                if (initialScrollOffset != scrollOffset) {
                    scrollOffset--;
                    int rowIndex = rows;
                    for (int cellDst = visibleCellCount - rowIndex * columns;
                         rowIndex >= 2 && visibleCellCount > 2 && cellImages.length > cellDst + columns;
                         cellDst++) {
                        cellImages[cellDst] = cellImages[cellDst + columns];
                        if (cellDst == visibleCellCount - (rowIndex - 1) * columns) {
                            rowIndex--;
                            cellDst = visibleCellCount - rowIndex * columns;
                        }
                    }
                    int cols = 1;
                    if (scrollOffset + cursorRow == totalRows && itemCount % columns != 0) {
                        cols = itemCount % columns;
                    } else {
                        cols = columns;
                    }
                    int iconSrc = (scrollOffset + cursorRow) * columns + 1;
                    int cellDst = visibleCellCount - columns;
                    while (iconSrc < cols + (scrollOffset + cursorRow) * columns + 1 && iconSrc <= itemCount) {
                        cellImages[cellDst] = iconImages[iconSrc - 1];
                        iconSrc++;
                        cellDst++;
                    }
                    scrollOffset++;
                }
                break;

            // -6 and -5 open the screen for selectedItem, passing this canvas where the target is
            // given a screen to return to; the cursor is unchanged, so no repaint follows.
            case -6:
            case -5:
                switch (selectedItem) {
                    case 1:
                        midlet.category.enter(this, (short) 0);
                        midlet.setCurrent(midlet.category);
                        break;
                    case 2:
                        // Opens the reader with arguments 1, pageCount, 1 and sectionCount from
                        // ScreenConfig.
                        midlet.review.openPageRange(
                                (short) 1,
                                ScreenConfig.pageCount,
                                (short) 1,
                                ScreenConfig.sectionCount,
                                this);
                        midlet.setCurrent(midlet.review);
                        break;
                    case 3:
                        // A new entry canvas is built on each selection, given the range 1 to
                        // pageCount and this canvas to return to.
                        TextEntryCanvas entryCanvas = new TextEntryCanvas(midlet);
                        entryCanvas.setReturn(this,
                                (short) 1,
                                ScreenConfig.pageCount);
                        midlet.setCurrent(entryCanvas);
                        break;
                    case 4:
                        midlet.review.openWithPageDialog(
                                ScreenConfig.pageCount,
                                (short) 1,
                                ScreenConfig.sectionCount,
                                this);
                        midlet.setCurrent(midlet.review);
                        break;
                    case 5:
                        // Items 5 and 6 each build a fresh PageView with modes 7 and 5; item 6
                        // opens it with arguments 1, 7, 1 and ScreenConfig.infoPath.
                        PageView pageView = new PageView(midlet, this, (byte) 7);
                        pageView.open(0, 0, 0, "");
                        midlet.setCurrent(pageView);
                        break;
                    case 6:
                        PageView dataView = new PageView(midlet, this, (byte) 5);
                        dataView.open(1, 7, 1, ScreenConfig.infoPath);
                        midlet.setCurrent(dataView);
                        break;
                    case 7:
                        MenuCanvas menuCanvas = new MenuCanvas(midlet);
                        midlet.setCurrent(menuCanvas);
                        break;
                }
                break;

            // -7 exits through the midlet.
            case -7:
                midlet.finalExit();
                break;

            default:
                break;
        }
        // selectedItem is the 1-based index of the item under the cursor. With 2 columns, cursorRow
        // 2, scrollOffset 1 and cursorColumn 1 it is (2-1+1)*2+1 = 5. A repaint happens only when
        // it changes; the cast is safe because it never exceeds 7.
        selectedItem = (byte) ((cursorRow - 1 + scrollOffset) * columns + cursorColumn);
        if (selectedItem != initialSelectedItem) {
            repaint();
        }
    }

    protected final void keyReleased(int keyCode) {

    }

    /**
     * Only the four navigation codes auto-repeat; holding select or exit does not fire them again.
     */
    protected final void keyRepeated(int keyCode) {
        switch (keyCode) {
            case -4:
            case -3:
            case -2:
            case -1:
                keyPressed(keyCode);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to midlet.pointerManager, which loadResources creates only when
     * ScreenConfig.pointerEvents is set.
     */
    protected final void pointerPressed(int x, int y) {
        midlet.pointerManager.press(x, y);
    }

    /**
     * Taps become the same key codes as the keypad, so selection and exit run through keyPressed:
     * action 31 maps to -6, 32 to -5 and 33 to -7; other actions are ignored.
     */
    protected final void pointerReleased(int x, int y) {
        midlet.pointerManager.release(x, y);

        switch (midlet.pointerManager.getAction()) {
            case 31:
                keyPressed(-6);
                break;
            case 32:
                keyPressed(-5);
                break;
            case 33:
                keyPressed(-7);
                break;
        }
    }

    /**
     * Drags reported as actions 21 to 24 are replayed as the down, right, up and left key codes,
     * so each drag event moves the cursor at most one step.
     */
    protected final void pointerDragged(int x, int y) {
        midlet.pointerManager.drag(x, y);
        switch (midlet.pointerManager.getAction()) {
            case 21:
                keyPressed(-2);
                break;
            case 22:
                keyPressed(-4);
                break;
            case 23:
                keyPressed(-1);
                break;
            case 24:
                keyPressed(-3);
                break;
        }
        // Same formula as at the end of keyPressed; no repaint is requested here, so the screen
        // relies on keyPressed's repaint.
        selectedItem = (byte) ((cursorRow - 1 + scrollOffset) * columns + cursorColumn);
    }
}
