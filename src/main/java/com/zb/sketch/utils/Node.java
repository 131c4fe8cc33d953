/*
 * Doubly linked chain node where passing a predecessor to the constructor links that predecessor
 * forward to the new node, appending in order.
 */
package com.zb.sketch.utils;

public class Node<E> {
    private E value;
    private Node next, previous;

    public Node(Node previous, E value) {
        this.value = value;
        this.previous = previous;
        if (previous != null)
            previous.next = this;
    }

    public E getValue() {
        return value;
    }

    public Node<E> getNext() {
        return next;
    }
}
