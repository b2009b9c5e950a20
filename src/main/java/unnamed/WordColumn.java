/*
 * Rising column of letter tiles for the typing game. setUp places it at a random x half a tile
 * below the screen with a negative y speed. update passes time to Sprite2 and runs the break-up
 * animation of completed columns, and paint draws each column either as a tile with its letter or
 * as a keySprite frame. currentRow and currentColumn form a cursor into letters: columns left of
 * currentColumn show the next row's character. Reaching y 0 forces the cursor to the end and
 * releases TypingGame.currentWord.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WordColumn extends Sprite2
{
    public char[][] letterRows;
    public char[][] letters;
    public byte rowCount;
    public byte columnCount;
    public byte currentRow;
    public byte currentColumn;
    /**
     * Random letterSprite frame per column, chosen in setUp.
     */
    public byte[] glyphIndexes;
    /**
     * Break-up stage per column, 0 to 3; stages 0 to 2 are painted as keySprite frames and 3 draws
     * nothing.
     */
    public byte[] columnStates;
    /**
     * Milliseconds left before the matching stage steps on; 150 is added back at each step.
     */
    public int[] columnTimers;
    /**
     * Half of the span covered by all columns; paint starts this far left of the screen x.
     */
    public int leftMargin;

    public WordColumn()
    {
        // Sized to TypingGame.maxLetter, so a row longer than that cannot be set up.
        this.glyphIndexes = new byte[TypingGame.maxLetter];
        this.columnStates = new byte[TypingGame.maxLetter];
        this.columnTimers = new int[TypingGame.maxLetter];
    }

    public final void setUp(final char[][] data, final int riseSpeed)
    {
        super.setAnimation(TypingGame.panelSprite, 0);
        this.letterRows = data;
        this.rowCount = (byte)data.length;
        this.columnCount = (byte)data[0].length;
        this.currentRow = 0;
        this.currentColumn = 0;
        super.speed.y = -riseSpeed;
        this.letters = data;
        // Each tile is letterSprite width minus 3 wide. Example: 4 columns of 19-pixel tiles give
        // 4 * 16 / 2 = 32; x then falls in [32, screenWidth - 32), shifted right by half a tile
        // (8).
        this.leftMargin = this.columnCount * (TypingGame.letterSprite.size.x - 3) / 2;
        this.setPosition(leftMargin + Math.abs(Arena.random.nextInt()) % (Arena.screenWidth - 2 * leftMargin) + (TypingGame.letterSprite.size.x - 3) / 2, Arena.screenHeight + TypingGame.letterSprite.size.y / 2);
        final int length = TypingGame.letterSprite.frames.length;
        for (int i = 0; i < this.columnCount; ++i)
        {
            this.glyphIndexes[i] = (byte)(Math.abs(Arena.random.nextInt()) % length);
            this.columnStates[i] = 0;
            this.columnTimers[i] = 150;
        }
    }

    public final void update(final int elapsedms)
    {
        super.update(elapsedms);
        // Once the column reaches the top, the word counts as finished and releases the typing focus.
        if (super.exactPosition.y <= 0)
        {
            if (this.currentRow < this.rowCount && this.currentColumn < this.columnCount)
            {
                this.currentRow = this.rowCount;
                this.currentColumn = this.columnCount;
            }
            if (TypingGame.currentWord == this)
            {
                TypingGame.currentWord = null;
            }
        }
        // Each completed column at stage 2 or less counts down and keeps the column active. The
        // column therefore deactivates only after every completed column reaches stage 3, about 3
        // * 150 ms after it was completed.
        if (this.currentRow >= this.rowCount - 1)
        {
            if (this.currentColumn >= this.columnCount)
            {
                this.active = false;
            }
            // Advance the break-up animation of each completed column
            for (int i = 0; i < this.currentColumn; ++i)
            {
                if (2 >= this.columnStates[i])
                {
                    this.columnTimers[i] -= elapsedms;
                    if (this.columnTimers[i] < 0)
                    {
                        ++this.columnStates[i];
                        this.columnTimers[i] += 150;
                    }
                    this.active = true;
                }
            }
        }
    }

    public final boolean isVisibleIn(final Camera camera)
    {
        // Ignores the camera; visibility follows only active.
        return this.active;
    }

    public final boolean paint(final Graphics graphics, final Camera camera)
    {
        int x = super.screenPosition.x - this.leftMargin;
        final int lastRow = this.rowCount - 1;
        for (byte b = 0; b < this.columnCount; ++b)
        {
            // Completed columns on the last row show their break-up frame.
            if (this.currentColumn > b && this.currentRow >= lastRow)
            {
                if (this.columnStates[b] <= 2)
                {
                    TypingGame.keySprite.paint(graphics, x, super.screenPosition.y, this.columnStates[b], Graphics.HCENTER | Graphics.VCENTER, 0);
                }
            }
            else if (this.currentRow < lastRow || (this.currentRow == lastRow && this.currentColumn <= b))
            {
                final char c = (this.currentColumn <= b) ? this.letters[this.currentRow][b] : this.letters[this.currentRow + 1][b];
                // Offset is -5 to -1 pixels, fixed per character and column: 'A' (65) in column 0
                // gives 4225 % 5 - 5 = -5.
                final int jitter = (b + 1) * c * c % 5 - 5;
                TypingGame.letterSprite.paint(graphics, x, super.screenPosition.y + jitter, this.glyphIndexes[b], Graphics.HCENTER | Graphics.VCENTER, 0);
                if (c >= 'A' && c <= 'Z')
                {
                    TypingGame.panelSprite.paint(graphics, x, super.screenPosition.y + jitter + 2, c - 'A', Graphics.BOTTOM | Graphics.HCENTER, 0);
                }
                // Decoration below the tile; its frame depends on position, so it changes as the
                // column moves.
                if (TypingGame.lowDetail <= 0)
                {
                    TypingGame.menuSprite.paint(graphics, x, jitter + super.screenPosition.y + TypingGame.letterSprite.size.y / 2, (super.screenPosition.x + super.screenPosition.y / 4 + c + b) % TypingGame.menuSprite.frames.length, Graphics.HCENTER | Graphics.TOP, 0);
                }
            }
            // Neighbouring tiles overlap by 3 pixels.
            x += TypingGame.letterSprite.size.x - 3;
        }
        return true;
    }

    public final boolean isFinished()
    {
        // Counts as finished when inactive or when the cursor is past the last row's final column,
        // even while break-up frames are still playing.
        return !this.active || (this.currentRow >= this.rowCount - 1 && this.currentColumn >= this.columnCount);
    }
}
