/*
 * Provides a full-screen text entry screen where the user types search text in three modes (Fa=2,
 * En=0, Num=1), by multi-tap on the digit keys or by an on-screen keypad. keyPressed routes each
 * key in order: to an open dialog, then to the options menu, then to plain editing. insertChar and
 * deleteChar keep typedText, its byte mirror typedBytes, the scroll start and the cursor x in
 * step. Drawing goes into an off-screen buffer that paint copies only when backgroundDirty is set,
 * and overlays such as the menu, the candidate row, the keypad and dialogs are drawn on top.
 * Package-level static helpers that take the canvas as an argument let other classes read and set
 * its fields. paint starts loading on first show, and the loading flag keeps input and drawing out
 * until initialize has built every field.
 */
package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

// Canvas for Persian/English/Numeric text entry with on-screen keypad
public final class TextEntryCanvas extends Canvas {

    /**
     * Low byte of each char of typedText plus one trailing 0 slot, rebuilt after every edit, so a
     * non-null array of length 1 means empty text.
     */
    private byte[] typedBytes = null;

    private byte keyType = 2;                // Fa=2, En=0, Num=1
    private int previousKeyType = -1;        // used to remember mode before switching to Num (-1 = not in Num)
    /**
     * Selects the Fa key table: 0 reads ScreenConfig.faKeyMap and 1 reads
     * ScreenConfig.faAltKeyMap; any other value leaves Fa lookups unset.
     */
    private byte currTableCode = ScreenConfig.defaultTable;  // default Persian table
    /**
     * Integer.MAX_VALUE means no multi-tap key is pending; otherwise it holds the key code whose
     * candidates are being cycled.
     */
    private int lastKey = Integer.MAX_VALUE; // last key pressed (for cycling chars)
    /**
     * Index into the key-map row of lastKey; it is the char committed by insertChar and the
     * highlighted one in drawCandidates.
     */
    private int currentKeyinMap = 0;         // current index in the char map
    /**
     * Set only in drawHeader on pointer devices; pointerPressed tests it as the top of the keypad
     * icon hit box.
     */
    private short keypadIconY;
    private Manasek midlet;
    private Image iconImage = null;
    private Image headerBar = null;

    private StringBuffer typedText;           // current text (max ~1024 chars)

    /**
     * Full-screen off-screen image; drawHeader, drawOptionArea and drawMainMenu draw into it and
     * set backgroundDirty, and paint copies it to the screen only while that flag is set.
     */
    private Image buffer = null;
    private Image cursorImage = null; //cursor in edit text field
    private boolean backgroundDirty = true;

    private Canvas returnCanvas; //the screen shown prior to text entry (return screen)
    /**
     * While true, every key goes to the menu branch of keyPressed, and paint draws the list with
     * soft keys on top of the buffer.
     */
    private boolean menuActive = false;

    private ListPanel selectOption; //selectable list
    private short selectedIndex; //highlighted index in selectOption
    private short firstRow;      //first visible row in selectOption

    private PatternMatcher matcher;

    private Overlay overlay;
    /**
     * Passed to review.openChapters when a suggestion is chosen; set from outside through
     * setWords.
     */
    private byte[][] words = null;
    /**
     * Each row is read through index 0, which stepSelection returns and which openChapters
     * receives as its first argument.
     */
    private short[][] suggestions = null;
    private short firstPage;
    private short lastPage;
    private byte wordsFlag;
    private byte suggestFlag;
    /**
     * Set to 2 on any menu choice that starts a search and lowered to 1 or 0 for the first words
     * option; other classes read it through getMatchMode.
     */
    private byte matchMode = -1;
    private TitleRenderer textFont;
    /**
     * x of the cursor; updateCursor moves it to the left edge of the shown text, or to headerWidth
     * - 3 when the text is empty.
     */
    private short typingX;
    private short typingY;
    private short headerWidth;

    private CharShaper charShaper;
    private int startIndex = 0;   //first char of the typed text that is shown
    private boolean loadingScreenVisible = false;
    /**
     * Set together with skipNextPaint when the review screen opens; the first paint after return
     * is skipped, and the next one rebuilds the menu and the buffer.
     */
    private boolean restoreAfterReview = false;
    private boolean skipNextPaint = false;

    private Font font;

    private int curPos = 0; // offset of insertion point in typedText
    /**
     * Char count of typedText as of the last updateCursor call; drawHeader passes it with
     * startIndex to the text renderer.
     */
    private int textLength = 0;

    private ModalDialog dialog;
    private boolean isDialogShowing = false, loading = true; //to do loading process
    /**
     * Kind of dialog last started by startDialog; keyPressed uses it to decide which keys close
     * the dialog.
     */
    private byte msgType = 0;
    /**
     * Tracks whether the keypad shows the -127 layout; key -127 flips it, and any typed char flips
     * it back to layout 2.
     */
    private boolean keypadToggleState = false;
    /**
     * One Timer shared by the blink, commit and search tasks; the cancel helpers null their field
     * so each task is scheduled at most once at a time.
     */
    private Timer timer;

    /**
     * Scheduled 1000 ms after each multi-tap digit press and replaced on every press, so it fires
     * only after a one-second pause.
     */
    private RefreshTask repaintTask;
    private RepeatTask cursorBlinkTask;
    private SearchTask searchTask;

    private boolean keypadVisible = false;

    /**
     * True while a multi-tap char is chosen but not yet inserted; setMode and a different digit
     * key commit it first, and paint draws its candidate row.
     */
    private boolean candidatesShown = false;
    private boolean reportShowing = false;
    /**
     * One-shot flag: paint draws the cursor once and clears it.
     */
    private boolean drawCursor = false;

    private boolean lineCursor = false; //draw the cursor as a line instead of the stored image

    /**
     * Only links the midlet and font and switches to full screen; the buffers, lists and timer are
     * built later in initialize.
     */
    public TextEntryCanvas(Manasek midlet) {
        this.midlet = midlet;
        this.textFont = midlet.titleFont;

        setFullScreenMode(true);
    }

    public final void setReturn(Canvas returnCanvas, short first, short last) {
        // Keeps the canvas that key -7 switches back to; firstPage is set to 1 and lastPage to
        // last.
        this.returnCanvas = returnCanvas;
        firstPage = 1;
        lastPage = last;
    }

