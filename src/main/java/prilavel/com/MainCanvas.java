/*
 * Lets the user enter a recipient number for a stored message text, checks it, and starts a
 * ChunkSenderThread to send the text, asking for confirmation first when it needs more than one
 * 70-character part. The first paint shows a loading animation and starts a LoadTask thread, and
 * layout builds the input field and the cached background, then clears needsInit so later paints
 * take the normal path. The state byte decides where keys go: in state 0 they edit or submit the
 * field, while states 1 to 3 only react to the dialog's soft keys. Pointer releases become
 * soft-key presses through pointerManager actions, and a tap on the icon toggles the virtual
 * keypad. The static helpers at the end read or change private fields from outside an instance.
 */
package prilavel.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas whose fields hold the layout positions, the cached background and the flags
 * that decide what paint() redraws.
 */
public final class MainCanvas extends Canvas {

    /**
     * Application reference — holds all singletons and shared state
     */
    private Manasek app;

    /**
     * Title font renderer — draws the header label above the input field
     */
    private TitleRenderer titleRenderer;

    /**
     * Cached image of the background with its title — drawn whenever needsRepaint is set
     */
    private Image buffer;

    /**
     * Number of 70-character parts the message is split into
     */
    private byte pageCount;

    /**
     * Previous screen — restored on back
     */
    private Canvas previousCanvas;

    /**
     * UI state machine. 0 = input field, 1 = multi-part confirmation,
     * 2 = invalid number, 3 = sending in progress
     */
    private byte state;

    /**
     * Message text to send
     */
    private String text;

    /**
     * Input field for the recipient number
     */
    private BlinkScreen menu;

    /**
     * Modal dialog showing confirmation / error / status over the input field
     */
    private ModalDialog subScreen;

    /**
     * Sender thread — non-null while state == 3
     */
    private ChunkSenderThread worker;

    /**
     * Dialog stored through {@link #setDialog}
     */
    private Dialog dialog;

    /**
     * True until the first paint() call initializes buffer + input field
     */
    private boolean needsInit;

    /**
     * True when the cached background must be drawn again on the next paint()
     */
    private boolean needsRepaint;

    /**
     * True while modal is active
     */
    private boolean subScreenActive;

    /**
     * True while the background initialization is running
     */
    private boolean loading;

    /**
     * True while the virtual keypad window is open
     */
    private boolean keypadVisible;

    /**
     * X where the keypad toggle icon is drawn
     */
    private short iconX;

    /**
     * Y where the keypad toggle icon is drawn
     */
    private short iconY;

    /**
     * X where the input field is drawn
     */
    private short menuX;

    /**
     * Y where the input field is drawn
     */
    private short menuY;

    /**
     * The input field and the background image are left unbuilt here and are only created once the
     * first paint() starts initialization.
     */
    public MainCanvas(Manasek app) {
        buffer = null;
        text = "";
        pageCount = 0;
        state = 0;
        iconX = menuX = menuY = iconY = 0;
        needsInit = true;
        loading = false;
        subScreenActive = false;
        keypadVisible = false;
        needsRepaint = false;
        setFullScreenMode(true);
        this.app = app;
        // The title renderer is the app's shared title font, not an instance owned by this canvas.
        titleRenderer = this.app.titleFont;
    }

    /**
     * Returns to the input state. needsRepaint makes the next paint redraw the full-screen
     * background over the closed dialog, and the blink that startSubScreen stopped is started
     * again.
     */
    public final void resetState() {
        subScreenActive = false;
        subScreen = null;
        state = 0;
        needsRepaint = true;
        menu.startBlink();
    }

    /**
     * Forwards a key given as a byte; values other than -8 are digits shifted to their key codes
     */
    public final void handleCommand(byte[] bs) {
        // Any value other than -8 is treated as a digit offset, so byte 3 becomes KEY_NUM0 + 3,
        // which is the key code for '3'. The value -8 is passed through unchanged.
        byte command = bs[0];
        if (bs[0] != -8) {
            keyPressed(command + KEY_NUM0);
            return;
        }
        keyPressed(command);
    }

