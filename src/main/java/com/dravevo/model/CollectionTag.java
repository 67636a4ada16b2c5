/*
 * Pairs a collection item with a flag telling whether it has been collected; the only constructor
 * sets both.
 */
package com.dravevo.model;

public class CollectionTag {
    public boolean hasCollected = false;
    public CollectionItemData collectionItemData;

    public CollectionTag(boolean hasCollected, CollectionItemData collectionItemData) {
        this.hasCollected = hasCollected;
        this.collectionItemData = collectionItemData;
    }
}