    /**
     * Moves the highlight one step with wrap-around and returns index 0 of the newly selected
     * suggestion row; suggestions must be non-empty, as a length of zero makes the modulo throw.
     */
    public final short stepSelection(boolean forward) {
        if (forward) {
            selectedIndex = (short) ((selectedIndex + 1) % suggestions.length);
        } else {
            selectedIndex = (short) (selectedIndex - 1);
            // Java's % keeps the sign, so stepping back from 0 with 3 rows gives -1 % 3 = -1,
            // which the next test turns into 2.
            selectedIndex %= suggestions.length;
            if (selectedIndex < 0) {
                selectedIndex = (short) (suggestions.length - 1);
            }
        }
        return suggestions[selectedIndex][0];
    }

    public final short getSelection() {
        return selectedIndex;
    }

    public final void clearSkipPaint() {
        skipNextPaint = false;
    }

    public final void resetDialog() {
        isDialogShowing = false;
        dialog = null;
        msgType = 0;
    }

    //handles a key sent by the on-screen keypad: keys[0] is the key, keys[1] the chosen char (1-based)
    public final void virtualKeyPressed(byte[] keys) {
        // The table code is saved because a typed char is looked up with table 0 and the saved
        // code is restored afterwards.
        byte savedTable = currTableCode;
        switch (keys[0]) {
            // These codes carry no action from the keypad and are ignored without a repaint.
            case -128:
            case -4:
            case -3:
            case -2:
            case -1:
                return;
            // Toggles the keypad between layout 2 and layout -127, so two presses return to the
            // first layout.
            case -127:
                if (keypadToggleState) {
                    midlet.virtualKeypad.setLayout((byte) 2);
                } else {
                    midlet.virtualKeypad.setLayout((byte) -127);
                }
                keypadToggleState = !keypadToggleState;
                repaint();
                return;
            case -8:
                deleteChar();
                repaint();
                return;
            case 1:
                // A value of -1 with key 1 switches into Num mode while remembering the previous
                // mode, and a second such press restores that mode and sets previousKeyType back
                // to -1.
                if (keys[1] == -1) {
                    if (previousKeyType == -1) {
                        previousKeyType = keyType;
                        setMode((byte) 1);
                    } else {
                        keyType = (byte) previousKeyType;
                        setMode(keyType);
                        previousKeyType = -1;
                    }
                    repaint();
                    return;
                }
                break;
            // Flips En and Fa; in Num mode neither test matches, so only a repaint happens.
            case 35:
                if (keyType == 0) {
                    setMode((byte) 2);
                } else if (keyType == 2) {
                    setMode((byte) 0);
                }
                repaint();
                return;
            default:
                break;
        }
        // KEY_NUM0 is the key code of '0', so keypad digit n becomes its key code and keys[1]
        // picks the 1-based char: keys {5,3} gives key code 53 and map index 2.
        int keyCode = keys[0] + Canvas.KEY_NUM0;
        currentKeyinMap = keys[1] - 1;
        if (keypadToggleState) {
            keypadToggleState = false;
            midlet.virtualKeypad.setLayout((byte) 2);
        }
        currTableCode = 0;
        // pressed=true makes Num mode read enKeyMap inside insertChar, unlike hardware digits in
        // Num mode.
        insertChar(keyCode, true);
        currTableCode = savedTable;
        repaint();
    }

    /**
     * Builds every field paint and keyPressed need while loading is still true, in this order:
     * timer, text, list, buffer, images, header bar, list layout, font, full buffer, blink task.
     */
    static void initialize(TextEntryCanvas textEntryCanvas) {

        textEntryCanvas.timer = new Timer();

        textEntryCanvas.typedText = new StringBuffer();
        textEntryCanvas.charShaper = new CharShaper();
        textEntryCanvas.selectOption = textEntryCanvas.midlet.selectOption;
        textEntryCanvas.matcher = new PatternMatcher();
        textEntryCanvas.buffer =
                Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        textEntryCanvas.iconImage =
                textEntryCanvas.midlet.byteUtils.loadImage("/mth.hf/mth.sr");
        Image sprites =
                textEntryCanvas.midlet.byteUtils.loadImage("/mth.hf/mth.tbt");
        int spriteWidth = sprites.getWidth();
        int spriteHeight = sprites.getHeight();
        // The header text area is the screen width less the icon image and 4 px; typing starts 3
        // px inside its right edge.
        textEntryCanvas.headerWidth =
                (short) (ScreenConfig.screenWidth - (textEntryCanvas.iconImage.getWidth() + 4));
        textEntryCanvas.typingX = (short) (textEntryCanvas.headerWidth - 3);
        textEntryCanvas.typingY = 3;

        // A 25-px bar in the background colour, covered by repeated copies of sprite tile 1 that
        // are drawn onto it.
        textEntryCanvas.headerBar = Image.createImage(textEntryCanvas.headerWidth, 25);
        Graphics g = textEntryCanvas.headerBar.getGraphics();
        g.setColor(0x6497C0);
        g.fillRect(0, 0, textEntryCanvas.headerWidth, 25);

        // headerWidth / spriteWidth + 1 columns always reach past the bar width; a 200-px bar with
        // 16-px tiles gets 13 columns, or 208 px, and the image clips the extra.
        TiledLayer tileLayer =
                new TiledLayer(textEntryCanvas.headerWidth / spriteWidth + 1, 1, sprites, spriteWidth, spriteHeight);
        tileLayer.setPosition(0, 0);
        tileLayer.fillCells(0, 0, tileLayer.getColumns(), tileLayer.getRows(), 1);
        tileLayer.paint(g);
        textEntryCanvas.drawBackground();

        byte[][] tmp = new byte[][]{
                {21, 27, 12, 10, (byte) 223}
        };
        textEntryCanvas.selectOption.setItemBytes(tmp);

        textEntryCanvas.font = Font.getDefaultFont();

        // Runs while loading is still true, so rebuildBuffer also captures cursorImage from the
        // freshly drawn header.
        textEntryCanvas.rebuildBuffer();

        textEntryCanvas.scheduleRepeat();
        textEntryCanvas.midlet.loading.cancelPreview();
        // Cleared only after every field above is built, since paint and keyPressed both test
        // loading before they touch the buffer, the list or the timer. loadingScreenVisible is
        // cleared after it, so a paint in between never starts a second loader.
        textEntryCanvas.loading = false; //end of loading process
        textEntryCanvas.loadingScreenVisible = false;

        // serviceRepaints forces the first full paint now that loading is false.
        textEntryCanvas.repaint();
        textEntryCanvas.serviceRepaints();
    }

