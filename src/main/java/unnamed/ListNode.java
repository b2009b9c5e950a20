/*
 * Doubly linked node holding one fixed item; Camera walks its lists through next until null.
 */
package unnamed;

final public class ListNode {
    final public Object item;
    public ListNode previous;
    public ListNode next;

    public ListNode(Object object) {
        item = object;
    }
}