    /**
     * Set the message text and the screen the user came from
     */
    public final void setContent(String text, Canvas previousCanvas) {
        this.previousCanvas = previousCanvas;
        this.text = text;
    }

    /**
     * Draws in layers: the cached background only when flagged, then the field, the keypad icon
     * and open keypad on pointer devices, and finally any modal dialog on top.
     */
    public final void paint(Graphics graphics) {
        // The first call sets loading and starts both the animation and a LoadTask thread. Every
        // later call until layout finishes only draws a loading frame.
        if (needsInit) {
            if (loading) {
                app.loading.drawFrame(graphics);
                return;
            }
            loading = true;
            app.loading.setCanvas(this);
            app.loading.start();
            new Thread(new LoadTask(this)).start();
            return;
        }
        // The background covers the whole screen, so it is drawn only after a change that must
        // wipe old pixels. Otherwise the field paints over the previous frame.
        if (needsRepaint) {
            graphics.drawImage(buffer, 0, 0, 0);
            needsRepaint = false;
        }
        menu.paint(graphics);
        if (ScreenConfig.pointerEvents) {
            graphics.drawImage(ScreenConfig.keypadIcon, iconX, iconY, 0);
            if (keypadVisible) {
                app.virtualKeypad.draw(graphics);
            }
        }
        if (subScreenActive) {
            subScreen.paint(graphics);
        }
    }

