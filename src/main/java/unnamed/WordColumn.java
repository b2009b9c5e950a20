package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A falling column of letters the player types; letterRows holds one row per stage and currentRow
 * and currentColumn track typing progress.
 */
public final class WordColumn extends Sprite2
{
    public char[][] letterRows;
    public char[][] letters;
    public byte rowCount;
    public byte columnCount;
    public byte currentRow;
    public byte currentColumn;
    public byte[] glyphIndexes;
    public byte[] columnStates;
    public int[] columnTimers;
    public int leftMargin;

    public WordColumn()
    {
        this.glyphIndexes = new byte[TypingGame.maxLetter];
        this.columnStates = new byte[TypingGame.maxLetter];
        this.columnTimers = new int[TypingGame.maxLetter];
    }

    public final void setUp(final char[][] data, final int n)
    {
        super.setAnimation(TypingGame.panelSprite, 0);
        this.letterRows = data;
        this.rowCount = (byte)data.length;
        this.columnCount = (byte)data[0].length;
        this.currentRow = 0;
        this.currentColumn = 0;
        super.speed.y = -n;
        this.letters = data;
        // Half the column width; letter tiles overlap by 3 pixels.
        this.leftMargin = this.columnCount * (TypingGame.letterSprite.size.x - 3) / 2;
        final int leftMargin = this.leftMargin;
        // Picks a random x that keeps the whole column inside the arena; fails with division by
        // zero if the column is as wide as the arena.
        this.setPosition(leftMargin + Math.abs(Arena.random.nextInt()) % (Arena.screenWidth - 2 * leftMargin) + (TypingGame.letterSprite.size.x - 3) / 2, Arena.screenHeight + TypingGame.letterSprite.size.y / 2);
        final int length = TypingGame.letterSprite.frames.length;
        for (int i = 0; i < this.columnCount; ++i)
        {
            this.glyphIndexes[i] = (byte)(Math.abs(Arena.random.nextInt()) % length);
            this.columnStates[i] = 0;
            this.columnTimers[i] = 150;
        }
    }

    public final void update(final int n)
    {
        super.update(n);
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
        // The word becomes inactive only after the final row is fully typed and every column's
        // break animation has run past state 2.
        if (this.currentRow >= this.rowCount - 1)
        {
            if (this.currentColumn >= this.columnCount)
            {
                this.active = false;
            }
            // Advance the break-up animation of each completed column
            for (int i = 0; i < this.currentColumn; ++i)
            {
                // Each column steps through states 0 to 2 every 150 ms, then becomes invisible;
                // active stays true while any is animating.
                if (2 >= this.columnStates[i])
                {
                    final int[] columnTimers = this.columnTimers;
                    final int n2 = i;
                    columnTimers[n2] -= n;
                    if (this.columnTimers[i] < 0)
                    {
                        final byte[] columnStates = this.columnStates;
                        final int n3 = i;
                        ++columnStates[n3];
                        final int[] columnTimers2 = this.columnTimers;
                        final int n4 = i;
                        columnTimers2[n4] += 150;
                    }
                    this.active = true;
                }
            }
        }
    }

    public final boolean isVisibleIn(final Camera camera)
    {
        return this.active;
    }

    public final boolean paint(final Graphics graphics, final Camera camera)
    {
        int n = super.screenPosition.x - this.leftMargin;
        final int n2 = this.rowCount - 1;
        for (byte b = 0; b < this.columnCount; ++b)
        {
            if (this.currentColumn > b && this.currentRow >= n2)
            {
                if (this.columnStates[b] <= 2)
                {
                    TypingGame.keySprite.paint(graphics, n, super.screenPosition.y, this.columnStates[b], 1 | 0x2, 0);
                }
            }
            else if (this.currentRow < n2 || (this.currentRow == n2 && this.currentColumn <= b))
            {
                // Typed columns on earlier rows show the next row's letter.
                final char c = (this.currentColumn <= b) ? this.letters[this.currentRow][b] : this.letters[this.currentRow + 1][b];
                // Gives each letter a fixed vertical jitter from -5 to -1 derived from its
                // character and column.
                final int n3 = (b + 1) * (int) c * (int) c % 5 - 5;
                TypingGame.letterSprite.paint(graphics, n, super.screenPosition.y + n3, this.glyphIndexes[b], 1 | 0x2, 0);
                if (c >= 'A' && c <= 'Z')
                {
                    TypingGame.panelSprite.paint(graphics, n, super.screenPosition.y + n3 + 2, c - 'A', 32 | 0x1, 0);
                }
                if (TypingGame.lowDetail <= 0)
                {
                    TypingGame.menuSprite.paint(graphics, n, n3 + super.screenPosition.y + TypingGame.letterSprite.size.y / 2, (super.screenPosition.x + super.screenPosition.y / 4 + c + b) % TypingGame.menuSprite.frames.length, 1 | 0x10, 0);
                }
            }
            n += TypingGame.letterSprite.size.x - 3;
        }
        return true;
    }

    public final boolean isFinished()
    {
        return !this.active || (this.currentRow >= this.rowCount - 1 && this.currentColumn >= this.columnCount);
    }
}
