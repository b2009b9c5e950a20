package unnamed;

/**
* A pair of integer components, used for positions and sizes.
*/
public final class Point
{
    /**shared point object.*/
    final static public Point origin = new Point();

    /**temporary point obj.*/
    final static public Point scratchA = new Point();
    
    /**another temporary point obj.*/
    final static public Point scratchB = new Point();

    /**scalar x-component.*/
    public int x;

    /**scalar y-component.*/
    public int y;

    /**overwrites this point copying the components of the given point.*/
    public final void copyFrom (Point r)
    {
        x = r.x;
        y = r.y;
    }

    /**sets the point object's components to the variables specified.*/
    public final void set (int width, int height)
    {
        x = width;
        y = height;
    }

    /**checks if the point lies inside the rectangle at corner with the given size.*/
    static final public boolean contains (Point pt, Point corner, Point size)
    {
        // Edges are inclusive. With corner.x 10 and size.x 5, every x from 10 to 15 counts as
        // inside, which is six pixels.
        boolean result = true;

        //outside if outside on left
        if (pt.x < corner.x)
            result = false;

        //outside if outside on top
        if (pt.y < corner.y)
            result = false;

        //outside if outside on bottom
        if (pt.y > (corner.y + size.y))
            result = false;

        //outside if outside on right
        if (pt.x > (corner.x + size.x))
            result = false;
        return result;
    }

    /**checks if two rectangles overlap.*/
    static final public boolean overlaps (Point pos1, Point size1, Point pos2, Point size2)
    {
        // Touching rectangles count as overlapping, because only a strictly greater gap clears the
        // result.
        boolean result = true;

        //no overlap if first is entirely right of second
        if (pos1.x > (pos2.x + size2.x))
            result = false;

        //no overlap if second is entirely right of first
        if (pos2.x > (pos1.x + size1.x))
            result = false;

        //no overlap if first is entirely below second
        if (pos1.y > (pos2.y + size2.y))
            result = false;

        //no overlap if second is entirely below first
        if (pos2.y > (pos1.y + size1.y))
            result = false;
        return result;
    }
    
    /**check if two rectangles overlap.*/
    static final public boolean overlapsCentered (Point p1, Point l1,
                                                  Point p2, Point l2)
    {
        // Positions here are centres, and the halves are truncated. A size of 5 gives a half of 2,
        // so the box spans from the centre minus 2 to the centre plus 2.
        int w1, h1, w2, h2, x1, y1, x2, y2;
        boolean result = true;

        w1 = l1.x/2;
        h1 = l1.y/2;
        w2 = l2.x/2;
        h2 = l2.y/2;

        x1 = p1.x;
        y1 = p1.y;

        x2 = p2.x;
        y2 = p2.y;

        //no collision if first is entirely right of r
        if ((x1-w1) > (x2+w2))
            result = false;

        //check if second is entirely right of p, no collision, ok
        if ((x2-w2) > (x1+w1))
            result = false;

        //no collision it p is entirely below r
        if ((y1-h1) > (y2+h2))
            result = false;

        //no collision if r is entirely below p
        if ((y2-h2) > (y1+h1))
            result = false;
        return result;
   }

}