    /**
     * Draws in layers: buffer copy, menu, cursor, candidate row, keypad, dialog and report
     * overlay, so each later layer covers the earlier ones.
     */
    protected final void paint(Graphics g) {

        if (loading) {
            // The first paint while loading starts the loading animation and a ChapterLoader
            // thread; later paints only draw the animation frame.
            if (loadingScreenVisible) {
                midlet.loading.drawFrame(g);

            } else {
                loadingScreenVisible = true;
                midlet.loading.setCanvas(this);
                midlet.loading.start();
                new Thread(new ChapterLoader(this)).start();
            }
            return;
        }

        // After the review screen returns, the list and buffer are rebuilt from the saved
        // selectedIndex and firstRow, and the blink task restarts, since all were cancelled when
        // review opened.
        if (restoreAfterReview) {
            if (skipNextPaint) {
                skipNextPaint = false;
                return;
            } else {
                restoreAfterReview = false;
            }

            refreshMenu();
            selectOption.scrollTo(selectedIndex);

            rebuildBuffer();
            scheduleRepeat();
        }

        // When selectOption reports isAtEnd, only its title is painted and the rest of the layers
        // are skipped.
        if (selectOption.isAtEnd()) {
            selectOption.paintTitle(g);
            return;
        }

        if (backgroundDirty) {
            // The buffer is copied only when something drew into it; otherwise this paint draws
            // only the overlays over what the screen already holds.
            g.drawImage(buffer, 0, 0, 0);
            backgroundDirty = false;
        }

        if (menuActive) {
            selectOption.paintList(g);
            midlet.mainMenu.drawSoftKeys(g, (byte) 5, (byte) 0, (byte) 2);
        }

        // Uses the 1x22 cursorImage normally and a solid black 21-px line while a key is held
        // down.
        if (drawCursor) {
            if (lineCursor) {
                g.setStrokeStyle(Graphics.SOLID);
                g.setColor(0x000000);
                g.drawLine(typingX, typingY, typingX, typingY + 21);
            } else {
                g.drawImage(cursorImage, typingX, typingY, 0);
            }
            drawCursor = false;
        }

        //draw the rectangles that contain candidate chars for digit keys
        if (candidatesShown) {
            drawCandidates(g, lastKey);
        }

        //draw the pop up keypad for selecting characters by pointer
        if (keypadVisible) {
            midlet.virtualKeypad.draw(g);
        }
        if (isDialogShowing) dialog.paint(g);

        if (reportShowing && overlay != null) {
            overlay.paint(g);
        }

    }

    /**
     * Restores the list to the background layout and the saved cursor, first row and suggestion
     * items, the state used while no menu is open.
     */
    private void refreshMenu() {
        drawBackground();
        selectOption.setCursor(selectedIndex);
        selectOption.setFirstRow(firstRow);
        selectOption.updateOffset();
        selectOption.setIndexItems(suggestions);
    }