    /**
     * Show a modal dialog of the given type
     */
    private void startSubScreen(byte newState, byte[] bs) {
        // A new dialog is made on each call and the field stops blinking while it shows. The three
        // states differ only in the last byte arguments passed to show.
        subScreen = new ModalDialog(app);
        subScreenActive = true;
        state = newState;
        menu.stopBlink();
        switch (newState) {
            case 1: {
                subScreen.show(this, (byte) 9, bs, (byte) 2, (byte) 3, 0);
                break;
            }
            case 2: {
                subScreen.show(this, (byte) 9, bs, (byte) 1, (byte) 1, 0);
                break;
            }
            case 3: {
                subScreen.show(this, (byte) 9, bs, (byte) 2, (byte) 2, 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Every key is ignored while initialization runs. Codes -6 and -5 always act as the same
     * confirm key, and -7 acts as back or cancel.
     */
    protected final void keyPressed(int keyCode) {
        if (loading) {
            return;
        }
        if (state != 0) {
            MainCanvas canvas = this;
            switch (state) {
                case 1:
                    switch (keyCode) {
                        // Cancelling the multi-part prompt returns to the input field without
                        // sending.
                        case -7: {
                            canvas.subScreen.close();
                            canvas.resetState();
                            return;
                        }
                        case -6:
                        case -5:
                            // resetState runs before the sending dialog opens so the old dialog is
                            // discarded. startSubScreen then stops the blink again and sets state
                            // 3, and the worker starts after that.
                            canvas.subScreen.close();
                            canvas.resetState();
                            canvas.startSubScreen((byte) 3,
                                    new byte[]{});
                            canvas.worker = new ChunkSenderThread(canvas);
                            canvas.worker.start();
                            return;
                        default:
                            return;
                    }
                case 2:
                    switch (keyCode) {
                        case -6:
                        case -5:
                            canvas.subScreen.close();
                            canvas.resetState();
                            return;
                        default:
                            return;
                    }
                case 3:
                    switch (keyCode) {
                        case -7: {
                            // The worker is woken before its reference is dropped, then the screen
                            // goes back to input.
                            canvas.worker.wakeUp();
                            canvas.worker = null;
                            canvas.subScreen.close();
                            canvas.resetState();
                            return;
                        }
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
        // State 0: keys act on the number field.
        switch (keyCode) {
            case -7: {
                MainCanvas canvas = this;
                menu.stopBlink();
                // Going back stops the field's blink before the previous screen is shown.
                canvas.app.setCurrent(canvas.previousCanvas);
                return;
            }
            case -6:
            case -5: {
                MainCanvas canvas = this;
                // The number checked is the value of the field at its current index.
                int index = canvas.menu.getIndex();
                String number = menu.valueAt(index);
                // a valid number has at least 11 characters and starts with "09"
                if (number.length() >= 11 && number.charAt(0) == '0' && number.charAt(1) == '9') {
                    // The part count is length divided by 70, rounded up. For example, 150
                    // characters gives 150 / 70 = 2 with remainder 10, so 3 parts, while exactly
                    // 70 characters gives 1. An empty text gives 0, which is not above 1, so it is
                    // sent at once like a single part.
                    int length = canvas.text.length();
                    int count = length / 70;
                    if (length % 70 != 0) {
                        count++;
                    }
                    canvas.pageCount = (byte) count;
                    if (canvas.pageCount > 1) {
                        byte[] head = {};
                        byte[] tail = {};
                        // The dialog text is built by placing the part-count bytes between the
                        // head and tail arrays.
                        byte[] middle = ByteUtils.numberToBytes(canvas.pageCount);
                        byte[] combined = new byte[head.length + tail.length + middle.length];
                        System.arraycopy(head, 0, combined, 0, head.length);
                        System.arraycopy(middle, 0, combined, head.length, middle.length);
                        System.arraycopy(tail, 0, combined, head.length + middle.length, tail.length);
                        canvas.startSubScreen((byte) 1, combined);
                        return;
                    }
                    // A single part needs no confirmation and is sent at once.
                    canvas.startSubScreen((byte) 3, new byte[]{});
                    canvas.worker = new ChunkSenderThread(canvas);
                    canvas.worker.start();
                } else {
                    canvas.startSubScreen((byte) 2,
                            new byte[]{});
                }
                return;
            }
            // All other keys edit the field, followed by a repaint to show the change.
            default: {
                menu.handleKey(keyCode);
                repaint();
                return;
            }
        }
    }

    protected final void keyReleased(int i) {
    }

    /**
     * Only key -8 responds to being held, by repeating its press. Other keys act once per press.
     */
    protected final void keyRepeated(int keyCode) {
        switch (keyCode) {
            case -8:
                keyPressed(keyCode);
                return;
            default:
                return;
        }
    }

    protected final void pointerDragged(int x, int y) {
    }

    /**
     * The press goes to pointerManager, and also to the keypad when it is open. The icon hit test
     * uses strict comparisons, so a tap exactly on the icon's edge does not toggle it.
     */
    protected final void pointerPressed(int x, int y) {
        app.pointerManager.press(x, y);
        if (keypadVisible) {
            app.virtualKeypad.press(x, y);
        }
        if (x > iconX && y > iconY && x < iconX + ScreenConfig.keypadIcon.getWidth() && y < iconY + ScreenConfig.keypadIcon.getHeight()) {
            keypadVisible = !keypadVisible;
            // Closing the keypad needs the background redrawn to erase it, so needsRepaint is set
            // as well as repaint().
            needsRepaint = true;
            repaint();
        }
    }

    protected final void pointerReleased(int x, int y) {
        app.pointerManager.release(x, y);
        // Actions 31, 32 and 33 are turned into presses of keys -6, -5 and -7, so pointer taps
        // follow the same state logic as the keypad. Other actions are ignored.
        switch (app.pointerManager.getAction()) {
            case 31: {
                keyPressed(-6);
                break;
            }
            case 32: {
                keyPressed(-5);
                break;
            }
            case 33: {
                keyPressed(-7);
                break;
            }
            default:
                break;
        }
        // The keypad gets the release after any soft-key action has already run.
        if (keypadVisible) {
            app.virtualKeypad.release(x, y);
        }
    }

    /**
     * Builds the input field, caches the background with its title, then
     * ends the loading screen and repaints
     */
    static void layout(MainCanvas canvas) {
        MainCanvas target = canvas;
        // The field is as wide as a twelve-digit sample plus 10 pixels, with room added for the
        // icon on pointer devices.
        int fieldWidth = (short) (NumberRenderer.textWidth("888888888888") + 10);
        if (ScreenConfig.pointerEvents) {
            fieldWidth += ScreenConfig.keypadIcon.getWidth();
        }
        // The field is centred on the screen. For example, a 240-pixel screen and a 150-pixel
        // field give menuX = 45, and the 21-pixel height is centred vertically the same way.
        target.menuX = (short) ((ScreenConfig.screenWidth - fieldWidth) / 2);
        target.menuY = (short) ((ScreenConfig.screenHeight - 21) / 2);
        target.menu = new BlinkScreen(target.app);
        target.menu.setOwner(target);
        target.menu.setFieldCount(1);
        target.menu.setField(1, target.menuX, target.menuY, fieldWidth, 21, 11, 1);
        if (ScreenConfig.pointerEvents) {
            // The icon sits 5 pixels inside the field's right edge and 5 pixels below its top.
            target.iconX = (short) (target.menuX + fieldWidth - ScreenConfig.keypadIcon.getWidth() - 5);
            target.iconY = (short) (target.menuY + 5);
        }
        MainCanvas owner = target;
        // The background, header, soft keys and title are drawn once into a screen-sized
        // off-screen image that paint() copies later.
        target.buffer = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        Graphics graphics = owner.buffer.getGraphics();
        owner.app.mainMenu.drawBackground(graphics, false);
        owner.app.mainMenu.drawHeader(graphics, (byte) 7);
        owner.app.mainMenu.drawSoftKeys(graphics, (byte) 10, (byte) 0, (byte) 3);
        byte[] title = {};
        short titleWidth = owner.app.byteUtils.textWidth(title, 0, title.length);
        owner.titleRenderer.begin(graphics);
        owner.titleRenderer.setWidth(titleWidth);
        owner.titleRenderer.setMode(1);
        owner.titleRenderer.setText(title, 0, title.length);
        // The title is centred horizontally and placed directly above the field by subtracting the
        // renderer's height from menuY.
        owner.titleRenderer.drawAt((ScreenConfig.screenWidth - titleWidth) / 2, owner.menuY - owner.titleRenderer.height);
        owner.titleRenderer.draw();
        // After this, the loading preview is cancelled and the flags are cleared so paint() takes
        // the normal path. needsRepaint makes sure the new background is drawn, and
        // serviceRepaints forces that paint before returning.
        target.menu.startBlink();
        target.app.loading.cancelPreview();
        target.needsInit = false;
        target.loading = false;
        target.needsRepaint = true;
        target.repaint();
        target.serviceRepaints();
    }

    static String getText(MainCanvas canvas) {
        return canvas.text;
    }

    static boolean isSubScreenActive(MainCanvas canvas) {
        return canvas.subScreenActive;
    }

    static Dialog setDialog(MainCanvas canvas, Dialog dialog) {
        canvas.dialog = dialog;
        return dialog;
    }

    static Dialog getDialog(MainCanvas canvas) {
        return canvas.dialog;
    }

    static ModalDialog getSubScreen(MainCanvas canvas) {
        return canvas.subScreen;
    }

    static BlinkScreen getMenu(MainCanvas canvas) {
        return canvas.menu;
    }

    static ChunkSenderThread getWorker(MainCanvas canvas) {
        return canvas.worker;
    }

    /**
     * Always clears the flag and returns false, whatever value is passed in.
     */
    static boolean clearSubScreenActive(MainCanvas canvas, boolean active) {
        canvas.subScreenActive = false;
        return false;
    }

    /**
     * Always clears the worker reference and returns null, whatever worker is passed in.
     */
    static ChunkSenderThread clearWorker(MainCanvas canvas, ChunkSenderThread worker) {
        canvas.worker = null;
        return null;
    }
}
