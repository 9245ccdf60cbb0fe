package com.ralrotec.doclist;

import java.io.Serializable;

/**
 * HistoryQueue Item: consisting of a node and a boolean (indicating istance will not get dropped)
 */
public class HistoryItem implements Serializable {
    /**
     * HistoryQueue serializes the whole list of items, so the node and every value in its map must
     * be Serializable too.
     */
    private Node node;
    /**
     * This starts false. A locked item keeps its position in addToHistory and blocks adding a node
     * with the same main title.
     */
    private boolean lock;

    /**
     * Incstantiates a new History item.
     *
     * @param node the node
     */
    public HistoryItem(Node node) {
        this.node = node;
        this.lock = false;
    }

    /**
     * Gets node.
     *
     * @return the node
     */
    public Node getNode() {
        return node;
    }

    /**
     * Is lock boolean.
     *
     * @return the boolean
     */
    public boolean isLock() {
        return lock;
    }

    /**
     * Sets lock.
     *
     * @param lock the lock
     */
    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
