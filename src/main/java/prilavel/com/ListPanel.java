/*
 * Draws a scrollable list of rows inside a rounded panel, with a highlight bar behind the selected
 * row. Each row comes either from raw text bytes or is built from a short-array item. configure
 * must run first: it sets the geometry, prepares the bar image and sets up the shared scroll bar.
 * setTextLines or setIndexItems then load the rows and recompute rowCount and visibleRows.
 * moveNext and movePrevious move cursor and firstRow with wrap-around, and paintList draws the
 * visible window. When the selected row is too wide, a ScrollTask on the timer scrolls its text,
 * and paintTitle redraws that row on its own.
 */
package prilavel.com;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class ListPanel
{
    private Manasek app;
    private Canvas canvas;
    /**
     * Pre-rendered highlight bar, viewWidth wide and one tile high, built in configure and drawn
     * behind the selected row.
     */
    private Image buffer = null;
    /**
     * In grid mode, image 0 marks the selected row and column and image 1 every other one; image
     * 0's size also sets indent and cellHeight.
     */
    private Image[] arrowImages = null;
    private TitleRenderer titleFont;
    private ScrollBar scrollBar;
    private Timer timer;
    private ScrollTask scrollTask;
    /**
     * -1 means unset: paintList draws no panel box while fillColor is -1, and no outline while
     * strokeColor is -1.
     */
    private int fillColor = -1;
    private int strokeColor = -1;
    /**
     * Inner rectangle, inset 5 pixels from the bounds given to configure; getBounds adds that
     * margin back.
     */
    private short originX;
    private short originY;
    private short panelWidth;
    private short panelHeight;
    private short imageWidth;
    /**
     * Width of the text area and the highlight bar; in scroll or grid mode it is narrowed by
     * indent to leave room for the bar or markers.
     */
    private short viewWidth;
    private short rowHeight;
    /**
     * Horizontal room reserved for the scroll bar or the grid's row markers: 4 in scroll mode,
     * marker width plus 4 in grid mode.
     */
    private byte indent = 4;
    /**
     * Height of the column-marker strip below the rows in grid mode, 0 otherwise; panelHeight
     * excludes it.
     */
    private byte cellHeight = 0;
    private short rowCount = 0;
    private short firstRow = 0;
    private short visibleRows = 0;
    /**
     * Kept equal to cursor - firstRow, the selected row's position inside the visible window.
     */
    private short cursorOffset = 0;
    private short cursor = 0;
    /**
     * Rows per column and number of columns of the marker grid, set by recalcLayout in grid mode.
     */
    private byte gridRows = 0;
    private byte gridCols = 0;
    /**
     * Sum of the lengths of the arrays passed to setItemBytes; being a short, it wraps past 32767.
     */
    private short totalItems = 0;
    /**
     * At most one of these holds the rows: each setter clears the other, and textLines wins in
     * recalcLayout when both are set.
     */
    private byte[][] textLines = null;
    private short[][] indexItems = null;
    private byte[][] itemBytes = null;
    private boolean atEnd = false;
    private boolean scrollEnabled = true;
    private boolean scrollMode = false;
    private boolean gridMode = false;
    /**
     * Scroll state saved by pauseScroll for resumeScroll; a null savedText means there is nothing
     * to resume.
     */
    private byte[] savedText = null;
    private int savedWidth = 0;
    private int savedOffset = 0;

    /**
     * Takes the title renderer and scroll bar from app, creates the timer that runs scroll tasks
     * and loads the two marker images.
     */
    public ListPanel(Manasek app)
    {
        this.app = app;
        titleFont = this.app.titleFont;
        scrollBar = this.app.scrollbar;
        timer = new Timer();
        arrowImages = this.app.byteUtils.loadImages("/mth.cn/mth.blt", 2, true);
    }

    public final void setFillColor(int color)
    {
        fillColor = color;
    }

    public final void setStrokeColor(int color)
    {
        strokeColor = color;
    }

    /**
     * Sets geometry and mode, builds the bar image and clears all rows and the cursor. Example in
     * grid mode with 8x8 markers, x=0, y=0, width=100, height=80: indent=12 and cellHeight=12, so
     * originX=5, panelWidth=90, panelHeight=80-22=58, and viewWidth=90-10-12=68.
     */
    public final void configure(Canvas canvas, short x, short y, short width, short height, boolean scrollMode, boolean gridMode)
    {
        this.canvas = canvas;
        this.scrollMode = scrollMode;

        if (scrollMode)
        {
            indent = 4;
            cellHeight = 0;
            this.gridMode = false;
        }

        this.gridMode = gridMode;

        // Grid mode turns scroll mode off, so grid wins when both flags are passed.
        if (gridMode)
        {
            indent = (byte) (arrowImages[0].getWidth() + 4);
            cellHeight = (byte) (arrowImages[0].getHeight() + 4);
            this.scrollMode = false;
        }

        originX = (short) (x + 5);
        originY = (short) (y + 5);
        panelWidth = (short) (width - 10);
        panelHeight = (short) (height - (cellHeight + 10));
        Image[] edgeImages = app.byteUtils.loadImages("/mth.cn/mth.osd", 2, false);
        imageWidth = (short) edgeImages[0].getWidth();
        Image tile = app.byteUtils.loadImage("/mth.cn/mth.oct");
        int tileWidth = tile.getWidth();
        int tileHeight = tile.getHeight();
        viewWidth = (short) (panelWidth - 10);
        // Only scroll and grid modes narrow the view by indent.
        viewWidth = !this.scrollMode && !this.gridMode ? viewWidth : (short) (viewWidth - indent);
        rowHeight = (short) tileHeight;
        buffer = Image.createImage(viewWidth, tileHeight);
        Graphics bufferGraphics = buffer.getGraphics();

        // Highlight bar: tiled background with the two edge images on the sides
        TiledLayer layer = new TiledLayer(viewWidth / tileWidth + 1, 1, tile, tileWidth, tileHeight);
        layer.setPosition(0, 0);
        // One extra tile column covers the remainder when viewWidth is not a multiple of
        // tileWidth; every cell shows tile 1, the whole image.
        layer.fillCells(0, 0, layer.getColumns(), layer.getRows(), 1);
        layer.paint(bufferGraphics);
        // The edge areas are filled with fillColor before the edge images are drawn, so any
        // transparent parts show the panel color instead of the tiles.
        bufferGraphics.setColor(fillColor);
        bufferGraphics.fillRect(0, 0, imageWidth, tileHeight);
        bufferGraphics.fillRect(viewWidth - imageWidth, 0, imageWidth, tileHeight);
        bufferGraphics.drawImage(edgeImages[0], 0, 0, 0);
        bufferGraphics.drawImage(edgeImages[1], viewWidth - imageWidth, 0, 0);
        rowCount = 0;
        firstRow = 0;
        visibleRows = 0;
        cursorOffset = 0;
        cursor = 0;
        textLines = null;
        indexItems = null;
        atEnd = false;
        scrollBar.setBarColor(0x34449C);
        scrollBar.hideBorder(false);
        scrollBar.setLocation(originX, originY);
        scrollBar.setSize(indent, panelHeight);
        // A first estimate from the full height; recalcLayout replaces it with panelHeight /
        // rowHeight once rows are loaded.
        visibleRows = (short) (height / rowHeight);
    }

    /**
     * Both items and each of its entries must be non-null.
     */
    public final void setItemBytes(byte[][] items)
    {
        itemBytes = items;
        totalItems = 0;

        for (int i = 0; i < itemBytes.length; i++)
        {
            totalItems += itemBytes[i].length;
        }
    }

    /**
     * Loads index rows, stops any scroll and recounts the layout; cursor and firstRow keep their
     * old values.
     */
    public final void setIndexItems(short[][] items)
    {
        indexItems = items;
        textLines = null;
        cancelScroll();
        recalcLayout();
        updateScrollBar();
    }

    public final void setTextLines(byte[][] lines)
    {
        textLines = lines;
        indexItems = null;
        cancelScroll();
        recalcLayout();
        updateScrollBar();
    }

    /**
     * Returns the stored array itself, so changes to it show in the next paint.
     */
    public final short[] getIndexItem(short index)
    {
        return indexItems[index];
    }

    public final boolean isAtEnd()
    {
        return atEnd;
    }

    /**
     * Redraws only the selected row: the bar at cursorOffset, then the scroll task's text shifted
     * by its scroll position. The text is clipped to the space between the edge images. It reads
     * from scrollTask, so a task must be running. It clears atEnd before drawing and resets the
     * clip to the whole screen at the end.
     */
    public final void paintTitle(Graphics graphics)
    {
        int rowTop = originY + cursorOffset * rowHeight;
        atEnd = false;
        int left = originX + 5;
        left = !scrollMode && !gridMode ? left : left + indent;
        graphics.drawImage(buffer, left, rowTop + (rowHeight - buffer.getHeight()) / 2, 0);
        // imageWidth << 1 is twice the edge width, keeping the text off both bar ends.
        graphics.clipRect(left + imageWidth, originY, viewWidth - (imageWidth << 1), panelHeight);
        titleFont.begin(graphics);
        titleFont.setWidth(viewWidth);
        titleFont.setText(ScrollTask.getText(scrollTask), 0, ScrollTask.getText(scrollTask).length);

        // When mirrored, the text is anchored at the panel's left edge, 8 pixels further in for
        // grid mode, without the indent and edge offsets.
        if (ScreenConfig.mirrored)
        {
            short textX = gridMode ? (short) (originX + 8) : originX;
            titleFont.drawAt(textX + ScrollTask.getScrollPos(scrollTask), rowTop + (rowHeight - titleFont.height) / 2);
        }
        else
        {
            titleFont.drawAt(originX + indent + 5 + imageWidth + ScrollTask.getScrollPos(scrollTask), rowTop + (rowHeight - titleFont.height) / 2);
        }

        titleFont.draw();
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
    }

    /**
     * Draws the panel box, the bar, each visible row from firstRow on, then the scroll bar or the
     * grid markers. It cancels any running scroll task and starts a new one from offset 0 if the
     * selected row is too wide, so every repaint restarts the scrolling.
     */
    public final void paintList(Graphics graphics)
    {
        int lineCount = textLines != null ? textLines.length : 0;
        int indexCount = indexItems != null ? indexItems.length : 0;

        // With no rows loaded nothing is drawn, not even the box.
        if (lineCount == 0 && indexCount == 0)
        {
            return;
        }

        if (fillColor != -1)
        {
            // The box adds back the 5-pixel margin and includes the marker strip below the rows.
            int boxX = originX - 5;
            int boxY = originY - 5;
            int boxWidth = panelWidth + 10;
            int boxHeight = panelHeight + cellHeight + 10;
            graphics.setColor(fillColor);
            graphics.fillRoundRect(boxX, boxY, boxWidth, boxHeight, 10, 10);

            if (strokeColor != -1)
            {
                graphics.setColor(strokeColor);
                graphics.setStrokeStyle(Graphics.SOLID);
                // The outline sits 2 pixels inside the fill, with a smaller corner radius.
                graphics.drawRoundRect(boxX + 2, boxY + 2, boxWidth - 5, boxHeight - 5, 8, 8);
            }
        }

        int left = originX + 5;
        left = !scrollMode && !gridMode ? left : left + indent;
        graphics.drawImage(buffer, left, originY + (cursorOffset * rowHeight + (rowHeight - buffer.getHeight()) / 2), 0);
        titleFont.begin(graphics);
        titleFont.setWidth(viewWidth);
        titleFont.setMode(1);
        cancelScroll();
        graphics.clipRect(left + imageWidth, originY, viewWidth - (imageWidth << 1), panelHeight);

        // visibleRows is capped at rowCount by recalcLayout, so the loop stays inside the rows
        // while firstRow <= rowCount - visibleRows.
        for (int row = firstRow; row < firstRow + visibleRows; ++row)
        {
            byte[] text;

            if (textLines == null)
            {
                short[] item = indexItems[row];
                short number = item[0];

                // Row bytes: leading bytes, item number, joining bytes, then the bytes for the range the number falls in
                int[] rangeBounds = {3, 5, 115, 204, 211, 215, 221, 230, 239, 297, 924, 944, 964, 1292, 1317, 1350, 1447, 1535};
                byte[][] rangeTable =
                {
                    {3, 33, 69, 107, 95, 6, 1, 12}, {21, 99, 11, 21, 113}, {18, 73, 109, -33, 0, 26, 108, -33, -48, 54, 47, 113, -33, 0, 19, 1, 15, 110, 1, 20}, {18, 73, 109, -33, 10, 26, 20, -33, -48, 54, 46, -33, 24, 33, 1, 2, 6, 31}, {18, 73, 109, -33, 15, 27, 20, -33, -48, 54, 46, -33, 21, 66, 6, 55, 37, 31}, {18, 73, 109, -33, 50, 114, 1, 12, 20, -33, -48, 54, 46, -33, 24, 60, 12, 30}, {18, 73, 109, -33, 3, 25, 47, 111, -33, -48, 54, 46, -33, 2, 60, 19, 31}, {18, 73, 109, -33, 68, 69, 111, -33, -48, 0, 98, 66, 1, 20, -33, 54, 46}, {18, 73, 109, -33, 29, 95, 6, 111, -33, -48, 54, 46, -33, 5, 22, 6, 86}, {18, 73, 109, -33, 29, 69, 6, 111, -33, -48, 21, 33, 99, 1, 5, 114, 1, 30, -33, 0, 54, 13, 0, 20}, {18, 73, 109, -33, 24, 114, 111, -48, 0, 87, 22, 1, 108, -33, 87, 22, 13, 28, -33, 5, 22, 6, 86}, {18, 73, 109, -33, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 3, 14, -33, 0, 61, -33, 87, 22, 13, 28, -33, 26, -33, 98, 37, 109, -33, 0, 61, -33, 68, 13, 26, 85, -33, 54, 46}, {18, 73, 109, -33, 32, 1, 61, 10, 29, 111, -33, -48, 5, 37, 11, 32, 109, -33, 54, 46, -33, 5, 22, 6, 86, -33, 2, 113, -33, 0, 18, 13, 0, 10}, {18, 73, 109, -33, 10, 26, 0, 61, 10, 29, 111, -33, -48, 0, 87, 22, 1, 108, -33, 54, 46, -33, 5, 22, 6, 86}, {18, 73, 109, -33, 15, 33, 62, 10, 29, 111, -33, -48, 0, 54, 103, 1, 20, -33, 21, 73, 11, 26, 10, -33, 26, -33, 21, 55, 73, 27, 12}, {18, 73, 109, -33, 50, 114, 1, 12, 10, 29, 111, -33, -48, 87, 22, 13, 28, -33, 21, 95, 13, 10, 28}, {18, 73, 109, -33, 3, 1, 24, 62, 10, 29, 111, -33, -48, 21, 66, 1, 117, 109, -33, 21, 6, 95, 13, 98, 113, -33, 54, 46}, {18, 73, 109, -33, 68, 1, 24, 62, 10, 29, 111, -33, -48, 34, 10, 0, 35, -33, 26, -33, 21, 66, 6, 55, 37, 1, 4, -33, 54, 46, -33, 26, -33, 87, 22, 13, 28}
                };
                byte[] joiningBytes = new byte[] { -50, 87, 25, 27, 0, 23, -33, -48};
                byte[] leadingBytes = new byte[] {72, 95, 55, 113, -48};
                byte[] rangeBytes = new byte[] { -33};
                byte[] numberBytes = ByteUtils.numberToBytes(number);

                // Picks the first bound greater than the number: 100 is not below 3 or 5 but is
                // below 115, so it takes rangeTable[2]. A number of 1535 or more keeps the
                // one-byte default.
                for (int range = 0; range < rangeBounds.length; range++)
                {
                    if (number < rangeBounds[range])
                    {
                        rangeBytes = rangeTable[range];
                        break;
                    }
                }

                // The copies below place leading, number, joining and then range bytes back to
                // back in an array of exactly their total length.
                byte[] combined = new byte[leadingBytes.length + numberBytes.length + rangeBytes.length + joiningBytes.length];
                System.arraycopy(leadingBytes, 0, combined, 0, leadingBytes.length);
                System.arraycopy(numberBytes, 0, combined, leadingBytes.length, numberBytes.length);
                System.arraycopy(joiningBytes, 0, combined, leadingBytes.length + numberBytes.length, joiningBytes.length);
                System.arraycopy(rangeBytes, 0, combined, leadingBytes.length + numberBytes.length + joiningBytes.length, rangeBytes.length);
                text = combined;
            }
            else
            {
                text = textLines[row];
            }

            short textWidth = app.byteUtils.textWidth(text, 0, text.length);

            // The selected row scrolls when its text is wider than the view
            if (row == cursor && scrollEnabled && textWidth > viewWidth - (imageWidth << 1))
            {
                // The new task waits 500 ms before its first tick, then ticks every 100 ms.
                startScrollTask();
                ScrollTask.setText(scrollTask, text);
                ScrollTask.setOffset(scrollTask, 0);
                ScrollTask.setWidth(scrollTask, textWidth);
                timer.schedule(scrollTask, 500L, 100L);
            }

            if (ScreenConfig.mirrored)
            {
                short textX = gridMode ? (short) (originX + 8) : originX;
                titleFont.drawAt(textX, originY + (row - firstRow) * rowHeight + (rowHeight - titleFont.height) / 2);
            }
            else
            {
                titleFont.drawAt(originX + indent + 5 + imageWidth, originY + (row - firstRow) * rowHeight + (rowHeight - titleFont.height) / 2);
            }

            titleFont.setText(text, 0, text.length);
            titleFont.draw();
        }

        // The full-screen clip is restored first because the scroll bar and markers lie outside
        // the text clip.
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

        // Scroll mode ends with the scroll bar; plain mode has nothing more to draw.
        if (scrollMode)
        {
            scrollBar.paint(graphics);
            return;
        }

        if (gridMode)
        {
            byte column = 0;
            byte rowInColumn = 0;
            byte rowsInColumn = 0;

            if (gridRows > 0)
            {
                // Maps the cursor to its column and its row within that column. With gridRows=4
                // and cursor=5: position=6%4=2, column=6/4-1=0, raised to 1, so rowInColumn=1.
                // With cursor=7: position=0 becomes 4, column=1 and rowInColumn=3.
                byte position = (byte) ((cursor + 1) % gridRows);
                column = (byte) ((cursor + 1) / gridRows - 1);

                if (position != 0)
                {
                    ++column;
                }
                else
                {
                    position = gridRows;
                }

                rowInColumn = (byte) (position - 1);

                // The last column may hold fewer rows: rowCount minus the rows of earlier columns,
                // capped at gridRows.
                if ((rowsInColumn = (byte) (rowCount - column * gridRows)) > gridRows)
                {
                    rowsInColumn = gridRows;
                }
            }

            // The column markers are spaced indent apart and centred across the panel; the row
            // markers are centred down its height.
            int columnsX = originX + (panelWidth - gridCols * indent) / 2;
            int rowsY = originY + (panelHeight - rowsInColumn * cellHeight) / 2;

            for (int index = 0; index < rowsInColumn; ++index)
            {
                if (index == rowInColumn)
                {
                    graphics.drawImage(arrowImages[0], originX, rowsY + cellHeight * index, 0);
                }
                else
                {
                    graphics.drawImage(arrowImages[1], originX, rowsY + cellHeight * index, 0);
                }
            }

            // Column markers sit in the strip just below panelHeight.
            for (int index = 0; index < gridCols; ++index)
            {
                if (index == column)
                {
                    graphics.drawImage(arrowImages[0], columnsX + indent * index, originY + panelHeight, 0);
                }
                else
                {
                    graphics.drawImage(arrowImages[1], columnsX + indent * index, originY + panelHeight, 0);
                }
            }
        }
    }

    /**
     * On the last visible row it scrolls the window down one, or wraps to the top when the cursor
     * is already on the last row. Otherwise only the highlight moves. Example: 10 rows with 5
     * visible, cursorOffset=4 and cursor=9 resets to row 0. It returns true in every case.
     */
    public final boolean moveNext()
    {
        if (cursorOffset + 1 >= visibleRows)
        {
            if (cursor + 1 < rowCount)
            {
                cursor = (short) (cursor + 1);
                firstRow = (short) (firstRow + 1);
                scrollBar.scrollDown();
            }
            else
            {
                cancelScroll();
                reset();
                updateScrollBar();
            }
        }
        else
        {
            cursor = (short) (cursor + 1);
            cursorOffset = (short) (cursorOffset + 1);
        }

        return true;
    }

    /**
     * On the top visible row it scrolls up one, or wraps to the last row when at row 0. With 10
     * rows and 5 visible, wrapping gives cursor=9, cursorOffset=4 and firstRow=5. Returns true in
     * every case.
     */
    public final boolean movePrevious()
    {
        if (cursor == firstRow)
        {
            if (cursor != 0)
            {
                cursor = (short) (cursor - 1);
                firstRow = (short) (firstRow - 1);
                scrollBar.scrollUp();
            }
            else
            {
                cancelScroll();
                cursorOffset = (short) (visibleRows - 1);
                cursor = (short) (rowCount - 1);
                firstRow = (short) (cursor - cursorOffset);
                updateOffset();
                updateScrollBar();
            }
        }
        else
        {
            cursor = (short) (cursor - 1);
            cursorOffset = (short) (cursorOffset - 1);
        }

        return true;
    }

    /**
     * Caps the top row so the window stays full: with 10 rows and 5 visible, scrollTo(8) sets
     * firstRow=5. cursorOffset is recomputed from the unchanged cursor, so callers set the cursor
     * to keep it inside the window.
     */
    public final void scrollTo(short row)
    {
        firstRow = row > rowCount - visibleRows ? (short) (rowCount - visibleRows) : row;
        updateOffset();
    }

    /**
     * Returns x, y, width and height of the outer panel, the same rectangle paintList fills.
     */
    public final short[] getBounds()
    {
        return new short[] { (short) (originX - 5), (short) (originY - 5), (short) (panelWidth + 10), (short) (panelHeight + cellHeight + 10)};
    }

    public final short getCursor()
    {
        return cursor;
    }

    /**
     * cursorOffset is left as it was; call updateOffset after changing the cursor or firstRow.
     */
    public final void setCursor(short cursor)
    {
        this.cursor = cursor;
    }

    public final short getFirstRow()
    {
        return firstRow;
    }

    public final void setFirstRow(short firstRow)
    {
        this.firstRow = firstRow;
    }

    public final void setScrollEnabled(boolean enabled)
    {
        scrollEnabled = enabled;
    }

    public final short getRowCount()
    {
        return rowCount;
    }

    public final void updateOffset()
    {
        cursorOffset = (short) (cursor - firstRow);
    }

    public final void reset()
    {
        cursorOffset = 0;
        firstRow = 0;
        cursor = 0;
    }

    public final short getVisibleRows()
    {
        return visibleRows;
    }

    /**
     * The content size must be set before the position, which comes from cursor.
     */
    private void updateScrollBar()
    {
        scrollBar.setContent(rowCount, visibleRows, rowHeight);
        scrollBar.scrollTo(cursor);
    }

    /**
     * Prefers textLines when it is non-empty and caps visibleRows at rowCount. In grid mode, with
     * panelHeight=58, cellHeight=12 and 10 rows, gridRows=4 and gridCols=10/4=2, plus 1 for the 2
     * leftover rows, giving 3. With no rows, gridRows and gridCols stay 0, which avoids dividing
     * by zero.
     */
    private void recalcLayout()
    {
        visibleRows = (short) (panelHeight / rowHeight);
        int lineCount = textLines != null ? textLines.length : 0;
        int indexCount = indexItems != null ? indexItems.length : 0;
        rowCount = lineCount > 0 ? (short) lineCount : (short) indexCount;

        if (rowCount < visibleRows)
        {
            visibleRows = rowCount;
        }

        if (gridMode)
        {
            gridRows = (byte) (panelHeight / cellHeight);

            if (rowCount < gridRows)
            {
                gridRows = (byte) rowCount;
            }

            gridCols = gridRows == 0 ? (byte) 0 : (byte) (rowCount / gridRows);

            if (gridRows != 0 && rowCount % gridRows != 0)
            {
                ++gridCols;
            }
        }
    }

    /**
     * The task is dropped as well as cancelled, because a cancelled java.util.TimerTask cannot be
     * scheduled again.
     */
    public final void cancelScroll()
    {
        if (scrollTask != null)
        {
            scrollTask.cancel();
            scrollTask = null;
        }
    }

    /**
     * Keeps the running task's text, width and offset, so resumeScroll can restart it where it
     * stopped.
     */
    public final void pauseScroll()
    {
        if (scrollTask != null)
        {
            savedText = scrollTask.currentText();
            savedWidth = scrollTask.currentWidth();
            savedOffset = scrollTask.currentOffset();
            cancelScroll();
        }
    }

    /**
     * Restarts the saved scroll after 10 ms rather than 500 ms, then clears the saved state, so a
     * second call does nothing.
     */
    public final void resumeScroll()
    {
        if (savedText != null)
        {
            startScrollTask();
            ScrollTask.setText(scrollTask, savedText);
            ScrollTask.setOffset(scrollTask, savedOffset);
            ScrollTask.setWidth(scrollTask, savedWidth);
            savedText = null;
            savedOffset = 0;
            savedWidth = 0;
            timer.schedule(scrollTask, 10L, 100L);
        }
    }

    /**
     * cancelScroll leaves scrollTask null, so each call creates a fresh task.
     */
    private void startScrollTask()
    {
        cancelScroll();

        if (scrollTask == null)
        {
            scrollTask = new ScrollTask(this);
        }
    }

    /**
     * Sets the panel's atEnd flag, which paintTitle clears on its next call, and returns true.
     */
    static boolean setAtEnd(ListPanel panel, boolean value)
    {
        panel.atEnd = true;
        return true;
    }

    /**
     * Returns the canvas given to configure, or null before configure runs.
     */
    static Canvas getCanvas(ListPanel panel)
    {
        return panel.canvas;
    }
}
