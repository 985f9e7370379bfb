/*
 * An Observable that holds a place-added flag and a list position starting at -1. setValue stores
 * the flag and notifies every registered observer. setPosition notifies no one, so the position
 * must be set before setValue for observers to read it.
 */
package com.calvevik.prilo.util;

import java.util.Observable;

public class AddPlaceObserver extends Observable {
    public boolean placeAdded = false;
    public int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getValue() {
        return placeAdded;
    }

    public void setValue(boolean added_place) {
        this.placeAdded = added_place;
        setChanged();
        notifyObservers();
    }
}