    protected final void keyPressed(int keyCode) {
        if (loading) return; //ignore all the keys during loading

        // Types 2 and 3 close on select or the left soft key and restore list scrolling, blink and
        // soft keys; type 1 on the left soft key hides the report and stops searchTask.
        if (isDialogShowing) {
            switch (msgType) {
                case 2:
                case 3:
                    switch (keyCode) {
                        case -6: //left soft key or select
                        case -5:
                            dialog.close();
                            resetDialog();
                            selectOption.resumeScroll();
                            scheduleRepeat(); //restart the timer
                            drawMainMenu(); //re-draw the menu

                    }
                    break;
                case 1:
                    //when a message is shown
                    switch (keyCode) {
                        case -6:
                            reportShowing = false;
                            SearchTask.stopTask(searchTask);
                            break;

                    }
            }
            return;
        }

        //When menu is active
        if (menuActive) {

            if (keyCode == -1) { //Up
                selectOption.movePrevious();
                repaint();
                return;
            }
            if (keyCode == -2) { //Down
                selectOption.moveNext();
                repaint();
                return;
            }
            if (keyCode == -5 || keyCode == -6) { //select or left soft key
                // Menu rows vary with the text and suggestions, so the cursor row is shifted to a
                // fixed command index: 0 open suggestion, 1 and 2 words search, 3 Fa, 4 En, 5 Num.
                int i = selectOption.getCursor();
                selectOption.cancelScroll();
                menuActive = false;

                boolean isWords = false, isSuggest = false, isSep = false;
                // A length above 1 means at least one char, because the last slot is the
                // terminator.
                if (typedBytes != null && typedBytes.length > 1) {
                    isWords = true;
                    isSep = hasSeparator(typedBytes, (byte) 223);
                }
                //---
                if (suggestions != null && suggestions.length > 0) {
                    isSuggest = true;
                }

                //map the cursor to a fixed command index, as the optional items may be missing
                if (isWords && isSuggest) {
                    // Rows are suggestion, words, Fa, En, Num without a separator, so rows from 2
                    // on shift by one: row 2 becomes command 3.
                    if (!isSep && i > 1) i += 1;
                } else if (!isWords && !isSuggest) {
                    // Only the three mode rows exist, so row 0 becomes command 3.
                    i += 3;
                } else if (!isWords) {
                    // Rows are suggestion then the three modes, so row 1 becomes command 3 while
                    // row 0 stays the suggestion.
                    if (i > 0) i += 2;
                } else if (isSep) {
                    // Both words rows lead, so rows 0 and 1 become commands 1 and 2 and row 2
                    // becomes 3.
                    i += 1;
                } else {
                    // One words row then the modes: row 0 becomes 1 and row 1 becomes 3.
                    i = (i == 0) ? i + 1 : i + 2;
                }

                //---
                matchMode = 2;
                switch (i) {
                    case 0:
                        System.out.println("SELECT");
                        refreshMenu();
                        // Everything timed is stopped and the list state saved before leaving, and
                        // paint uses restoreAfterReview with skipNextPaint to rebuild it on
                        // return.
                        if (suggestions != null && suggestions.length > 0) {
                            cancelRepeat();
                            cancelSearch();
                            cancelPending();

                            selectOption.cancelScroll();
                            restoreAfterReview = true;
                            skipNextPaint = true;
                            selectedIndex = selectOption.getCursor();
                            firstRow = selectOption.getFirstRow();
                            short[] item = selectOption.getIndexItem(selectedIndex);
                            short items = selectOption.getRowCount();
                            midlet.review.openChapters(item[0],
                                    items,
                                    (short) 1,
                                    words, ScreenConfig.reviewMode, this);
                            midlet.setCurrent(midlet.review);
                        }
                        return;
                    case 1:
                        // The first words row searches with matchMode 1 when the text has a
                        // separator between words and 0 otherwise; the second row keeps 2.
                        if (isSep) matchMode = 1;
                        else matchMode = 0;
                        break;
                    case 2:
                        break;
                    // Each mode command switches mode, restores the background list and header,
                    // and restarts blinking, which was stopped when the menu opened.
                    case 3: //Fa
                        System.out.println("FA");
                        setMode((byte) 2);
                        refreshMenu();
                        drawHeader();
                        scheduleRepeat();
                        repaint();
                        return;
                    case 4: //En
                        System.out.println("EN");
                        setMode((byte) 0);
                        refreshMenu();
                        drawHeader();
                        scheduleRepeat();
                        repaint();
                        return;
                    case 5: //Num
                        System.out.println("NUM");
                        setMode((byte) 1);
                        refreshMenu();
                        drawHeader();
                        scheduleRepeat();
                        repaint();
                        return;
                    default:
                        return;
                }
                //---

                if (typedText != null && typedText.length() > 0) {
                    drawBackground();
                    reportShowing = true;
                    cancelSearch();
                    if (searchTask == null) {
                        searchTask = new SearchTask(this);
                        timer.schedule(searchTask, 10L);
                    }
                }
                return;
            }

            // Any other key closes the menu and puts the list back in its background layout.
            menuActive = false;
            refreshMenu();
            scheduleRepeat();
            backgroundDirty = true;
            repaint();
            return;
        }

        //---
        switch (keyCode) {
            case -7: //return to the screen shown prior to text entry
                if (!menuActive) {
                    cancelRepeat();
                    cancelSearch();
                    cancelPending();
                    selectOption.cancelScroll();
                    midlet.setCurrent(returnCanvas);
                }
                return;
            case -6: //left soft key
            case -5: //select
                //---
                if (!menuActive && !candidatesShown) {
                    menuActive = true;
                    keypadVisible = false;
                    backgroundDirty = true;
                    cancelRepeat();
                    selectOption.cancelScroll();
                    selectedIndex = selectOption.getCursor();
                    firstRow = selectOption.getFirstRow();

                    //---
                    boolean isWords = false, isSep = false, isSuggest = false;
                    // Three fixed mode rows, plus one words row (two with a separator) and one
                    // suggestion row; with all present that makes 6.
                    int cnt = 1 + 2;

                    if (typedBytes != null && typedBytes.length > 1) {
                        isWords = true;
                        cnt += 1;
                        isSep = hasSeparator(typedBytes, (byte) 223);
                        if (isSep) cnt += 1;
                    }

                    if (suggestions != null && suggestions.length > 0) {
                        isSuggest = true;
                        cnt += 1;
                    }

                    // Suggestion row first, then words rows, then the three defaults copied to the
                    // last three slots, the order the command mapping above relies on.
                    byte[][] options = new byte[cnt][];
                    //suggestion option
                    if (isSuggest) {
                        //--------
                        options[0] = new byte[]{
                                (byte) 0, (byte) 24, (byte) 6, (byte) 58, (byte) 1, (byte) '#'
                        };
                        //--------
                    }

                    //words option
                    if (isWords) {
                        if (isSep) {
                            //--------
                            byte[] wordsOption0 =
                                    new byte[]{
                                            (byte) 8, (byte) 66, (byte) 6, (byte) 47, (byte) 27, (byte) 223, (byte) 199,
                                            (byte) 26,
                                            (byte) 198};
                            //--------

                            //--------
                            byte[] wordsOption1 =
                                    new byte[]{
                                            (byte) 8, (byte) 66, (byte) 6, (byte) 47, (byte) 27, (byte) 223, (byte) 199,
                                            (byte) 32,
                                            (byte) 1, (byte) 198};
                            //--------

                            //the suggestion option, if present, comes first
                            if (isSuggest) {
                                options[1] = wordsOption0;
                                options[2] = wordsOption1;
                            } else {
                                options[0] = wordsOption0;
                                options[1] = wordsOption1;
                            }

                        } else {
                            //--------
                            byte[] wordsOption1 =
                                    new byte[]{
                                            (byte) 8, (byte) 66, (byte) 6, (byte) 47, (byte) 27
                                    };
                            //--------

                            if (isSuggest) {
                                options[1] = wordsOption1;
                            } else {
                                options[0] = wordsOption1;
                            }
                        }
                    }

                    //the three default options always close the menu
                    byte[][] defaults =
                            new byte[][]{
                                    {(byte) 72, (byte) 95, (byte) 55, (byte) 113, (byte) 223, (byte) 102,
                                            (byte) 110,
                                            (byte) 33, (byte) 11, (byte) 223, (byte) 18, (byte) 1, (byte) 12,
                                            (byte) 15,
                                            (byte) 31},
                                    {(byte) 72, (byte) 95, (byte) 55, (byte) 113, (byte) 223, (byte) 102,
                                            (byte) 110,
                                            (byte) 33, (byte) 11, (byte) 223, (byte) 0, (byte) 24, (byte) 107,
                                            (byte) 110, (byte) 33, (byte) 66, (byte) 31},
                                    {(byte) 72, (byte) 95, (byte) 55, (byte) 113, (byte) 223, (byte) 102,
                                            (byte) 110,
                                            (byte) 33, (byte) 11, (byte) 223, (byte) 87, (byte) 11, (byte) 10,
                                            (byte) 30},
                            };
                    //---
                    System.arraycopy(defaults, 0, options, options.length - 3,
                            defaults.length);
                    // At most 4 rows show at once: 6 options give 4 rows of 40 px, or 160 px,
                    // centred on the screen.
                    byte menuItems = options.length > 4 ? (byte) 4 : (byte) options.length;

                    // With a 240-px screen and a sideMargin of 10 the menu is 220 px wide at x 10;
                    // compactLayout fixes the width at 170.
                    int optionWidth =
                            ScreenConfig.compactLayout ? 170 : ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1);
                    int optionHeight = menuItems * 40;
                    selectOption.setFillColor(0x9FC7FF);
                    selectOption.setStrokeColor(0x609DF0);

                    selectOption.configure(this,
                            (short) ((ScreenConfig.screenWidth - optionWidth) /
                                    2), (short) ((ScreenConfig.screenHeight - optionHeight) / 2),
                            (short) optionWidth, (short) optionHeight, false, true);

                    selectOption.reset();
                    selectOption.setTextLines(options);

                    repaint();
                }
                return;
            case Canvas.KEY_POUND: //cycle FA-EN-NUM
                // -1 asks setMode for the next mode in the cycle Fa, En, Num, Fa.
                setMode((byte) -1);
                drawHeader();
                break;
            //====================================================================================
            case -1: //up
                // Up and down move the background list and redraw its area in the buffer.
                selectOption.movePrevious();
                drawOptionArea();
                repaint();
                return;
            //====================================================================================
            case -2: //down
                selectOption.moveNext();
                drawOptionArea();
                repaint();
                return;
            case -8: //delete the char before the cursor
                deleteChar();
                break;
            default:
                // Only the KEY_NUM0 to KEY_NUM9 codes give 0 to 9 here; negative and other codes
                // fall outside and the key is ignored.
                byte key = (byte) (keyCode - '0');
                if (0 <= key && key <= 9) {
                    int kc = keyCode;
                    byte value = key;

                    selectOption.pauseScroll();

                    // Fa and En use multi-tap: repeating the same key cycles its candidates, while
                    // a different key first commits the pending char and starts over.
                    if (keyType == 2 || keyType == 0) {
                        if (!candidatesShown) {
                            currentKeyinMap = 0;
                            lastKey = kc;
                        } else {
                            if (lastKey == kc) {
                                int size = countChoices(value);
                                // With 4 candidates the index runs 0, 1, 2, 3 and wraps to 0.
                                currentKeyinMap = (currentKeyinMap < size - 1) ? currentKeyinMap + 1 : 0;
                            } else {
                                insertChar(lastKey, false);
                                currentKeyinMap = 0;
                                lastKey = kc;
                            }
                        }

                        // The 1000 ms task is replaced on every press, so it fires only after a
                        // one-second pause.
                        cancelPending();
                        if (repaintTask == null) {
                            repaintTask = new RefreshTask(this);
                            timer.schedule(repaintTask, 1000L);
                        }
                        candidatesShown = true;
                    } else if (keyType == 1) {
                        byte tkey = value;
                        // Num mode inserts a fixed entry of the Fa table at once: index 1 for key
                        // 0, index 7 for key 1 in table 0, otherwise the last entry of the key's
                        // row.
                        switch (currTableCode) {
                            case 0:
                                if (tkey == 0) currentKeyinMap = 1;
                                else if (tkey == 1) currentKeyinMap = 7;
                                else currentKeyinMap = ScreenConfig.faKeyMap[tkey].length - 1;
                                break;
                            case 1:
                                if (tkey == 0) currentKeyinMap = 1;
                                else currentKeyinMap = ScreenConfig.faAltKeyMap[tkey].length - 1;
                                break;
                        }
                        insertChar(kc, false);
                        currentKeyinMap = 0;
                        // Clearing lastKey makes the next Fa or En tap start a fresh cycle.
                        lastKey = Integer.MAX_VALUE;
                    }
                } else return;
        } //main switch

