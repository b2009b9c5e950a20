package unnamed;

/**
 * Doubly linked list of ListNode. A node has only one next and previous pair, so it can be in one
 * list at a time and must be removed before it is added again.
 */
public final class NodeList {
    public ListNode head;

    /**last node of the list.*/
    public ListNode tail;
    
    public int size = 0;

    /**Deletes the entry object in its entirety.*/
    public final void clear()
    {
        final ListNode head = this.head;
        for (ListNode n = head; null != n;)
        {
            // Next is read before the links are cut, because clearing n.next first would end the
            // walk after one node.
            final ListNode following = n.next;
            n.next = null;
            n.previous = null;
            n = following;
        }
        this.head = null;
        tail = null;
        size = 0;
    }

    /**Checks if the object is empty.*/
    public final boolean isEmpty()
    {
        boolean result = false;
        // Emptiness is judged by head, not by size.
        if (head == null)
            result = true;
        return result;
    }

    /**Adds the appended node as the first node.*/
    public final void addHead(ListNode o)
    {
        // The node's old links are overwritten without unlinking it, so it must not already be in
        // a list.
        o.next = head;
        o.previous = null;
        if (null != head)
        {
            head.previous = o;
        }
        else
        {
            tail = o;
        }
        head = o;
        ++size;
    }

    /**Adds the appended node as the last node.*/
    public final void addTail(ListNode newTail)
    {
        newTail.previous = tail;
        newTail.next = null;

        if (null != tail)
            tail.next = newTail;
        else
            head = newTail;
        tail = newTail;
        ++size;
    }

    /**
     * The node must belong to this list. Its own next and previous are left as they were, and size
     * is decremented without any check.
     */
    public final void remove(ListNode node)
    {
        final ListNode or, op;

        or = node.next;
        op = node.previous;
        // A null next means the node was the tail.
        if (null == or)
            tail = op;
        else
            or.previous = op;

        if (null == op)
            head = or;
        else
            op.next = or;
        --size;
    }
}
