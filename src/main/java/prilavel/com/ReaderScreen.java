/*
 * Shows text records from midlet.dataReader one page at a time on a full-screen canvas, laid out
 * by the midlet's shared NormalFont and scrollbar, with an options menu, a page-number dialog,
 * sharing and export. One of openPageRange, openChapters or openWithPageDialog sets the page range
 * and splashShowing. The next paint then starts the loading animation and a ReaderInitializer
 * thread, whose finishLoading runs updateLayout, loadPage and redraw in that order. redraw
 * composes the whole page into backBuffer, rotating it in landscape, and paint copies that image
 * and overlays the menu and dialog. Key presses and pointer gestures both end in keyPressed, which
 * routes them to the menu, the open dialog or page navigation, and in chapter mode paging is
 * delegated to the calling TextEntryCanvas.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ReaderScreen extends Canvas {

    private Manasek midlet;

    /**
     * While true, paint shows only the loading animation and keyPressed ignores every key; the
     * open methods set it and finishLoading clears it.
     */
    private boolean splashShowing;
    /**
     * Makes initMargins compute the margins once; openPageDialog sets it again so the next open
     * recomputes them.
     */
    private boolean needsLayout;
    /**
     * While true, keyPressed drives the option list, and redraw draws the soft keys in their menu
     * variant.
     */
    private boolean menuOpen;
    /**
     * Set by the first splash paint so that later paints during loading only draw a frame and no
     * second loader thread is started.
     */
    private boolean loadingInProgress;
    /**
     * The midlet's shared layout object; it holds the current page text, its marks and the scroll
     * position.
     */
    private NormalFont textLayout;
    private ListPanel optionMenu;
    private boolean hidden;
    /**
     * Holds the fully composed page; redraw rebuilds it and paint only copies it to the screen.
     */
    private Image backBuffer;
    /**
     * Screen shown on leaving; in chapter mode it is cast to TextEntryCanvas, so openChapters
     * needs one.
     */
    private Canvas returnScreen;
    private boolean keypadShown;
    /**
     * Set when a drag has already fired a scroll or page action, so the following release does not
     * also fire a tap action.
     */
    private boolean dragging;
    private boolean dialogOpen;
    /**
     * 0 when no dialog is open, 1 for a message dialog, 2 for the page-number input.
     */
    private byte dialogType;
    private int dialogHeight;
    private int dialogWidth;
    private ModalDialog popup;
    private BlinkScreen numberInput;
    /**
     * Top-left corner of the keypad icon, computed in openDialog and used by paint and the pointer
     * hit test.
     */
    private short iconX;
    private short iconY;
    /**
     * Export text built by startExport and read through the static getPendingText accessor.
     */
    private String pendingText;
    private short maxPage;
    private short minPage;
    /**
     * Record number passed to dataReader.getRecord; outside chapter mode paging keeps it within
     * minPage to maxPage.
     */
    private short currentPage;
    private int topMargin;
    private int bottomMargin;
    /**
     * Height available to text lines before rotation; set by updateLayout and needed by loadPage.
     */
    private int viewHeight;
    private int lineWidth;
    private int contentAreaHeight;
    private int originX;
    private int originY;
    /**
     * Set only by openWithPageDialog; makes cancel in the page dialog return to returnScreen and
     * selects header variant 3.
     */
    private boolean backToCaller;
    /**
     * Chapter mode: paging goes through the TextEntryCanvas, chapter strings are marked, and the
     * page-jump menu entry is dropped.
     */
    private boolean hasChapters;
    /**
     * Byte patterns that loadPage searches for and marks in every loaded page.
     */
    private byte[][] chapterData;
    private int savedPosition;

    /**
     * Shares the midlet's font and option list rather than creating its own, and prepares a
     * one-field number input for the page dialog.
     */
    public ReaderScreen(Manasek midlet) {
        splashShowing = true;
        needsLayout = true;
        menuOpen = false;
        loadingInProgress = false;
        hidden = false;
        backBuffer = null;
        keypadShown = false;
        dragging = false;
        dialogOpen = false;
        topMargin = 0;
        bottomMargin = 0;

        setFullScreenMode(true);
        this.midlet = midlet;
        textLayout = this.midlet.nFont;
        optionMenu = this.midlet.selectOption;
        numberInput = new BlinkScreen(this.midlet);
        numberInput.setOwner(this);
        numberInput.setFieldCount(1);
    }

    /**
     * The first paint after an open only starts loading and returns; until finishLoading clears
     * splashShowing, each later paint just draws the loading frame.
     */
    public final void paint(Graphics g) {
        if (splashShowing) {
            if (loadingInProgress) {
                midlet.loading.drawFrame(g);
                return;
            }
            loadingInProgress = true;
            midlet.loading.setCanvas(this);
            midlet.loading.start();
            new Thread(new ReaderInitializer(this)).start();
            return;
        }

        if (optionMenu.isAtEnd()) {
            optionMenu.paintTitle(g);
            return;
        }

        // Everything but the overlays comes from the buffer that redraw prepared, so state changes
        // need redraw before repaint.
        g.drawImage(backBuffer, 0, 0, 0);

        if (menuOpen) {
            optionMenu.paintList(g);
        }

        if (dialogOpen) {
            popup.paint(g);
            if (dialogType == 2) {
                numberInput.paint(g);
                // On touch devices the keypad icon is drawn, and the virtual keypad as well once
                // tapped open.
                if (ScreenConfig.pointerEvents) {
                    g.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);
                    if (keypadShown) {
                        midlet.virtualKeypad.draw(g);
                    }
                }
            }
        }
    }

    /**
     * Only resets this screen's dialog state; callers close the popup itself first.
     */
    public final void closeDialog() {
        dialogOpen = false;
        popup = null;
        dialogType = 0;
    }

    /**
     * A first byte other than -8 is taken as a digit and turned into its key code, so 5 becomes
     * KEY_NUM0 + 5, which is KEY_NUM5; -8 is passed on as it is.
     */
    public final void handleCommand(byte[] commandData) {
        byte cmd = commandData[0];
        if (commandData[0] != -8) {
            keyPressed(cmd + Canvas.KEY_NUM0);
        } else {
            keyPressed(cmd);
        }
    }

    /**
     * A new ModalDialog is made for each call; type 1 shows the message with confirm handling, and
     * type 2 adds the page-number input.
     */
    private void openDialog(byte type, byte[] message) {
        popup = new ModalDialog(midlet);
        dialogOpen = true;
        dialogType = type;

        switch (type) {
            case 1:
                popup.show(this, (byte) 8, message, (byte) 2, (byte) 1, 0);
                break;

            case 2:
                // The input is sized for the digit count of ScreenConfig.lastPage plus two. For
                // example, lastPage 604 has 3 digits, giving the placeholder "88888".
                int digits = Integer.toString(ScreenConfig.lastPage).length();
                String placeholder = "";
                int digitCount = digits + 2;
                for (int i = 0; i < digitCount; i++) {
                    placeholder = new StringBuffer().append(placeholder).append("8").toString();
                }

                // The input is 21 high and as wide as the placeholder plus 10 pixels, with room
                // for the keypad icon added on touch devices.
                dialogHeight = 21;
                dialogWidth = NumberRenderer.textWidth(placeholder) + 10;

                if (ScreenConfig.pointerEvents) {
                    dialogWidth += ScreenConfig.keypadIcon.getWidth();
                }

                // The icon sits 5 pixels right of the centre line and dialogHeight + 10 below
                // mid-screen; on a 320-high screen iconY is 21 + 160 + 10 = 191.
                iconX = (short) (ScreenConfig.screenWidth / 2 + 5);
                iconY = (short) (dialogHeight + ScreenConfig.screenHeight / 2 + 10);

                // A compact layout uses a 170-wide box; otherwise the screen width less both side
                // margins, for example 240 - 2 * 10 = 220.
                short dialogBoxWidth = ScreenConfig.compactLayout ? 170 : (short) (ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1));
                popup.setWidth(dialogBoxWidth);
                popup.setHeight(dialogHeight);
                popup.show(this, (byte) 8, message, (byte) 0, (byte) 3, 0);

                // The input is centred horizontally and placed 5 pixels above the icon's top, so
                // 186 in the example above.
                int inputX = (ScreenConfig.screenWidth - dialogWidth) / 2;
                int inputY = iconY - 5;
                // The input accepts at most as many digits as ScreenConfig.lastPage has.
                numberInput.setField(1, inputX, inputY, dialogWidth, dialogHeight, digits, 1);
                numberInput.startBlink();
                break;
        }
    }

    /**
     * Input goes to the first active layer only: nothing while loading, then the menu, then an
     * open dialog, and only then shortcuts and navigation.
     */
    protected final void keyPressed(int key) {
        if (splashShowing) {
            return;
        }

        if (menuOpen) {
            if (key == -1) {
                optionMenu.movePrevious();
                repaint();
                return;
            }
            if (key == -2) {
                optionMenu.moveNext();
                repaint();
                return;
            }
            // -5 or -6 runs the highlighted entry, while any key other than -1 and -2 closes the
            // menu without acting.
            if (key == -5 || key == -6) {
                int selection = optionMenu.getCursor();
                optionMenu.cancelScroll();
                optionMenu.reset();
                menuOpen = false;
                // The buffer is redrawn with the menu closed before the chosen action, which may
                // redraw again itself.
                redraw();

                // The chapter-mode list lacks the first entry, so the cursor is shifted to match
                // the full list; cursor 0 there becomes case 1 and reloads the page.
                if (hasChapters) {
                    selection++;
                }

                switch (selection) {
                    case 0:
                        openPageDialog();
                        break;
                    case 1:
                        reloadPage();
                        break;
                    case 2:
                        toggleOrientation();
                        break;
                    case 3:
                        openShareScreen();
                        break;
                    case 4:
                        startExport();
                        break;
                }
            } else {
                menuOpen = false;
                redraw();
                repaint();
            }
            return;
        }

        if (dialogOpen) {
            switch (dialogType) {
                // A message dialog reacts only to -5 and -6, which close it; other keys are
                // ignored.
                case 1:
                    switch (key) {
                        case -6:
                        case -5:
                            popup.close();
                            closeDialog();
                            break;
                    }
                    break;

                case 2:
                    switch (key) {
                        // Cancel clears the input. If the dialog was opened through openWithPageDialog(),
                        // control also goes back to the calling screen.
                        case -7:
                            numberInput.stopBlink();
                            int activeIndex = numberInput.getIndex();
                            numberInput.setValue("", activeIndex);
                            popup.close();
                            closeDialog();
                            if (backToCaller) {
                                midlet.setCurrent(returnScreen);
                            }
                            break;

                        case -6:
                        case -5:
                            String inputValue = numberInput.valueAt(numberInput.getIndex());
                            numberInput.setValue("", numberInput.getIndex());
                            // Confirming an empty input leaves the dialog open.
                            if (inputValue.length() > 0) {
                                // Worked values: 100 is below 227 and becomes record 104, 300 is
                                // below 572 and becomes 305, and 600 passes both limits and takes
                                // the last delta, giving 606.
                                short targetPage = (short) Integer.parseInt(inputValue);
                                // The entered page is shifted by an offset that depends on its range
                                short[] ranges = {227, 572};
                                short[] pageDeltas = {4, 5, 6};
                                short delta = pageDeltas[pageDeltas.length - 1];
                                for (short i = 0; i < ranges.length; i++) {
                                    if (targetPage < ranges[i]) {
                                        delta = pageDeltas[i];
                                        break;
                                    }
                                }
                                currentPage = (short) (targetPage + delta);
                                // The page is loaded and the buffer redrawn before the popup
                                // closes, so the next paint shows the new page.
                                loadPage();
                                redraw();
                                numberInput.stopBlink();
                                popup.close();
                                closeDialog();
                                return;
                            }
                            break;

                        default:
                            // Each keystroke is checked at once. A value above ScreenConfig.lastPage
                            // is replaced by that limit, and a value of 0 is cleared. For example,
                            // with lastPage 604, typing 7-0-0 leaves "604".
                            numberInput.handleKey(key);
                            int idx = numberInput.getIndex();
                            String val = numberInput.valueAt(idx);
                            if (val.length() >= 1) {
                                int numVal = Integer.parseInt(val);
                                switch (idx) {
                                    case 0:
                                        short maxAllowed = ScreenConfig.lastPage;
                                        if (numVal > maxAllowed) {
                                            numberInput.setValue(Integer.toString(maxAllowed), idx);
                                        } else if (numVal == 0) {
                                            numberInput.setValue("", idx);
                                        }
                                }
                            }
                            repaint();
                            break;
                    }
                    break;
            }
            return;
        }

        // Shortcuts mirror the menu: # toggles orientation, * reloads, 6 opens the page jump
        // outside chapter mode, 8 shares and 9 exports. These key codes are positive, so the
        // switch below, on negative codes, does nothing for them.
        if (key >= Canvas.KEY_POUND && key <= Canvas.KEY_NUM9) {
            menuOpen = false;
            switch (key) {
                case Canvas.KEY_POUND:
                    toggleOrientation();
                    break;
                case Canvas.KEY_STAR:
                    reloadPage();
                    break;
                case Canvas.KEY_NUM6:
                    if (!hasChapters) {
                        openPageDialog();
                    }
                    break;
                case Canvas.KEY_NUM8:
                    openShareScreen();
                    break;
                case Canvas.KEY_NUM9:
                    startExport();
                    break;
            }
        }

        switch (key) {
            // Leaves the reader for returnScreen; in chapter mode the TextEntryCanvas has
            // clearSkipPaint called first.
            case -7:
                if (!menuOpen) {
                    optionMenu.cancelScroll();
                    if (hasChapters) {
                        ((TextEntryCanvas) returnScreen).clearSkipPaint();
                    }
                    midlet.setCurrent(returnScreen);
                } else {
                    menuOpen = false;
                    repaint();
                }
                break;

            // Opens the menu; redraw switches the soft keys to their menu variant.
            case -6:
            case -5:
                if (!menuOpen) {
                    menuOpen = true;
                    redraw();
                    repaint();
                }
                break;

            // The text is rotated in landscape, so the direction keys swap roles: in portrait -1
            // and -2 scroll while -3 and -4 change page, and in landscape -3 and -4 scroll while
            // -1 and -2 change page.
            case -4:
                if (ScreenConfig.landscape) {
                    scrollUp();
                } else {
                    nextPage();
                }
                break;

            case -3:
                if (ScreenConfig.landscape) {
                    scrollDown();
                } else {
                    previousPage();
                }
                break;

            case -2:
                if (ScreenConfig.landscape) {
                    nextPage();
                } else {
                    scrollDown();
                }
                break;

            case -1:
                if (ScreenConfig.landscape) {
                    previousPage();
                } else {
                    scrollUp();
                }
                break;
        }
    }

    /**
     * Setting needsLayout makes the next open recompute the margins in initMargins.
     */
    private void openPageDialog() {
        needsLayout = true;
        // The fixed encoded prefix is followed by the bytes of ScreenConfig.lastPage, giving the
        // prompt text.
        byte[] promptPrefix = {2, 13, 26, -33, 2, 113, -33, 21, 66, 1, 19, 113, -51, -51, -51, -32, 5, 88, 11, 0, 10, -33, 102,
                109, -48, -33};

        // The encoded digits of ScreenConfig.lastPage follow the prefix bytes in one array.
        byte[] pageNumber = ByteUtils.numberToBytes(ScreenConfig.lastPage);
        byte[] combined = new byte[promptPrefix.length + pageNumber.length];
        System.arraycopy(promptPrefix, 0, combined, 0, promptPrefix.length);
        System.arraycopy(pageNumber, 0, combined, promptPrefix.length, pageNumber.length);

        // Type 2 opens the page-number input with this prompt.
        openDialog((byte) 2, combined);
    }

    /**
     * The on-screen copy uses "\n" line breaks. The exported copy (forDisplay false) uses
     * "\r\n".
     */
    private String buildShareText(String content, boolean forDisplay) {
        byte[] prefixBytes = {21, 25, 1, 15, 101, -33, 8, 1, 21, 86, -33, 54, 46, -33, 34, 32, 41, -33, 0, 19, 110, 113, -33, 0,
                19, 88, 17, 22, 31, -33, 21, 103, 1, 12, 20, -33, 68, 33, 13, 0, 61, 30, -48};
        // The prefix bytes go through byteUtils.decode, like the page records.
        String prefix = midlet.byteUtils.decode(prefixBytes, true);

        if (forDisplay) {
            return new StringBuffer().append(prefix).append("\n\n").append(content).append("\n\n").append("http://www.publisher.example").toString();
        }
        return new StringBuffer().append(prefix).append("\r\n\r\n").append(content).append("\r\n\r\n").append("http://www.publisher.example").toString();
    }

    /**
     * Reads and decodes the current record again, so the shared text is the whole page whatever
     * the scroll position, and shows it on a MainCanvas that returns here.
     */
    private void openShareScreen() {
        byte[] pageData = midlet.dataReader.getRecord(currentPage);
        String pageText = midlet.byteUtils.decode(pageData, true);
        String shareText = buildShareText(pageText, true);

        MainCanvas shareCanvas = new MainCanvas(midlet);
        shareCanvas.setContent(shareText, this);
        midlet.setCurrent(shareCanvas);
    }

    /**
     * The text must be stored in pendingText before the thread starts, since the ExportRunnable
     * started next gets it from this screen.
     */
    private void startExport() {
        byte[] pageData = midlet.dataReader.getRecord(currentPage);
        String pageText = midlet.byteUtils.decode(pageData, true);
        pendingText = buildShareText(pageText, false);
        new Thread(new ExportRunnable(this)).start();
    }

    /**
     * The reading position is saved before toggleMode and loadPage, which resets the scroll
     * position, and is restored afterwards with the scrollbar moved to match.
     */
    private void reloadPage() {
        int position = textLayout.getPosition();
        textLayout.toggleMode();
        loadPage();
        midlet.byteUtils.restorePosition(position);
        midlet.scrollbar.scrollTo(textLayout.scrollPosition);
        redraw();
        repaint();
    }

    /**
     * Needs viewHeight and lineWidth from updateLayout(), so finishLoading() calls
     * updateLayout() first.
     */
    private void loadPage() {
        // Scroll position is reset to -1 before new text is set, so nothing from the previous page
        // carries over.
        textLayout.setScrollPosition(-1);
        textLayout.setLineWidth(lineWidth);
        textLayout.setViewHeight(viewHeight);

        byte[] pageData = midlet.dataReader.getRecord(currentPage);
        textLayout.setText(pageData, 0, pageData.length);

        if (hasChapters) {
            byte[] loadedText = textLayout.getText();
            PatternMatcher patternMatcher = new PatternMatcher();
            patternMatcher.setText(loadedText, 0, loadedText.length);

            // Each pattern is searched on its own over the whole page, and every match gets a mark
            // with its offset, a value from byteUtils.textWidth of the pattern, and the pattern
            // length.
            for (int i = 0; i < chapterData.length; i++) {
                patternMatcher.setPattern(chapterData[i]);
                patternMatcher.reset();
                short markIndex = midlet.byteUtils.textWidth(chapterData[i], 0, chapterData[i].length);
                int matchPos;
                while ((matchPos = patternMatcher.find()) != -1) {
                    textLayout.addMark(matchPos, markIndex, chapterData[i].length);
                }
            }

            // layout runs after every mark is added, and its position becomes savedPosition and is
            // handed to byteUtils.restorePosition.
            textLayout.layout();
            savedPosition = textLayout.getPosition();
            midlet.byteUtils.restorePosition(savedPosition);
        } else {
            textLayout.clearText();
            midlet.byteUtils.restorePosition(0);
        }

        // Lines per page is the integer quotient, for example viewHeight 260 with lineHeight 18
        // gives 14.
        textLayout.setLinesPerPage((byte) (viewHeight / textLayout.lineHeight));
        midlet.scrollbar.scrollTo(textLayout.scrollPosition);
        updateScrollbar();
    }

    /**
     * Both orientations give the bar width 4, colour 10671871 and the layout's line counts; only
     * the placement differs.
     */
    private void updateScrollbar() {
        if (ScreenConfig.landscape) {
            midlet.scrollbar.setBarColor(10671871);
            midlet.scrollbar.hideBorder(false);
            // In landscape the coordinates refer to the unrotated buffer, which redraw turns 90
            // degrees after the bar is painted.
            midlet.scrollbar.setLocation(0, ScreenConfig.sideMargin);
            midlet.scrollbar.setSize(4, ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1));
            midlet.scrollbar.setContent(textLayout.totalLines, textLayout.visibleLines, textLayout.lineHeight);
            midlet.scrollbar.scrollTo(textLayout.scrollPosition);
            return;
        }

        midlet.scrollbar.setBarColor(10671871);
        midlet.scrollbar.hideBorder(false);
        // In portrait the bar is centred in the left margin below the top bar: sideMargin 10 gives
        // x = (10 - 4) / 2 = 3.
        midlet.scrollbar.setLocation((ScreenConfig.sideMargin - 4) / 2, ScreenConfig.topBarHeight);
        midlet.scrollbar.setSize(4, contentAreaHeight);
        midlet.scrollbar.setContent(textLayout.totalLines, textLayout.visibleLines, textLayout.lineHeight);
        midlet.scrollbar.scrollTo(textLayout.scrollPosition);
    }

    /**
     * ScreenConfig.landscape is a static flag, so the new orientation stays set after this screen
     * is left.
     */
    private void toggleOrientation() {
        int position = textLayout.getPosition();
        ScreenConfig.landscape = !ScreenConfig.landscape;
        // updateLayout must run before loadPage so the page is laid out with the new width and
        // height.
        updateLayout();
        loadPage();
        midlet.byteUtils.restorePosition(position);
        midlet.scrollbar.scrollTo(textLayout.scrollPosition);
        redraw();
        repaint();
    }

    /**
     * In both modes lineWidth holds the horizontal line length and viewHeight the vertical
     * extent. In landscape the buffer is created with swapped dimensions because it is rotated
     * afterwards.
     */
    private void updateLayout() {
        if (ScreenConfig.landscape) {
            // With screenHeight 320 and both bars 30, contentAreaHeight is 260, so landscape gives
            // lineWidth 260 + 30 - 9 = 281 and, at width 240 with margins 10, viewHeight 220.
            lineWidth = contentAreaHeight + topMargin - 4 - 5;
            viewHeight = ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1);
        } else {
            // Portrait with the same numbers gives lineWidth 240 - 20 - 4 = 216 and viewHeight
            // 260.
            lineWidth = ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1) - 4;
            viewHeight = contentAreaHeight;
        }
        backBuffer = null;
        if (ScreenConfig.landscape) {
            backBuffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        } else {
            backBuffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        }
    }

    /**
     * verticalOffset is half the gap between line height and glyph height, for example (18 - 12) /
     * 2 = 3, and the text origin is raised by it.
     */
    private void redraw() {
        int verticalOffset = 0;
        if (!textLayout.isEmpty()) {
            verticalOffset = (textLayout.lineHeights[ScreenConfig.fontIndex] - textLayout.textHeights[ScreenConfig.fontIndex]) / 2;
        }

        if (ScreenConfig.landscape) {
            // The previous landscape redraw replaced backBuffer with its rotated copy, whose sides
            // are swapped, so an unrotated buffer is created again.
            backBuffer = Image.createImage(ScreenConfig.screenHeight, ScreenConfig.screenWidth);
        }

        Graphics g = backBuffer.getGraphics();
        midlet.mainMenu.drawBackground(g, ScreenConfig.landscape);

        if (ScreenConfig.landscape) {
            // Landscape text starts 5 pixels in and sideMargin down in the unrotated buffer;
            // portrait text starts at the side margin and below the top bar.
            originX = 5;
            originY = ScreenConfig.sideMargin - verticalOffset;
            textLayout.setOrigin(originX, originY);
        } else {
            originX = ScreenConfig.sideMargin;
            originY = topMargin - verticalOffset;
            textLayout.setOrigin(originX, originY);
        }

        midlet.scrollbar.paint(g);
        textLayout.draw(g);
        // finishDraw runs under a clip from originY down to above the bottom bar, and the clip is
        // reset afterwards so the header and soft keys drawn later are not cut.
        g.clipRect(0, originY, backBuffer.getWidth(), backBuffer.getHeight() - bottomMargin - verticalOffset);
        textLayout.finishDraw();
        g.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());

        if (ScreenConfig.landscape) {
            // Rotation happens before the header, soft keys and page label are drawn, so those
            // stay upright; landscape draws no header.
            backBuffer = ByteUtils.rotate(backBuffer, Sprite.TRANS_ROT90);
        }

        Graphics bufferGraphics = backBuffer.getGraphics();
        if (!ScreenConfig.landscape) {
            if (backToCaller) {
                midlet.mainMenu.drawHeader(bufferGraphics, (byte) 3);
            } else {
                midlet.mainMenu.drawHeader(bufferGraphics, (byte) 1);
            }
        }

        // Soft key variant 5 is used while the menu is open, variant 4 otherwise.
        if (menuOpen) {
            midlet.mainMenu.drawSoftKeys(bufferGraphics, (byte) 5, (byte) 0, (byte) 3);
        } else {
            midlet.mainMenu.drawSoftKeys(bufferGraphics, (byte) 4, (byte) 0, (byte) 3);
        }

        // A label appears only when the range holds more than one page; minPage 1, maxPage 10 and
        // currentPage 4 give "4/10", and in chapter mode the numerator is the TextEntryCanvas
        // selection plus one.
        if (minPage != maxPage) {
            String pageLabel;
            if (hasChapters) {
                pageLabel = new StringBuffer().append(((TextEntryCanvas) returnScreen).getSelection() + 1).append("/").append(maxPage - minPage + 1).toString();
            } else {
                pageLabel = new StringBuffer().append(currentPage - minPage + 1).append("/").append(maxPage - minPage + 1).toString();
            }

            int pageLabelX = (ScreenConfig.screenWidth - NumberRenderer.textWidth(pageLabel)) / 2;
            // An 11-high label is centred in the bottom bar: screenHeight 320 with bottomBarHeight
            // 31 gives y = 320 - 10 - 11 = 299.
            int pageLabelY = ScreenConfig.screenHeight - (ScreenConfig.bottomBarHeight - 11) / 2 - 11;
            midlet.numFont.drawText(bufferGraphics, pageLabel, pageLabelX, pageLabelY, (byte) 1, (byte) 0);
        }
    }

    /**
     * In chapter mode the TextEntryCanvas chooses the page and the step always counts as a change;
     * otherwise it stops at minPage and nothing is reloaded.
     */
    private boolean previousPage() {
        boolean changed = false;
        if (hasChapters) {
            currentPage = ((TextEntryCanvas) returnScreen).stepSelection(false);
            changed = true;
        } else if (currentPage > minPage) {
            currentPage--;
            changed = true;
        }

        if (changed) {
            loadPage();
            redraw();
            repaint();
        }
        return changed;
    }

    /**
     * Same as previousPage, but the plain range stops at maxPage.
     */
    private boolean nextPage() {
        boolean changed = false;
        if (hasChapters) {
            currentPage = ((TextEntryCanvas) returnScreen).stepSelection(true);
            changed = true;
        } else if (currentPage < maxPage) {
            currentPage++;
            changed = true;
        }

        if (changed) {
            loadPage();
            redraw();
            repaint();
        }
        return changed;
    }

    /**
     * Does nothing at the top; otherwise the layout and the scrollbar move one line together so
     * they stay in step.
     */
    private void scrollUp() {
        if (textLayout.scrollPosition != 0) {
            textLayout.lineUp();
            midlet.scrollbar.scrollUp();
            redraw();
            repaint();
        }
    }

    /**
     * Stops once the layout reports atEnd, moving layout and scrollbar together as in scrollUp.
     */
    private void scrollDown() {
        if (!textLayout.atEnd) {
            textLayout.lineDown();
            midlet.scrollbar.scrollDown();
            redraw();
            repaint();
        }
    }

    /**
     * A held key repeats its action, so scrolling and paging continue while the key is down.
     */
    protected final void keyRepeated(int key) {
        keyPressed(key);
    }

    protected final void pointerPressed(int x, int y) {
        midlet.pointerManager.press(x, y);
        if (keypadShown) {
            midlet.virtualKeypad.press(x, y);
        }
        // Strict bounds test on the keypad icon; a tap inside toggles the virtual keypad.
        if (x > iconX && y > iconY && x < iconX + ScreenConfig.keypadIcon.getWidth() && y < iconY + ScreenConfig.keypadIcon.getHeight()) {
            keypadShown = !keypadShown;
            repaint();
        }
    }

    protected final void pointerReleased(int x, int y) {
        midlet.pointerManager.release(x, y);
        // A release that ends a drag which already fired an action only clears the flag, which
        // also skips the keypad release.
        if (dragging) {
            dragging = false;
            return;
        }
        // Tap actions 31, 32 and 33 are replayed as key codes -6, -5 and -7.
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
        if (keypadShown) {
            midlet.virtualKeypad.release(x, y);
        }
    }

    protected final void pointerDragged(int x, int y) {
        midlet.pointerManager.drag(x, y);
        // Drag gestures 21 to 24 become key codes -2, -4, -1 and -3, and dragging is set so the
        // release adds no tap action.
        switch (midlet.pointerManager.getAction()) {
            case 21:
                dragging = true;
                keyPressed(-2);
                break;
            case 22:
                dragging = true;
                keyPressed(-4);
                break;
            case 23:
                dragging = true;
                keyPressed(-1);
                break;
            case 24:
                dragging = true;
                keyPressed(-3);
                break;
        }
    }

    /**
     * Margins come from the bar heights, so the text area is screenHeight minus both bars, for
     * example 320 - 30 - 30 = 260.
     */
    private void initMargins() {
        if (needsLayout) {
            topMargin = ScreenConfig.topBarHeight;
            bottomMargin = ScreenConfig.bottomBarHeight;
            contentAreaHeight = ScreenConfig.screenHeight - topMargin - bottomMargin;
            needsLayout = false;
        }
    }

    private void setupOptions() {
        byte[][] fullOptions = {{2, 13, 26, -33, 2, 113, -33, 21, 66, 1, 19, 113, -33, -57, -79, -58},
                {5, 92, 33, 33, 13, -33, 18, 27, 24, 41, -33, -57, -56, -58},
                {50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58},
                {0, 12, 15, 1, 108, -33, 3, 33, 1, 21, 101, -33, -57, -77, -58},
                {59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, -57, -76, -58}};

        // Holds the same entries as fullOptions without the first one, which matches the cursor
        // shift in keyPressed.
        byte[][] reducedOptions = {{5, 92, 33, 33, 13, -33, 18, 27, 24, 41, -33, -57, -56, -58},
                {50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58},
                {0, 12, 15, 1, 108, -33, 3, 33, 1, 21, 101, -33, -57, -77, -58},
                {59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, -57, -76, -58}};

        byte[][] activeOptions = hasChapters ? reducedOptions : fullOptions;

        // The menu is 160 high, centred on screen, with the same width rule as the page dialog.
        short menuWidth = ScreenConfig.compactLayout ? 170 : (short) (ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1));
        optionMenu.setFillColor(10471423);
        optionMenu.setStrokeColor(6331888);
        optionMenu.configure(this, (short) ((ScreenConfig.screenWidth - menuWidth) / 2), (short) ((ScreenConfig.screenHeight - 160) / 2), menuWidth, (short) 160, false, true);
        // The list is reset before its lines are replaced, so the cursor starts on the first
        // entry.
        optionMenu.reset();
        optionMenu.setTextLines(activeOptions);
    }

    /**
     * openPageRange clears backToCaller, so it must be set afterwards; the page dialog then opens
     * at once and cancelling it returns to returnTo.
     */
    public final void openWithPageDialog(short pageNumber, short additionalParam, String content, Canvas returnTo) {
        openPageRange((short) 0, pageNumber, (short) 1, content, returnTo);
        backToCaller = true;
        hasChapters = false;
        openPageDialog();
    }

    /**
     * Setting splashShowing makes the next paint reload asynchronously.
     */
    public final void openPageRange(short startPage, short endPage, short firstPage, String content, Canvas returnTo) {
        splashShowing = true;
        hasChapters = false;
        backToCaller = false;
        // startPage is the first record shown, while firstPage and endPage bound plain paging and
        // the page label.
        currentPage = startPage;
        maxPage = endPage;
        minPage = firstPage;
        returnScreen = returnTo;
        initMargins();
        setupOptions();
    }

    /**
     * The page label counts from minPage 1, and returnTo is later cast to TextEntryCanvas for
     * paging and the label.
     */
    public final void openChapters(short startPage, short endPage, short firstPage, byte[][] chapters, String title, Canvas returnTo) {
        hasChapters = true;
        backToCaller = false;
        splashShowing = true;
        returnScreen = returnTo;
        currentPage = startPage;
        maxPage = endPage;
        minPage = 1;
        chapterData = chapters;
        initMargins();
        setupOptions();
    }

    /**
     * Runs on the loader thread. The flags are cleared before repaint so the next paint shows the
     * page instead of the loading frame, and serviceRepaints asks for that paint to happen at
     * once.
     */
    static void finishLoading(ReaderScreen screen) {
        screen.updateLayout();
        screen.loadPage();
        screen.redraw();
        screen.midlet.loading.cancelPreview();
        screen.splashShowing = false;
        screen.loadingInProgress = false;
        screen.repaint();
        screen.serviceRepaints();
    }

    static String getPendingText(ReaderScreen screen) {
        return screen.pendingText;
    }

    static short getCurrentPage(ReaderScreen screen) {
        return screen.currentPage;
    }

    /**
     * Sets pendingText to null and returns null.
     */
    static String clearPendingText(ReaderScreen screen, String text) {
        screen.pendingText = null;
        return null;
    }

    /**
     * Opens a type 1 message dialog showing message.
     */
    static void openTextDialog(ReaderScreen screen, byte type, byte[] message) {
        screen.openDialog((byte) 1, message);
    }
}
