package unnamed;

/**
 * A {@link TileMap} whose tiles can be looked up by world position and
 * revealed by a {@link Camera}.
 */
final public class RayCastLayer extends TileMap {
    /**
     * The size of each cell in the tile map.
     */
    public Point cellSize;

    /**
     * The offset of the tile map in the world.
     */
    public Point origin;

    /**
     * Returns the tile code found at the given position, will return 0 if the position
     * is outside the tile map bounds.
     *
     * @param position the position to get the tile in the world coordinates
     *
     * @return tile code that was found in the given position:
     *
     * <ul>
     *     <li>0 - Lookup disabled, out of bounds, or a tile without bit 0x80</li>
     *     <li>2 - Tile with bit 0x80 set but not bit 0x01</li>
     *     <li>3 - Tile with bits 0x80 and 0x01 set</li>
     * </ul>
     */
    final public int getTileCode(Point position) {
        if ((0x100 & flags) != 0x100) { // Lookup is not enabled for this map
            return 0;
        }

        // Java integer division truncates toward zero, so with origin 0 and cell size 16, position
        // -5 gives cell 0 rather than -1; positions up to one cell left of or above the origin
        // land in the first column or row.
        int positionX = (position.x - origin.x) / cellSize.x;
        int positionY = (position.y - origin.y) / cellSize.y;

        if ((0x10 & flags) != 0x10) { // Bounds control of the X axes
            if (positionX < 0 || positionX >= size.x) {
                return 0;
            }
        } else {                      // X axes wrapping
            // Wrapping loops once per map width, so a position many maps away costs that many
            // iterations; a size of 0 or less never ends the second loop.
            while (positionX < 0) {
                positionX += size.x;
            }
            while (positionX >= size.x) {
                positionX -= size.x;
            }
        }

        if ((0x20 & flags) != 0x20) { // Bound control of the Y axes
            if (positionY < 0 || positionY >= size.y) {
                return 0;
            }
        } else {                      // Y axes wrapping
            while (positionY < 0) {
                positionY += size.y;
            }
            while (positionY >= size.y) {
                positionY -= size.y;
            }
        }

        int tileCode;
        // The byte is masked to 0..255 so tiles with bit 0x80 set read as positive codes here,
        // unlike the signed test in markVisibleTiles.
        if ((tileCode = (tiles[(positionX + positionY * size.x) * depth] & 0xFF)) > 0) {
            if ((tileCode & 0x81) == 0x81) {
                return 3;
            } else if ((tileCode & 0x80) == 0x80) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Walks the tiles within the camera's view range and negates every positive tile
     * that {@link Arena#shouldReveal()} accepts, so it is not visited again.
     *
     * @param camera the camera whose position will be used to reveal active cubes
     */
    final public void markVisibleTiles(Camera camera) {
        int xStart, xEnd;
        int yStart, yEnd;

        // With flag 0x80 the whole width is walked and only rows near the camera are used;
        // otherwise the whole height with only nearby columns. One cell of margin is added on each
        // side.
        if (0x80 == (0x80 & flags)) {
            xStart = 0;
            xEnd = size.x;
            // Example: camera y 100, origin 0, cell 16, view 64 gives rows 5 through 10, end
            // exclusive.
            yStart = ((((camera.position.y - origin.y) / cellSize.y) - 1));
            yEnd = ((((camera.position.y - origin.y) + camera.offset.y) / cellSize.y) + 1);
        } else {
            xStart = (((camera.position.x - origin.x) / cellSize.x) - 1);
            xEnd = (((camera.position.x - origin.x) + camera.offset.x) / cellSize.x) + 1;
            yStart = 0;
            yEnd = size.y;
        }

        // Clamping applies only to non-wrapping axes; wrapping axes keep out-of-range indices and
        // fold them per cell below.
        if ((0x10 & flags) != 0x10) {
            if (xStart < 0) {
                xStart = 0;
            }

            if (xEnd >= size.x) {
                xEnd = size.x;
            }
        }

        if ((0x20 & flags) != 0x20) {
            if (yStart < 0) {
                yStart = 0;
            }

            if (yEnd >= size.y) {
                yEnd = size.y;
            }
        }

        int xIndex, yIndex;
        for (int x = xStart; x < xEnd; ++x) {
            xIndex = x;
            if ((0x10 & flags) == 0x10) {
                while (xIndex < 0) {
                    xIndex += size.x;
                }
                while (xIndex >= size.x) {
                    xIndex -= size.x;
                }
            }

            for (int y = yStart; y < yEnd; ++y) {
                yIndex = y;
                if ((0x20 & flags) == 0x20) {
                    while (yIndex < 0) {
                        yIndex += size.y;
                    }
                    while (yIndex >= size.y) {
                        yIndex -= size.y;
                    }
                }

                for (int l = 0; l < depth; ++l) {
                    byte tile;
                    // Only positive signed bytes are tested; negating marks a tile as revealed so
                    // later passes skip it, and bit 0x80 tiles are already negative and never
                    // tested.
                    if ((tile = tiles[((xIndex + (yIndex * size.x)) * depth) + l]) > 0) {
                        // Update the origin point to be centered to the cube
                        Point.origin.set((x * cellSize.x) + (cellSize.x / 2) + origin.x, (y * cellSize.y) + (cellSize.y / 2) + origin.y);
                        // Check if we can see the cube
                        if (Arena.shouldReveal()) {
                            // Point.origin is set to the cell centre before shouldReveal runs, in
                            // unwrapped world coordinates, so it must be set first.
                            tiles[((xIndex + (yIndex * size.x)) * depth) + l] = (byte) -tile;
                        }
                    }
                }
            }
        }
    }
}