        repaint();
    }

    protected final void keyRepeated(int keyCode) {
        // A held key switches the cursor to a line and stops blinking; keyReleased restarts it,
        // and only delete, up and down repeat their action.
        lineCursor = true;
        drawCursor = true;
        cancelRepeat();
        switch (keyCode) {
            case -8: // delete
            case -2: //navigation
            case -1:
                keyPressed(keyCode); //pass to keyPressed action
                break;
            default:
                break;
        }
    }

    protected final void keyReleased(int keyCode) {
        //---

        if (loading || reportShowing || menuActive) return;

        // Blinking resumes on release unless loading is still on or the report or the menu is
        // showing.
        scheduleRepeat(); //restart the cursor blinking
    }

    protected final void pointerPressed(int x, int y) {
        // pointerManager sees every press first; the keypad receives the press only while it is
        // visible.
        midlet.pointerManager.press(x, y);

        // Hit box of the keypad icon that drawHeader draws at x 4, y keypadIconY; keypadIconY is set only
        // on touch screens.
        if (x > 4 && y > keypadIconY &&
                x < 4 + ScreenConfig.keypadIcon.getWidth() &&
                y < keypadIconY + ScreenConfig.keypadIcon.getHeight()) {
            // Marking the buffer dirty makes the next paint copy it over the whole screen, which
            // clears a keypad that was just hidden.
            keypadVisible = !keypadVisible;
            backgroundDirty = true;
            repaint();
        }
        //---
        if (keypadVisible) midlet.virtualKeypad.press(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        midlet.pointerManager.release(x, y);

        // Actions 31, 32 and 33 stand for the left soft key, select and the right soft key (-7).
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

        if (keypadVisible) midlet.virtualKeypad.release(x, y);

    }

    protected final void pointerDragged(int x, int y) {
        midlet.pointerManager.drag(x, y);
        // Actions 22 and 24 send -4 and -3, which keyPressed has no case for: outside the menu
        // they do nothing, and inside it they close the menu like any other unlisted key.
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
    }

    //draws the candidate chars of the given key code in a row of rectangles
    private void drawCandidates(Graphics g, int key) {
        // Draws one box per candidate, right to left, so box i shows map index rectNo - 1 - i +
        // subStart, and the highlighted box is the one whose index equals currentKeyinMap.
        byte value = (byte) (key - '0');
        byte size = countChoices(value);

        //default width of a character in the rectangles
        byte[] sample = {70};
        // Box width is the width of one sample glyph plus 5 px, the same for every candidate.
        byte width = (byte) (midlet.byteUtils.textWidth(sample, 0, 1) + 5);
        short lim = (short) (ScreenConfig.screenWidth - (ScreenConfig.sideMargin << 1));
        short height = (short) textFont.height;
        short top = (short) ((ScreenConfig.screenHeight - height) / 2);

        //number of rectangles that fit horizontally
        byte rectNo = (byte) (lim / width);

        //index of the highlighted rectangle
        byte middle = (byte) (size - (currentKeyinMap + 1));
        byte subStart = 0;

        //if not all chars fit in the rectangles, shift the shown range
        //so that the selected char stays visible
        if (size > rectNo) {
            middle = (byte) (rectNo - (currentKeyinMap + 1));
            if (middle < 1) {
                subStart = (byte) (Math.abs(middle) + 1);
                if ((subStart + rectNo) > size) {
                    subStart--;
                    middle = 0;
                } else middle = 1;
            }
        } else {
            //chars can fit in selectable rectangles
            rectNo = size;
        }

        //left edge of the first rectangle
        short left = (short) ((ScreenConfig.screenWidth -
                (short) (width * rectNo)) / 2);
        //symbol index in the font (based on char code)
        short ti = 0;
        g.setStrokeStyle(Graphics.SOLID);

        //draws the rectangles and sets the background color of the selected character
        for (int i = 0; i < rectNo; i++) {
            int x = left + (i * width);
            int sel = rectNo - (i + 1) + subStart;
            if (i == middle) {
                g.setColor(0xA0BAFF);
            } else {
                g.setColor(0xDAE4FE);
            }
            g.fillRect(x, top, width, height);
            g.setColor(0x4168BE);
            g.drawRect(x, top, width, height);
            if (keyType == 2) {//fa
                switch (currTableCode) {
                    case 0:
                        ti = (short) ScreenConfig.faKeyMap[value][sel];
                        break;
                    case 1:
                        ti = (short) ScreenConfig.faAltKeyMap[value][sel];
                        break;
                    default:
                        break;
                }
            } else {//en
                ti = (short) ScreenConfig.enKeyMap[value][sel];
            }
            // The byte key maps hold codes above 127 as negative values, so -33 becomes 223 before
            // it indexes charOffsets.
            if (ti < 0) ti += 256; //treat the char code as unsigned
            // A glyph's width is the gap between its offset and the next one; the clip shows only
            // that slice of the glyph image, centred in the box.
            short iOffset = textFont.charOffsets[ti];
            int itemWidth = textFont.charOffsets[ti + 1] - iOffset;
            int offset = (width - itemWidth);
            g.clipRect(x + offset / 2, top, itemWidth, height);
            g.drawImage(textFont.glyphs, x + offset / 2 - iOffset, top, 0);
            // clipRect only narrows the clip, so it is reset to the full screen after every box.
            g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        }//for
    }

    //draws the header bar with the mode indicator and the typed text into the buffer
    private void drawHeader() {

        // Redraws the 27-px header into the buffer: icon at the right, header bar, keypad icon or
        // mode label at the left, then the typed text from startIndex.
        Graphics g = buffer.getGraphics();

        //---
        g.setColor(0x3F63A1);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawRect(0, 0, ScreenConfig.screenWidth, 27);
        g.setColor(0xDAE4FE);
        g.fillRect(0, 0, ScreenConfig.screenWidth, 27);

        byte gap = 2;
        // The icon sits 2 px from the right edge, centred in 25 px.
        g.drawImage(iconImage, ScreenConfig.screenWidth - iconImage.getWidth() - gap, (25 - iconImage.getHeight()) / 2, 0);
        g.drawImage(headerBar, 1, 1, 0);

        if (ScreenConfig.pointerEvents) {
            keypadIconY = (short) ((25 - ScreenConfig.keypadIcon.getHeight()) / 2);
            g.drawImage(ScreenConfig.keypadIcon, 4, keypadIconY, 0);
        } else {
            // Without pointer events the mode shows as text, vertically centred in the 25-px bar.
            int h = font.getHeight();
            String md = "";
            switch (keyType) {
                case 0:
                    md = "En";
                    break;
                case 1:
                    md = "123";
                    break;
                case 2:
                    md = "Fa";
                    break;
            }
            g.setColor(0x000000);
            g.drawString(md, 4, (25 - h) / 2, 0);
        }

        // typedBytes is null until the first edit and afterwards ends with a terminator slot, so its
        // length is then at least 1.
        if (typedBytes != null && typedBytes.length > 0) {
            // The renderer is limited to headerWidth and shows textLength chars from startIndex,
            // the range chosen by updateCursor.
            textFont.begin(g);
            textFont.setWidth(headerWidth);
            textFont.setText(typedBytes, startIndex, textLength);
            textFont.drawAt(0, typingY - 10);
            textFont.draw();
        }

        backgroundDirty = true;
    }

    /**
     * Repaints the whole buffer in the background colour, then the header, list area and soft
     * keys, each of which sets backgroundDirty.
     */
    private void rebuildBuffer() {
        Graphics g = buffer.getGraphics();
        g.setColor(0x6497C0);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

        drawHeader();
        // loading is true only during initialize, so the 1x22 cursor image is cut from the buffer
        // once, at the first typing position.
        if (loading) {
            //--------
            cursorImage = Image.createImage(buffer,
                    typingX, typingY,
                    1, 22, 0);
            //--------
        }

        //DRAW OPTION WINDOW
        drawOptionArea();
        drawMainMenu();
    }

    private void drawMainMenu() {
        Graphics g = buffer.getGraphics();

        // The report uses a different soft key set from normal editing.
        if (reportShowing) {
            midlet.mainMenu.drawSoftKeys(g, (byte) 7, (byte) 0, (byte) 0);
        } else {
            midlet.mainMenu.drawSoftKeys(g, (byte) 4, (byte) 0, (byte) 3);
        }

        backgroundDirty = true; //to be painted in the next paint() method
    }

    private void drawOptionArea() {

        Graphics g = buffer.getGraphics();

        //---
        short[] b = selectOption.getBounds();
        // The clip keeps the background fill to the list bounds, so the header and soft keys in
        // the buffer survive.
        g.clipRect(b[0], b[1], b[2], b[3]);

        g.setColor(0x6497C0);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

        selectOption.paintList(g);

        g.setClip(0, 0, buffer.getWidth(), buffer.getHeight());

        backgroundDirty = true; //to be painted in the next paint() method
    }

    //calls selectOption.configure method with background parameters
    private void drawBackground() {
        // The list fills the width below the 29-px header down to the bottom bar; a 320-px screen
        // with a 30-px bar gives height 261.
        short itemWidth = (short) ScreenConfig.screenWidth;
        short itemHeight = (short) (ScreenConfig.screenHeight - (29 + ScreenConfig.bottomBarHeight));
        selectOption.setFillColor(0x6497C0);
        selectOption.setStrokeColor(0x609DF0);
        selectOption.configure(this, (short) 0,
                (short) 29,
                itemWidth, itemHeight, true, false);
    }

    //true if the text holds at least two words divided by the separator
    private static boolean hasSeparator(byte[] text, byte sep) {

        // Scans all but the terminator slot and returns true only for a non-separator, then a
        // separator, then a non-separator: "ab c" is true, while " ab" and "ab " are false.
        boolean hasChar = false;
        boolean hasSep = false;
        for (int i = 0; i < text.length - 1; i++) {
            byte c = text[i];
            if (!hasChar && (c != sep)) hasChar = true;
            else if (hasChar && (c == sep)) hasSep = true;
            else if (hasSep && (c != sep)) {
                return true;
            }
        }
        return false;
    }

    //cancels the cursor blink task (if any)
    private void cancelRepeat() {
        if (cursorBlinkTask != null) {
            cursorBlinkTask.cancel();
            cursorBlinkTask = null;
        }
    }

    //restarts the cursor blink task, repeated every 500 ms
    private void scheduleRepeat() {
        // The blink task is always replaced, first run at 500 ms then every 500 ms, so repeated
        // calls never leave two running.
        cancelRepeat();
        if (cursorBlinkTask == null) {
            cursorBlinkTask = new RepeatTask(this);
            timer.schedule(cursorBlinkTask, 500L, 500L);
        }
    }

    // Cancels the pending key commit task
    private void cancelPending() {
        if (repaintTask != null) {
            repaintTask.cancel();
            repaintTask = null;
        }
    }

    //Cancels the search result task
    private void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancel();
            searchTask = null;
        }
    }

    //deletes the char before the insertion point
    private void deleteChar() {
        // The pending multi-tap choice is dropped, not committed; at curPos 0 nothing is deleted
        // but the key state is still reset and the header redrawn.
        candidatesShown = false;

        if (curPos != 0) {
            typedText.deleteCharAt(curPos - 1);
            typedBytes = null;
            // typedBytes and the cursor are rebuilt before curPos moves back, as in insertChar.
            typedBytes = toByteArray();
            updateCursor();
            curPos--;
        }

        currentKeyinMap = 0;
        lastKey = Integer.MAX_VALUE;
        drawHeader();
    }

    private void setMode(byte value) {
        // A pending multi-tap char is inserted first, so switching modes never loses a half-chosen
        // char.
        if (candidatesShown) {
            insertChar(lastKey, false);
            candidatesShown = false;
        }

        if (value == -1) { //change to the next mode (fa,en,num)
            switch (keyType) {
                case 2:
                    keyType = 0;
                    break;
                case 0:
                    keyType = 1;
                    break;
                case 1:
                    keyType = 2;
                    break;
            }
        } else if (value == 2 || value == 0 || value == 1) {
            //set to specific mode (fa,en,num)
            keyType = value;
        }

        // On pointer devices the on-screen keypad follows the mode.
        if (ScreenConfig.pointerEvents) midlet.virtualKeypad.setLayout(keyType);

        currentKeyinMap = 0;
        lastKey = Integer.MAX_VALUE;
    }

    /**
     * Looks up the char for the key and currentKeyinMap, inserts it at curPos and advances curPos;
     * no insert happens once curPos passes 1023.
     */
    private void insertChar(int keyCode, boolean pressed) {
        byte value = (byte) (keyCode - '0');
        char insert = ' ';

        //the text is limited to 1024 chars
        if (curPos > 1023) return;

        // Fa mode, and Num mode from hardware digits (pressed false), read the Fa table set by
        // currTableCode; En mode, and Num from the on-screen keypad, read enKeyMap.
        if (keyType == 2 || (!pressed && keyType == 1)) {
            switch (currTableCode) {
                case 0:
                    insert = (char) ScreenConfig.faKeyMap[value][currentKeyinMap];
                    break;
                case 1:
                    insert = (char) ScreenConfig.faAltKeyMap[value][currentKeyinMap];
                    break;
            }
        } else if (keyType == 0 || (pressed && keyType == 1)) {
            System.out.println("currentKeyinMap: " + currentKeyinMap);
            insert = (char) ScreenConfig.enKeyMap[value][currentKeyinMap];
        }

        // A mapped char whose low byte is -32 is not inserted; it only marks the buffer dirty and
        // repaints.
        if ((byte) insert == -32) {
            backgroundDirty = true;
            repaint();
            return;
        }

        // typedBytes, the scroll start, the cursor x and the header are all rebuilt before curPos
        // advances. curPos only moves here and in deleteChar, one step per edit.
        typedText.insert(curPos, insert);
        typedBytes = null;
        typedBytes = toByteArray();
        updateCursor();
        drawHeader();
        curPos++;
    }

    //finds the first shown char of the text and the cursor position
    private void updateCursor() {

        // Empty text puts the cursor 3 px inside the right edge of the header and shows from index
        // 0.
        if (typedText == null || typedText.length() <= 0) {
            typingX = (short) (headerWidth - 3);
            textLength = 0;
            startIndex = 0;
            return;
        } else {
            textLength = typedText.length();
            startIndex = 0;

            short wordWidth = 0;

            //width of the window in which texts are drawn
            short tbWidth = headerWidth;

            // Room is reserved at the left for the keypad icon plus 10 px, or for the width of "
            // NUM " when there is no pointer.
            if (ScreenConfig.pointerEvents) {
                //leave room for the keypad icon
                tbWidth -= (ScreenConfig.keypadIcon.getWidth() + 10);
            } else {
                tbWidth -= font.stringWidth(" NUM ");
            }

            // Shaping runs on the fresh bytes before any width is measured.
            charShaper.shape(typedBytes, textLength);

            // The measured range grows one char leftward per step until it is wider than tbWidth,
            // then the last fitting range is kept: with 10-px chars, 15 chars and tbWidth 100, i =
            // 5 overflows, so 10 chars show and startIndex is 5.
            int i = textLength;
            for (; i > 0; i--) {
                //if width of string does not fit in border
                wordWidth = midlet.byteUtils.textWidth(typedBytes, i - 1, textLength);
                if (wordWidth > tbWidth) {
                    wordWidth = midlet.byteUtils.textWidth(typedBytes, i, textLength);

                    startIndex = i;
                    break;
                }
            }
            // If everything fits, the loop ends with the full width and startIndex 0; the cursor
            // sits 3 px left of the shown text.
            typingX = (short) (headerWidth - wordWidth - 3);
        }
    }

    //returns the typed text as a byte array
    private byte[] toByteArray() {
        // Each char keeps only its low byte and the last slot stays 0, so "ab" gives 3 bytes.
        byte[] arrayChar = new byte[typedText.length() + 1]; //add 1 for end of string
        for (int i = 0; i < typedText.length(); i++) {
            arrayChar[i] = (byte) typedText.charAt(i);
        }
        return arrayChar;
    }

    //returns number of the characters mapped to the key pressed
    private byte countChoices(byte value) {
        // Returns the row length of the key in the active table, or 0 in Fa mode with a table code
        // other than 0 or 1.
        int size = 0;
        if (keyType == 2) { //farsi
            switch (currTableCode) {
                case 0:
                    size = ScreenConfig.faKeyMap[value].length;
                    break;
                case 1:
                    size = ScreenConfig.faAltKeyMap[value].length;
                    break;
                default:
                    break;
            }
        } else { //english
            size = ScreenConfig.enKeyMap[value].length;
        }
        return (byte) size;
    }

    /**
     * Chooses between the line cursor and cursorImage for the next cursor draw.
     */
    static boolean setCursorLine(TextEntryCanvas canvas, boolean line) {
        canvas.lineCursor = line;
        return line;
    }

    static boolean isCursorLine(TextEntryCanvas canvas) {
        return canvas.lineCursor;
    }

    /**
     * Asks the next paint to draw the cursor once; always returns true.
     */
    static boolean requestCursor(TextEntryCanvas canvas, boolean value) {
        canvas.drawCursor = true;
        return true;
    }

    /**
     * Drops the pending candidate row without inserting its char.
     */
    static boolean hideCandidates(TextEntryCanvas canvas, boolean value) {
        canvas.candidatesShown = false;
        return false;
    }

    static int getLastKey(TextEntryCanvas canvas) {
        return canvas.lastKey;
    }

    /**
     * Inserts the pending multi-tap char with pressed false, so Num mode reads the Fa tables.
     */
    static void commitKey(TextEntryCanvas canvas, int keyCode, boolean pressed) {
        canvas.insertChar(keyCode, false);
    }

    static ListPanel getSelectOption(TextEntryCanvas canvas) {
        return canvas.selectOption;
    }

    /**
     * Starts the next multi-tap cycle at the first candidate.
     */
    static int resetKeyIndex(TextEntryCanvas canvas, int value) {
        canvas.currentKeyinMap = 0;
        return 0;
    }

    static byte[][] setWords(TextEntryCanvas canvas, byte[][] words) {
        canvas.words = words;
        return words;
    }

    static byte[] getTypedBytes(TextEntryCanvas canvas) {
        return canvas.typedBytes;
    }

    //splits the text at the separator chars into words
    static byte[][] splitWords(TextEntryCanvas canvas, byte[] buff) {
        //---
        boolean fill = true;
        // Splits on separator byte -33, the same value as (byte) 223 in hasSeparator, and skips
        // the terminator slot; runs of separators at either end or in the middle give no empty
        // words.
        byte[] word;
        int cnt = 0;

        int offset = buff.length - 1;

        // The first pass counts words so the result array is sized exactly: "ab c" plus terminator
        // gives 2.
        for (int i = 0; i < offset; i++) {
            byte current = buff[i];

            if ((current != -33) && fill) {
                cnt++;
                fill = false;
            } else if (current == -33) {
                fill = true;
            }
        }

        byte[][] dst = new byte[cnt][];
        int start = 0, t = 0;

        for (int i = 0; i < offset; i++) {
            byte current = buff[i];

            if (current != -33) {
                start = i;
                // The inner loop leaves i on the separator, which the outer i++ then steps past.
                while ((i < offset) && (buff[i] != -33)) {
                    i++;
                }
                //----
                word = new byte[i - start];
                System.arraycopy(buff, start, word, 0, i - start);
                dst[t++] = word;
            }

        }

        return dst;
    }

    static short getFirstPage(TextEntryCanvas canvas) {
        return canvas.firstPage;
    }

    static short getLastPage(TextEntryCanvas canvas) {
        return canvas.lastPage;
    }

    static void startDialog(TextEntryCanvas self, byte type, byte[] time) {
        final byte[] tmp = time;
        byte value = type;

        TextEntryCanvas textEntryCanvas = self;

        // A new dialog is made for every call, and the showing flag and msgType are set before
        // show so keyPressed routes keys to it.
        textEntryCanvas.dialog = new ModalDialog(textEntryCanvas.midlet);

        textEntryCanvas.isDialogShowing = true;
        textEntryCanvas.msgType = value;

        switch (value) {
            case 3:
                textEntryCanvas.dialog.show(textEntryCanvas,
                        (byte) 3,
                        tmp, (byte) 1, (byte) 1, 0);
                break;
            case 2:
                int offs = 0;
                textEntryCanvas.dialog.show(textEntryCanvas,
                        (byte) 3,
                        tmp, (byte) 2, (byte) 1, offs);
                break;
            case 1:
                // Type 1 adds a padding of 20 before showing.
                textEntryCanvas.dialog.setPadding(20);
                textEntryCanvas.dialog.show(textEntryCanvas,
                        (byte) 3,
                        tmp, (byte) 2, (byte) 0, 0);
                break;
        }
    }

    /**
     * Redraws the soft keys into the buffer, taking reportShowing into account.
     */
    static void redrawMainMenu(TextEntryCanvas canvas) {
        canvas.drawMainMenu();
    }

    /**
     * Stores 1 in wordsFlag and returns it.
     */
    static byte setWordsFlag(TextEntryCanvas canvas, byte value) {
        canvas.wordsFlag = 1;
        return 1;
    }

    static byte setSuggestFlag(TextEntryCanvas canvas, byte value) {
        canvas.suggestFlag = 1;
        return 1;
    }

    /**
     * Stores the overlay that paint draws while reportShowing is true.
     */
    static Overlay setOverlay(TextEntryCanvas canvas, Overlay overlay) {
        canvas.overlay = overlay;
        return overlay;
    }

    static Manasek getMidlet(TextEntryCanvas canvas) {
        return canvas.midlet;
    }

    static ModalDialog getDialog(TextEntryCanvas canvas) {
        return canvas.dialog;
    }

    static Overlay getOverlay(TextEntryCanvas canvas) {
        return canvas.overlay;
    }

    static boolean isReportShowing(TextEntryCanvas canvas) {
        return canvas.reportShowing;
    }

    static byte getMatchMode(TextEntryCanvas canvas) {
        return canvas.matchMode;
    }

    static byte[][] getWords(TextEntryCanvas canvas) {
        return canvas.words;
    }

    static PatternMatcher getMatcher(TextEntryCanvas canvas) {
        return canvas.matcher;
    }

    static byte getWordsFlag(TextEntryCanvas canvas) {
        return canvas.wordsFlag;
    }

    static short[][] getSuggestions(TextEntryCanvas canvas) {
        return canvas.suggestions;
    }

    /**
     * Redraws the list area into the buffer for the next paint.
     */
    static void redrawOptionArea(TextEntryCanvas canvas) {
        canvas.drawOptionArea();
    }

    static short[][] setSuggestions(TextEntryCanvas canvas, short[][] suggestions) {
        canvas.suggestions = suggestions;
        return suggestions;
    }

    static byte getSuggestFlag(TextEntryCanvas canvas) {
        return canvas.suggestFlag;
    }

    /**
     * Hides the report overlay and returns false; keyReleased then resumes blinking again.
     */
    static boolean hideReport(TextEntryCanvas canvas, boolean value) {
        canvas.reportShowing = false;
        return false;
    }
}
